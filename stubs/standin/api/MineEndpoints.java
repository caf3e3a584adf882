// Stand-in for the app's own HTTP API server (see ApiServer): the endpoints of the mine tab. The
// user centre is read from the caller's account: follows, fans, VIP left (from expire_time),
// stamps and the gifts the caller has sent.
package standin.api;

import static standin.api.State.num;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.Period;
import java.util.LinkedHashMap;
import java.util.Map;

class MineEndpoints {

    /** Profile texts and their value when unset. */
    private static final String[][] TEXTS = {{"signature", ""}, {"age", "0"}, {"job", ""}, {"height", "0"},
            {"star", ""}, {"city", ""}, {"income", ""}, {"chengjiu", ""}};

    static void register(ApiServer server) {
        server.on("usercenterbaseV2", call -> {
            JsonObject me = call.me();
            String uid = me.get("uid").getAsString();
            JsonObject data = new JsonObject();
            for (String field : new String[]{"uid", "nickname", "header", "u_ext"}) {
                if (me.has(field)) {
                    data.add(field, me.get(field));
                }
            }
            for (String field : new String[]{"level", "exp", "next_exp", "gold"}) {
                data.addProperty(field, num(me, field));
            }
            for (String[] text : TEXTS) {
                data.addProperty(text[0], me.has(text[0]) ? me.get(text[0]).getAsString() : text[1]);
            }
            int attentions = 0;
            int fans = 0;
            for (JsonElement element : call.state.list("follows")) {
                JsonObject follow = element.getAsJsonObject();
                if (follow.has("since")) {
                    attentions += follow.get("a").getAsString().equals(uid) ? 1 : 0;
                    fans += follow.get("b").getAsString().equals(uid) ? 1 : 0;
                }
            }
            data.addProperty("attent_num", attentions);
            data.addProperty("fans_num", fans);
            boolean vip = num(me, "svip") == 1;
            data.addProperty("expire_time", vip ? me.get("expire_time").getAsString() : "");
            Period left = vip ? Period.between(LocalDate.now(), LocalDate.parse(me.get("expire_time").getAsString()))
                    : Period.ZERO;
            JsonObject remain = new JsonObject();
            remain.addProperty("month", Math.max(0, left.getYears() * 12 + left.getMonths()));
            remain.addProperty("day", Math.max(0, left.getDays()));
            data.add("svip_remain", remain);
            JsonObject stamps = new JsonObject();
            stamps.addProperty("num", num(me, "youpiao"));
            stamps.addProperty("forever_chat", num(me, "forever_chat"));
            data.add("youpiao_data", stamps);
            for (String field : new String[]{"car_id", "id_card"}) {
                data.add(field, me.has(field) ? me.get(field) : new JsonObject());
            }
            for (String field : new String[]{"hobby", "medal", "photos"}) {
                data.add(field, me.has(field) ? me.get(field) : new JsonArray());
            }
            data.add("gift_list_v2", sentGifts(call.state, uid));
            return data;
        });
        // How many users followed the caller since this was last asked.
        server.on("common_newaddedfans_num", call -> {
            String uid = call.me().get("uid").getAsString();
            int added = 0;
            for (JsonElement element : call.state.list("follows")) {
                JsonObject follow = element.getAsJsonObject();
                if (follow.has("since") && follow.get("b").getAsString().equals(uid) && !follow.has("reported")) {
                    follow.addProperty("reported", 1);
                    added++;
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("num", added);
            return data;
        });
    }

    /** The gifts the user has given, by gift, and how many in all. */
    private static JsonObject sentGifts(State state, String uid) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        int sum = 0;
        for (JsonElement element : state.list("gift_records")) {
            JsonObject record = element.getAsJsonObject();
            if (record.get("from").getAsString().equals(uid)) {
                String gift = record.get("gift_id").getAsString();
                counts.put(gift, counts.getOrDefault(gift, 0) + num(record, "num"));
                sum += num(record, "num");
            }
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("gift_id", Integer.parseInt(entry.getKey()));
            item.addProperty("num", entry.getValue());
            list.add(item);
        }
        JsonObject gifts = new JsonObject();
        gifts.add("gift_list", list);
        gifts.addProperty("gift_num_sum", sum);
        return gifts;
    }
}
