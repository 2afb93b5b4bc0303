package com.telnovan.PageFragmentAbout;

import com.telnovan.BaseView.BaseFragment;

/**
 * About page (side menu item 8).
 */
public class AboutFragment extends BaseFragment {
}
