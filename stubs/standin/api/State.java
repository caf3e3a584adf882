// Stand-in for the app's own HTTP API server (see ApiServer): its in-memory state, seeded from
// seed.json. Image paths in the seed ("/img/...") are served by the stand-in itself.
package standin.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

public class State {

    public final JsonObject data;
    private final Map<String, String> sessions = new HashMap<>();

    State(ApiServer server) {
        data = absolute(ApiServer.readSeed(), server.baseUrl()).getAsJsonObject();
    }

    private static JsonElement absolute(JsonElement element, String base) {
        if (element.isJsonObject()) {
            for (Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                entry.setValue(absolute(entry.getValue(), base));
            }
        } else if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                array.set(i, absolute(array.get(i), base));
            }
        } else if (element.isJsonPrimitive() && element.getAsString().startsWith("/img/")) {
            return new JsonPrimitive(base + element.getAsString());
        }
        return element;
    }

    public JsonArray list(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    /** The first entry of list name whose field key equals value, or null. */
    public JsonObject find(String name, String key, String value) {
        for (JsonElement element : list(name)) {
            JsonObject item = element.getAsJsonObject();
            if (item.has(key) && item.get(key).getAsString().equals(value)) {
                return item;
            }
        }
        return null;
    }

    public JsonObject user(String uid) throws ApiServer.ApiError {
        JsonObject user = find("users", "uid", uid);
        if (user == null) {
            throw new ApiServer.ApiError(201, "no user " + uid);
        }
        return user;
    }

    /** Starts a session for the user and returns its token. */
    public String signIn(JsonObject user) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, user.get("uid").getAsString());
        return token;
    }

    JsonObject userByToken(String token) {
        String uid = token != null ? sessions.get(token) : null;
        return uid != null ? find("users", "uid", uid) : null;
    }

    /** The number at key (0 when absent, null, or the object itself is null). */
    public static int num(JsonObject object, String key) {
        return object != null && object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsInt() : 0;
    }

    /**
     * The user's mute (list "shutups"): 0 none or expired, 1 for good, else its end in seconds
     * since the epoch.
     */
    public long mutedUntil(String uid) {
        JsonObject mute = find("shutups", "uid", uid);
        long until = mute == null ? 0 : mute.get("until").getAsLong();
        return until == 1 || until > System.currentTimeMillis() / 1000 ? until : 0;
    }

    /**
     * A user's display info as the app reads it: the avatar frames and the lamp earned, none when
     * the seed gives none.
     */
    public static JsonObject ext(JsonObject user) {
        if (user.has("u_ext")) {
            return user.getAsJsonObject("u_ext");
        }
        JsonObject ext = new JsonObject();
        ext.add("biankuang", new JsonObject());
        ext.add("weideng", new JsonObject());
        return ext;
    }

    /** The intimacy records (list "qinmi", a toward b) toward the user b, most intimate first. */
    public List<JsonObject> admirers(String b) {
        List<JsonObject> pairs = new ArrayList<>();
        for (JsonElement element : list("qinmi")) {
            JsonObject pair = element.getAsJsonObject();
            if (pair.get("b").getAsString().equals(b) && pair.has("num") && pair.get("num").getAsInt() > 0) {
                pairs.add(pair);
            }
        }
        pairs.sort((x, y) -> y.get("num").getAsInt() - x.get("num").getAsInt());
        return pairs;
    }

    /** The record that list name keeps for the pair (a, b), made with zero counts when absent. */
    public JsonObject pair(String name, String a, String b) {
        for (JsonElement element : list(name)) {
            JsonObject item = element.getAsJsonObject();
            if (item.get("a").getAsString().equals(a) && item.get("b").getAsString().equals(b)) {
                return item;
            }
        }
        JsonObject item = new JsonObject();
        item.addProperty("a", a);
        item.addProperty("b", b);
        list(name).add(item);
        return item;
    }
}
