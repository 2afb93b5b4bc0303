/*
 * Runs the app's main screen: a fragment container with a five-button tab bar, a side ribbon menu
 * and a sliding drawer that shows a member QR code, the card number and a countdown. Broadcast
 * receivers registered in onCreate restyle the tab bar, show API errors and drive the drawer's
 * code rebuild through the UI Handler, whose message codes 1 to 5 run a once-a-second timer
 * display, start BuildBarcodeAsync and restart the countdown. DynamicCDTimer writes the remaining
 * milliseconds into the static MemberInfoData.dynamicMillis, which the handler formats each
 * second, and when it ends the codes are rebuilt and the countdown restarts. Navigation goes
 * through changeFragment and changeFragmentWithTag, and onBackPressed picks where to go from which
 * tagged fragments are visible. Shared state lives in statics of GlobalData, ViewControl and
 * MemberInfoData, which findViews fills.
 */
package com.telnovan.Activity;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.telnovan.Adapter.SideMenuListAdapter;
import com.telnovan.BaseView.BaseFragment;
import com.telnovan.BaseView.BaseImageTextButton;
import com.telnovan.BaseView.RibbonMenuView;
import com.telnovan.ConnectUtils.ErrorData;
import com.telnovan.GlobalUtils.AppData;
import com.telnovan.GlobalUtils.BadgeUtils;
import com.telnovan.GlobalUtils.BarcodeUtils;
import com.telnovan.GlobalUtils.CheckUtils;
import com.telnovan.GlobalUtils.GAUtils;
import com.telnovan.GlobalUtils.GlobalData;
import com.telnovan.GlobalUtils.MemberInfoData;
import com.telnovan.GlobalUtils.SharePreferencesUtility;
import com.telnovan.GlobalUtils.SharedFunctions;
import com.telnovan.GlobalUtils.VersionParser;
import com.telnovan.GlobalUtils.ViewControl;
import com.telnovan.ListenerUtils.TabBarOnClickListener;
import com.telnovan.PageFragmentAbout.AboutFragment;
import com.telnovan.PageFragmentAppInfo.AppInfoFragment;
import com.telnovan.PageFragmentCashCoupon.CashCouponFragment;
import com.telnovan.PageFragmentCheckPoint.CheckPointFragment;
import com.telnovan.PageFragmentDiscountCoupon.DiscountCouponFragment;
import com.telnovan.PageFragmentDiscountCoupon.DiscountCouponHomeFragment;
import com.telnovan.PageFragmentDiscountCoupon.DiscountCouponMoreFragment;
import com.telnovan.PageFragmentEvent.EventTypeFragment;
import com.telnovan.PageFragmentFloorInfo.FloorInfoWebViewFragment;
import com.telnovan.PageFragmentLuckyGame.LuckyGameFragment;
import com.telnovan.PageFragmentNews.NewsFragment;
import com.telnovan.PageFragmentRestaurant.RestaurantFragment;
import com.telnovan.PageFragmentSweetService.SweetServiceFragment;
import com.telnovan.PageFragmentTrafficInfo.TrafficInfoInfoFragment;
import com.telnovan.PostAsync.GetAppDataAsync;
import com.telnovan.R;
import com.telnovan.TabFragment.CampaignFragment;
import com.telnovan.TabFragment.EDMDetailFragment;
import com.telnovan.TabFragment.EDMFragment;
import com.telnovan.TabFragment.EDMZoomImageFragment;
import com.telnovan.TabFragment.HomeFragment;
import com.telnovan.TabFragment.MemberBarcodeFragment;
import com.telnovan.TabFragment.MemberFunctionsFragment;
import com.telnovan.ViewControlAsync.BuildBarcodeAsync;

import java.util.concurrent.TimeUnit;

/**
 * Setup order matters. onCreate registers the receivers and then, already on the UI thread, runs
 * initFragmentView, findViews, sideMenu and initCDTimer at once. Views used by receivers and the
 * handler stay null until findViews runs, and onDestroy sets them back to null.
 */
public class MainActivity extends FragmentActivity {

    /**
     * Assigned in onCreate before findViews passes it to TabBarOnClickListener, and read by
     * SideMenuOnItemClickListener on every menu pick.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * onResume makes exactly one of these two drawer layouts visible, depending on the
     * connectivity check.
     */
    private LinearLayout ll_with_network, ll_no_network;

    /**
     * Restyled as a group by resetTabbarStatus and one at a time by changeTabBarBGColor; set to
     * null in onDestroy.
     */
    private BaseImageTextButton bt_tabbar_1, bt_tabbar_2, bt_tabbar_3, bt_tabbar_4, bt_tabbar_5;

    /**
     * Stays null until GetAppDataAsync reports "00"; CDTimeRunning does nothing while it is null.
     */
    private DynamicCDTimer countDownTimer;

    /**
     * Created in onCreate only when no registration id is stored yet. It is quit either by
     * getRegIdReceiver or by onDestroy, and both set it to null.
     */
    private HandlerThread gcmHThread;
    private Handler gcmHThreadHandler;
    /**
     * Static so other classes can reach the menu; also copied into ViewControl.rbmView by
     * findViews and cleared in onDestroy.
     */
    public static RibbonMenuView rbmView;

    /**
     * Drawer views written by the handler and by the drawer-open listener; the handler's timer
     * branches return early once tv_timer is null.
     */
    private TextView tv_qrcode, tv_timer;
    private ImageView iv_qrcode;

    private final static String GCM_HTHREAD_NAME = "Gcm_HThread_Name";
    /**
     * Posted to gcmHThreadHandler so that setGCM also runs off the UI thread; getRegIdReceiver
     * removes it if it is still pending.
     */
    private Runnable gcmRunnable = new Runnable() {
        @Override
        public void run() {
            setGCM();
        }
    };

