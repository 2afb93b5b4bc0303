/*
 * Sets the shared page title to the traffic info label on every resume, so the title comes back
 * when this page returns.
 */
package com.telnovan.PageFragmentTrafficInfo;

import com.telnovan.BaseView.BaseFragment;
import com.telnovan.GlobalUtils.ViewControl;
import com.telnovan.R;

/**
 * Traffic information page (side menu item 6).
 */
public class TrafficInfoInfoFragment extends BaseFragment {

    @Override
    public void onResume() {
        super.onResume();
        ViewControl.setPageName_id(getContext(), R.string.page_traffic_info);
    }
}
