/*
 * Tests behaviour shared by all screens, using EntryActivity with user 10001 signed in and the IM
 * connection up before each test. These are reconnecting after a kick-off while the server session
 * lives, showing the kick dialog when it does not, and signing out and relaunching on a ban
 * message.
 */
package com.zenvidor.hongyan.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.zenvidor.hongyan.android.AppTestBase;
import com.zenvidor.hongyan.android.application.ShutUpDialog;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.message.provide.BanaccountMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import io.rong.imkit.RongIM;
import io.rong.imlib.ImHub;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/**
 * The base screen, as every screen has it (here the entry screen).
 */
public class IActivityTest extends AppTestBase {

    private ActivityController<EntryActivity> controller;
    private EntryActivity entry;

    @Before
    public void openEntryConnected() throws Exception {
        // The connection is started before the screen opens, and setup waits for CONNECTED so each
        // test starts from a live session.
        RongIM.connect(signIn("10001").getRong_token(), null);
        controller = Robolectric.buildActivity(EntryActivity.class).setup();
        entry = controller.get();
        waitFor(() -> RongIMClient.getInstance().getCurrentConnectionStatus()
                == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
    }

    @Test
    public void kickedOffWithAValidSessionReconnects() throws Exception {
        // The server still holds the session from signIn, so the kick ends in a new connection and
        // no ShutUpDialog.
        ImHub.kickOff();
        waitFor(() -> RongIMClient.getInstance().getCurrentConnectionStatus()
                == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
        assertFalse(ShadowDialog.getLatestDialog() instanceof ShutUpDialog);
    }

    @Test
    public void kickedOffWithAnEndedSessionShowsTheKickDialog() throws Exception {
        // Resetting the server ends the session, so the same kick now shows ShutUpDialog.
        server.reset();
        ImHub.kickOff();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShutUpDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Destroying the screen must dismiss its dialog.
        controller.destroy();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aBanSignsOutAndRelaunchesBySignInOfTheRole() throws Exception {
        // The ban arrives as a message in the SYSTEM conversation.
        ImHub.deliver(Conversation.ConversationType.SYSTEM, "system", "system", new BanaccountMessage());
        waitFor(() -> !AccountManager.getInstance().isLoggedIn());
        // The relaunch targets EntryActivity, and the banned screen finishes.
        assertEquals(EntryActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        assertTrue(entry.isFinishing());
    }
}
