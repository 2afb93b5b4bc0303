package com.telnovan.PageFragmentEWallet;

import com.telnovan.BaseView.BaseFragment;

/**
 * E-wallet page.
 */
public class EWalletFragment extends BaseFragment {
}