    /**
     * Handles "CHANGE_THE_TAB_BAR_BG_COLOR": every tab is reset to the unselected style first, and
     * then at most one tab, the one whose view id is in the extra, gets the selected style.
     */
    private BroadcastReceiver changeTabBarBGColor = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            resetTabbarStatus();
            // A missing extra gives 0, which matches no case, so all tabs stay unselected.
            // onBackPressed relies on this to clear the highlight.
            switch (intent.getIntExtra("CHANGE_BG_COLOR_EXTRA_KEY", 0)) {
                case R.id.bt_tabbar_1:
                    bt_tabbar_1.setBackground(getResources().getDrawable(R.drawable.bt_tab_bar_selected));
                    bt_tabbar_1.setTextColor(getResources().getColor(R.color.color_tab_bar_content_selected));
                    bt_tabbar_1.setIcon(R.drawable.ic_tabbar_1, 0);
                    bt_tabbar_1.setTextSize(14);
                    bt_tabbar_1.setTypeface(bt_tabbar_1.getTypeface(), Typeface.BOLD);
                    break;
                case R.id.bt_tabbar_2:
                    bt_tabbar_2.setBackground(getResources().getDrawable(R.drawable.bt_tab_bar_selected));
                    bt_tabbar_2.setTextColor(getResources().getColor(R.color.color_tab_bar_content_selected));
                    bt_tabbar_2.setIcon(R.drawable.ic_tabbar_2, 0);
                    bt_tabbar_2.setTextSize(14);
                    bt_tabbar_2.setTypeface(bt_tabbar_2.getTypeface(), Typeface.BOLD);

                    break;
                case R.id.bt_tabbar_3:
                    bt_tabbar_3.setBackground(getResources().getDrawable(R.drawable.bt_tab_bar_selected));
                    bt_tabbar_3.setTextColor(getResources().getColor(R.color.color_tab_bar_content_selected));
                    bt_tabbar_3.setIcon(R.drawable.ic_tabbar_3, 0);
                    bt_tabbar_3.setTextSize(14);
                    bt_tabbar_3.setTypeface(bt_tabbar_3.getTypeface(), Typeface.BOLD);
                    break;
                case R.id.bt_tabbar_4:
                    bt_tabbar_4.setBackground(getResources().getDrawable(R.drawable.bt_tab_bar_selected));
                    bt_tabbar_4.setTextColor(getResources().getColor(R.color.color_tab_bar_content_selected));
                    bt_tabbar_4.setIcon(R.drawable.ic_tabbar_4, 0);
                    bt_tabbar_4.setTextSize(14);
                    bt_tabbar_4.setTypeface(bt_tabbar_4.getTypeface(), Typeface.BOLD);
                    break;
                case R.id.bt_tabbar_5:
                    bt_tabbar_5.setBackground(getResources().getDrawable(R.drawable.bt_tab_bar_selected));
                    bt_tabbar_5.setTextColor(getResources().getColor(R.color.color_tab_bar_content_selected));
                    // Tab 5 alone passes AppData.app36 as setIcon's second argument, as it also
                    // does in findViews and resetTabbarStatus.
                    bt_tabbar_5.setIcon(R.drawable.ic_tabbar_5, AppData.app36);
                    bt_tabbar_5.setTextSize(14);
                    bt_tabbar_5.setTypeface(bt_tabbar_5.getTypeface(), Typeface.BOLD);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles "SET_NEWS_TAB_BAR_RED_POINT" by redrawing tab 5 in the unselected style with
     * AppData.app36 and passing the same value to BadgeUtils.setBadgeNum.
     */
    private BroadcastReceiver setNewsTabBarRedPoint = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Any exception is swallowed, for example when bt_tabbar_5 has already been set to
            // null by onDestroy.
            try {
                bt_tabbar_5.setBackground(getResources().getDrawable(R.drawable.bt_tab_bar_unselected));
                bt_tabbar_5.setTextColor(getResources().getColor(R.color.color_tab_bar_content_unselected));
                bt_tabbar_5.setIcon(R.drawable.ic_tabbar_5_light, AppData.app36);
                BadgeUtils.setBadgeNum(context, AppData.app36);
            } catch (Exception e) {
            }
        }
    };

    /**
     * Handles "RESET_TIMER_BS" by sending message 4, which starts a barcode build with false as
     * its second argument.
     */
    private BroadcastReceiver resetTimerReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (handler != null)
                handler.sendEmptyMessage(4);
        }
    };

    /**
     * Handles "FINISH_BUILD_BARCODE_TASK_BS". A true flag leads to message 3, which restarts the
     * countdown and shows the new code. Otherwise message 5 restarts the countdown and sends
     * "GET_RETURN_RESET_TIMER_BS".
     */
    private BroadcastReceiver buildBarcodeComplete = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without this extra reads as false and so takes the message 5 path.
            boolean buildFinished = intent.getBooleanExtra("FinishBuildBarcodeTask", false);
            if (buildFinished) {
                handler.sendEmptyMessage(3);
            } else {
                handler.sendEmptyMessage(5);
            }
        }
    };

    // 決定時間是否要繼續執行
    public boolean timerRunning = false;

    // 用來更新view上面的更新資料
    private Handler handler = new Handler() {
        // Holds the most recent one-second tick posted by the normal branch of message 1. Cases 3
        // and 5 remove it before sending a new 1, so only one tick loop keeps running.
        private Runnable runnable;

        // Message codes: 1 renders the countdown and schedules the next tick; 2 (drawer opened)
        // and 4 (reset broadcast) start BuildBarcodeAsync; 3 and 5 follow a finished or failed
        // build by restarting the countdown and the tick loop.
        @Override
        public void handleMessage(Message msg) {
            String timerText = "";
            switch (msg.what) {
                case 1:
                    // Minutes come from whole minutes of dynamicMillis, and seconds from what is
                    // left over. Example: 125400 ms gives toMinutes 2 and toSeconds 125, and 125 -
                    // 120 = 5, so the text shows 02 and 05.
                    timerText = String.format(
                            "%02d \u5206 %02d \u79d2",
                            TimeUnit.MILLISECONDS.toMinutes(MemberInfoData.dynamicMillis),
                            TimeUnit.MILLISECONDS.toSeconds(MemberInfoData.dynamicMillis)
                                    - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(MemberInfoData.dynamicMillis)));

                    // Because both fields are zero-padded to two digits, this branch is taken when
                    // minutes print as 00 and seconds as 01, which means dynamicMillis is from
                    // 1000 to 1999.
                    if (timerText.contains("01 \u79d2") && timerText.contains("00 \u5206")) {

                        // Returning without rescheduling ends the tick loop for good.
                        if (tv_timer == null)
                            return;

                        tv_timer.setText(timerText);
                        // Final-second sequence: one second later the timer shows zeros, and one
                        // more second later the drawer shows whatever dynamicCardNumber and QRCode
                        // MemberInfoData holds at that moment before message 1 resumes the loop.
                        // These two runnables are not stored in the runnable field.
                        handler.postDelayed(new Runnable() {
                                                public void run() {
                                                    tv_timer.setText("00 \u5206 00 \u79d2");
                                                    handler.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {

                                                            tv_qrcode.setText(MemberInfoData.dynamicCardNumber);
                                                            iv_qrcode.setImageBitmap(MemberInfoData.QRCode);
                                                            sendEmptyMessage(1);

                                                        }
                                                    }, 1000);
                                                }
                                            }
                                , 1000);
                    } else {

                        if (tv_timer == null)
                            return;

                        tv_timer.setText(timerText);
                        // Each message 1 posts another delayed message 1, so a single message
                        // keeps a loop alive. Each extra message 1 sent without removing the
                        // pending runnable would start a second loop.
                        runnable = new Runnable() {

                            @Override
                            public void run() {
                                sendEmptyMessage(1);

                            }
                        };
                        handler.postDelayed(runnable, 1000);
                    }
                    break;
                case 2:
                    // The card number read from preferences does not affect the branch; only a
                    // non-empty MemberInfoData.dynamicCardNumber starts a build. With an empty
                    // number no build runs and the drawer keeps its current image.
                    String memberCardNumber = SharePreferencesUtility.getMemberCardNumber(MainActivity.this,
                            SharedFunctions.mMemberCardNumber);
                    try {
                        if (memberCardNumber != null) {
                            memberCardNumber.equals("");
                        }
                        if (MemberInfoData.dynamicCardNumber != null && !MemberInfoData.dynamicCardNumber.equals("")) {
                            // The drawer-open path passes true, while the reset path in case 4
                            // passes false.
                            new BuildBarcodeAsync(MainActivity.this, true).execute();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    // CDTimeRunning restarts the countdown from its full length, so a freshly
                    // built code gets a whole period.
                    CDTimeRunning();
                    // Removing the pending tick before sending 1 keeps a single display loop
                    // running.
                    handler.removeCallbacks(runnable);
                    sendEmptyMessage(1);
                    // Message 3 is reached only after a successful build, so the drawer is
                    // refreshed from MemberInfoData here.
                    tv_qrcode.setText(MemberInfoData.dynamicCardNumber);
                    iv_qrcode.setImageBitmap(MemberInfoData.QRCode);
                    break;
                case 4:
                    String memberCardNumber2 = SharePreferencesUtility.getMemberCardNumber(MainActivity.this,
                            SharedFunctions.mMemberCardNumber);
                    try {
                        if (memberCardNumber2 != null) {
                            memberCardNumber2.equals("");
                        }
                        if (MemberInfoData.dynamicCardNumber != null && !MemberInfoData.dynamicCardNumber.equals("")) {
                            new BuildBarcodeAsync(MainActivity.this, false).execute();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 5:
                    // Restarts the countdown and display loop like message 3 but leaves the drawer
                    // views as they are, then announces the restart with
                    // "GET_RETURN_RESET_TIMER_BS".
                    CDTimeRunning();
                    handler.removeCallbacks(runnable);
                    sendEmptyMessage(1);
                    Intent i = new Intent();
                    i.setAction("GET_RETURN_RESET_TIMER_BS");
                    sendBroadcast(i);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registered in onCreate only when no id is stored. It saves the "regId" extra, stops the
     * background token thread and unregisters itself. The broadcast must carry extras, since a
     * null bundle would throw on the next line.
     */
    private BroadcastReceiver getRegIdReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            String gcm_registerId = bundle.getString("regId");

            SharePreferencesUtility.setGcmRegisterid(context, SharedFunctions.mGcmRegisterid, gcm_registerId);
            if (gcmHThreadHandler != null)
                gcmHThreadHandler.removeCallbacks(gcmRunnable);
            if (gcmHThread != null)
                gcmHThread.quit();
            // Clearing the field tells onDestroy that this receiver is already unregistered;
            // unregistering it a second time would throw IllegalArgumentException.
            gcmHThread = null;
            if (getRegIdReceiver != null)
                unregisterReceiver(getRegIdReceiver);

        }
    };

    /**
     * Handles "API_RESPONSE_CODE_FAILED". A code of "00" is ignored, and any other code raises a
     * modal error dialog. The intent must carry ApiResponseCode, or the equals call throws.
     */
    private BroadcastReceiver getErrorCodeReturn = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, Intent intent) {

            String error_code = intent.getStringExtra("ApiResponseCode");

            if (!error_code.equals("00")) {

                String error_message = intent.getStringExtra("ApiResponseErrorMsg");
                // A null message is turned into an empty string before it goes to
                // ErrorData.buildErrorMsg.
                if (error_message == null || error_message.equals(""))
                    error_message = "";

                final String errorMessage = ErrorData.buildErrorMsg(error_code, error_message);

                // Not cancelable, so the positive button is the only way out, and it always runs
                // the recovery below.
                AlertDialog errorReturnDialog = new AlertDialog.Builder(context)
                        .setTitle(R.string.text_error_happen).setMessage(errorMessage).setCancelable(false)
                        .setPositiveButton(R.string.text_sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // Pops the top back-stack entry before anything else, so the page
                                // that raised the error is left even when no redirect follows;
                                // with an empty stack this does nothing.
                                GlobalData.fm.popBackStack();
                                // Any built message containing the digits 14 anywhere takes this
                                // path: member data is cleared, the first-time flag is set and the
                                // app goes to AppCertificationActivity, finishing this activity.
                                if (errorMessage.contains("14")) {
                                    MemberInfoData.clearData(context);

                                    SharePreferencesUtility.setGetInFirstTime(context, SharedFunctions.mGetInFirstTime, true);
                                    Intent i = new Intent();
                                    i.setClass(context, AppCertificationActivity.class);
                                    context.startActivity(i);
                                    finish();
                                } else if (errorMessage.contains("\u7db2\u8def\u767c\u751f\u932f\u8aa4\uff0c\u8acb\u7a0d\u5f8c\u518d\u8a66\u3002(-10)")) {
                                    Intent i = new Intent();
                                    i.setClass(context, FlashPictureActivity.class);
                                    context.startActivity(i);
                                    finish();
                                }
                            }
                        }).create();

                // The cast relies on the receiver being called with this activity as its context.
                // The checks keep a finishing activity from showing the dialog.
                if (!((Activity)context).isFinishing() && !errorReturnDialog.isShowing()) {
                    errorReturnDialog.show();
                }
            }
        }
    };

    /**
     * Shared by createNotificationChannel and showNotification. On API 26 and later the channel
     * must exist before a notification posted to it can appear.
     */
    private static final String CHANNEL_ID = "CHANNEL_01";

    private void createNotificationChannel() {
        // Notification channels only exist from API 26 (O), so older devices skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "Channel Name";
            String description = "Channel Description";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Must run before anything touches the tab buttons or drawer views. It also publishes views
     * and the fragment manager to the GlobalData and ViewControl statics that sideMenu,
     * onBackPressed and the error dialog read.
     */
    private void findViews() {
        GlobalData.tv_page_name = findViewById(R.id.tv_title_page_name);
        GlobalData.iv_top_logo = findViewById(R.id.iv_top_logo);
        ViewControl.setPageName_id(this, R.string.page_home);

        LinearLayout ll_drawerHandle = findViewById(R.id.ll_main_drawer_handle);

        ll_with_network = findViewById(R.id.ll_main_drawer_with_network);
        ll_no_network = findViewById(R.id.ll_main_drawer_no_network);

        bt_tabbar_1 = findViewById(R.id.bt_tabbar_1);
        bt_tabbar_2 = findViewById(R.id.bt_tabbar_2);
        bt_tabbar_3 = findViewById(R.id.bt_tabbar_3);
        bt_tabbar_4 = findViewById(R.id.bt_tabbar_4);
        bt_tabbar_5 = findViewById(R.id.bt_tabbar_5);
        // Initial state matches resetTabbarStatus: every icon starts in its unselected form, with
        // AppData.app36 on tab 5 and the badge.
        bt_tabbar_1.setIcon(R.drawable.ic_tabbar_1_light, 0);
        bt_tabbar_2.setIcon(R.drawable.ic_tabbar_2_light, 0);
        bt_tabbar_3.setIcon(R.drawable.ic_tabbar_3_light, 0);
        bt_tabbar_4.setIcon(R.drawable.ic_tabbar_4_light, 0);
        bt_tabbar_5.setIcon(R.drawable.ic_tabbar_5_light, AppData.app36);
        BadgeUtils.setBadgeNum(MainActivity.this, AppData.app36);

        tv_qrcode = findViewById(R.id.tv_main_drawer_qrcode);
        iv_qrcode = findViewById(R.id.iv_main_drawer_qrcode);
        tv_timer = findViewById(R.id.tv_main_drawer_timer);

        ViewControl.mainSlidingDrawer = findViewById(R.id.mainSlidingDrawer);
        // Opening the drawer starts a rebuild through message 2 and blanks the timer until the
        // next tick. Meanwhile the code that is already stored is shown.
        ViewControl.mainSlidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {

            @Override
            public void onDrawerOpened() {
                handler.sendEmptyMessage(2);
                tv_timer.setText("");
                tv_qrcode.setText(MemberInfoData.dynamicCardNumber);
                iv_qrcode.setImageBitmap(MemberInfoData.QRCode);
            }
        });

        Button favorite = findViewById(R.id.bt_favorite);
        Button bt_memberCard = findViewById(R.id.bt_member_card);
        Button bt_menu = findViewById(R.id.bt_menu);
        ViewControl.bt_main_menu_member_card = bt_memberCard;
        ViewControl.bt_main_menu_favorite = favorite;
        ViewControl.setMemberCardBtnShow();

        // rbmView and GlobalData.fm have to be set before the TabBarOnClickListener is built on
        // the next lines, because it receives both in its constructor.
        rbmView = findViewById(R.id.ribbonMenuView);
        ViewControl.rbmView = rbmView;
        GlobalData.fm = getSupportFragmentManager();

        // set the click listener to the tab bar buttons;
        TabBarOnClickListener tbOcl = new TabBarOnClickListener(MainActivity.this, mFirebaseAnalytics, GlobalData.fm,
                rbmView);
        // One listener instance serves the drawer handle, all five tabs, the member card button
        // and the menu button.
        ll_drawerHandle.setOnClickListener(tbOcl);
        bt_tabbar_1.setOnClickListener(tbOcl);
        bt_tabbar_2.setOnClickListener(tbOcl);
        bt_tabbar_3.setOnClickListener(tbOcl);
        bt_tabbar_4.setOnClickListener(tbOcl);
        bt_tabbar_5.setOnClickListener(tbOcl);
        bt_memberCard.setOnClickListener(tbOcl);
        bt_menu.setOnClickListener(tbOcl);
    }

    /**
     * Loads GetAppDataAsync off the UI thread. When it returns "00" to a live activity, the countdown
     * is created and the display loop started. With any other result countDownTimer stays null
     * and later CDTimeRunning calls do nothing.
     */
    private void initCDTimer() {
        new GetAppDataAsync(MainActivity.this, false) {
            @Override
            protected void onPostExecute(String get_data_check) {
                // The isDestroyed check stops a timer from being created after onDestroy has
                // already cancelled and cleared countDownTimer, which would leave it running.
                if ("00".equals(get_data_check) && !isDestroyed()) {
                    // AppData.app01 is read only after the load reports "00". It is the countdown
                    // length in milliseconds, both here and in onFinish.
                    MemberInfoData.dynamicMillis = AppData.app01;
                    countDownTimer = new DynamicCDTimer(MemberInfoData.dynamicMillis, 1000);
                    CDTimeRunning();
                    handler.sendEmptyMessage(1);
                }
            }
        }.execute();
    }

    /**
     * Puts NewsFragment or HomeFragment into the container, depending on the ViewControl flag for
     * arriving from a push, after clearing the back stack. Any exception falls back to
     * FlashPictureActivity.
     */
    private void initFragmentView() {

        try {
            FragmentManager fm = this.getSupportFragmentManager();
            Fragment shown = fm.findFragmentById(R.id.frame_fragment_contain);
            // Only the fragment currently in the container is checked. isInLayout is true only for
            // a fragment inflated from a layout tag, so one placed by a transaction reports false
            // and is replaced as well.
            HomeFragment fragHome = shown instanceof HomeFragment ? (HomeFragment) shown : null;
            NewsFragment fragNews = shown instanceof NewsFragment ? (NewsFragment) shown : null;
            // 是否由GCM的推播轉入
            if (ViewControl.isReceivingGCMToNews()) {
                if (fragNews == null || !fragNews.isInLayout()) {

                    if (fm.getBackStackEntryCount() > 0) {
                        // popBackStack is asynchronous, so getBackStackEntryCount stays the same
                        // during the loop and one pop is queued per entry: 3 entries give 3 pops,
                        // all run before the replace below.
                        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
                            fm.popBackStack();
                        }
                    }
                    // The flag is cleared so that later runs fall back to the home page.
                    ViewControl.setReceivingGCMToNews(false);
                    fragNews = new NewsFragment();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(R.id.frame_fragment_contain, fragNews);
                    ft.commit();
                }
            } else {
                if (fragHome == null || !fragHome.isInLayout()) {

                    if (fm.getBackStackEntryCount() > 0) {
                        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
                            fm.popBackStack();
                        }
                    }
                    fragHome = new HomeFragment();
                    FragmentTransaction ft = fm.beginTransaction();
                    // The "HomeFragment" tag is what onBackPressed looks up; the news replacement
                    // above has no tag.
                    ft.replace(R.id.frame_fragment_contain, fragHome, "HomeFragment");
                    ft.commit();
                }
            }

        } catch (Exception e) {
            Intent i = new Intent();
            i.setClass(MainActivity.this, FlashPictureActivity.class);
            startActivity(i);
            finish();
        }
    }

    /**
     * The first call starts the countdown and later calls cancel it and start it again from full
     * length. A null timer makes either branch do nothing, but timerRunning is still set, so the
     * first real start then goes through cancel and start, and cancelling a timer that never
     * started does no harm.
     */
    public void CDTimeRunning() {
        if (!timerRunning) {
            timerRunning = true;
            if (countDownTimer == null)
                return;
            countDownTimer.start();
        } else {
            if (countDownTimer == null)
                return;
            countDownTimer.cancel();
            countDownTimer.start();
        }
    }

    /**
     * Each tick stores the remaining milliseconds in MemberInfoData.dynamicMillis for the handler
     * to format. At the end the QR code and barcode are rebuilt and the countdown restarts, so it
     * cycles for as long as the activity lives.
     */
    public class DynamicCDTimer extends CountDownTimer {

        public DynamicCDTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            try {

                SharePreferencesUtility.getMemberCardNumber(MainActivity.this,
                        SharedFunctions.mMemberCardNumber);
                // Both images are built from dynamicCardNumber. If building fails, the old images
                // stay, but the restart below still happens because it sits outside the try.
                MemberInfoData.QRCode = BarcodeUtils.buildQRcode(MainActivity.this, MemberInfoData.dynamicCardNumber);
                MemberInfoData.barcode = BarcodeUtils.buildBarcode(MainActivity.this, MemberInfoData.dynamicCardNumber);

                MemberInfoData.dynamicMillis = AppData.app01;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Clearing the flag first makes CDTimeRunning take its start branch.
            timerRunning = false;
            CDTimeRunning();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // CountDownTimer calls back on the looper of the thread that created it. This timer is
            // created in onPostExecute on the main thread, so this write happens on the same
            // thread as the handler's reads.
            MemberInfoData.dynamicMillis = millisUntilFinished;
        }
    }

    /**
     * Returns all five tabs to the unselected look: 12 sp text against 14 when selected, the light
     * icons, and normal weight. Tab 5 keeps AppData.app36 and the badge is refreshed.
     */
    private void resetTabbarStatus() {

        bt_tabbar_1.setBackground(getResources().getDrawable(R.drawable.bt_tab_bar_unselected));
        bt_tabbar_2.setBackground(getResources().getDrawable(R.drawable.bt_tab_bar_unselected));
        bt_tabbar_3.setBackground(getResources().getDrawable(R.drawable.bt_tab_bar_unselected));
        bt_tabbar_4.setBackground(getResources().getDrawable(R.drawable.bt_tab_bar_unselected));
        bt_tabbar_5.setBackground(getResources().getDrawable(R.drawable.bt_tab_bar_unselected));

        bt_tabbar_1.setTextColor(getResources().getColor(R.color.color_tab_bar_content_unselected));
        bt_tabbar_2.setTextColor(getResources().getColor(R.color.color_tab_bar_content_unselected));
        bt_tabbar_3.setTextColor(getResources().getColor(R.color.color_tab_bar_content_unselected));
        bt_tabbar_4.setTextColor(getResources().getColor(R.color.color_tab_bar_content_unselected));
        bt_tabbar_5.setTextColor(getResources().getColor(R.color.color_tab_bar_content_unselected));

        bt_tabbar_1.setTextSize(12);
        bt_tabbar_2.setTextSize(12);
        bt_tabbar_3.setTextSize(12);
        bt_tabbar_4.setTextSize(12);
        bt_tabbar_5.setTextSize(12);

        // Typeface.create with NORMAL builds the non-bold form of the current typeface, which the
        // selected style had switched to bold.
        bt_tabbar_1.setTypeface(Typeface.create(bt_tabbar_1.getTypeface(), Typeface.NORMAL));
        bt_tabbar_2.setTypeface(Typeface.create(bt_tabbar_2.getTypeface(), Typeface.NORMAL));
        bt_tabbar_3.setTypeface(Typeface.create(bt_tabbar_3.getTypeface(), Typeface.NORMAL));
        bt_tabbar_4.setTypeface(Typeface.create(bt_tabbar_4.getTypeface(), Typeface.NORMAL));
        bt_tabbar_5.setTypeface(Typeface.create(bt_tabbar_5.getTypeface(), Typeface.NORMAL));

        bt_tabbar_1.setIcon(R.drawable.ic_tabbar_1_light, 0);
        bt_tabbar_2.setIcon(R.drawable.ic_tabbar_2_light, 0);
        bt_tabbar_3.setIcon(R.drawable.ic_tabbar_3_light, 0);
        bt_tabbar_4.setIcon(R.drawable.ic_tabbar_4_light, 0);
        bt_tabbar_5.setIcon(R.drawable.ic_tabbar_5_light, AppData.app36);
        BadgeUtils.setBadgeNum(MainActivity.this, AppData.app36);
    }

    private void setGCM() {

        // Stores whatever the Firebase instance token call returns at this moment under the GCM
        // registration key; getRegIdReceiver can overwrite it later.
        SharePreferencesUtility.setGcmRegisterid(MainActivity.this, SharedFunctions.mGcmRegisterid, FirebaseInstanceId.getInstance().getToken());
    }

    private void showNotification(int num) {

        // Every call posts the same fixed title and text, showing num as the count.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.pic_push_notification_icon_orange)
                .setContentTitle("New Message")
                .setContentText("You have new messages.")
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setNumber(num);

        // Show the notification
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // Reusing id 1 makes each call replace the earlier notification instead of adding another
        // one.
        notificationManager.notify(1, builder.build());
    }

    /**
     * Fills the ribbon menu's page list and version line and hooks up the two social icons. It
     * reads GlobalData.fm and rbmView, so it must run after findViews.
     */
    private void sideMenu() {
        ListView lv = findViewById(R.id.lv_rbm);
        TextView tv_version = findViewById(R.id.tv_rbm);
        ImageView iv_facebook = findViewById(R.id.iv_facebook);
        ImageView iv_instagram = findViewById(R.id.iv_instagram);
        // The version name and date come from VersionParser and are shown after two leading
        // spaces.
        tv_version.setText("  Version " + VersionParser.getVersionName(this) + " (" + VersionParser.getVersionDate(this) + ")");
        lv.setAdapter(new SideMenuListAdapter(this));

        lv.setOnItemClickListener(new SideMenuOnItemClickListener(this, rbmView, GlobalData.fm));

        // setup click event: Facebook
        iv_facebook.setOnClickListener(new SideMenuIconOnClickListener(this));

        // setup click event: Instagram
        iv_instagram.setOnClickListener(new SideMenuIconOnClickListener(this));
    }

    /**
     * Opens AppData.app50 or AppData.app51, depending on which icon was tapped, with ACTION_VIEW.
     * Taps on other ids are ignored.
     */
    public class SideMenuIconOnClickListener implements View.OnClickListener {

        private Context mContext;

        public SideMenuIconOnClickListener(Context context) {
            mContext = context;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_facebook:
                    // Any failure, such as no app being able to handle the link, is swallowed, so
                    // the tap simply does nothing.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppData.app50));
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                    }
                    break;
                case R.id.iv_instagram:

                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppData.app51));
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                    }
                    break;
            }
        }
    }

    /**
     * The list position indexes both side_bar_pages_array and the switch cases 0 to 9, so the
     * array order must match the cases. A position outside the array throws before any navigation
     * happens.
     */
    public class SideMenuOnItemClickListener implements AdapterView.OnItemClickListener {

        public Context context;
        public FragmentManager fragmentManager;
        public RibbonMenuView ribbonMenuView;
        public String pageNames[];

        public SideMenuOnItemClickListener(Context context, RibbonMenuView ribbonMenuView,
                                           FragmentManager fragmentManager) {
            this.context = context;
            pageNames = context.getResources().getStringArray(R.array.side_bar_pages_array);
            this.ribbonMenuView = ribbonMenuView;
            this.fragmentManager = fragmentManager;
        }

        /**
         * Queues one pop per entry, in the same way as initFragmentView; the commit that follows
         * runs after those pops.
         */
        private void resetBackStack() {
            for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
                fragmentManager.popBackStack();
            }
        }

        @Override
        public void onItemClick(AdapterView<?> lvData, View view, int position, long id) {
            ViewControl.setPageName_string(pageNames[position]);
            Fragment frag;
            String GAText = "";
            Bundle bundle = new Bundle();
            // GAUtils fills a fresh Bundle with the shared analytics data that is sent with the
            // event below.
            Bundle analyticsBundle = GAUtils.GetGlobleGAData(context, bundle);
            // Every case clears the back stack and then calls changeFragment, which adds one
            // entry, so after a menu pick the stack holds exactly that page.
            switch (position) {
                // 會員功能
                case 0:
                    frag = new MemberFunctionsFragment();
                    resetBackStack();
                    changeFragment(frag, null);
                    GAText = "member";
                    break;
                // 導覽圖
                case 1:
                    frag = new FloorInfoWebViewFragment();
                    resetBackStack();
                    changeFragment(frag, null);
                    GAText = "floor";
                    break;
                // 活動報名
                case 2:
                    frag = new EventTypeFragment();
                    resetBackStack();
                    changeFragment(frag, null);
                    GAText = "actApply";
                    break;
                case 3:
                    frag = new RestaurantFragment();
                    resetBackStack();
                    changeFragment(frag, null);
                    GAText = "restaurant";
                    break;
                case 4:
                    frag = new CampaignFragment();
                    resetBackStack();
                    changeFragment(frag, null);
                    GAText = "campaign";
                    break;
                case 5:
                    frag = new EDMFragment();
                    resetBackStack();
                    changeFragment(frag, null);
                    GAText = "edm";
                    break;
                case 6:
                    frag = new TrafficInfoInfoFragment();
                    resetBackStack();
                    changeFragment(frag, null);
                    GAText = "trafficInfo";
                    break;
                case 7:
                    frag = new SweetServiceFragment();
                    resetBackStack();
                    changeFragment(frag, null);
                    GAText = "service";
                    break;
                case 8:
                    frag = new AboutFragment();
                    resetBackStack();
                    changeFragment(frag, null);
                    GAText = "about";
                    break;
                case 9:
                    frag = new AppInfoFragment();
                    resetBackStack();
                    changeFragment(frag, null);
                    GAText = "appInfo";
                    break;
            }

            // Positions without a case change only the page name and log "MenuClick"; a position
            // with a case logs that case's name instead.
            mFirebaseAnalytics.logEvent(GAText != null && !GAText.equals("") ? GAText : "MenuClick", analyticsBundle);
            // close menu
            if (ribbonMenuView != null)
                ribbonMenuView.hideMenu();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before the receivers can touch any view through findViews.
        setContentView(R.layout.activity_main);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Register BroadcastReceivers
        // Registered as not exported, so only broadcasts from within the app reach them.
        ContextCompat.registerReceiver(this, resetTimerReceiver, new IntentFilter("RESET_TIMER_BS"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, changeTabBarBGColor, new IntentFilter("CHANGE_THE_TAB_BAR_BG_COLOR"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, buildBarcodeComplete, new IntentFilter("FINISH_BUILD_BARCODE_TASK_BS"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, getErrorCodeReturn, new IntentFilter("API_RESPONSE_CODE_FAILED"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, setNewsTabBarRedPoint, new IntentFilter("SET_NEWS_TAB_BAR_RED_POINT"), ContextCompat.RECEIVER_NOT_EXPORTED);

        // Because onCreate runs on the UI thread, runOnUiThread runs this block at once.
        // initFragmentView does not need the views, while sideMenu depends on findViews running
        // first.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initFragmentView();
                findViews();
                sideMenu();
                initCDTimer();
            }
        });

        // This is for getting GCM id;
        String gcm_id = SharePreferencesUtility.getGcmRegisterid(MainActivity.this, SharedFunctions.mGcmRegisterid);

        // The receiver and background thread are created only when no id is stored; onDestroy uses
        // gcmHThread being non-null to know it must clean them up.
        if (gcm_id == null || gcm_id.equals("")) {

            ContextCompat.registerReceiver(this, getRegIdReceiver, new IntentFilter("gcmGetRegIdBroadCast"), ContextCompat.RECEIVER_NOT_EXPORTED);

            gcmHThread = new HandlerThread(GCM_HTHREAD_NAME);
            gcmHThread.start();
            gcmHThreadHandler = new Handler(gcmHThread.getLooper());
            gcmHThreadHandler.post(gcmRunnable);
            // The token is also fetched once directly on the UI thread, and both paths write the
            // same preference.
            setGCM();
        }
    }

    @Override
    public void onDestroy() {
        // Each receiver registered in onCreate is unregistered here; getRegIdReceiver needs its
        // own check because it may never have been registered or may have removed itself.
        super.onDestroy();
        // unregister BroadcastReceiver
        if (changeTabBarBGColor != null)
            unregisterReceiver(changeTabBarBGColor);
        if (resetTimerReceiver != null)
            unregisterReceiver(resetTimerReceiver);
        if (buildBarcodeComplete != null)
            unregisterReceiver(buildBarcodeComplete);
        if (getErrorCodeReturn != null)
            unregisterReceiver(getErrorCodeReturn);
        if (setNewsTabBarRedPoint != null)
            unregisterReceiver(setNewsTabBarRedPoint);
        // The registration id never arrived: stop waiting for it.
        if (gcmHThread != null) {
            gcmHThread.quit();
            unregisterReceiver(getRegIdReceiver);
        }

        // The drawer display loop and its pending runnables stop here, and so does the countdown.
        // Clearing countDownTimer turns later CDTimeRunning calls into no-ops.
        handler.removeCallbacksAndMessages(null);
        if (countDownTimer != null)
            countDownTimer.cancel();
        // View and thread references are dropped only after the receivers are unregistered and the
        // handler has been emptied above.
        bt_tabbar_1 = null;
        bt_tabbar_2 = null;
        bt_tabbar_3 = null;
        bt_tabbar_4 = null;
        bt_tabbar_5 = null;
        rbmView = null;
        tv_qrcode = null;
        iv_qrcode = null;
        countDownTimer = null;
        tv_timer = null;
        ll_with_network = null;
        ll_no_network = null;
        gcmHThreadHandler = null;
        gcmHThread = null;
    }

    @Override
    public void onBackPressed() {

        // Each flag becomes true only when its fragment is found by tag and is visible. Only
        // fragments added with a tag, through initFragmentView or changeFragmentWithTag, can be
        // found.
        Boolean isHomeFragment_visible = false, isCheckPointFragment_visible = false;
        Boolean isCashCouponFragment_visible = false, isDiscountCouponFragment_visible = false,
                isDiscountCouponHomeFragment_visible = false;
        Boolean isDiscountCouponMoreFragment_visible = false;
        Boolean isLuckyGameFragment_visible = false, isLuckyGameItemFragment_visible = false;

        Fragment homeFragment = GlobalData.fm.findFragmentByTag("HomeFragment");
        Fragment checkPointFragment = GlobalData.fm.findFragmentByTag("CheckPointFragment");
        Fragment cashCouponFragment = GlobalData.fm.findFragmentByTag("CashCouponFragment");
        Fragment discountCouponFragment = GlobalData.fm.findFragmentByTag("DiscountCouponFragment");
        Fragment discountCouponHomeFragment = GlobalData.fm.findFragmentByTag("DiscountCouponHomeFragment");
        Fragment discountCouponMoreFragment = GlobalData.fm.findFragmentByTag("DiscountCouponMoreFragment");
        Fragment luckyGameFragment = GlobalData.fm.findFragmentByTag("LuckyGameFragment");
        Fragment luckyGameItemFragment = GlobalData.fm.findFragmentByTag("LuckyGameItemFragment");

        if (homeFragment != null && homeFragment.isVisible())
            isHomeFragment_visible = ((HomeFragment) homeFragment).isVisible();

        // The home page's embedded web view is handled first: go back in its history if possible,
        // otherwise hide it and turn page scrolling back on. Only when neither applies does the
        // back press go further.
        if (isHomeFragment_visible && ((HomeFragment) homeFragment).webView.canGoBack()) {
            ((HomeFragment) homeFragment).webView.goBack();
            return;
        } else if (isHomeFragment_visible && ((HomeFragment) homeFragment).webView.getVisibility() == View.VISIBLE) {
            ((HomeFragment) homeFragment).webView.setVisibility(View.GONE);
            ((HomeFragment) homeFragment).setScrollViewEnableScrolling(((HomeFragment) homeFragment).sv_home, true);
            return;
        }

        if (checkPointFragment != null && checkPointFragment.isVisible())
            isCheckPointFragment_visible = ((CheckPointFragment) checkPointFragment).isVisible();

        if (cashCouponFragment != null && cashCouponFragment.isVisible())
            isCashCouponFragment_visible = ((CashCouponFragment) cashCouponFragment).isVisible();

        if (discountCouponFragment != null && discountCouponFragment.isVisible())
            isDiscountCouponFragment_visible = ((DiscountCouponFragment) discountCouponFragment).isVisible();

        if (discountCouponMoreFragment != null && discountCouponMoreFragment.isVisible())
            isDiscountCouponMoreFragment_visible = ((DiscountCouponMoreFragment) discountCouponMoreFragment).isVisible();

        if (discountCouponHomeFragment != null)
            isDiscountCouponHomeFragment_visible = ((DiscountCouponHomeFragment) discountCouponHomeFragment).isVisible();

        if (luckyGameFragment != null && luckyGameFragment.isVisible())
            isLuckyGameFragment_visible = ((LuckyGameFragment) luckyGameFragment).isVisible();

        if (luckyGameItemFragment != null && luckyGameItemFragment.isVisible())
            isLuckyGameItemFragment_visible = ((BaseFragment) luckyGameItemFragment).isVisible();

        // reset the tabbar's background
        Intent i = new Intent();
        // Sent with no extra, so changeTabBarBGColor leaves every tab unselected. It is sent
        // before the branches below, including when the exit dialog appears.
        i.setAction("CHANGE_THE_TAB_BAR_BG_COLOR");
        sendBroadcast(i);
        // At the root with none of the coupon or checkpoint pages showing, back asks whether to
        // leave; only the positive button finishes the activity.
        if (!isCheckPointFragment_visible && !isCashCouponFragment_visible && !isDiscountCouponFragment_visible
                && !isDiscountCouponMoreFragment_visible && GlobalData.fm.getBackStackEntryCount() == 0) {
            new AlertDialog.Builder(MainActivity.this).setTitle(R.string.text_remind)
                    .setMessage(R.string.alert_dialog_on_back_pressed_msg)
                    .setPositiveButton(R.string.text_sure, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();

                        }
                    }).setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    }).show();
        } else if ((isCheckPointFragment_visible || isCashCouponFragment_visible || isDiscountCouponFragment_visible
                || isDiscountCouponMoreFragment_visible) && GlobalData.fm.getBackStackEntryCount() == 0) {

            // Coupon and checkpoint pages at the root go back to MemberBarcodeFragment. Because of
            // this branch, the discount coupon branches below are reached only with a non-empty
            // back stack.
            changeFragment(new MemberBarcodeFragment(), null);
        } else if (EDMZoomImageFragment.isVisibleToUser) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("EdmItemBundle", EDMZoomImageFragment.edmInfoItem);
            changeFragment(new EDMFragment(), bundle);

        } else if (EDMDetailFragment.isVisibleToUser) {
            changeFragment(new EDMFragment(), null);

        } else if (EDMFragment.isVisibleToUser) {
            new AlertDialog.Builder(MainActivity.this).setTitle(R.string.text_remind)
                    .setMessage(R.string.alert_dialog_on_back_pressed_msg)
                    .setPositiveButton(R.string.text_sure, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();

                        }
                    }).setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        } else if (ViewControl.isInNewsDetail) {
            // The news detail returns to a fresh NewsFragment after popping through ViewControl.
            ViewControl.popBackFragment(0);
            changeFragment(new NewsFragment(), null);
        } else if (isDiscountCouponFragment_visible) {
            ViewControl.popBackFragment(0);
            Bundle bundle = new Bundle();
            bundle.putSerializable("CouponType", "N");
            changeFragment(new DiscountCouponFragment(), bundle);
        } else if (isDiscountCouponMoreFragment_visible) {

            // ViewControl.isCouponMoreInterval decides whether back from the more-coupons page
            // goes to CheckPointFragment or reloads DiscountCouponMoreFragment.
            if (ViewControl.isCouponMoreInterval) {
                changeFragmentWithTag(new CheckPointFragment(), null, "CheckPointFragment");
            } else {

                changeFragmentWithTag(new DiscountCouponMoreFragment(), null, "DiscountCouponMoreFragment");
            }
        } else if (isLuckyGameFragment_visible) {
            // Back from the game page goes home, and back from a game item goes to the game page.
            // Both are added with tags so later back presses can find them.
            ViewControl.popBackFragment(0);
            changeFragmentWithTag(new HomeFragment(), null, "HomeFragment");
        } else if (isLuckyGameItemFragment_visible) {
            ViewControl.popBackFragment(1);
            changeFragmentWithTag(new LuckyGameFragment(), null, "LuckyGameFragment");
        } else {
            // No special page matched, so the default back handling pops the stack or finishes.
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the ribbon menu is showing, back hides it after 50 ms and is consumed. When the
        // menu is closed it goes to the default handling, which leads to onBackPressed. With
        // rbmView null the key is consumed and nothing happens.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (rbmView != null) {
                if (!rbmView.isMenuShowing()) {
                    return super.onKeyDown(keyCode, event);
                }
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        rbmView.hideMenu();
                    }
                }, 50);
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * The news page opens when the new intent carries a non-empty GcmIntentExtras or the
     * open-news flag is set. The flag is cleared first so it fires once.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null) {
            String gcm_extras = intent.getStringExtra("GcmIntentExtras");

            if ((gcm_extras != null && !gcm_extras.equals("")) || ViewControl.isOpenNewsFromMainActivity()) {
                ViewControl.setOpenNewsFromMainActivity(false);
                resetTabbarStatus();
                // changeFragment adds the news page to the back stack, so back returns to the page
                // that was showing. The tab bar ends up with no tab highlighted.
                changeFragment(new NewsFragment(), null);
                resetTabbarStatus();
            }
        }
    }

    @Override public void onPause() 
    {
        super.onPause();

        // The ViewControl flag follows this activity's visibility: false from onPause until the
        // next onResume.
        ViewControl.setIsMainActivityVisible(false);
    }

    @Override public void onResume() 
    {
        super.onResume();

        ViewControl.setIsMainActivityVisible(true);
        /*
         * 確認網路連線
         */
        boolean isNetworkOK = CheckUtils.checkInternetConnection(MainActivity.this);

        if (!isNetworkOK)
        {
            if (ll_no_network.getVisibility() != View.VISIBLE)
                ll_no_network.setVisibility(View.VISIBLE);

            if (ll_with_network.getVisibility() != View.GONE)
                ll_with_network.setVisibility(View.GONE);
        } else
        {
            if (ll_with_network.getVisibility() != View.VISIBLE)
                ll_with_network.setVisibility(View.VISIBLE);

            if (ll_no_network.getVisibility() != View.GONE)
                ll_no_network.setVisibility(View.GONE);

        }

        try
        {
            // The QR code and barcode are rebuilt from dynamicCardNumber on every resume, so the
            // drawer shows the current number. A failure is logged and the previous images stay.
            SharePreferencesUtility.getMemberCardNumber(MainActivity.this, SharedFunctions.mMemberCardNumber);

            MemberInfoData.QRCode = BarcodeUtils.buildQRcode(MainActivity.this, MemberInfoData.dynamicCardNumber);
            MemberInfoData.barcode = BarcodeUtils.buildBarcode(MainActivity.this, MemberInfoData.dynamicCardNumber);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Swaps the container to frag and adds the change to the back stack without a name or a tag,
     * so onBackPressed cannot find it by tag.
     */
    public void changeFragment(Fragment frag, Bundle bundle) {
        FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
        if (!frag.isAdded()) {
            try {
                if (bundle != null)
                    frag.setArguments(bundle);
                ft.replace(R.id.frame_fragment_contain, frag);
                ft.isAddToBackStackAllowed();
                ft.addToBackStack(null);
                // commit is asynchronous. After the state has been saved it throws
                // IllegalStateException, which is caught here, and then no navigation happens.
                ft.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            ft.show(frag);
        }
    }

    /**
     * Works like changeFragment, but with fade animations and a tag, so onBackPressed can find the
     * fragment again with findFragmentByTag.
     */
    public void changeFragmentWithTag(Fragment frag, Bundle bundle, String tag) {
        FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
        if (ft == null)
            return;
        if (!frag.isAdded()) {
            try {
                if (bundle != null)
                    frag.setArguments(bundle);
                ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                ft.replace(R.id.frame_fragment_contain, frag, tag);
                ft.addToBackStack(null);
                ft.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            ft.show(frag);
        }
    }
}
