package com.telnovan.PageFragmentAppInfo;

import com.telnovan.BaseView.BaseFragment;

/**
 * App information page (side menu item 9).
 */
public class AppInfoFragment extends BaseFragment {
}
