/*
 * Signs in through the real screens: the entry screen's login button opens LoginActivity, the test
 * types credentials and taps login, and the result is read from the account manager, the IM
 * connection state and the latest toast. Account 13800000001 with password 123456 signs in as uid
 * 10001, while a wrong password is refused by the server and leaves the screen open.
 */
package com.zenvidor.hongyan.android.function.account.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.zenvidor.hongyan.android.AppTestBase;
import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.EntryActivity;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.function.account.AccountManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import io.rong.imlib.RongIMClient;

public class LoginActivityTest extends AppTestBase {

    /**
     * Starting from EntryActivity checks that its login button targets LoginActivity, and the same
     * intent is passed on so any extras it carries reach the login screen.
     */
    private LoginActivity fromEntry() {
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        entry.findViewById(R.id.entry_login).performClick();
        Intent login = shadowOf(entry).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, login).setup().get();
    }

    private void type(LoginActivity login, String account, String password) {
        ((EditText) login.findViewById(R.id.login_account)).setText(account);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        // The tap sends the login request asynchronously; callers wait for its outcome.
        login.findViewById(R.id.login_button).performClick();
    }

    @Test
    public void seededAccountSignsInAndReachesHome() throws Exception {
        final LoginActivity login = fromEntry();
        type(login, "13800000001", "123456");
        // The activity finishing is the signal that the request completed and navigation to the
        // home screen has started.
        waitFor(() -> login.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("10001", AccountManager.getInstance().getUserInfo().getUid());
        assertTrue(AccountManager.getInstance().isLogin());
        // A successful sign-in also connects the IM client, so its status reads CONNECTED.
        assertEquals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED,
                RongIMClient.getInstance().getCurrentConnectionStatus());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
        LoginActivity login = fromEntry();
        type(login, "13800000001", "000000");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // The toast shows the server's error message for the refused login.
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // After a refused login the account manager still reports no user signed in.
        assertFalse(AccountManager.getInstance().isLoggedIn());
    }
}
