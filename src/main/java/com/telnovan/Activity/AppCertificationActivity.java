/*
 * Runs device certification: the phone number is sent to request or resend an SMS code, and the
 * typed code is checked against the code held in shared preferences under the certification key.
 * AppCertificationAsync replies by broadcast, and the receiver either shows the error or reveals
 * the code row. A matching code clears the first-run flag and opens MemberLoginActivity. The
 * receiver is registered only between onResume and onPause, so replies that arrive while the page
 * is paused are not shown.
 */
package com.telnovan.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.telnovan.ConnectUtils.ErrorData;
import com.telnovan.GlobalUtils.SharePreferencesUtility;
import com.telnovan.GlobalUtils.SharedFunctions;
import com.telnovan.PostAsync.AppCertificationAsync;
import com.telnovan.R;

/**
 * App certification page, opened on the first run and whenever the device must be certified again.
 * The code sent by SMS is checked against the one AppCertificationAsync stored; a match ends the
 * first run and opens the login page.
 */
public class AppCertificationActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText et_phone, et_code;
    private View ll_code;
    private TextView tv_result;

    /**
     * The failure action shows the error text; both other registered actions, a sent code and a
     * resent code, reveal the code entry row.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the three actions in the onResume filter reach this receiver, so getAction here
            // is one of them.
            if (intent.getAction().equals("API_RESPONSE_CODE_FAILED")) {
                String msg = intent.getStringExtra("ApiResponseErrorMsg");
                // A missing error message becomes an empty string before ErrorData builds the
                // text.
                tv_result.setText(ErrorData.buildErrorMsg(intent.getStringExtra("ApiResponseCode"), msg == null ? "" : msg));
            } else {
                //開通碼已發送 請輸入開通碼
                ll_code.setVisibility(View.VISIBLE);
                tv_result.setText(R.string.text_app_certification_sent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_certification);
        et_phone = findViewById(R.id.et_phone);
        et_code = findViewById(R.id.et_code);
        ll_code = findViewById(R.id.ll_code);
        tv_result = findViewById(R.id.tv_result);
        findViewById(R.id.bt_request_code).setOnClickListener(this);
        findViewById(R.id.bt_resend_code).setOnClickListener(this);
        findViewById(R.id.bt_confirm_code).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The confirm button never sends a request; it only compares the typed code with the
        // stored code.
        if (v.getId() == R.id.bt_confirm_code) {
            String code = et_code.getText().toString().trim();
            String sent = SharePreferencesUtility.getMemberCertificationCode(this, SharedFunctions.mMemberCertificationCode);
            // The blank check comes first, so an empty entry is refused even when the stored value
            // is also empty.
            if (code.equals("") || !code.equals(sent)) {
                tv_result.setText(R.string.text_app_certification_wrong);
                return;
            }
            //開通成功 往後不再進入開通頁
            SharePreferencesUtility.setGetInFirstTime(this, SharedFunctions.mGetInFirstTime, false);
            startActivity(new Intent(this, MemberLoginActivity.class));
            finish();
            return;
        }
        String phone = et_phone.getText().toString().trim();
        if (phone.equals("")) {
            tv_result.setText(R.string.text_enter_phone);
            return;
        }
        // The request and resend buttons share this path; the third argument is true for the
        // request button and false for the resend button.
        new AppCertificationAsync(this, phone, v.getId() == R.id.bt_request_code).execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The filter must list every action the receiver handles; an action left out here never
        // reaches the page.
        IntentFilter filter = new IntentFilter("GET_APP_CERTIFICATION_CODE");
        filter.addAction("RESEND_APP_CERTIFICATION");
        filter.addAction("API_RESPONSE_CODE_FAILED");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        ContextCompat.registerReceiver(this, mReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
    }
}
