/*
 * Turns chat room messages into name-and-text lines kept in arrival order, dropping the oldest
 * once more than a hundred are held. A text is named by the nickname in its extra when that parses
 * as an entry message, otherwise by its sender id; entry, share, follow and gift contents each
 * become a fixed line from resources. Contents of any other type add nothing.
 */
package com.zenvidor.hongyan.android.function.live;

import android.content.Context;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.detail.bean.GiftBean;
import com.zenvidor.hongyan.android.function.gift.GiftManager;
import com.zenvidor.hongyan.android.function.live.bean.ChatMessage;
import com.zenvidor.hongyan.android.function.live.message.EntryMessage;
import com.zenvidor.hongyan.android.function.live.message.LiveGiftMessage;
import com.zenvidor.hongyan.android.function.live.message.ShareMessage;
import com.zenvidor.hongyan.android.function.live.message.ZhenAiMessage;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

/**
 * A live room's chat as lines: texts (their sender named by the entry message they carry as
 * extra), entries, shares, follows and gifts; the last 100 of them.
 */
public class LiveMessageStore {

    private static final int MAX_LINES = 100;

    private final Context context;
    private final List<ChatMessage> lines = new ArrayList<>();

    public LiveMessageStore(Context context) {
        this.context = context;
    }

    /**
     * The live list, not a copy, so a view bound to it sees later additions and trims.
     */
    public List<ChatMessage> getDisplayMessages() {
        return lines;
    }

    /**
     * A snapshot that later additions do not change.
     */
    public List<ChatMessage> getMessages() {
        return new ArrayList<>(lines);
    }

    public void addMessage(Message message) {
        if (message.getContent() instanceof TextMessage) {
            TextMessage text = (TextMessage) message.getContent();
            String name = message.getSenderUserId();
            if (text.getExtra() != null) {
                try {
                    // The extra's UTF-8 bytes are read as an entry message and only its nickname
                    // is kept.
                    name = new EntryMessage(text.getExtra().getBytes(StandardCharsets.UTF_8)).getNickname();
                } catch (IllegalArgumentException e) {
                    // not an entry message: the sender's id names the line
                }
            }
            add(name, text.getContent());
        } else {
            // Every other content type goes to the content overload, where an unmatched type adds
            // no line.
            addMessage(message.getContent());
        }
    }

    public void addMessage(MessageContent content) {
        if (content instanceof EntryMessage) {
            add(((EntryMessage) content).getNickname(), context.getString(R.string.live_comment_entry));
        } else if (content instanceof ShareMessage) {
            add(((ShareMessage) content).getNickname(), context.getString(R.string.live_comment_share));
        } else if (content instanceof ZhenAiMessage && ((ZhenAiMessage) content).isAttent()) {
            ZhenAiMessage zhenAi = (ZhenAiMessage) content;
            add(zhenAi.getUserName(), context.getString(R.string.live_comment_attend, zhenAi.getGirlName()));
        } else if (content instanceof LiveGiftMessage) {
            LiveGiftMessage gift = (LiveGiftMessage) content;
            GiftBean bean = GiftManager.getInstance().getGift(gift.getGift_id());
            // A gift id unknown to GiftManager still adds a line, with an empty gift name.
            add(gift.getNickname(), context.getString(R.string.live_send_a_gift, bean != null ? bean.getName() : ""));
        }
    }

    private void add(String name, String text) {
        lines.add(new ChatMessage(name, text));
        // Trims from the front so the newest hundred remain; since each add grows the list by one,
        // this removes at most one line per call.
        while (lines.size() > MAX_LINES) {
            lines.remove(0);
        }
    }
}
