package com.telnovan.PageFragmentFood;

import com.telnovan.BaseView.BaseFragment;

/**
 * Dining information page.
 */
public class FoodInfoWebViewFragment extends BaseFragment {
}
