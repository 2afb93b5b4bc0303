package com.telnovan.PageFragmentHomeFloorList;

import com.telnovan.BaseView.BaseFragment;

/**
 * Shows the floor activity link given as "HOME_FLOOR_LIST_LINK_URL".
 */
public class HomeFloorListWebViewFragment extends BaseFragment {
}
