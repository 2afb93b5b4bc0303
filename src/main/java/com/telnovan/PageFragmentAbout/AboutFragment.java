/*
 * Sets only the title-bar name, and does so in onResume, so coming back to this page restores the
 * name that a later page had replaced.
 */
package com.telnovan.PageFragmentAbout;

import com.telnovan.BaseView.BaseFragment;
import com.telnovan.GlobalUtils.ViewControl;
import com.telnovan.R;

/**
 * About page (side menu item 8).
 */
public class AboutFragment extends BaseFragment {

    @Override
    public void onResume() {
        super.onResume();
        ViewControl.setPageName_id(getContext(), R.string.page_about);
    }
}
