package com.telnovan.PageFragmentLuckyNumber;

import com.telnovan.BaseView.BaseFragment;

/**
 * Lucky number page.
 */
public class LuckyNumberFragment extends BaseFragment {
}
