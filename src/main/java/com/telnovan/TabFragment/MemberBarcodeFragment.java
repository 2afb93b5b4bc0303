/*
 * Shows a member card screen: a pager of cards from a card-data inquiry, a countdown label, links
 * for the bound plate number and e-invoice carrier, a hint from GetSweetMessageAsync and a barcode
 * dialog. onCreateView reads stored login and settings values, asks for the hint with the current
 * location, may show a birthday reminder once per calendar year, and wires the barcode button.
 * onViewCreated then raises window brightness, picks the with-network or no-network layout and
 * calls findViews, which loads the cards. From onResume to onStop the handler ticks each second on
 * the shared MemberInfoData.dynamicMillis, and a broadcast can force a card reload. onDestroy
 * nulls the view fields so late callbacks return early.
 */
package com.telnovan.TabFragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.model.LatLng;
import com.telnovan.Adapter.CardPagerAdapter;
import com.telnovan.BaseView.BaseFragment;
import com.telnovan.ConnectUtils.ConnectData;
import com.telnovan.GlobalUtils.BarcodeUtils;
import com.telnovan.GlobalUtils.CheckUtils;
import com.telnovan.GlobalUtils.GPSTracker;
import com.telnovan.GlobalUtils.GlobalData;
import com.telnovan.GlobalUtils.MemberInfoData;
import com.telnovan.GlobalUtils.SharePreferencesUtility;
import com.telnovan.GlobalUtils.SharedFunctions;
import com.telnovan.GlobalUtils.ViewControl;
import com.telnovan.ListenerUtils.MemberBarcodeOnClickListener;
import com.telnovan.PageFragmentEInvoiceCarrierSetting.EInvoiceCarrierSettingFragment;
import com.telnovan.PageFragmentLicensePlateSetting.LicensePlateSettingFragment;
import com.telnovan.PageFragmentPrecautionWebview.PrecautionWebviewFragment;
import com.telnovan.PostAsync.CardDataInquiryAsync;
import com.telnovan.PostAsync.GetSweetMessageAsync;
import com.telnovan.R;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public class MemberBarcodeFragment extends BaseFragment {
    private Context mContext;
    private Activity mActivity;
    private ViewPager viewPager;
    private CardPagerAdapter adapter;
    private TextView tv_timer;
    private TextView tv_car_no;
    private TextView tv_einvoice_carrier;
    private TextView tv_hint;
    private LinearLayout ll_phase_1;
    private LinearLayout ll_phase_2;
    private LinearLayout ll_phase_3;
    private LinearLayout ll_phase_4;
    private LinearLayout ll_with_network;
    private LinearLayout ll_no_network;
    private int curBrightnessValue;
    private GPSTracker gps;

    /**
     * Builds a one-button dialog from item_alertdialog_birthday_hint with the given title and
     * message, and the button only dismisses it. It is static and takes any context, and within
     * this class it is called only from the birthday check in onCreateView.
     */
    public static void alertDialog_BirthdayHint(Context context, String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        //定義要給誰客制化
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view_custom = inflater.inflate(com.telnovan.R.layout.item_alertdialog_birthday_hint,null,false);
        builder.setView(view_custom);

        TextView tv_pos_button = view_custom.findViewById(com.telnovan.R.id.tv_alertdialog_customview_havetitle_pos_btn);
        TextView msg1 = view_custom.findViewById(com.telnovan.R.id.tv_alertdialog_customview_havetitle_msg1);
        TextView tv_title = view_custom.findViewById(com.telnovan.R.id.tv_alertdialog_customview_havetitle_title);

        // The dialog is created before the listener is set so the click handler can capture it as
        // a final local.
        final AlertDialog dialog = builder.create();

        tv_title.setText(title);
        msg1.setText(msg);

        tv_pos_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Drives the on-screen countdown. Message 1 shows MemberInfoData.dynamicMillis and schedules
     * the next tick, and message 2 cancels every pending tick and delayed step. This handler reads
     * dynamicMillis but never changes it.
     */
    private Handler handler = new Handler() {
        // Holds the most recent one-second tick runnable. It is not read anywhere; case 2 drops it
        // along with every other pending callback.
        public Runnable task;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Splits the millis into whole minutes and leftover seconds, e.g. 90500 ms
                    // gives 1 minute and 90 − 60 = 30 seconds, shown as "01 分 30 秒".
                    long minutes = TimeUnit.MILLISECONDS.toMinutes(MemberInfoData.dynamicMillis);
                    long seconds = TimeUnit.MILLISECONDS.toSeconds(MemberInfoData.dynamicMillis) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(MemberInfoData.dynamicMillis));

                    String timeFormatted = String.format("%02d 分 %02d 秒", minutes, seconds);

                    // Matches when dynamicMillis is from 1000 to 1999 ms, so the label reads "00 分
                    // 01 秒". That value is shown, a second later "00 分 00 秒", and a second after
                    // that the cards are reloaded and ticking starts again.
                    if (timeFormatted.contains("01 秒") && timeFormatted.contains("00 分")) {
                        // After onDestroy nulls tv_timer, a pending tick returns here without
                        // posting another, which ends the chain.
                        if (tv_timer == null) {
                            return;
                        }

                        tv_timer.setText(timeFormatted);

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (tv_timer == null) {
                                    return;
                                }

                                tv_timer.setText("00 分 00 秒");

                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // getCardData and the pager need viewPager and mContext,
                                        // so a reload that fires after onDestroy stops here
                                        // instead.
                                        if (viewPager == null) {
                                            return;
                                        }

                                        if (mContext == null) {
                                            return;
                                        }

                                        getCardData();
                                        handler.sendEmptyMessage(1);
                                    }
                                }, 1000);
                            }
                        }, 1000);
                    } else {
                        if (tv_timer == null) {
                            return;
                        }

                        // Each normal tick shows whatever dynamicMillis holds at that moment and
                        // posts message 1 again after 1000 ms, so the label refreshes once a
                        // second until message 2 or a null tv_timer.
                        tv_timer.setText(timeFormatted);

                        task = new Runnable() {
                            @Override
                            public void run() {
                                handler.sendEmptyMessage(1);
                            }
                        };

                        handler.postDelayed(task, 1000);
                    }
                    break;

                case 2:
                    // Also removes the runnables posted from the 00 分 01 秒 branch.
                    handler.removeCallbacksAndMessages(null);
                    break;
            }
        }
    };

    /**
     * Receives the app's "GET_RETURN_RESET_TIMER_BS" broadcast and reloads the card pages. It does
     * not touch the countdown chain.
     */
    private BroadcastReceiver getReturnResetTimer = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getCardData();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_member_barcode, null);

        if (mContext == null) {
            mContext = getContext();
        }

        if (mActivity == null) {
            mActivity = getActivity();
        }

        // 取得目前經緯度
        gps = new GPSTracker(mContext);

        gps.canGetLocation();
        LatLng latLng = new LatLng(gps.getLatitude(), gps.getLongitude());
        // Each coordinate goes through String.valueOf, e.g. 25.0 and 121.5 give "25.0,121.5".
        String latlng = String.format("%s,%s", String.valueOf(latLng.latitude), String.valueOf(latLng.longitude));

        viewPager = v.findViewById(com.telnovan.R.id.view_pager_card);
        tv_timer = v.findViewById(R.id.tv_member_barcode_timer);
        tv_car_no = v.findViewById(R.id.tv_car_no);
        tv_einvoice_carrier = v.findViewById(R.id.tv_einvoice_carrier);
        tv_hint = v.findViewById(R.id.tv_member_card_hint);
        // setFlags replaces every paint flag with the underline flag alone, so anti-aliasing has
        // to be switched back on with the next call.
        tv_car_no.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_car_no.getPaint().setAntiAlias(true);
        tv_einvoice_carrier.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_einvoice_carrier.getPaint().setAntiAlias(true);
        String CardNoPw = SharePreferencesUtility.getMemberLoginPw(mContext, SharedFunctions.mMemberLoginPw);
        String CardNo = SharePreferencesUtility.getMemberCardNumber(mContext, SharedFunctions.mMemberCardNumber);
        String carNo = SharePreferencesUtility.getCarNo(mContext, SharedFunctions.mCarNo);
        String eInvoiceCarrier = SharePreferencesUtility.getEInvoiceCarrier(mContext, SharedFunctions.mEInvoiceCarrier);

        // A null or empty stored value shows the bare label that invites the user to bind one, and
        // otherwise the label with the value appended.
        if (carNo != null && !carNo.equals("")) {
            tv_car_no.setText("綁定車號：" + carNo);
        } else {
            tv_car_no.setText("綁定車號");
        }

        if (eInvoiceCarrier != null && !eInvoiceCarrier.equals("")) {
            tv_einvoice_carrier.setText("手機條碼載具：" + eInvoiceCarrier);
        } else {
            tv_einvoice_carrier.setText("綁定手機條碼載具");
        }
        try {
            // The hint is filled in when the request finishes, without holding up the view. A
            // failed request leaves it empty.
            new GetSweetMessageAsync(mContext, CardNo, CardNoPw, true, latlng) {
                @Override
                protected void onPostExecute(String hint) {
                    if (tv_hint != null) {
                        tv_hint.setText(hint);
                    }
                }
            }.execute();
        } catch (Exception e) {
            e.printStackTrace();
            // Clears the hint if starting the request throws, so the label is never left with
            // layout text.
            tv_hint.setText("");
        }

        ll_phase_1 = v.findViewById(R.id.ll_phase_1);
        ll_phase_2 = v.findViewById(R.id.ll_phase_2);
        ll_phase_3 = v.findViewById(R.id.ll_phase_3);
        ll_phase_4 = v.findViewById(R.id.ll_phase_4);
        ll_with_network = v.findViewById(R.id.ll_member_barcode_with_network);
        ll_no_network = v.findViewById(R.id.ll_member_barcode_no_network);

        String birthdayHintDate = SharePreferencesUtility.getBirthdayHintDate(mContext, SharedFunctions.mBirthdayHintDate);
        String memberBirthday = SharePreferencesUtility.getMemberBirthday(mContext, SharedFunctions.mMemberBirthday);
        String currentTime = ConnectData.getCurrentDateString();

        // The reminder shows only when a birthday is stored and its month equals the current
        // month. With no stored hint date it shows at once; with one, only if that date's year
        // differs from the current year, which limits it to once per calendar year.
        if (memberBirthday != null && !memberBirthday.equals("")) {
            if (birthdayHintDate == null || birthdayHintDate.equals("")) {
                // Characters 4–5 are compared as the month and 0–3 as the year, so both strings
                // need at least six characters in that layout.
                String memberBirthdayMonth = memberBirthday.substring(4, 6);
                String currentTimeMonth = currentTime.substring(4, 6);

                if (memberBirthdayMonth.equals(currentTimeMonth)) {
                    // The current date is stored before the dialog opens, so a later onCreateView
                    // in the same year skips the reminder even if this dialog is never dismissed.
                    SharePreferencesUtility.setBirthdayHintDate(mContext, SharedFunctions.mBirthdayHintDate, currentTime);

                    String remind = mContext.getResources().getString(R.string.text_remind);
                    String birthday_hint = mContext.getResources().getString(R.string.birthday_hint);
                    alertDialog_BirthdayHint(mContext, remind, birthday_hint);
                }
            } else {
                String birthdayHintYear = birthdayHintDate.substring(0, 4);
                String currentYear = currentTime.substring(0, 4);

                if (!birthdayHintYear.equals(currentYear)) {
                    String memberBirthdayMonth = memberBirthday.substring(4, 6);
                    String currentTimeMonth = currentTime.substring(4, 6);

                    if (memberBirthdayMonth.equals(currentTimeMonth)) {
                        SharePreferencesUtility.setBirthdayHintDate(mContext, SharedFunctions.mBirthdayHintDate, currentTime);

                        String remind = mContext.getResources().getString(R.string.text_remind);
                        String birthday_hint = mContext.getResources().getString(R.string.birthday_hint);
                        alertDialog_BirthdayHint(mContext, remind, birthday_hint);
                    }
                }
            }
        }

        Button btn_show_barcode = v.findViewById(R.id.bt_show_barcode);

        btn_show_barcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card number is read again on each click, so a number stored after the view
                // was built is still used.
                String memberNo = SharePreferencesUtility.getMemberCardNumber(mContext, SharedFunctions.mMemberCardNumber);

                // Shorter numbers are left-padded with zeros to 14 characters, e.g. "12345"
                // becomes "%14s" → nine spaces plus "12345" → "00000000012345". Longer numbers
                // pass unchanged.
                if (memberNo.length() < 14) {
                    memberNo = String.format("%14s", memberNo).replace(' ', '0');
                }

                final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view_custom = inflater.inflate(com.telnovan.R.layout.item_member_card_barcode, null, false);

                builder.setView(view_custom);

                TextView tv_title = view_custom.findViewById(com.telnovan.R.id.tv_title);
                TextView tv_cardNo = view_custom.findViewById(com.telnovan.R.id.tv_card_nbr);
                ImageView iv_barcode = view_custom.findViewById(com.telnovan.R.id.iv_barcode);
                TextView tv_pos_btn = view_custom.findViewById(com.telnovan.R.id.tv_pos_btn);

                final AlertDialog dialog = builder.create();

                // With cancel turned off, back and outside touches do nothing; only the positive
                // button closes the dialog.
                dialog.setCancelable(false);

                // The bitmap and the text below it both use the padded number, so what is scanned
                // matches what is shown.
                iv_barcode.setImageBitmap(BarcodeUtils.buildBarcode(mContext, memberNo));

                tv_title.setText(mContext.getResources().getString(R.string.text_show_barcode_2));
                tv_cardNo.setText(memberNo);

                tv_pos_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

        return v;
    }

    /**
     * Loads card data on a worker thread and hands it to a new pager adapter on the UI thread. An
     * empty result keeps the current pages. Interruption or task failure is only logged. If
     * mActivity or mContext is null, nothing is set.
     */
    private void getCardData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String CardNoPw = SharePreferencesUtility.getMemberLoginPw(mContext, SharedFunctions.mMemberLoginPw);
                    String CardNo = SharePreferencesUtility.getMemberCardNumber(mContext, SharedFunctions.mMemberCardNumber);
                    // get() blocks until the inquiry task completes; that wait happens on this
                    // worker thread, so the UI thread is never held.
                    ArrayList cardDataInquiryDataArrayList = new CardDataInquiryAsync(mContext, CardNo, CardNoPw, true).execute().get();

                    if (cardDataInquiryDataArrayList.size() > 0) {
                        if (mActivity == null) {
                            return;
                        }

                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mContext == null) {
                                    return;
                                }

                                // Each successful load builds a fresh adapter and replaces the
                                // pager's pages rather than updating the old adapter.
                                adapter = new CardPagerAdapter(mContext, cardDataInquiryDataArrayList);
                                viewPager.setAdapter(adapter);
                            }
                        });
                    }
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String QRUrl = "";

        // Only request code 1 with result code 0 (the value of Activity.RESULT_CANCELED) is
        // handled; any other result is ignored.
        if (requestCode == 1 && resultCode == 0) {
            // A null data intent throws here, is swallowed, and leaves QRUrl empty, so no page
            // opens.
            try {
                QRUrl = data.getStringExtra("QRUrl");
            } catch (Exception e) {
            }

            if (QRUrl != null && !QRUrl.equals("")) {
                Bundle mBundle = new Bundle();

                // The URL string goes in under the key "QRUrl" for PrecautionWebviewFragment to
                // read.
                mBundle.putSerializable("QRUrl", QRUrl);
                changeFragment(new PrecautionWebviewFragment(), mBundle);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Nulling these fields makes pending ticks, the delayed reload and the hint callback hit
        // their null checks and return. curBrightnessValue goes back to 0.
        super.onDestroy();
        mContext = null;
        mActivity = null;
        tv_timer = null;
        tv_car_no = null;
        tv_einvoice_carrier = null;
        tv_hint = null;
        ll_phase_1 = null;
        ll_phase_2 = null;
        ll_phase_3 = null;
        ll_phase_4 = null;
        ll_with_network = null;
        ll_no_network = null;
        curBrightnessValue = 0;
        gps = null;
        viewPager = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mContext == null) {
            mContext = getContext();
        }

        if (mActivity == null) {
            mActivity = getActivity();
        }

        // The receiver takes only this app's own broadcasts. It is unregistered in onStop.
        ContextCompat.registerReceiver(mContext, getReturnResetTimer, new IntentFilter("GET_RETURN_RESET_TIMER_BS"), ContextCompat.RECEIVER_NOT_EXPORTED);
        // A resume without a stop finds the previous tick chain still running.
        handler.removeCallbacksAndMessages(null);
        // Shows the current countdown value right away and starts the one-second tick chain.
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stops GPS updates, unregisters the reset receiver and cancels the countdown tick. If an
        // activity is attached and onViewCreated could read the system brightness, it then sets the
        // window brightness back from that value.
        if (gps != null) {
            gps.stopUsingGPS();
        }

        if (getReturnResetTimer != null) {
            mContext.unregisterReceiver(getReturnResetTimer);
        }

        // Message 2 is handled at once on the main thread and removes every pending tick and
        // delayed reload.
        handler.sendEmptyMessage(2);

        // −1 marks a failed brightness read in onViewCreated, so nothing is restored then.
        if (mActivity == null || curBrightnessValue < 0) {
            return;
        }

        WindowManager.LayoutParams myParams = mActivity.getWindow().getAttributes();

        // The saved system value is scaled to the window's 0–1 range, e.g. 128 / 255 ≈ 0.50.
        myParams.screenBrightness = curBrightnessValue / 255.0f;
        mActivity.getWindow().setAttributes(myParams);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (mContext == null) {
            mContext = getContext();
        }

        if (mActivity == null) {
            mActivity = getActivity();
        }

        try {
            // The system brightness is saved for onStop before the window is forced to 1.0, the
            // maximum.
            curBrightnessValue = Settings.System.getInt(mActivity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);

            WindowManager.LayoutParams layoutParams = mActivity.getWindow().getAttributes();

            layoutParams.screenBrightness = 1.0f;

            mActivity.getWindow().setAttributes(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
            // The −1 sentinel tells onStop to skip restoring the brightness.
            curBrightnessValue = -1;
        }

        // Exactly one of the two layouts is left visible; each is changed only when it is not
        // already in the wanted state.
        if (CheckUtils.checkInternetConnection(mContext)) {
            if (ll_with_network.getVisibility() != View.VISIBLE) {
                ll_with_network.setVisibility(View.VISIBLE);
            }

            if (ll_no_network.getVisibility() != View.GONE) {
                ll_no_network.setVisibility(View.GONE);
            }
        } else {
            if (ll_no_network.getVisibility() != View.VISIBLE) {
                ll_no_network.setVisibility(View.VISIBLE);
            }

            if (ll_with_network.getVisibility() != View.GONE) {
                ll_with_network.setVisibility(View.GONE);
            }
        }

        // Reports this screen's name through ViewControl.
        ViewControl.setPageName_string(mContext.getResources().getString(R.string.page_member_barcode));

        // findViews needs the views found in onCreateView, which runs before this method.
        findViews();
    }

    /**
     * Wires the click handlers and starts the first card load. A single
     * MemberBarcodeOnClickListener is shared by all four phase layouts.
     */
    private void findViews() {
        MemberBarcodeOnClickListener mListener = new MemberBarcodeOnClickListener(mContext, mActivity, GlobalData.fm);

        ll_phase_1.setOnClickListener(mListener);
        ll_phase_2.setOnClickListener(mListener);
        ll_phase_3.setOnClickListener(mListener);
        ll_phase_4.setOnClickListener(mListener);
        tv_car_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFragment(new LicensePlateSettingFragment(), null);
            }
        });
        tv_einvoice_carrier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFragment(new EInvoiceCarrierSettingFragment(), null);
            }
        });

        // The first card load runs from here when the view is created; later loads come from the
        // countdown and the reset broadcast.
        getCardData();
    }
}
