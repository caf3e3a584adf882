// Stand-in for the app's own HTTP API server (see ApiServer): the endpoints of the app's core.
package standin.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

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
            return data;
        });
    }
}
