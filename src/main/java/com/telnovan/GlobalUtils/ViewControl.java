/*
 * Keeps UI state for the whole process in static fields, so every page reaches the same title bar,
 * buttons, menu view, back stack and flags without passing them around. The view fields, and
 * GlobalData's tv_page_name and fm, must be assigned before any method that uses them, or a
 * NullPointerException follows. Because these methods touch views, they belong on the main thread.
 * The flags are plain fields that one page writes and another reads.
 */
package com.telnovan.GlobalUtils;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.SlidingDrawer;

import androidx.fragment.app.FragmentManager;

import com.telnovan.BaseView.RibbonMenuView;
import com.telnovan.R;

/**
 * UI state shared by the main activity and its pages: the title bar, the top-bar buttons, the
 * side menu, page flags and the loading dialog.
 */
public class ViewControl {

    /**
     * These are assigned from outside this class and nothing here clears them, so they refer to
     * whichever views were stored last.
     */
    public static SlidingDrawer mainSlidingDrawer;
    public static Button bt_main_menu_member_card;
    public static Button bt_main_menu_favorite;
    public static RibbonMenuView rbmView;

    public static boolean isInNewsDetail = false;
    public static boolean isCouponMoreInterval = false;
    /** Scanner modes, set before ScannerActivity is started. */
    public static boolean scanComeFromQRcodeOrNot = false;
    public static boolean scanComeFromChequeWriteOff = false;

    /**
     * Starts as "" so getPageName does not return null before the first title is set.
     */
    private static String pageName = "";
    private static boolean receivingGCMToNews = false;
    private static boolean openNewsFromMainActivity = false;
    private static boolean isMainActivityVisible = false;
    private static boolean isDiscountCoupon = false;
    private static boolean isFreeDiscountCoupon = false;

    /** Creates and shows a loading dialog; the caller dismisses it. */
    public static ProgressDialog setLoadingDialog(Context context) {
        // The dialog is indeterminate and not cancelable, so the back key or an outside tap cannot
        // close it; only the caller's dismiss removes it.
        return ProgressDialog.show(context, "", context.getString(R.string.text_loading), true, false);
    }

    public static void setPageName_id(Context context, int stringRes) {
        // Resolves the resource through the given context, so the context must be non-null, for
        // example that of an attached fragment.
        setPageName_string(context.getString(stringRes));
    }

    /** Shows the name in the title bar; it is also the page name sent with analytics events. */
    public static void setPageName_string(String name) {
        // The name is stored before the view is updated, so getPageName reflects it from this
        // point on.
        pageName = name;
        GlobalData.tv_page_name.setText(name);
    }

    /** Home's name, shown in the title bar as any page's. */
    public static void setPageName_string_for_home(String name) {
        setPageName_string(name);
    }

    public static String getPageName() {
        return pageName;
    }

    public static void setMemberCardBtnShow() {
        // Only shows the button; nothing in this class hides it again.
        bt_main_menu_member_card.setVisibility(View.VISIBLE);
    }

    public static void set_main_menu_favorite_btn_unselected(Button button) {
        button.setSelected(false);
    }

    /** Pops the back stack down to entry index, that entry included (0 empties it). */
    public static void popBackFragment(int index) {
        // Nothing is popped when index is not below the entry count. With 3 entries and index 1,
        // entries 1 and 2 are removed and one entry remains.
        if (GlobalData.fm.getBackStackEntryCount() > index) {
            // Popping by the entry's id with POP_BACK_STACK_INCLUSIVE removes that entry and every
            // entry above it. The pop is asynchronous, so the stack changes only after the current
            // call returns.
            GlobalData.fm.popBackStack(GlobalData.fm.getBackStackEntryAt(index).getId(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Static flag pairs that pass state between pages; each flag keeps its value until it is set
     * again.
     */
    public static boolean isReceivingGCMToNews() { return receivingGCMToNews; }
    public static void setReceivingGCMToNews(boolean value) { receivingGCMToNews = value; }

    public static boolean isOpenNewsFromMainActivity() { return openNewsFromMainActivity; }
    public static void setOpenNewsFromMainActivity(boolean value) { openNewsFromMainActivity = value; }

    public static void setIsMainActivityVisible(boolean value) { isMainActivityVisible = value; }

    public static boolean getIsDiscountCoupon() { return isDiscountCoupon; }
    public static void setIsDiscountCoupon(boolean value) { isDiscountCoupon = value; }

    public static void setIsFreeDiscountCoupon(boolean value) { isFreeDiscountCoupon = value; }
}
