/*
 * Tracks in a static flag whether the EDM detail page is resumed, setting it in onResume and
 * clearing it in onPause. The flag is shared by all instances.
 */
package com.telnovan.TabFragment;

import com.telnovan.BaseView.BaseFragment;

/**
 * Electronic DM detail page. isVisibleToUser is true while the page is resumed; MainActivity then
 * returns to EDMFragment on Back.
 */
public class EDMDetailFragment extends BaseFragment {

    public static boolean isVisibleToUser = false;

    @Override
    public void onResume() {
        super.onResume();
        isVisibleToUser = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisibleToUser = false;
    }
}
