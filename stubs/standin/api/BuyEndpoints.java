// Stand-in for the app's own HTTP API server (see ApiServer): the purchase centre's endpoints. An
// order placed with "buy" is only granted when the pay service stand-in (standin.billing) reports
// it paid; a purchase with coins ("buyvip_v2") takes the coins.
package standin.api;

import static standin.api.State.num;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import standin.billing.PayService;

class BuyEndpoints {

    static void register(final ApiServer server) {
        PayService.setMerchant(order -> {
            synchronized (server) {
                paid(server.state(), order);
            }
        });
        // The VIP plans: zhekou by pay code (alipay, weixin, coins) on the page, parallel to
        // pay_way in the dialog.
        server.on("buy_svip_config_pageV2", call -> vipConfig(call, codes(0, 1, 10)));
        server.on("buy_svip_configV2", call -> vipConfig(call, call.state.data.getAsJsonObject("vip_config").getAsJsonArray("pay_way")));
        server.on("buyyoupiaoconfig", call -> {
            JsonObject config = call.state.data.getAsJsonObject("stamp_config").deepCopy();
            config.add("zhekou", zhekou(config, config.getAsJsonArray("pay_way")));
            return config;
        });
        server.on("payway", call -> call.state.data.get("pay_ways"));
        server.on("payway_for_buy_vip", call -> call.state.data.get("pay_ways_vip"));
        server.on("walletbalance", call -> {
            JsonObject data = new JsonObject();
            data.addProperty("gold", num(call.me(), "gold"));
            return data;
        });
        server.on("useryoupiao", call -> {
            JsonObject me = call.me();
            JsonObject data = new JsonObject();
            data.addProperty("num", num(me, "youpiao"));
            data.addProperty("vip", num(me, "svip"));
            data.addProperty("forever_chat", num(me, "forever_chat"));
            data.addProperty("first_talk_beauty", num(me, "first_talk_beauty"));
            data.add("consume", call.state.data.get("youpiao_consume"));
            return data;
        });
        // Places an order for Alipay (a signed order string) or WeChat (a prepay id), unpaid.
        server.on("buy", call -> {
            int way = Integer.parseInt(call.param("pay_way"));
            if (way != 0 && way != 1) {
                throw new ApiServer.ApiError(3, "不支持的支付方式");
            }
            int type = Integer.parseInt(call.param("buy_type"));
            int item = Integer.parseInt(call.param("buy_item"));
            int money = num(product(call.state, type, item), "money");
            JsonObject order = order(call, type, item, way, money);
            JsonObject data = new JsonObject();
            data.addProperty("t_money_by_product", money);
            data.add(way == 0 ? "signatures" : "prepayid", order.get("ref"));
            return data;
        });
        // A coin top-up paid on a web page; the page is only shown, so the order stays unpaid.
        server.on("yeepayorder", call -> {
            int item = Integer.parseInt(call.param("charge"));
            JsonObject order = order(call, 0, item, 2, num(product(call.state, 0, item), "money"));
            JsonObject data = new JsonObject();
            data.addProperty("url", server.baseUrl() + "/web/yeepay?order=" + order.get("id").getAsString());
            return data;
        });
        server.on("buyvip_v2", call -> {
            JsonObject me = call.me();
            JsonObject plan = product(call.state, 1, Integer.parseInt(call.param("month_type")));
            int gold = num(me, "gold") - num(plan, "gold");
            if (gold < 0) {
                throw new ApiServer.ApiError(4, "红颜币余额不足");
            }
            me.addProperty("gold", gold);
            grant(me, 1, plan);
            JsonObject data = new JsonObject();
            data.addProperty("gold", gold);
            data.add("expire_time", me.get("expire_time"));
            return data;
        });
        server.on("callchargehistory", call -> {
            JsonArray list = new JsonArray();
            for (JsonElement element : call.state.list("callcharges")) {
                JsonObject charge = element.getAsJsonObject();
                list.add("<font color=\"#FF4683\">" + charge.get("nickname").getAsString() + "</font> 成功领取了"
                        + num(charge, "money") + "元话费");
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        });
        server.on("boundmobile", call -> {
            JsonObject data = new JsonObject();
            data.addProperty("mobile", mobile(call.me()));
            return data;
        });
        // A VIP applies for the call charge its purchases came with.
        server.on("buyvipshenhuafei", call -> {
            JsonObject me = call.me();
            if (num(me, "svip") != 1) {
                throw new ApiServer.ApiError(5, "开通VIP后才能申请话费");
            }
            int money = num(me, "huafei");
            if (money <= 0) {
                throw new ApiServer.ApiError(6, "暂无可申请的话费");
            }
            String mobile = mobile(me);
            me.addProperty("huafei", 0);
            JsonObject charge = new JsonObject();
            charge.add("nickname", me.get("nickname"));
            charge.addProperty("money", money);
            call.state.list("callcharges").add(charge);
            JsonObject data = new JsonObject();
            data.addProperty("msg", "申请成功，" + money + "元话费将充入" + mobile);
            return data;
        });
    }

    private static JsonObject vipConfig(ApiServer.Call call, JsonArray discountCodes) {
        JsonObject config = call.state.data.getAsJsonObject("vip_config").deepCopy();
        config.add("zhekou", zhekou(config, discountCodes));
        JsonObject userInfo = new JsonObject();
        JsonObject me = call.user;
        userInfo.addProperty("expire_time", me != null && num(me, "svip") == 1 ? me.get("expire_time").getAsString() : "");
        userInfo.addProperty("header", me != null ? me.get("header").getAsString() : "");
        config.add("user_info", userInfo);
        return config;
    }

    private static JsonArray codes(int... codes) {
        JsonArray array = new JsonArray();
        for (int code : codes) {
            array.add(code);
        }
        return array;
    }

    /** The discount factor of each of the pay codes, from the config's "discount" by code. */
    private static JsonObject zhekou(JsonObject config, JsonArray codes) {
        JsonObject discount = config.getAsJsonObject("discount");
        JsonArray factors = new JsonArray();
        for (JsonElement code : codes) {
            JsonElement factor = discount.get(code.getAsString());
            factors.add(factor != null ? factor : new JsonPrimitive(1));
        }
        JsonObject zhekou = new JsonObject();
        zhekou.add("android", factors);
        return zhekou;
    }

    /** A coin tier (buy type 0, by position), a VIP plan (1) or a stamp pack (2, both by index). */
    private static JsonObject product(State state, int type, int item) throws ApiServer.ApiError {
        JsonArray list = type == 0 ? state.list("charges")
                : type == 1 ? state.data.getAsJsonObject("vip_config").getAsJsonArray("svip_config")
                : type == 2 ? state.data.getAsJsonObject("stamp_config").getAsJsonArray("item") : new JsonArray();
        for (int i = 0; i < list.size(); i++) {
            JsonObject product = list.get(i).getAsJsonObject();
            if (type == 0 ? i == item : num(product, "index") == item) {
                return product;
            }
        }
        throw new ApiServer.ApiError(2, "商品不存在");
    }

    private static JsonObject order(ApiServer.Call call, int type, int item, int way, int money) throws ApiServer.ApiError {
        JsonArray orders = call.state.list("orders");
        String id = String.valueOf(orders.size() + 1);
        JsonObject order = new JsonObject();
        order.addProperty("id", id);
        order.add("uid", call.me().get("uid"));
        order.addProperty("buy_type", type);
        order.addProperty("buy_item", item);
        order.addProperty("pay_way", way);
        order.addProperty("money", money);
        order.addProperty("ref", way == 0 ? "out_trade_no=" + id + "&total_fee=" + money : "wx" + id);
        order.addProperty("paid", false);
        orders.add(order);
        return order;
    }

    /** The pay service reports an order paid: grant what it bought, once. */
    private static void paid(State state, String ref) {
        JsonObject order = state.find("orders", "ref", ref);
        if (order == null || order.get("paid").getAsBoolean()) {
            return;
        }
        try {
            int type = num(order, "buy_type");
            grant(state.user(order.get("uid").getAsString()), type, product(state, type, num(order, "buy_item")));
            order.addProperty("paid", true);
        } catch (ApiServer.ApiError e) {
            throw new IllegalStateException(e);
        }
    }

    /** Coins and their bonus; or VIP months and a call charge; or stamps (0: chat forever) and a call charge. */
    private static void grant(JsonObject user, int type, JsonObject product) {
        if (type == 0) {
            user.addProperty("gold", num(user, "gold") + num(product, "gold") + num(product, "back"));
            return;
        }
        user.addProperty("huafei", num(user, "huafei") + num(product, "huafei"));
        if (type == 2) {
            if (num(product, "youpiao") == 0) {
                user.addProperty("forever_chat", 1);
            } else {
                user.addProperty("youpiao", num(user, "youpiao") + num(product, "youpiao"));
            }
            return;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar expire = Calendar.getInstance();
        try {
            if (num(user, "svip") == 1) {
                expire.setTime(format.parse(user.get("expire_time").getAsString()));
            }
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
        expire.add(Calendar.MONTH, num(product, "month"));
        user.addProperty("svip", 1);
        user.addProperty("expire_time", format.format(expire.getTime()));
    }

    private static String mobile(JsonObject user) throws ApiServer.ApiError {
        if (!user.has("mobile")) {
            throw new ApiServer.ApiError(1, "未绑定手机号");
        }
        return user.get("mobile").getAsString();
    }
}
