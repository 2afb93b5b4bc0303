package com.telnovan.Activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Member privacy confirmation page, opened when login succeeds but the privacy terms must be confirmed.
 */
public class LoginPrivacyCheckActivity extends AppCompatActivity {
}
