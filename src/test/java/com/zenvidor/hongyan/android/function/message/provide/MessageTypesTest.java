package com.zenvidor.hongyan.android.function.message.provide;

import static org.junit.Assert.assertEquals;

import com.zenvidor.hongyan.android.function.message.bean.MultiRichContentMessage;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * The app's IM message types keep their fields through encode/decode, under their object names.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageTypesTest {

    @SuppressWarnings("unchecked")
    private static <T extends MessageContent> T roundTrip(T content, String objectName) throws Exception {
        assertEquals(objectName, content.getClass().getAnnotation(MessageTag.class).value());
        return (T) content.getClass().getConstructor(byte[].class).newInstance((Object) content.encode());
    }

    @Test
    public void roundTripUnderTheirObjectNames() throws Exception {
        GiftMessage gift = roundTrip(new GiftMessage("送出礼物", "玫瑰", "+10", "3", "5", "2", "http://x/g.png", 10, 1), "HY:Present");
        assertEquals(Arrays.asList("送出礼物", "玫瑰", "+10", "3", "http://x/g.png", 10),
                Arrays.<Object>asList(gift.getTitle(), gift.getContent(), gift.getReward(), gift.getIconID(), gift.getGiftUrl(), gift.getHoney()));
        ExtentionMessage extention = roundTrip(new ExtentionMessage(2, "{\"num\":3}"), "HY:extention");
        assertEquals("{\"num\":3}", extention.getMsgInfo());
        assertEquals(2, extention.getType());
        OneSystemMessage one = roundTrip(new OneSystemMessage("通知", "2026-12-01", "简介", "http://x/a.png", "url", "http://x"), "HY:onenews");
        assertEquals(Arrays.asList("通知", "2026-12-01", "简介", "http://x/a.png", "url", "http://x"),
                Arrays.asList(one.getTitle(), one.getDate(), one.getShort_content(), one.getImg(), one.getAction(), one.getExt()));
        ArrayList<MultiRichContentMessage> items = new ArrayList<>();
        items.add(new MultiRichContentMessage("第一条", "http://x/1.png", "detail", "20001"));
        items.add(new MultiRichContentMessage("第二条", "http://x/2.png", "url", "http://x"));
        TwoSystemMessage two = roundTrip(new TwoSystemMessage(items), "HY:multnews");
        assertEquals(2, two.getMessages().size());
        assertEquals("detail", two.getFirstMessage().getAction());
        assertEquals("http://x/2.png", two.getMessages().get(1).getImageUrl());
        UpgradeMessage upgrade = roundTrip(new UpgradeMessage("5", "黄金会员"), "HY:upgrade");
        assertEquals("5黄金会员", upgrade.getLevel() + upgrade.getName());
        VIPExpiredMessage expired = roundTrip(new VIPExpiredMessage(3, "2026-12-17"), "HY:vipexpire");
        assertEquals("3 2026-12-17", expired.getDays() + " " + expired.getEnd());
        BeautyUpgradeMessage beauty = roundTrip(new BeautyUpgradeMessage(2, 3), "HY:beautyupgrade");
        assertEquals(5, beauty.getOriGrade() + beauty.getFinalGrade());
        VoiceOrVideoChatMessage call = roundTrip(new VoiceOrVideoChatMessage("video", "通话 01:20"), "HY:voiceorvideo");
        assertEquals("video通话 01:20", call.getType() + call.getContent());
        assertEquals("20", roundTrip(new AudioAndVideoTipsMessage("20"), "HY:avtips").getHongyanbi());
        roundTrip(new BanaccountMessage(), "HY:banaccount");
    }
}
