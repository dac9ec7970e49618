// Stand-in for the app's backend server, which can't be had here: the chat area — sending text,
// picture, voice and video messages, the unread messages of a user (and marking a conversation read),
// a conversation's history, and a chat partner's profile. Chat identity is the mobile number; messages
// are kept in the table chat_msgs: {id = msg_id, type, from, to (mobiles), text, file, img, img_thumb,
// url, length, time, read, uuid}.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

final class Chat {

    private static final String MSGS = "chat_msgs";

    private Chat() {
    }

    static void register(Routes r) {
        r.add("/send_msg", Chat::sendMsg);
        r.add("/get_unread_msg", Chat::unreadMsg);
        r.add("/get_history_msg", Chat::historyMsg);
        r.add("/api/common/user/info", Chat::userInfo);
    }

    /**
     * Multipart recvId (peer mobile), msg_type 1 text / 2 picture / 3 voice / 4 video, length (seconds),
     * uuid, and text (type 1) or the file part "file". The message stays unread for the receiver.
     * Reply flat: msg_id, uuid (echoed), msg {img, img_thumb, url, ...}.
     */
    private static JsonObject sendMsg(Req req) {
        JsonObject user = req.requireLogin();
        String to = req.str("recvId");
        if (req.state.userByMobile(to) == null) {
            throw Api.fail(Codes.ERR_USER_NOTEXIST, "接收者不存在");
        }
        int type = req.num("msg_type", 0);
        if (type < 1 || type > 4) {
            throw Api.fail(Codes.ERR_SYSTEM, "消息类型错误");
        }
        JsonObject msg = new JsonObject();
        msg.addProperty("type", type);
        msg.addProperty("from", Api.s(user, "mobile"));
        msg.addProperty("to", to);
        msg.addProperty("text", type == 1 ? req.str("text") : "");
        String path = "";
        if (type != 1) {
            Req.Upload file = req.upload("file");
            if (file == null) {
                throw Api.fail(Codes.ERR_SYSTEM, "没有收到文件");
            }
            path = file.path;
        }
        // every media message plays or opens from file/url; a picture also shows as img/img_thumb
        msg.addProperty("file", path);
        msg.addProperty("url", path);
        msg.addProperty("img", type == 2 ? path : "");
        msg.addProperty("img_thumb", type == 2 ? path : "");
        msg.addProperty("length", req.num("length", 0));
        msg.addProperty("time", Api.now());
        msg.addProperty("read", false);
        msg.addProperty("uuid", req.str("uuid"));
        req.state.insert(MSGS, msg);

        JsonObject echo = new JsonObject();
        echo.addProperty("msg_id", Api.i(msg, "id"));
        echo.addProperty("type", type);
        echo.addProperty("id", to);
        for (String key : new String[]{"text", "file", "img", "img_thumb", "url", "time"}) {
            echo.addProperty(key, Api.s(msg, key));
        }
        echo.addProperty("length", Api.i(msg, "length"));
        JsonObject reply = Api.ok("发送成功");
        reply.addProperty("msg_id", Api.i(msg, "id"));
        reply.addProperty("uuid", req.str("uuid"));
        reply.add("msg", echo);
        return reply;
    }

    /**
     * Without id: the user's unread messages, oldest first (id = sender). With id (a peer's mobile):
     * that peer's messages to the user are marked read; d holds the messages just marked.
     */
    private static JsonObject unreadMsg(Req req) {
        JsonObject user = req.requireLogin();
        String me = Api.s(user, "mobile");
        String peer = req.str("id");
        List<JsonObject> unread = req.state.where(MSGS, m -> Api.s(m, "to").equals(me) && !Api.b(m, "read")
                && (peer.isEmpty() || Api.s(m, "from").equals(peer)));
        unread.sort(Comparator.comparingInt(m -> Api.i(m, "id")));
        JsonArray d = new JsonArray();
        for (JsonObject m : unread) {
            d.add(msgModel(m, me, false));
            if (!peer.isEmpty()) {
                m.addProperty("read", true);
            }
        }
        return Api.ok(d);
    }

    /**
     * id (peer mobile), time ("yyyy-MM-dd HH:mm:ss", empty = now), num: the conversation's messages sent
     * up to time, newest first, at most num; send_or_recv "1" for the user's own messages. Times have whole
     * seconds, so the second of time is included: the app asks with its oldest message's time, and what it
     * has already is stored once (by msg_id).
     */
    private static JsonObject historyMsg(Req req) {
        JsonObject user = req.requireLogin();
        String me = Api.s(user, "mobile");
        String peer = req.str("id");
        String before = req.has("time") ? req.str("time") : null;
        int num = req.size();
        List<JsonObject> rows = req.state.where(MSGS, m ->
                (Api.s(m, "from").equals(me) && Api.s(m, "to").equals(peer)
                        || Api.s(m, "from").equals(peer) && Api.s(m, "to").equals(me))
                        && (before == null || Api.s(m, "time").compareTo(before) <= 0));
        rows.sort(Comparator.comparingInt((JsonObject m) -> Api.i(m, "id")).reversed());
        JsonArray d = new JsonArray();
        for (int i = 0; i < rows.size() && i < num; i++) {
            d.add(msgModel(rows.get(i), me, true));
        }
        return Api.ok(d);
    }

    /** MsgModel: id is the peer's mobile; history rows also carry send_or_recv. */
    private static JsonObject msgModel(JsonObject m, String me, boolean history) {
        boolean mine = Api.s(m, "from").equals(me);
        JsonObject o = new JsonObject();
        o.addProperty("msg_id", Api.i(m, "id"));
        o.addProperty("type", Api.i(m, "type"));
        o.addProperty("id", mine ? Api.s(m, "to") : Api.s(m, "from"));
        for (String key : new String[]{"text", "file", "img", "img_thumb", "time"}) {
            o.addProperty(key, Api.s(m, key));
        }
        o.addProperty("length", Api.i(m, "length"));
        if (history) {
            o.addProperty("send_or_recv", mine ? "1" : "2");
        }
        return o;
    }

    /**
     * account (mobile), type (1 customer / 2 staff, the kind looked up; the mobile alone identifies the
     * user) → d ChatUserModel {account, username, head, id (staff id for staff), car_id (a customer's
     * default car, else 0), sex, email, birthday}.
     */
    private static JsonObject userInfo(Req req) {
        req.requireLogin();
        JsonObject u = req.state.userByMobile(req.str("account"));
        if (u == null) {
            throw Api.fail(Codes.ERR_USER_NOTEXIST, "用户不存在");
        }
        JsonObject o = new JsonObject();
        o.addProperty("account", Api.s(u, "mobile"));
        o.addProperty("username", Api.s(u, "username"));
        o.addProperty("head", Api.s(u, "head"));
        o.addProperty("id", Api.i(u, "id"));
        JsonObject car = UserCars.defaultCar(req.state, Api.i(u, "id"));
        o.addProperty("car_id", car == null ? 0 : Api.i(car, "id"));
        o.addProperty("sex", Api.s(u, "sex"));
        o.addProperty("email", Api.s(u, "email"));
        o.addProperty("birthday", Api.s(u, "birthday"));
        o.addProperty("type", Api.i(u, "type"));
        return Api.ok(o);
    }
}
