package com.telnovan.Activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opened when login answers N3: the account is invalid or awaiting activation.
 */
public class MemberInfoModifyForN3Activity extends AppCompatActivity {
}
