/*
 * Shows a dialog with a three-column grid of say-hello entries and a submit button. The grid
 * adapter is built only after the first layout pass, when the grid width gives the square item
 * size. Entries set before then wait in a field and are handed over at that point. Submitting
 * posts every entry's user id to the server. On success the dialog records a flag in shared
 * preferences, inserts a greeting into each private conversation, raises a per-user send count and
 * closes. A failed post just closes it.
 */
package com.zenvidor.hongyan.android.function.sayhello;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.common.SayHelloKeys;
import com.zenvidor.hongyan.android.component.GridSpacingDecoration;
import com.zenvidor.hongyan.android.db.DatabaseManager;
import com.zenvidor.hongyan.android.preference.SharedPrefs;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.mine.view.BaseDialog;
import com.zenvidor.hongyan.android.utils.DensityUtils;
import com.zenvidor.hongyan.android.utils.NetworkUtils;
import com.zenvidor.hongyan.android.utils.ResUtils;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.zenvidor.hongyan.android.utils.network.RequestError;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

public class SayHelloDialog extends BaseDialog implements View.OnClickListener {
    private TextView submitView;
    private RecyclerView recyclerView;
    /**
     * Entries shown in the grid and sent on submit. They may be set before or after the grid
     * adapter exists.
     */
    private List<SayHelloBeautyBean> beauties;
    private SayHelloAdapter adapter;
    /**
     * The last posted request, kept so that taps while it is still loading are ignored.
     */
    private SayHelloIdsBackRequest request;
    /**
     * Gap between grid cells in pixels, also subtracted when sizing the items.
     */
    private int spacing = DensityUtils.dp2px(3.0f);

    public SayHelloDialog(Context context) {
        super(context);
    }

    public void setBeauties(List<SayHelloBeautyBean> beauties) {
        this.beauties = beauties;
        // Before the first layout there is no adapter yet; it picks this list up from the field
        // when it is created.
        if (adapter != null) {
            adapter.setBeauties(beauties);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sayhello_dialog_layout);

        recyclerView = (RecyclerView) findViewById(R.id.recylerView);
        submitView = (TextView) findViewById(R.id.submit);
        submitView.setOnClickListener(this);

        GridSpacingDecoration decoration = new GridSpacingDecoration(getContext());
        decoration.setSpacing(spacing);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The listener removes itself at once, so the adapter is built only on the first
                // layout change.
                recyclerView.removeOnLayoutChangeListener(this);

                // square items, three per row, once the width is known
                int size = (int) ((recyclerView.getWidth() - 2 * spacing)/3 + 0.5f);
                adapter = new SayHelloAdapter(getContext(), beauties);
                adapter.setItemSize(size);
                recyclerView.setAdapter(adapter);
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                if (! NetworkUtils.isNetworkAvailable(getContext())) {
                    ToastUtils.show(R.string.network_unavailable);
                    break;
                }

                // A request still in flight means the ids were already sent, so repeat taps do
                // nothing.
                if (request != null && request.isLoading()) {
                    break;
                }

                // Ids are sent as strings, in grid order.
                List<String> ids = new ArrayList<>(beauties.size());

                for (SayHelloBeautyBean beautyBean : beauties) {
                    ids.add(String.valueOf(beautyBean.getBeauty_uid()));
                }

                request = new SayHelloIdsBackRequest(ids, new BaseJsonRequest.SimpleCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        sendHelloMessages(ids);
                    }

                    @Override
                    public void onFailure(RequestError error) {
                        dismiss();
                    }
                });
                request.post();
                break;
            default:
                break;
        }
    }

    private void sendHelloMessages(List<String> uids){
        SharedPrefs sharedPrefs = SharedPrefs.open(getContext(), "preference_sayhello", 0);
        // The flag is stored under the current say-hello key before any message work, so it is
        // saved even when the message client is absent.
        sharedPrefs.putBoolean(SayHelloKeys.sayHelloKey(), true);
        sharedPrefs.apply();

        if (RongIM.getInstance() != null) {
            String msgContent = ResUtils.getString(R.string.say_hello_content2);
            String self = AccountManager.getInstance().getUser().getUid();

            for (String uid : uids) {
                // Each greeting is inserted into the private conversation with that user, sent as
                // the current user. The conversation is then removed, and the send count for that
                // user pair is raised.
                RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE, uid, self, new TextMessage(msgContent), null);
                RongIM.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, uid);

                DatabaseManager.getInstance(getContext().getApplicationContext())
                        .incrementSendCount(self, uid);
            }
        }

        // The dialog closes whether or not any messages were inserted.
        dismiss();
    }

}
