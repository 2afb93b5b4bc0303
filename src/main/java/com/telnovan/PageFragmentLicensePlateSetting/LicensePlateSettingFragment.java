package com.telnovan.PageFragmentLicensePlateSetting;

import com.telnovan.BaseView.BaseFragment;

/**
 * Licence plate setting page.
 */
public class LicensePlateSettingFragment extends BaseFragment {
}
