/*
 * Changes Robolectric's ContextImpl so that a registered receiver is called with the outer context
 * of the context that registered it, instead of with the context that delivers the broadcast. The
 * three shorter registerReceiver forms pass a null permission and a null handler into the
 * five-argument form, and flags 0 where they take none. That form wraps the receiver, records the
 * pair in RECEIVERS and registers only the wrapper with the shadow instrumentation.
 * unregisterReceiver maps the app's receiver back to that wrapper, because the wrapper is what the
 * instrumentation holds.
 */
package org.robolectric.shadows;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * Android hands a receiver the component that registered it (ContextImpl.getOuterContext(), the
 * Activity with robolectric.createActivityContexts), which the app's receivers use as their Activity;
 * Robolectric hands it the sender's ContextImpl. This passes the registering component on, as a device does.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ShadowOuterContextImpl extends ShadowContextImpl {

    /**
     * Keyed by the app's own receiver object and shared by every ContextImpl, hence the
     * synchronized blocks around each use.
     */
    private static final Map<BroadcastReceiver, BroadcastReceiver> RECEIVERS = new HashMap<>();

    @RealObject
    private Context real;

    @Override
    @Implementation
    protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        return registerReceiver(receiver, filter, null, null, 0);
    }

    @Override
    @Implementation
    protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return registerReceiver(receiver, filter, null, null, flags);
    }

    @Override
    @Implementation
    protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String permission, Handler handler) {
        return registerReceiver(receiver, filter, permission, handler, 0);
    }

    @Override
    @Implementation
    protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String permission, Handler handler, int flags) {
        // The outer context is captured once at registration, so every later broadcast reaches the
        // receiver with that same context.
        final Context outer = ReflectionHelpers.callInstanceMethod(real, "getOuterContext");
        BroadcastReceiver toOuter = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                receiver.onReceive(outer, intent);
            }
        };
        synchronized (RECEIVERS) {
            // Registering the same receiver again replaces its entry with the new wrapper.
            RECEIVERS.put(receiver, toOuter);
        }
        ShadowInstrumentation instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
        return instrumentation.registerReceiver(toOuter, filter, permission, handler, flags, real);
    }

    @Override
    @Implementation
    protected void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (RECEIVERS) {
            // A receiver missing from the map was never wrapped and is unregistered as given; a
            // wrapped one is dropped from the map while its wrapper is unregistered.
            super.unregisterReceiver(RECEIVERS.containsKey(receiver) ? RECEIVERS.remove(receiver) : receiver);
        }
    }
}
