/*
 * Sets the page name to the floor guide label on every resume, so it is set again whenever this
 * page returns to the front.
 */
package com.telnovan.PageFragmentFloorInfo;

import com.telnovan.BaseView.BaseFragment;
import com.telnovan.GlobalUtils.ViewControl;
import com.telnovan.R;

/**
 * Floor guide page (side menu item 1).
 */
public class FloorInfoWebViewFragment extends BaseFragment {

    @Override
    public void onResume() {
        super.onResume();
        ViewControl.setPageName_id(getContext(), R.string.page_floor_info);
    }
}
