/*
 * Sets the title-bar name on every resume, because any page shown over this one rewrites the
 * shared title. getContext is non-null while the fragment is resumed.
 */
package com.telnovan.PageFragmentAppInfo;

import com.telnovan.BaseView.BaseFragment;
import com.telnovan.GlobalUtils.ViewControl;
import com.telnovan.R;

/**
 * App information page (side menu item 9).
 */
public class AppInfoFragment extends BaseFragment {

    @Override
    public void onResume() {
        super.onResume();
        ViewControl.setPageName_id(getContext(), R.string.page_app_info);
    }
}
