package com.telnovan.PageFragmentTrafficInfo;

import com.telnovan.BaseView.BaseFragment;

/**
 * Traffic information page (side menu item 6).
 */
public class TrafficInfoInfoFragment extends BaseFragment {
}
