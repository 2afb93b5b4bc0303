/*
 * Gives every Robolectric test its own PosServiceStub server and the helpers to start activities
 * and to wait for work done on other threads. startServer runs before each test and publishes the
 * server address as the chiefpos.url system property; stopServer closes the server after the test.
 * startMain stores an account, runs the settings and login tasks to completion, and only then
 * builds MainActivity. All waiting goes through the main looper, so posted results reach views
 * only while a helper idles it.
 */
package com.telnovan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;


import com.telnovan.GlobalUtils.SharePreferencesUtility;
import com.telnovan.GlobalUtils.SharedFunctions;
import com.telnovan.stub.PosServiceStub;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in ChiefPosService for each test and points the app at it with chiefpos.url. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static {
        // activities get their own ContextImpl whose outer context is the activity, as on a device
        System.setProperty("robolectric.createActivityContexts", "true");
    }

    protected PosServiceStub server;
    protected Context context;
    protected ActivityController<com.telnovan.Activity.MainActivity> mainController;

    @Before
    public void startServer() throws Exception {
        // The address is read from the running server afterwards, so the property holds whatever
        // address it started on.
        server = PosServiceStub.start(0);
        System.setProperty("chiefpos.url", server.url());
        // The application context, used for preferences, strings and the tasks the tests run
        // directly.
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Stores a member's account as the login page does. */
    protected void storeAccount(String id, String password) {
        // Clearing the first-run flag makes the app skip certification.
        SharePreferencesUtility.setGetInFirstTime(context, SharedFunctions.mGetInFirstTime, false);
        SharePreferencesUtility.setMemberIdNumber(context, SharedFunctions.mMemberIdNumber, id);
        SharePreferencesUtility.setMemberLoginPw(context, SharedFunctions.mMemberLoginPw, password);
    }

    /**
     * Logs member A in as the login page does and starts MainActivity on Home, once Home has sized its
     * background (its measuring thread posts back to Home's views).
     */
    protected com.telnovan.Activity.MainActivity startMain() throws Exception {
        return startMain("A123456789", "Abc12345");
    }

    protected com.telnovan.Activity.MainActivity startMain(String id, String password) throws Exception {
        storeAccount(id, password);
        // the splash loads the settings before the main screen opens
        new com.telnovan.PostAsync.GetAppDataAsync(context, true).execute().get();
        // get() blocks the test thread until each task ends, so the login has finished before
        // MainActivity is built.
        new com.telnovan.PostAsync.MemberLoginAsync(context, id, password, "").execute().get();
        mainController = Robolectric.buildActivity(com.telnovan.Activity.MainActivity.class, new Intent()).setup();
        com.telnovan.Activity.MainActivity main = mainController.get();
        waitUntil(() -> main.findViewById(R.id.ll_home_bg_2) != null
                && main.findViewById(R.id.ll_home_bg_2).getLayoutParams().height > 0);
        return main;
    }

    /** The page shown in MainActivity's container. */
    protected static androidx.fragment.app.Fragment page(androidx.fragment.app.FragmentActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_fragment_contain);
    }

    /** Runs the main looper until the condition holds (tasks and the server work on other threads). */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds of 10 ms, about five seconds plus idle time, before the test fails.
        for (int i = 0; i < 500; i++) {
            // The looper is idled before each check, so results posted from other threads are
            // delivered first.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** Runs what is due on the main looper after the given time (the tab bar drops clicks within a second). */
    protected static void idleFor(long millis) {
        // Advances the looper's clock so delayed posts become due; a value of 0 runs only what is
        // due now.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** Waits for the activity to start another one and returns that intent. */
    protected static Intent waitForStarted(final Activity activity) throws Exception {
        // A one-element array lets the lambda keep the intent it consumed from
        // getNextStartedActivity.
        final Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    protected static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        // setup takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity(type, intent).setup();
    }
}
