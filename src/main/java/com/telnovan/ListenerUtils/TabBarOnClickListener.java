/*
 * Drives the tab bar, menu button and drawer handle of the main screen. Each accepted tap first
 * passes a one-second lock and broadcasts the tapped view id with action
 * CHANGE_THE_TAB_BAR_BG_COLOR. Then, by view id, it clears the back stack and puts a fresh page
 * fragment into frame_fragment_contain, toggles the ribbon menu, or rebuilds the member QR code
 * and barcode. A Firebase Analytics event named after the tapped control is logged at the end with
 * the shared GA bundle. All branches and helpers share the FragmentManager, the RibbonMenuView and
 * the fragmentTransaction field.
 */
package com.telnovan.ListenerUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.telnovan.BaseView.RibbonMenuView;
import com.telnovan.GlobalUtils.AppData;
import com.telnovan.GlobalUtils.BarcodeUtils;
import com.telnovan.GlobalUtils.GAUtils;
import com.telnovan.GlobalUtils.MemberInfoData;
import com.telnovan.GlobalUtils.SharePreferencesUtility;
import com.telnovan.GlobalUtils.SharedFunctions;
import com.telnovan.PageFragmentNews.NewsFragment;
import com.telnovan.R;
import com.telnovan.TabFragment.CampaignFragment;
import com.telnovan.TabFragment.HomeFragment;
import com.telnovan.TabFragment.MemberBarcodeFragment;
import com.telnovan.TabFragment.MemberFunctionsFragment;
import com.telnovan.TabFragment.ParkingSpaceInquiryFragment;

@SuppressLint("NonConstantResourceId")
public class TabBarOnClickListener implements View.OnClickListener {

    /**
     * Locks read at the top of onClick and cleared by a delayed Handler runnable; the member card
     * button checks btnBarcodeIntervalWork as a second lock of its own on top of btnIntervalWork.
     */
    private volatile boolean                    btnIntervalWork         = false;
    private volatile boolean                    btnBarcodeIntervalWork  = false;

    private Context                             mContext;
    private RibbonMenuView                      rbmView;
    private FirebaseAnalytics                   mFirebaseAnalytics;
    private FragmentManager                     fragmentManager;
    private FragmentTransaction                 fragmentTransaction;

    /**
     * Tag given to the parking fragment when it is added, and used by remove_ParkFragment to find
     * it again.
     */
    private String                              parkTAG = "f_park";
    /**
     * Starts false; remove_ParkFragment removes the tagged fragment only while this is true and
     * then sets it back to false.
     */
    private boolean                             havePark;

    /**
     * 初始化<br>
     * @param context
     * @param mFirebaseAnalytics
     * @param fm
     * @param rbm
     */
    public TabBarOnClickListener(Context context, FirebaseAnalytics mFirebaseAnalytics, FragmentManager fm, RibbonMenuView rbm) {

        fragmentManager     = fm;
        rbmView             = rbm;
        mContext            = context;
        this.mFirebaseAnalytics = mFirebaseAnalytics;

    }

    /**
     * 移除泊車畫面
     */
    private void remove_ParkFragment(){

        // The transaction is stored in the shared field, so the next branch that begins its own
        // transaction overwrites it.
        fragmentTransaction = fragmentManager.beginTransaction();

        if(havePark){
            fragmentTransaction.remove(fragmentManager.findFragmentByTag(parkTAG));
            fragmentTransaction.commit();
            havePark  = false;
        }
    }

    /**
     * 清除BackStack
     */
    private void resetBackStack(){
        // Calls popBackStack once for each entry counted; each call only queues a pop, which the
        // FragmentManager runs later in call order, ahead of any transaction committed afterwards,
        // so the count does not shrink while this loop runs.
        for(int i = 0; i < fragmentManager.getBackStackEntryCount(); i++){
            fragmentManager.popBackStack();
        }
    }

