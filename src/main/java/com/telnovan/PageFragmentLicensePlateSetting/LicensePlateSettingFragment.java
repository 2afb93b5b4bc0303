/*
 * Sets the shared page title to the licence plate label each time the page resumes, so the title
 * comes back whenever this page returns to the front.
 */
package com.telnovan.PageFragmentLicensePlateSetting;

import com.telnovan.BaseView.BaseFragment;
import com.telnovan.GlobalUtils.ViewControl;
import com.telnovan.R;

/**
 * Licence plate setting page.
 */
public class LicensePlateSettingFragment extends BaseFragment {

    @Override
    public void onResume() {
        super.onResume();
        ViewControl.setPageName_id(getContext(), R.string.label_license_plate);
    }
}
