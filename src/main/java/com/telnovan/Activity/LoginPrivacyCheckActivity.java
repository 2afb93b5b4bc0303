/*
 * Shows the privacy terms after a login that needs them, and its only button opens MainActivity
 * and finishes this page, so Back does not return here.
 */
package com.telnovan.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.telnovan.R;

/**
 * Member privacy confirmation page, opened when login succeeds but the privacy terms must be confirmed.
 * The login has already stored the member's data, so confirming opens the main page.
 */
public class LoginPrivacyCheckActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_privacy_check);
        findViewById(R.id.bt_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The member's id and password were stored before this page opened, so
                // MainActivity starts without another login.
                startActivity(new Intent(LoginPrivacyCheckActivity.this, MainActivity.class));
                finish();
            }
        });
    }
}
