// Stand-in for the app's own HTTP API server (see ApiServer): the endpoints of the app's core.
package standin.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.rong.imlib.ImHub;

class CoreEndpoints {

    static void register(ApiServer server) {
        // The newest launch cover.
        server.on("app/cover", call -> {
            JsonArray covers = call.state.list("covers");
            if (covers.size() == 0) {
                throw new ApiServer.ApiError(1, "暂无启动封面");
            }
            JsonObject data = new JsonObject();
            data.add("img", covers.get(covers.size() - 1));
            return data;
        });
        // Sign-in: a main account on the main API, a beauty on the beauty API.
        server.on("login", call -> signIn(call, 0));
        server.on("beauty/login", call -> signIn(call, 1));
        server.on("check_login", call -> account(call.me()));
        server.on("userinfo", call -> account(call.me()));
        // A new IM token for the caller.
        server.on("rongcloudtoken", call -> {
            JsonObject data = new JsonObject();
            data.addProperty("token", ImHub.issueToken(call.me().get("uid").getAsString()));
            return data;
        });
        server.on("greet", CoreEndpoints::greet);
        server.on("giftlist", call -> {
            JsonObject data = new JsonObject();
            data.add("list", call.state.list("gifts"));
            return data;
        });
        server.on("star_beauty_switch", call -> {
            JsonObject data = new JsonObject();
            data.addProperty("enabled", call.state.data.get("star_beauty_enabled").getAsInt());
            return data;
        });
        // The intimacy between the caller and u_id, and whether the caller follows u_id.
        server.on("common_qinmilevel", call -> {
            String me = call.me().get("uid").getAsString();
            String other = call.param("u_id");
            call.state.user(other);
            JsonObject qinmi = call.state.pair("qinmi", me, other);
            JsonObject data = new JsonObject();
            data.addProperty("qinmi_num", qinmi.has("num") ? qinmi.get("num").getAsInt() : 0);
            JsonObject level = new JsonObject();
            level.addProperty("level", qinmi.has("level") ? qinmi.get("level").getAsInt() : 0);
            data.add("qinmi", level);
            data.addProperty("if_attend", call.state.pair("follows", me, other).has("since") ? 1 : 0);
            data.addProperty("top", call.state.data.getAsJsonObject("qinmidu").get("top").getAsInt());
            return data;
        });
    }

    private static JsonObject signIn(ApiServer.Call call, int role) throws ApiServer.ApiError {
        JsonObject user = call.state.find("users", "account", call.param("account"));
        if (user == null || !user.get("password").getAsString().equals(call.param("password"))) {
            throw new ApiServer.ApiError(1, "账号或密码错误");
        }
        if (user.get("role").getAsInt() != role) {
            throw new ApiServer.ApiError(1, role == 0 ? "美女账号请从美女登录进入" : "该账号不是美女账号");
        }
        JsonObject data = account(user);
        data.addProperty("token", call.state.signIn(user));
        data.addProperty("rong_token", ImHub.issueToken(user.get("uid").getAsString()));
        return data;
    }

    /** Records that the caller greeted each of beauty_uids[0], beauty_uids[1], ... */
    static JsonObject greet(ApiServer.Call call) throws ApiServer.ApiError {
        String me = call.me().get("uid").getAsString();
        for (int i = 0; call.params.containsKey("beauty_uids[" + i + "]"); i++) {
            String beauty = call.params.get("beauty_uids[" + i + "]");
            call.state.user(beauty);
            call.state.pair("greets", me, beauty).addProperty("greeted", 1);
        }
        return new JsonObject();
    }

    /** The account as the app keeps it: the user without the sign-in secrets. */
    static JsonObject account(JsonObject user) {
        JsonObject data = user.deepCopy();
        data.remove("account");
        data.remove("password");
        return data;
    }
}
