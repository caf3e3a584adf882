package com.zenvidor.hongyan.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.zenvidor.hongyan.android.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestBase {

    @Test
    public void opensTheChatThatANotificationNames() throws Exception {
        signIn("10001");
        MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent()
                .putExtra("isNotify", true).putExtra("targetId", "20001").putExtra("type", "private")
                .putExtra("title", "小雪")).setup().get();
        Uri chat = shadowOf(home).getNextStartedActivity().getData();
        assertEquals("rong", chat.getScheme());
        assertEquals("/conversation/private", chat.getPath());
        assertEquals("20001", chat.getQueryParameter("targetId"));
        assertEquals("小雪", chat.getQueryParameter("title"));
    }
}
