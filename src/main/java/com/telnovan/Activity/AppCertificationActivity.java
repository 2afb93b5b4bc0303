package com.telnovan.Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * App certification page, opened on the first run and whenever the device must be certified again.
 */
public class AppCertificationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
