/*
 * Handles login and the forgotten-password reset. Each button starts a background task, and the
 * tasks reply through broadcasts that the receiver routes by action. A successful login saves the
 * typed id and password, then opens the N3 page, the main page or the privacy page. A password
 * reset is done in two steps: request an SMS code for the phone, then send the code with the new
 * password. Failures show a dialog, and code "14" from that dialog leads to certification.
 */
package com.telnovan.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.telnovan.ConnectUtils.ErrorData;
import com.telnovan.GlobalUtils.SharePreferencesUtility;
import com.telnovan.GlobalUtils.SharedFunctions;
import com.telnovan.PostAsync.GetCertificationCodeForRequestPasswordAsync;
import com.telnovan.PostAsync.MemberLoginAsync;
import com.telnovan.PostAsync.RequestPasswordNewAsync;
import com.telnovan.R;

/**
 * Member login page, opened when no login is stored or the stored one is refused. The typed account
 * is stored when the login succeeds; login results are routed as on the splash. A forgotten password
 * is reset with an SMS code.
 */
public class MemberLoginActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText et_id_number, et_password, et_phone, et_code, et_new_password;
    private View ll_forgot, ll_reset;
    private TextView tv_result;
    /**
     * These hold the credentials from the last login tap until a success broadcast arrives;
     * storeAccount writes them only then, so a failed login leaves the stored account unchanged.
     */
    private String loginId, loginPw;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The response code is read once for every action and is final so the dialog's click
            // handler can still read it later.
            final String code = intent.getStringExtra("ApiResponseCode");
            switch (intent.getAction()) {
                // Both login-success actions save the account before leaving, then finish so Back
                // does not return to the login page.
                case "LOGIN_STATUS":
                    storeAccount();
                    //N3 帳號失效或待開通帳號 其餘為登入成功
                    startActivity(new Intent(context, code.equals("N3") ? MemberInfoModifyForN3Activity.class : MainActivity.class));
                    finish();
                    break;
                case "PRIVACY_CHECK":
                    storeAccount();
                    startActivity(new Intent(context, LoginPrivacyCheckActivity.class));
                    finish();
                    break;
                // The reset row appears only after a code has been sent, which keeps the two steps
                // in order.
                case "GET_APP_CERTIFICATION_CODE_FOR_REQUEST_PASSWORD":
                    ll_reset.setVisibility(View.VISIBLE);
                    tv_result.setText(R.string.text_certification_code_sent);
                    break;
                case "GET_REQUEST_PW_RESPONSE_CODE_BS":
                    // the code is null when the task failed before a reply; its failure dialog says why
                    tv_result.setText("00".equals(code) ? getString(R.string.text_reset_password_success)
                            : intent.getStringExtra("ApiResponseErrorMsg"));
                    break;
                // API_RESPONSE_CODE_FAILED is the only registered action left for this branch.
                default:
                    String msg = intent.getStringExtra("ApiResponseErrorMsg");
                    new AlertDialog.Builder(MemberLoginActivity.this)
                            .setTitle(R.string.text_error_happen)
                            .setMessage(ErrorData.buildErrorMsg(code, msg == null ? "" : msg))
                            .setPositiveButton(R.string.text_sure, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // "14" sends the user to certification; other codes stay here
                                    if (code.equals("14")) {
                                        startActivity(new Intent(MemberLoginActivity.this, AppCertificationActivity.class));
                                        finish();
                                    }
                                }
                            }).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_login);
        et_id_number = findViewById(R.id.et_id_number);
        et_password = findViewById(R.id.et_password);
        et_phone = findViewById(R.id.et_phone);
        et_code = findViewById(R.id.et_code);
        et_new_password = findViewById(R.id.et_new_password);
        ll_forgot = findViewById(R.id.ll_forgot);
        ll_reset = findViewById(R.id.ll_reset);
        tv_result = findViewById(R.id.tv_result);
        findViewById(R.id.bt_login).setOnClickListener(this);
        findViewById(R.id.bt_forgot_password).setOnClickListener(this);
        findViewById(R.id.bt_get_code).setOnClickListener(this);
        findViewById(R.id.bt_reset_password).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The phone is read for every button because both the code request and the reset send it.
        String phone = et_phone.getText().toString().trim();
        switch (v.getId()) {
            case R.id.bt_login:
                String id = et_id_number.getText().toString().trim();
                // The password is not trimmed, unlike the id, so leading or trailing spaces stay
                // part of it.
                String pw = et_password.getText().toString();
                if (id.equals("") || pw.equals("")) {
                    tv_result.setText(R.string.text_enter_id_password);
                } else {
                    // Kept in fields because the result comes back later by broadcast, when the
                    // fields may have been edited.
                    loginId = id;
                    loginPw = pw;
                    new MemberLoginAsync(this, id, pw, "").execute();
                }
                break;
            case R.id.bt_forgot_password:
                // Nothing in this page hides the forgotten-password section again once it is
                // shown.
                ll_forgot.setVisibility(View.VISIBLE);
                break;
            case R.id.bt_get_code:
                if (phone.equals("")) {
                    tv_result.setText(R.string.text_enter_phone);
                } else {
                    new GetCertificationCodeForRequestPasswordAsync(this, phone).execute();
                }
                break;
            case R.id.bt_reset_password:
                String code = et_code.getText().toString().trim();
                String newPw = et_new_password.getText().toString();
                if (code.equals("") || newPw.equals("")) {
                    tv_result.setText(R.string.text_enter_code_password);
                } else {
                    // The phone is read again at this tap, so if the field was edited after the
                    // code request, a different number is sent with the code.
                    new RequestPasswordNewAsync(this, phone, code, newPw).execute();
                }
                break;
        }
    }

    /**
     * Writes the id and password saved at the last login tap to shared preferences under the
     * member keys.
     */
    private void storeAccount() {
        SharePreferencesUtility.setMemberIdNumber(this, SharedFunctions.mMemberIdNumber, loginId);
        SharePreferencesUtility.setMemberLoginPw(this, SharedFunctions.mMemberLoginPw, loginPw);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered in onResume and removed in onPause, so replies that arrive while the page is
        // in the background are lost.
        IntentFilter filter = new IntentFilter("LOGIN_STATUS");
        filter.addAction("PRIVACY_CHECK");
        filter.addAction("API_RESPONSE_CODE_FAILED");
        filter.addAction("GET_APP_CERTIFICATION_CODE_FOR_REQUEST_PASSWORD");
        filter.addAction("GET_REQUEST_PW_RESPONSE_CODE_BS");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        ContextCompat.registerReceiver(this, mReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
    }
}
