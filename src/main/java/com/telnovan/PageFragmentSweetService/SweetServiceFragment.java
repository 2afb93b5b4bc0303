/*
 * Sets the shared page title to the sweet service label on every resume, so the title comes back
 * when this page returns.
 */
package com.telnovan.PageFragmentSweetService;

import com.telnovan.BaseView.BaseFragment;
import com.telnovan.GlobalUtils.ViewControl;
import com.telnovan.R;

/**
 * Customer service page (side menu item 7).
 */
public class SweetServiceFragment extends BaseFragment {

    @Override
    public void onResume() {
        super.onResume();
        ViewControl.setPageName_id(getContext(), R.string.page_sweet_service);
    }
}
