/*
 * Sets the page name to the other-functions label on every resume, so it is set again whenever
 * this page returns to the front.
 */
package com.telnovan.PageFragmentElse;

import com.telnovan.BaseView.BaseFragment;
import com.telnovan.GlobalUtils.ViewControl;
import com.telnovan.R;

/**
 * Other member functions page.
 */
public class ElseFragment extends BaseFragment {

    @Override
    public void onResume() {
        super.onResume();
        ViewControl.setPageName_id(getContext(), R.string.label_else);
    }
}
