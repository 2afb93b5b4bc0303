/*
 * Sets the page name to the dining label on every resume, so it is set again whenever this page
 * returns to the front.
 */
package com.telnovan.PageFragmentFood;

import com.telnovan.BaseView.BaseFragment;
import com.telnovan.GlobalUtils.ViewControl;
import com.telnovan.R;

/**
 * Dining information page.
 */
public class FoodInfoWebViewFragment extends BaseFragment {

    @Override
    public void onResume() {
        super.onResume();
        ViewControl.setPageName_id(getContext(), R.string.page_food_info);
    }
}
