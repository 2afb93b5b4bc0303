package com.telnovan.TabFragment;

import com.telnovan.BaseView.BaseFragment;

/**
 * Parking space inquiry page (tab 4 and the home page's GO_TO_PARK).
 */
public class ParkingSpaceInquiryFragment extends BaseFragment {
}
