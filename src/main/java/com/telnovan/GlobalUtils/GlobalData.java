/*
 * Static slots that MainActivity and the pages read and write directly, with no locking or change
 * events.
 */
package com.telnovan.GlobalUtils;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

/**
 * Objects and balances shared by the main activity and its pages. fm is set by MainActivity.
 */
public class GlobalData {

    public static FragmentManager fm;
    /**
     * Null until some code assigns them.
     */
    public static TextView tv_page_name;
    public static ImageView iv_top_logo;

    /** Point balance, e-wallet value and gift-box voucher count of the member. */
    public static int checkPoint;
    public static int ewalletPoint;
    public static int voucherPoint;
}
