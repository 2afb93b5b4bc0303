/*
 * Drives the certification, login, privacy check, forgotten password and e-wallet password screens
 * in Robolectric against the PosServiceStub server started by AppTestBase. Helpers type into
 * fields by id and click buttons, then wait on the main looper until tv_result, a dialog or a
 * started activity shows the outcome. Started activities are not opened automatically, so each
 * test launches the next screen itself after startedClass has closed the previous one. SMS codes
 * come from server.smsCode, and appending 9 to one makes a code that cannot match.
 */
package com.telnovan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telnovan.Activity.AppCertificationActivity;
import com.telnovan.Activity.LoginPrivacyCheckActivity;
import com.telnovan.Activity.MainActivity;
import com.telnovan.Activity.MemberInfoModifyForN3Activity;
import com.telnovan.Activity.MemberLoginActivity;
import com.telnovan.GlobalUtils.MemberInfoData;
import com.telnovan.GlobalUtils.SharePreferencesUtility;
import com.telnovan.GlobalUtils.SharedFunctions;
import com.telnovan.PageFragmentEWallet.EWalletFragment;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Certification, login, forgotten login password and the e-wallet password. */
public class AccountScreensTest extends AppTestBase {

    /**
     * The phone used for every SMS code request; server.smsCode looks codes up by it.
     */
    private static final String PHONE = "0912345678";

    private static View root(Activity a) {
        // The decor view holds the whole window, so any id from the activity's layout is found
        // through it.
        return a.getWindow().getDecorView();
    }

    /**
     * Throws ClassCastException if the id is not an EditText, so a layout change fails the test at
     * once.
     */
    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static String result(View root) {
        return ((TextView) root.findViewById(R.id.tv_result)).getText().toString();
    }

    private void waitForResult(View root, int stringId) throws Exception {
        // The expected text is resolved once, and the wait needs an exact match, not a substring.
        String text = context.getString(stringId);
        waitUntil(() -> result(root).equals(text));
    }

    /** The activity the page started; the page has finished, so it is closed as Android would. */
    private String startedClass(ActivityController<?> page) throws Exception {
        // getNextStartedActivity consumes the intent, so each started activity can be read only
        // once.
        String started = waitForStarted(page.get()).getComponent().getClassName();
        assertTrue(page.get().isFinishing());
        page.pause().stop().destroy();
        return started;
    }

    private String dialogMessage() throws Exception {
        // Waits for a dialog that is showing. Because the dialog read here is dismissed, a second
        // call waits for a new dialog instead of rereading the old one.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        String msg = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.dismiss();
        return msg;
    }

    private ActivityController<MemberLoginActivity> loginPage() {
        return launch(MemberLoginActivity.class, new Intent());
    }

    private void logIn(ActivityController<MemberLoginActivity> login, String id, String password) {
        View v = root(login.get());
        type(v, R.id.et_id_number, id);
        type(v, R.id.et_password, password);
        // Returns right after the click; callers wait for the outcome with dialogMessage or
        // startedClass.
        v.findViewById(R.id.bt_login).performClick();
    }

