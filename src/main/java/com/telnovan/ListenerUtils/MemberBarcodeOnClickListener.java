/*
 * Handles taps on four buttons of a member feature screen, told apart by view id. Three of them
 * record the page title through ViewControl.setPageName_id. They then swap a new fragment into
 * frame_fragment_contain with a fade animation and a back-stack entry. The fourth opens
 * ScannerActivity once camera permission is held. The Context, Activity and FragmentManager given
 * to the constructor are kept for these calls, and ids not listed do nothing.
 */
package com.telnovan.ListenerUtils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.telnovan.GlobalUtils.ViewControl;
import com.telnovan.PageFragmentCheckPoint.CheckPointFragment;
import com.telnovan.PageFragmentEWallet.EWalletFragment;
import com.telnovan.PageFragmentGiftBox.GiftBoxFragment;
import com.telnovan.R;
import com.telnovan.ScannerUtils.ScannerActivity;

public class MemberBarcodeOnClickListener implements View.OnClickListener {

    private Context         mContext;
    private Activity        mActivity;

    private FragmentManager fragmentManager;

    /**
     * Request code sent with the camera permission request; the Activity's permission-result
     * callback receives this same number and can use it to tell which request was answered.
     */
    private final static int INVOICE_REPAIR_PERMISSION = 2;

    /**
     * 其他功能畫面的按鈕
     */
    public MemberBarcodeOnClickListener(Context context, Activity activity, FragmentManager fm){
        mContext                = context;
        mActivity               = activity;
        fragmentManager         = fm;
    }

    @Override
    public void onClick(View v) {

        // Starts true and is cleared only by the camera branch when permission still has to be
        // asked, which stops the scanner from opening on that same tap.
        boolean canScan = true;
        FragmentTransaction fragmentTransaction;

        switch(v.getId()){

            case R.id.ll_phase_1:

                ViewControl.setPageName_id(mContext, R.string.page_check_point);

                CheckPointFragment cpFragment   = new CheckPointFragment();
                fragmentTransaction             = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                fragmentTransaction.replace(R.id.frame_fragment_contain, cpFragment, "CheckPointFragment");
                // With a null entry name, Back pops this transaction and shows the fragment that
                // was in the container before.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

                break;

            case R.id.ll_phase_2:

                ViewControl.setPageName_id(mContext, R.string.page_ewallet);

                // The shared ViewControl flag is made true before the wallet page is created; if
                // it is already true, nothing changes.
                if(ViewControl.getIsDiscountCoupon() == false){
                    ViewControl.setIsDiscountCoupon(true);
                }

                EWalletFragment eWalletFragment     = new EWalletFragment();
                fragmentTransaction                 = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                fragmentTransaction.replace(R.id.frame_fragment_contain, eWalletFragment, "EWalletFragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

                break;

            case R.id.ll_phase_3:

                ViewControl.setPageName_id(mContext, R.string.page_gift_box);

                GiftBoxFragment giftBoxFragment     = new GiftBoxFragment();
                fragmentTransaction       = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                // Unlike the other two pages, no tag is given here, so this fragment cannot be
                // looked up with findFragmentByTag.
                fragmentTransaction.replace(R.id.frame_fragment_contain, giftBoxFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

                break;

            case R.id.ll_phase_4:

                // Both the permission check and startActivity need a Context, so with a null one
                // this case ends with no action.
                if (mContext == null) {
                    break;
                }
                // Below API 23 (Android M) camera permission is granted at install and Activity
                // has no requestPermissions, so the request is made only from API 23 up; on older
                // devices the check passes and scanning goes ahead.
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    canScan = false;
                    // The answer arrives later in the Activity's callback; this tap does not start
                    // the scanner, so the user taps again after granting.
                    mActivity.requestPermissions(new String[]{Manifest.permission.CAMERA},
                            INVOICE_REPAIR_PERMISSION);
                }
                if (canScan) {
                    // Both static ViewControl flags are set to false before startActivity, so they
                    // read false when the scanner opens from this button instead of keeping values
                    // set elsewhere.
                    ViewControl.scanComeFromQRcodeOrNot         = false;
                    ViewControl.scanComeFromChequeWriteOff      = false;
                    Intent scannerIntent                        = new Intent();
                    scannerIntent.setClass(mContext, ScannerActivity.class);
                    mContext.startActivity(scannerIntent);
                }

                break;

        }
    }
}
