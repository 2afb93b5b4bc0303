package com.telnovan.PageFragmentSweetService;

import com.telnovan.BaseView.BaseFragment;

/**
 * Customer service page (side menu item 7).
 */
public class SweetServiceFragment extends BaseFragment {
}
