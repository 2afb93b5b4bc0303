/*
 * Tells the member that the account cannot be used yet, and its one button returns to
 * MemberLoginActivity and finishes this page, so Back does not come back here.
 */
package com.telnovan.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.telnovan.R;

/**
 * Opened when login answers N3: the account is invalid or awaiting activation. It says so and leads
 * back to the login page.
 */
public class MemberInfoModifyForN3Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_info_modify_for_n3);
        findViewById(R.id.bt_back_to_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing after the start keeps this page off the back stack.
                startActivity(new Intent(MemberInfoModifyForN3Activity.this, MemberLoginActivity.class));
                finish();
            }
        });
    }
}
