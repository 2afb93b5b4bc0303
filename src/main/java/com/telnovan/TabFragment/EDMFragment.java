/*
 * Marks the EDM page as resumed in a static flag and sets the header page name to the EDM label on
 * every resume. onPause clears the flag, which all instances share.
 */
package com.telnovan.TabFragment;

import com.telnovan.BaseView.BaseFragment;
import com.telnovan.GlobalUtils.ViewControl;
import com.telnovan.R;

/**
 * Electronic DM page. isVisibleToUser is true while the page is resumed; MainActivity reads it on
 * Back to ask before closing the app.
 */
public class EDMFragment extends BaseFragment {

    public static boolean isVisibleToUser = false;

    @Override
    public void onResume() {
        super.onResume();
        isVisibleToUser = true;
        ViewControl.setPageName_id(getContext(), R.string.label_edm);
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisibleToUser = false;
    }
}
