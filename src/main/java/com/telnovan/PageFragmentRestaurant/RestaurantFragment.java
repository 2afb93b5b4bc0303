package com.telnovan.PageFragmentRestaurant;

import com.telnovan.BaseView.BaseFragment;

/**
 * Restaurant booking and waiting page (side menu item 3).
 */
public class RestaurantFragment extends BaseFragment {
}
