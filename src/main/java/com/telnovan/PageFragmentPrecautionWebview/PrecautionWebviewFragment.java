package com.telnovan.PageFragmentPrecautionWebview;

import com.telnovan.BaseView.BaseFragment;

/**
 * Shows the scanned link given as "QRUrl".
 */
public class PrecautionWebviewFragment extends BaseFragment {
}