    @Test
    public void firstRunCertifiesThenLogsIn() throws Exception {
        ActivityController<AppCertificationActivity> cert = launch(AppCertificationActivity.class, new Intent());
        View v = root(cert.get());
        type(v, R.id.et_phone, PHONE);
        v.findViewById(R.id.bt_request_code).performClick();
        waitUntil(() -> v.findViewById(R.id.ll_code).getVisibility() == View.VISIBLE);
        String first = server.smsCode(PHONE);
        // Appending 9 gives a code one digit longer than the real one, so it can never match.
        type(v, R.id.et_code, first + "9");
        v.findViewById(R.id.bt_confirm_code).performClick();
        // Asserted with no wait, so the wrong code must be rejected on the click itself, with no
        // activity started and the first-run flag still set.
        assertEquals(context.getString(R.string.text_app_certification_wrong), result(v));
        assertNull(shadowOf(cert.get()).getNextStartedActivity());
        assertTrue(SharePreferencesUtility.getGetInFirstTime(context, SharedFunctions.mGetInFirstTime));

        // After a resend, server.smsCode returns the new code, which is the one typed below.
        v.findViewById(R.id.bt_resend_code).performClick();
        waitForResult(v, R.string.text_app_certification_sent);
        type(v, R.id.et_code, server.smsCode(PHONE));
        v.findViewById(R.id.bt_confirm_code).performClick();
        assertEquals(MemberLoginActivity.class.getName(), startedClass(cert));
        assertFalse(SharePreferencesUtility.getGetInFirstTime(context, SharedFunctions.mGetInFirstTime));

        ActivityController<MemberLoginActivity> login = loginPage();
        // Read before the failed login to prove that a rejected password does not replace the
        // stored one.
        String storedPassword = SharePreferencesUtility.getMemberLoginPw(context, SharedFunctions.mMemberLoginPw);
        logIn(login, "A123456789", "wrong");
        assertTrue(dialogMessage().contains("帳號或密碼錯誤"));
        assertEquals(storedPassword, SharePreferencesUtility.getMemberLoginPw(context, SharedFunctions.mMemberLoginPw));
        // A successful login opens MainActivity and stores both the id and the password it used.
        logIn(login, "A123456789", "Abc12345");
        assertEquals(MainActivity.class.getName(), startedClass(login));
        assertEquals("A123456789", SharePreferencesUtility.getMemberIdNumber(context, SharedFunctions.mMemberIdNumber));
        assertEquals("Abc12345", SharePreferencesUtility.getMemberLoginPw(context, SharedFunctions.mMemberLoginPw));
    }

    @Test
    public void certificationWithoutPhoneOrServiceSaysSo() throws Exception {
        AppCertificationActivity cert = launch(AppCertificationActivity.class, new Intent()).get();
        View v = root(cert);
        // With the phone empty, the prompt appears at once without any request to the server.
        v.findViewById(R.id.bt_request_code).performClick();
        assertEquals(context.getString(R.string.text_enter_phone), result(v));
        // Stopping the server makes the next request fail to connect, which is reported as code
        // -4.
        server.stop();
        type(v, R.id.et_phone, PHONE);
        v.findViewById(R.id.bt_request_code).performClick();
        // the connection failure alone is reported, not followed by a second one
        waitUntil(() -> result(v).equals("網路發生錯誤，請稍後再試。(-4)"));
        // The sleep and idle give a second report time to land, so the repeated assertion proves
        // only one was shown; the code row stays hidden.
        Thread.sleep(200);
        idleFor(0);
        assertEquals("網路發生錯誤，請稍後再試。(-4)", result(v));
        assertEquals(View.GONE, v.findViewById(R.id.ll_code).getVisibility());
    }

    @Test
    public void privacyMemberConfirmsIntoMainAndPendingMemberIsSentBackToLogin() throws Exception {
        ActivityController<MemberLoginActivity> login = loginPage();
        // An empty password is rejected on the spot with the enter-id-and-password prompt.
        logIn(login, "A123456789", "");
        assertEquals(context.getString(R.string.text_enter_id_password), result(root(login.get())));
        // Member B must confirm the privacy terms, so login leads to LoginPrivacyCheckActivity and
        // not to MainActivity.
        logIn(login, "B223456789", "Privacy01");
        assertEquals(LoginPrivacyCheckActivity.class.getName(), startedClass(login));
        // Launched by hand with an empty intent, since Robolectric only records the started
        // activity.
        ActivityController<LoginPrivacyCheckActivity> privacy = launch(LoginPrivacyCheckActivity.class, new Intent());
        privacy.get().findViewById(R.id.bt_confirm).performClick();
        assertEquals(MainActivity.class.getName(), startedClass(privacy));

        login = loginPage();
        // Member C is pending, so login leads to MemberInfoModifyForN3Activity, which must show
        // the pending message exactly once.
        logIn(login, "C123456780", "Pending01");
        assertEquals(MemberInfoModifyForN3Activity.class.getName(), startedClass(login));
        ActivityController<MemberInfoModifyForN3Activity> pending = launch(MemberInfoModifyForN3Activity.class, new Intent());
        ArrayList<View> message = new ArrayList<View>();
        root(pending.get()).findViewsWithText(message, context.getString(R.string.text_account_invalid_or_pending), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, message.size());
        pending.get().findViewById(R.id.bt_back_to_login).performClick();
        assertEquals(MemberLoginActivity.class.getName(), startedClass(pending));
    }

