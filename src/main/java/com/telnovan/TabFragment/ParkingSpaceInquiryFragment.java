/*
 * Shows the parking space inquiry page and, each time it comes back to the front, sets the shown
 * page name to the parking tab label.
 */
package com.telnovan.TabFragment;

import com.telnovan.BaseView.BaseFragment;
import com.telnovan.GlobalUtils.ViewControl;
import com.telnovan.R;

/**
 * Parking space inquiry page (tab 4 and the home page's GO_TO_PARK).
 */
public class ParkingSpaceInquiryFragment extends BaseFragment {

    @Override
    public void onResume() {
        super.onResume();
        ViewControl.setPageName_id(getContext(), R.string.label_tab_parking);
    }
}
