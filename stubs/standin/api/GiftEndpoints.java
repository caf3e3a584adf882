// Stand-in for the app's own HTTP API server (see ApiServer): the endpoints of gifts and coins.
// Giving a gift takes its coins from the giver and adds it to the receiver's charm, to the pair's
// intimacy and to the giver's sent gifts; a gift given in a live room is told to its chat room. The
// coin top-up packages are the seed's "charges", which BuyEndpoints sells.
package standin.api;

import static standin.api.State.num;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.rong.imlib.ImHub;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

class GiftEndpoints {

    static void register(ApiServer server) {
        // The ids of the gifts offered in a group (0: live room, 1: chat and profile).
        server.on("giftgroup", call -> {
            JsonElement ids = call.state.data.getAsJsonObject("gift_groups").get(call.param("group"));
            if (ids == null) {
                throw new ApiServer.ApiError(2, "礼物分组不存在");
            }
            JsonObject data = new JsonObject();
            data.add("ids", ids);
            return data;
        });
        server.on("givegift", call -> {
            JsonObject me = call.me();
            JsonObject beauty = call.state.user(call.param("beauty_uid"));
            JsonObject gift = call.state.find("gifts", "id", call.param("gift_id"));
            if (gift == null) {
                throw new ApiServer.ApiError(2, "礼物不存在");
            }
            int count = Integer.parseInt(call.param("num"));
            String scene = call.param("scene");
            String relateId = call.param("relate_id");
            if (count < 1) {
                throw new ApiServer.ApiError(1, "礼物数量不正确");
            }
            int cost = num(gift, "gold") * count;
            if (num(me, "gold") < cost) {
                throw new ApiServer.ApiError(4, "余额不足");
            }
            me.addProperty("gold", num(me, "gold") - cost);
            beauty.addProperty("charm", num(beauty, "charm") + cost);
            String from = me.get("uid").getAsString();
            String to = beauty.get("uid").getAsString();
            JsonObject qinmi = call.state.pair("qinmi", from, to);
            qinmi.addProperty("num", num(qinmi, "num") + Integer.parseInt(gift.get("honey").getAsString()) * count);
            JsonObject record = new JsonObject();
            record.addProperty("from", from);
            record.addProperty("to", to);
            record.add("gift_id", gift.get("id"));
            record.addProperty("num", count);
            record.addProperty("scene", scene);
            record.addProperty("relate_id", relateId);
            call.state.list("gift_records").add(record);
            if ("0".equals(scene) && call.state.find("lives", "id", relateId) != null
                    && RongIMClient.getInstance().getCurrentUserId() != null) {
                // A gift in a live room: the room hears who gave it, its combo and the host's charm.
                JsonObject notice = new JsonObject();
                notice.addProperty("uid", Integer.parseInt(from));
                notice.add("nickname", me.get("nickname"));
                notice.add("header", me.get("header"));
                notice.addProperty("svip", num(me, "svip"));
                notice.addProperty("level", num(me, "level"));
                notice.add("gift_id", gift.get("id"));
                notice.addProperty("lian_num", Integer.parseInt(call.param("combo")));
                notice.add("large_gift_image", gift.get("large_img"));
                notice.addProperty("beauty_meili", num(beauty, "charm"));
                notice.add("u_ext", State.ext(me));
                ImHub.deliver(Conversation.ConversationType.CHATROOM, relateId, from, new LiveGiftNotice(notice));
            }
            JsonObject sent = gift.deepCopy();
            sent.addProperty("count", count);
            return sent;
        });
        server.on("paycharge", call -> {
            JsonObject data = new JsonObject();
            data.add("list", call.state.list("charges"));
            data.add("default_selected_pay_way", call.state.data.get("charge_default_pay_way"));
            return data;
        });
        server.on("useradvertrecharge", call -> call.state.data.get("recharge_advert"));
    }

    /** The live room's gift message as the server sends it: its JSON under the room's object name. */
    @MessageTag(value = "HY:LiveGift", flag = MessageTag.NONE)
    static class LiveGiftNotice extends MessageContent {
        private final JsonObject json;

        LiveGiftNotice(JsonObject json) {
            this.json = json;
        }

        @Override
        public byte[] encode() {
            return json.toString().getBytes(StandardCharsets.UTF_8);
        }
    }
}
