/*
 * Sets a static flag while the zoomed EDM image page is resumed and clears it on pause. The static
 * edmInfoItem is never assigned here, so it holds whatever another class stored.
 */
package com.telnovan.TabFragment;

import com.telnovan.BaseView.BaseFragment;

import java.io.Serializable;

/**
 * Zoomed image of an electronic DM. isVisibleToUser is true while the page is resumed; on Back
 * MainActivity reopens EDMFragment with edmInfoItem as "EdmItemBundle".
 */
public class EDMZoomImageFragment extends BaseFragment {

    public static boolean isVisibleToUser = false;
    public static Serializable edmInfoItem;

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
