package com.telnovan.TabFragment;

import com.telnovan.BaseView.BaseFragment;

/**
 * Campaign tab page (tab 2 and side menu item 4).
 */
public class CampaignFragment extends BaseFragment {
}
