package com.telnovan.PageFragmentChildCardInfo;

import com.telnovan.BaseView.BaseFragment;

/**
 * Child card information page.
 */
public class ChildCardInfoFragment extends BaseFragment {
}
