package com.zenvidor.hongyan.android.function.sayhello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zenvidor.hongyan.android.AppTestBase;
import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.db.DatabaseManager;
import com.zenvidor.hongyan.android.function.account.bean.AccountInfo;
import com.zenvidor.hongyan.android.preference.SharedPrefs;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.zenvidor.hongyan.android.utils.network.RequestError;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import io.rong.imlib.ImHub;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

/**
 * The say-hello dialog over the candidates the server offers (nothing in the app opens it yet).
 */
public class SayHelloDialogTest extends AppTestBase {

    @Test
    public void submitReportsTheCandidatesInsertsAGreetingAndSetsTheFlag() throws Exception {
        AccountInfo me = signIn("10001");
        RongIMClient.connect(me.getRong_token(), null);
        List<List<SayHelloBeautyBean>> answers = new ArrayList<>();
        new SayHelloBeautyListRequest(new BaseJsonRequest.SimpleCallback<List<SayHelloBeautyBean>>() {
            @Override
            public void onSuccess(List<SayHelloBeautyBean> data) {
                answers.add(data);
            }

            @Override
            public void onFailure(RequestError requestError) {
            }
        }).post();
        waitFor(() -> !answers.isEmpty());
        assertEquals(3, answers.get(0).size());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SayHelloDialog dialog = new SayHelloDialog(activity);
        dialog.setBeauties(answers.get(0));
        dialog.show();
        dialog.findViewById(R.id.submit).performClick();
        waitFor(() -> !dialog.isShowing());

        waitForSendCounts();
        assertTrue(SharedPrefs.open(activity, "preference_sayhello", 0).getBoolean("has_sayhello_10001", false));
        assertEquals(1, server.state().pair("greets", "10001", "20003").get("greeted").getAsInt());
        TextMessage greeting = (TextMessage) ImHub.messages(Conversation.ConversationType.PRIVATE, "20001").get(0).getContent();
        assertEquals(activity.getString(R.string.say_hello_content2), greeting.getContent());
    }

    /** Waits until the database counts one message sent from 10001 to each seeded beauty. */
    private void waitForSendCounts() throws Exception {
        Set<String> counted = new HashSet<>();
        waitFor(() -> {
            for (String beauty : new String[]{"20001", "20002", "20003"}) {
                DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).queryBeautyCounts("10001", beauty, cursor -> {
                    if (cursor != null && cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex("send_count")) == 1) {
                        counted.add(beauty);
                    }
                });
            }
            return counted.size() == 3;
        });
    }
}
