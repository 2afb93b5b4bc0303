/*
 * Sets the header's page name to the campaign title on every resume, so coming back to the tab
 * restores it.
 */
package com.telnovan.TabFragment;

import com.telnovan.BaseView.BaseFragment;
import com.telnovan.GlobalUtils.ViewControl;
import com.telnovan.R;

/**
 * Campaign tab page (tab 2 and side menu item 4).
 */
public class CampaignFragment extends BaseFragment {

    @Override
    public void onResume() {
        super.onResume();
        ViewControl.setPageName_id(getContext(), R.string.page_campaign);
    }
}
