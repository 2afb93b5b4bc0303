package com.telnovan.PageFragmentLuckyGame;

import com.telnovan.BaseView.BaseFragment;

/**
 * Lottery game page.
 */
public class LuckyGameFragment extends BaseFragment {
}
