package com.telnovan.Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Member privacy confirmation page, opened when login succeeds but the privacy terms must be confirmed.
 */
public class LoginPrivacyCheckActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
