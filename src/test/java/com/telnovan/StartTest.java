/*
 * Tests the splash's decisions: certification on a fresh install, a closing dialog without
 * network, and what happens when a permission prompt or the user leaving interrupts the version
 * check. The two interruption tests hold the server's monitor while they drive the activity's
 * lifecycle. The server's dispatch is synchronized on that same object, so no reply can be
 * produced until those lifecycle calls are done. opened drains the started intents and counts only
 * those naming a component.
 */
package com.telnovan;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.appcompat.app.AlertDialog;

import com.telnovan.Activity.AppCertificationActivity;
import com.telnovan.Activity.FlashPictureActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash: network and version check, then the first-run route. */
public class StartTest extends AppTestBase {

    @Test
    public void freshInstallOpensCertification() throws Exception {
        Activity splash = launch(FlashPictureActivity.class, new Intent(Intent.ACTION_MAIN)).get();
        Intent next;
        do {
            next = waitForStarted(splash);
        } while (next.getComponent() == null);
        assertEquals(AppCertificationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void noNetworkShowsDialogThatCloses() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active Wi-Fi network in the DISCONNECTED state is what the splash is expected to
        // treat as no network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        Activity splash = launch(FlashPictureActivity.class, new Intent(Intent.ACTION_MAIN)).get();
        // The dialog is read at once, without waiting, so the network check must already have run
        // during launch.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertTrue(splash.isFinishing());
    }

    private static int opened(Activity splash) {
        int n = 0;
        for (Intent next; (next = shadowOf(splash).getNextStartedActivity()) != null; ) {
            n += next.getComponent() != null ? 1 : 0;
        }
        return n;
    }

    @Test
    public void permissionPromptDuringCheckLogsInAndOpensMainOnce() throws Exception {
        storeAccount("A123456789", "Abc12345");
        ActivityController<FlashPictureActivity> splash;
        synchronized (server) { // the service answers once the prompt has paused and resumed the splash
            splash = launch(FlashPictureActivity.class, new Intent(Intent.ACTION_MAIN));
            // Pausing and resuming imitates a permission prompt covering the splash while the
            // version check is still unanswered.
            splash.pause().resume();
        }
        waitUntil(splash.get()::isFinishing);
        // The sleep lets any second reply arrive before the last idle, so a duplicate hand-off
        // would be counted; exactly one is expected.
        Thread.sleep(1000);
        idleFor(0);
        assertEquals(1, opened(splash.get()));
    }

    @Test
    public void leavingDuringVersionCheckShowsAndOpensNothing() throws Exception {
        // 9.9.9 brings up the update dialog in StartPathTest; with either value nothing may be
        // shown or opened once the splash is gone.
        for (String version : new String[] {"9.9.9", "1.0.0"}) {
            server.setAppValue("version", version);
            ActivityController<FlashPictureActivity> splash;
            synchronized (server) { // the service answers once the user has left
                splash = launch(FlashPictureActivity.class, new Intent(Intent.ACTION_MAIN));
                // finish before destroy marks the activity as finishing, as a user leaving does,
                // so the late reply finds it finished and destroyed.
                splash.get().finish();
                splash.pause().stop().destroy();
            }
            Thread.sleep(1000);
            idleFor(0);
            assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing()));
            assertEquals(0, opened(splash.get()));
        }
    }
}
