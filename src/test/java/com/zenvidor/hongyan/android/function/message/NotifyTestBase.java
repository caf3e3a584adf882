/*
 * Helpers shared by the message tests: sign-in with an IM connection for account 10001, a
 * simulated device state, delivery of private messages through the hub, and lookups of started
 * screens, overlay windows and view text. setDevice writes to the shadowed system services the app
 * reads, so it has to run before the message whose handling it should steer. waitForStarted takes
 * one intent off the started-activity queue each time it returns, so repeated calls return
 * successive screens.
 */
package com.zenvidor.hongyan.android.function.message;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import com.zenvidor.hongyan.android.AppTestBase;

import io.rong.imlib.ImHub;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The main account 10001 (no VIP) signed in with IM connected; beauties write to it through the hub.
 */
public abstract class NotifyTestBase extends AppTestBase {

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected void signInAndConnect() throws Exception {
        // Signs in as 10001 and connects IM with the token that sign-in returned; the null
        // callback leaves the connect result unobserved.
        RongIMClient.connect(signIn("10001").getRong_token(), null);
    }

    /** The app's process shows a screen (foreground) or none; the screen locked; overlays allowed. */
    protected void setDevice(boolean foreground, boolean locked, boolean overlay) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        // Uses this process's pid so the app finds its own entry among the reported processes.
        info.pid = Process.myPid();
        // IMPORTANCE_CACHED reports the process as having no visible screen, which is how the
        // background case is simulated.
        info.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // Replaces the whole process list with this single entry.
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
        shadowOf((KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(locked);
        ShadowSettings.setCanDrawOverlays(overlay);
    }

    protected Message deliver(String from, MessageContent content) {
        // In a private conversation the sender id is used both as the target and as the sender.
        return ImHub.deliver(Conversation.ConversationType.PRIVATE, from, from, content);
    }

    protected Message deliverText(String from, String text) {
        return deliver(from, TextMessage.obtain(text));
    }

    /** The next screen the app starts, waiting for it. */
    protected Intent waitForStarted() throws Exception {
        final AtomicReference<Intent> started = new AtomicReference<>();
        // Each poll takes at most one intent off the queue and keeps the first one found, so later
        // polls cannot replace it with another.
        waitFor(() -> {
            if (started.get() == null) {
                started.set(shadowOf(app()).getNextStartedActivity());
            }
            return started.get() != null;
        });
        return started.get();
    }

    /** The overlay window (added to the window manager) whose content_tv shows this text, or null. */
    protected View overlayShowing(String content) {
        ShadowWindowManagerImpl windows = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
        // Scans every view added to the window manager and returns the first whose content_tv
        // matches; views without a content_tv are skipped.
        for (View view : windows.getViews()) {
            TextView text = view.findViewById(com.zenvidor.hongyan.android.R.id.content_tv);
            if (text != null && content.equals(text.getText().toString())) {
                return view;
            }
        }
        return null;
    }

    protected static String text(View root, int id) {
        // Throws if id is missing under root or does not name a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