    @Test
    public void forgottenPasswordIsResetWithSmsCode() throws Exception {
        ActivityController<MemberLoginActivity> login = loginPage();
        View v = root(login.get());
        v.findViewById(R.id.bt_forgot_password).performClick();
        type(v, R.id.et_phone, PHONE);
        v.findViewById(R.id.bt_get_code).performClick();
        waitUntil(() -> v.findViewById(R.id.ll_reset).getVisibility() == View.VISIBLE);
        type(v, R.id.et_new_password, "New98765");
        // The first reset uses a wrong code, and the server's error text must appear before the
        // real code is tried.
        type(v, R.id.et_code, server.smsCode(PHONE) + "9");
        v.findViewById(R.id.bt_reset_password).performClick();
        waitUntil(() -> result(v).equals("驗證碼錯誤"));
        type(v, R.id.et_code, server.smsCode(PHONE));
        v.findViewById(R.id.bt_reset_password).performClick();
        waitForResult(v, R.string.text_reset_password_success);
        // Logging in with the new password proves that the server stored it.
        logIn(login, "A123456789", "New98765");
        assertEquals(MainActivity.class.getName(), startedClass(login));
    }

    private View eWalletPage() throws Exception {
        MainActivity main = startMain();
        // idleFor(1000) lets the tab switch and its fragment transaction run before the page is
        // checked.
        main.findViewById(R.id.lo_phase_2).performClick();
        idleFor(1000);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_fragment_contain) instanceof EWalletFragment);
        // Static and kept across tests, so it is cleared here to let the tests see whether setting
        // a password assigns it.
        MemberInfoData.dynamicEWalletCardNumber = null;
        return root(main);
    }

    @Test
    public void eWalletPasswordIsSetAndResetWithSmsCode() throws Exception {
        View v = eWalletPage();
        type(v, R.id.et_new_password, "1111");
        type(v, R.id.et_new_password_again, "1111");
        v.findViewById(R.id.bt_set_password).performClick();
        waitForResult(v, R.string.text_ewallet_password_success);
        // Setting the password makes the app store the e-wallet card number taken from the
        // server's reply.
        assertEquals("9900000000000011", MemberInfoData.dynamicEWalletCardNumber);

        // The reset needs an SMS code, so a fresh one is requested from the server first.
        type(v, R.id.et_phone, PHONE);
        v.findViewById(R.id.bt_get_code).performClick();
        waitForResult(v, R.string.text_certification_code_sent);
        type(v, R.id.et_code, server.smsCode(PHONE));
        type(v, R.id.et_new_password, "2222");
        type(v, R.id.et_new_password_again, "2222");
        v.findViewById(R.id.bt_reset_password).performClick();
        waitForResult(v, R.string.text_ewallet_password_success);
    }

    @Test
    public void eWalletMismatchSendsNothingAndWrongCodeFails() throws Exception {
        View v = eWalletPage();
        type(v, R.id.et_phone, PHONE);
        v.findViewById(R.id.bt_get_code).performClick();
        waitForResult(v, R.string.text_certification_code_sent);
        String code = server.smsCode(PHONE);
        type(v, R.id.et_code, code);
        type(v, R.id.et_new_password, "1111");
        type(v, R.id.et_new_password_again, "1112");
        // Both buttons are clicked with mismatched passwords, and neither may reach the server.
        v.findViewById(R.id.bt_reset_password).performClick();
        v.findViewById(R.id.bt_set_password).performClick();
        // The pause lets any stray request finish. Three checks then show none ran: the mismatch
        // message, the unchanged SMS code on the server, and no card number.
        Thread.sleep(300);
        idleFor(0);
        assertEquals(context.getString(R.string.text_password_not_same), result(v));
        assertEquals(code, server.smsCode(PHONE));
        assertNull(MemberInfoData.dynamicEWalletCardNumber);

        // With matching passwords and a wrong code the request reaches the server, and the app
        // shows its message with code 55 appended.
        type(v, R.id.et_code, code + "9");
        type(v, R.id.et_new_password_again, "1111");
        v.findViewById(R.id.bt_reset_password).performClick();
        waitUntil(() -> result(v).equals("驗證碼錯誤(55)"));
    }
}
