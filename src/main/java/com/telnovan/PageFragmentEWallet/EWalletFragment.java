/*
 * Sets or resets the e-wallet password and shows every outcome in tv_result. All three buttons run
 * onClick, which checks the typed fields and starts one of three requests. These are a code
 * request by phone, a password setting, or a reset using phone, code and the new password. Results
 * come back as broadcasts caught by mReceiver, which is registered in onResume and unregistered in
 * onPause, so answers that arrive while the page is paused are not shown.
 */
package com.telnovan.PageFragmentEWallet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.telnovan.BaseView.BaseFragment;
import com.telnovan.ConnectUtils.ErrorData;
import com.telnovan.GlobalUtils.SharePreferencesUtility;
import com.telnovan.GlobalUtils.SharedFunctions;
import com.telnovan.GlobalUtils.ViewControl;
import com.telnovan.PostAsync.EWalletPasswordSettingAsync;
import com.telnovan.PostAsync.EWalletRequestPasswordAsync;
import com.telnovan.PostAsync.GetCertificationCodeForRequestPasswordAsync;
import com.telnovan.R;

/**
 * E-wallet page: sets the e-wallet password, or resets a forgotten one with the member's phone and
 * an SMS code. The new password is typed twice; failures of the requests show in MainActivity's
 * error dialog.
 */
public class EWalletFragment extends BaseFragment implements View.OnClickListener {

    private Context mContext = null;
    private EditText et_new_password, et_new_password_again, et_phone, et_code;
    private TextView tv_result;

    /**
     * Handles both actions registered in onResume. The code action always reports that a code was
     * sent, whatever its response code. The password action reports success on "00"; any other
     * code shows the message ErrorData builds from the code and the server's error text.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String code = intent.getStringExtra("ApiResponseCode");
            if (intent.getAction().equals("GET_APP_CERTIFICATION_CODE_FOR_REQUEST_PASSWORD")) {
                tv_result.setText(R.string.text_certification_code_sent);
            } else if (code.equals("00")) {
                tv_result.setText(R.string.text_ewallet_password_success);
            } else {
                tv_result.setText(ErrorData.buildErrorMsg(code, intent.getStringExtra("ApiResponseErrorMsg")));
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_ewallet, viewGroup, false);
        mContext = getContext();
        ViewControl.setPageName_id(mContext, R.string.page_ewallet);
        et_new_password = view.findViewById(R.id.et_new_password);
        et_new_password_again = view.findViewById(R.id.et_new_password_again);
        et_phone = view.findViewById(R.id.et_phone);
        et_code = view.findViewById(R.id.et_code);
        tv_result = view.findViewById(R.id.tv_result);
        view.findViewById(R.id.bt_set_password).setOnClickListener(this);
        view.findViewById(R.id.bt_get_code).setOnClickListener(this);
        view.findViewById(R.id.bt_reset_password).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Every input is read again on each tap. The password is not trimmed, so spaces count,
        // while the phone and the code are trimmed.
        String phone = et_phone.getText().toString().trim();
        String pw = et_new_password.getText().toString();
        String card = SharePreferencesUtility.getMemberCardNumber(mContext, SharedFunctions.mMemberCardNumber);
        String loginPw = SharePreferencesUtility.getMemberLoginPw(mContext, SharedFunctions.mMemberLoginPw);
        // The code branch is tested first, so getting a code needs only a phone, not a matching
        // password. Example: a blank phone shows text_enter_phone and sends nothing.
        if (v.getId() == R.id.bt_get_code) {
            if (phone.equals("")) {
                tv_result.setText(R.string.text_enter_phone);
            } else {
                new GetCertificationCodeForRequestPasswordAsync(mContext, phone).execute();
            }
        } else if (pw.equals("") || !pw.equals(et_new_password_again.getText().toString())) {
            // Both set and reset need a non-empty password typed the same way twice; otherwise
            // neither request is sent. For a reset, phone and code go out as typed, with no
            // further check here.
            tv_result.setText(R.string.text_password_not_same);
        } else if (v.getId() == R.id.bt_set_password) {
            new EWalletPasswordSettingAsync(mContext, card, loginPw, pw).execute();
        } else {
            new EWalletRequestPasswordAsync(mContext, card, loginPw, phone, et_code.getText().toString().trim(), pw).execute();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("GET_EWALLET_PASSWORD_ERROR_CODE");
        filter.addAction("GET_APP_CERTIFICATION_CODE_FOR_REQUEST_PASSWORD");
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps away from mReceiver. The matching
        // unregister is in onPause, and the two must stay paired: otherwise the receiver is
        // registered twice, or unregistering it throws because it is not registered.
        ContextCompat.registerReceiver(mContext, mReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onPause() {
        super.onPause();
        mContext.unregisterReceiver(mReceiver);
    }
}
