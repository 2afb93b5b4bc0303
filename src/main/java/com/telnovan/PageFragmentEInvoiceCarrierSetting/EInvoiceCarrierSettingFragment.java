package com.telnovan.PageFragmentEInvoiceCarrierSetting;

import com.telnovan.BaseView.BaseFragment;

/**
 * E-invoice mobile barcode carrier setting page.
 */
public class EInvoiceCarrierSettingFragment extends BaseFragment {
}