    /**
     * Works like setBtnIntervalWork but keeps its lock in btnBarcodeIntervalWork for the member
     * card button alone; a call while locked does nothing, so the first timer alone decides when
     * the lock opens.
     */
    private void setBtnBarcodeIntervalWork() {

        if( btnBarcodeIntervalWork) return;

        btnBarcodeIntervalWork = true;

        // new Handler() binds to the calling thread's Looper, here the main thread that delivered
        // the click, so the flag is cleared on that thread after 1000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                btnBarcodeIntervalWork = false;
            }
        }, 1000);

    }

    /**
     * 設定按鈕回復動作
     */
    private void setBtnIntervalWork(){

        // Example: a tap at 0 ms sets the lock, a tap at 400 ms returns at the top of onClick, and
        // the runnable clears the lock at about 1000 ms, so the next tap is handled.
        if(btnIntervalWork)     return;

        btnIntervalWork = true;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                btnIntervalWork = false;
            }
        }, 1000);
    }

    @Override
    public void onClick(View v) {

        // Taps ignored here send no broadcast and log no analytics event.
        if(btnIntervalWork)     return;

        setBtnIntervalWork();

        // Every case that reaches the end sets GA_Item, so logEvent never receives this empty
        // name.
        String GA_Item = "";
        Bundle GAdata   = new Bundle();
        GAdata = GAUtils.GetGlobleGAData(mContext ,GAdata);

        Intent intent = new Intent();
        // The broadcast goes out before the switch, so a member card tap later turned away by its
        // own lock has already sent its id.
        intent.putExtra("CHANGE_BG_COLOR_EXTRA_KEY", v.getId());
        intent.setAction("CHANGE_THE_TAB_BAR_BG_COLOR");
        mContext.sendBroadcast(intent);

        switch (v.getId()) {

            case R.id.bt_member_card:

                // This return leaves onClick entirely, so the Firebase event at the end is skipped
                // as well.
                if(btnBarcodeIntervalWork)      return;
                setBtnBarcodeIntervalWork();

                if(havePark){ remove_ParkFragment(); }

                rbmView.justHideMenu();
                // The stack is cleared and the new page is committed without addToBackStack, so it
                // becomes the base page and Back does not lead to the previous tab.
                resetBackStack();
                Fragment fMemberCard    = new MemberBarcodeFragment();
                fragmentTransaction     = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.frame_fragment_contain, fMemberCard);
                fragmentTransaction.commit();

                GA_Item = "memberCard";
                break;

            case R.id.bt_tabbar_1:

                if(havePark){ remove_ParkFragment(); }

                rbmView.justHideMenu();
                MemberFunctionsFragment memberFunctionsFragment   = new MemberFunctionsFragment();
                fragmentTransaction                               = fragmentManager.beginTransaction();
                // Here the transaction is begun before resetBackStack, but the pops are still
                // queued before this commit, so they run first.
                resetBackStack();
                fragmentTransaction.replace(R.id.frame_fragment_contain, memberFunctionsFragment);
                fragmentTransaction.commit();

                GA_Item = "member";
                break;

            case R.id.bt_tabbar_2:

                if(havePark){ remove_ParkFragment(); }

                rbmView.justHideMenu();
                CampaignFragment campaignFragment           = new CampaignFragment();
                fragmentTransaction                         = fragmentManager.beginTransaction();
                resetBackStack();
                fragmentTransaction.replace(R.id.frame_fragment_contain, campaignFragment);
                fragmentTransaction.commit();

                GA_Item = "campaign";
                break;

            case R.id.bt_tabbar_3:

                if(havePark){ remove_ParkFragment(); }

                rbmView.justHideMenu();
                HomeFragment homeFragment   = new HomeFragment();
                fragmentTransaction         = fragmentManager.beginTransaction();
                resetBackStack();
                fragmentTransaction.replace(R.id.frame_fragment_contain, homeFragment, "HomeFragment");
                fragmentTransaction.commit();

                GA_Item = "home";
                break;

            case R.id.bt_tabbar_4:

                if(havePark){ remove_ParkFragment(); }

                rbmView.justHideMenu();
                resetBackStack();
                ParkingSpaceInquiryFragment parkingSpaceInquiryFragment = new ParkingSpaceInquiryFragment();
                fragmentTransaction                                     = fragmentManager.beginTransaction();

                // Tagged with parkTAG so remove_ParkFragment can find this fragment by tag later.
                fragmentTransaction.replace(R.id.frame_fragment_contain, parkingSpaceInquiryFragment, parkTAG);
                // commitAllowingStateLoss lets the change through even after the activity has
                // saved its state, where commit would throw IllegalStateException; the change can
                // then be lost if the activity is recreated.
                fragmentTransaction.commitAllowingStateLoss();

                GA_Item = "parking";
                break;

            case R.id.bt_tabbar_5:

                if(havePark){ remove_ParkFragment(); }

                rbmView.justHideMenu();
                NewsFragment newsFragment       = new NewsFragment();
                fragmentTransaction             = fragmentManager.beginTransaction();
                resetBackStack();
                fragmentTransaction.replace(R.id.frame_fragment_contain, newsFragment);
                fragmentTransaction.commit();

                GA_Item = "news";
                break;

            case R.id.bt_menu:

                if(havePark){ remove_ParkFragment(); }

                if(rbmView != null) {
                    // Toggles rather than hides, so the menu opens or closes while the back stack
                    // and the current page stay as they are.
                    rbmView.toggleMenu();
                }
                GA_Item = "Menu";
                break;

            case R.id.ll_main_drawer_handle:

                if(havePark){ remove_ParkFragment(); }

                // Clears the back stack but adds no fragment, so the page underneath stays in
                // place.
                resetBackStack();
                try {
                    // Refreshes the member card data. After the stored card number is read, the QR
                    // code and barcode are rebuilt from MemberInfoData.dynamicCardNumber, and
                    // AppData.app01 is copied into dynamicMillis; all results go into static
                    // MemberInfoData fields.
                    SharePreferencesUtility.getMemberCardNumber(mContext, SharedFunctions.mMemberCardNumber);
                    MemberInfoData.QRCode           = BarcodeUtils.buildQRcode(mContext, MemberInfoData.dynamicCardNumber);
                    MemberInfoData.barcode          = BarcodeUtils.buildBarcode(mContext, MemberInfoData.dynamicCardNumber);
                    MemberInfoData.dynamicMillis    = AppData.app01;
                } catch (Exception e) {
                    // Any failure is printed and swallowed, the remaining steps of the try are
                    // skipped, and the analytics event is still logged.
                    e.printStackTrace();
                }

                GA_Item = "drawer";
                break;

            default:

                // Any other id falls back to a fresh HomeFragment with the same tag as the home
                // tab.
                if(havePark){ remove_ParkFragment(); }

                resetBackStack();
                rbmView.justHideMenu();
                HomeFragment h_fragment   = new HomeFragment();
                fragmentTransaction       = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.frame_fragment_contain, h_fragment, "HomeFragment");
                fragmentTransaction.commit();

                GA_Item = "default";
                break;

        }
        // The event name is the GA_Item set by the case, for example home for bt_tabbar_3, with
        // the parameters gathered into GAdata at the start of onClick.
        mFirebaseAnalytics.logEvent(GA_Item, GAdata);
    }

}
