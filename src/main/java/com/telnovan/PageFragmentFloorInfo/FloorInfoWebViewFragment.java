package com.telnovan.PageFragmentFloorInfo;

import com.telnovan.BaseView.BaseFragment;

/**
 * Floor guide page (side menu item 1).
 */
public class FloorInfoWebViewFragment extends BaseFragment {
}
