package com.telnovan.PageFragmentElse;

import com.telnovan.BaseView.BaseFragment;

/**
 * Other member functions page.
 */
public class ElseFragment extends BaseFragment {
}
