// Stand-in for the app's backend server, which can't be had here: the user's feedback, kept in the
// table feedback {id, user_id, content, create_time}.
package backend;

import com.google.gson.JsonObject;

final class Feedback {

    private Feedback() {
    }

    static void register(Routes r) {
        r.add("/api/sys/feedback", Feedback::feedback);
    }

    private static JsonObject feedback(Req req) {
        JsonObject user = req.requireLogin();
        JsonObject row = new JsonObject();
        row.addProperty("user_id", Api.i(user, "id"));
        row.addProperty("content", req.str("content"));
        row.addProperty("create_time", Api.now());
        req.state.insert("feedback", row);
        return Api.ok("感谢您的反馈");
    }
}
