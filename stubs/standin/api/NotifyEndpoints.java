// Stand-in for the app's own HTTP API server (see ApiServer): the endpoints of the incoming
// messages (in-app popup, overlays, system notifications).
package standin.api;

import com.google.gson.JsonObject;

class NotifyEndpoints {

    static void register(ApiServer server) {
        // The public short profile of each user in ids[0], ids[1], ...: name, avatar, role, VIP, avatar
        // frames and, where the user has them, distance and chat limit, keyed by user id. Unknown ids
        // are left out.
        server.on("publicimshotinfo", call -> {
            JsonObject data = new JsonObject();
            for (int i = 0; call.params.containsKey("ids[" + i + "]"); i++) {
                String uid = call.params.get("ids[" + i + "]");
                JsonObject user = call.state.find("users", "uid", uid);
                if (user != null) {
                    JsonObject info = new JsonObject();
                    info.add("nickname", user.get("nickname"));
                    info.add("header", user.get("header"));
                    info.add("role", user.get("role"));
                    info.addProperty("svip", user.has("svip") ? user.get("svip").getAsInt() : 0);
                    info.add("u_ext", State.ext(user));
                    for (String optional : new String[]{"distance", "chat_limit"}) {
                        if (user.has(optional)) {
                            info.add(optional, user.get(optional));
                        }
                    }
                    data.add(uid, info);
                }
            }
            return data;
        });
    }
}
