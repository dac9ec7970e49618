// Stand-in for the app's backend server, which can't be had here: the accounts area — login and
// logout, registration and password reset by SMS code, password change, the user's profile and head
// picture, the wallet summary of the "mine" page, the login check and the version check.
package backend;

import com.google.gson.JsonObject;

import java.util.Random;

final class Accounts {

    private static final Random RANDOM = new Random();

    private Accounts() {
    }

    static void register(Routes r) {
        r.add("/login", Accounts::login);
        r.add("/logout", Accounts::logout);
        r.add("/register", Accounts::registerUser);
        r.add("/get_sms_captcha", Accounts::smsCaptcha);
        r.add("/retrieve", Accounts::retrieve);
        r.add("/change_pwd", Accounts::changePwd);
        r.add("/get_user_desc", Accounts::userDesc);
        r.add("/set_user_desc", Accounts::setUserDesc);
        r.add("/update_head", Accounts::updateHead);
        r.add("/user_home", Accounts::userHome);
        r.add("/api/user/is_login", Accounts::isLogin);
        r.add("/new_ver", Accounts::newVersion);
    }

    /** LoginModel is read from the whole envelope: id and type at the top level (also under d). */
    private static JsonObject loginReply(JsonObject user, String message) {
        JsonObject d = new JsonObject();
        d.addProperty("id", Api.i(user, "id"));
        d.addProperty("type", Api.i(user, "type"));
        JsonObject reply = Api.ok(message);
        reply.addProperty("id", Api.i(user, "id"));
        reply.addProperty("type", Api.i(user, "type"));
        reply.add("d", d);
        return reply;
    }

    private static JsonObject login(Req req) {
        JsonObject user = req.state.userByMobile(req.str("account"));
        if (user == null) {
            throw Api.fail(Codes.ERR_USER_NOTEXIST, "用户不存在");
        }
        if (!Api.s(user, "pwd").equals(req.str("pwd"))) {
            throw Api.fail(Codes.ERR_PWD, "密码错误");
        }
        req.startSession(Api.i(user, "id"));
        return loginReply(user, "登录成功");
    }

    private static JsonObject logout(Req req) {
        req.endSession();
        return Api.ok("已退出登录");
    }

    /** type 1: code for registering (21 when the number is taken); type 2: for a reset (6 when unknown). */
    private static JsonObject smsCaptcha(Req req) {
        String account = req.str("account");
        if (account.isEmpty()) {
            throw Api.fail(Codes.ERR_USER_NOTEXIST, "请输入手机号");
        }
        boolean exists = req.state.userByMobile(account) != null;
        if (req.num("type", 1) == 2) {
            if (!exists) {
                throw Api.fail(Codes.ERR_USER_NOTEXIST, "该手机号未注册");
            }
        } else if (exists) {
            throw Api.fail(Codes.ERR_PHONE_EXIST, "该手机号已注册");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        req.state.smsCodes.put(account, code);
        System.setProperty(StandInServer.SMS_PROPERTY + account, code);
        System.out.println("SMS code for " + account + ": " + code);
        return Api.ok("验证码已发送");
    }

    /** The code last sent to the number; a matching code is used up. */
    private static void checkCode(Req req, String account) {
        String sent = req.state.smsCodes.get(account);
        if (sent == null || !sent.equals(req.str("vcode"))) {
            throw Api.fail(Codes.ERR_CAPTCHA, "验证码错误");
        }
        req.state.smsCodes.remove(account);
    }

    private static JsonObject registerUser(Req req) {
        String account = req.str("account");
        if (req.state.userByMobile(account) != null) {
            throw Api.fail(Codes.ERR_PHONE_EXIST, "该手机号已注册");
        }
        checkCode(req, account);
        JsonObject user = new JsonObject();
        user.addProperty("type", 1);
        user.addProperty("mobile", account);
        user.addProperty("pwd", req.str("pwd"));
        user.addProperty("username", req.str("username"));
        user.addProperty("head", "");
        user.addProperty("sex", "");
        user.addProperty("birthday", "");
        user.addProperty("email", "");
        user.addProperty("staff_type", 0);
        user.addProperty("store_id", 0);
        user.addProperty("signature", "");
        user.addProperty("score", "");
        user.addProperty("balance", 0.0);
        user.addProperty("integral", 0);
        user.addProperty("create_time", Api.now());
        req.state.insert("users", user);
        req.startSession(Api.i(user, "id"));
        return loginReply(user, "注册成功");
    }

    private static JsonObject retrieve(Req req) {
        String account = req.str("account");
        JsonObject user = req.state.userByMobile(account);
        if (user == null) {
            throw Api.fail(Codes.ERR_USER_NOTEXIST, "该手机号未注册");
        }
        checkCode(req, account);
        user.addProperty("pwd", req.str("new_pwd"));
        return Api.ok("密码已重置");
    }

    private static JsonObject changePwd(Req req) {
        JsonObject user = req.requireLogin();
        if (!Api.s(user, "pwd").equals(req.str("oldPwd"))) {
            throw Api.fail(Codes.ERR_OLDPWD, "旧密码错误");
        }
        user.addProperty("pwd", req.str("newPwd"));
        return Api.ok("密码修改成功");
    }

    /** UserInfo is read from the whole envelope, so its keys sit at the top level. */
    private static JsonObject userDesc(Req req) {
        JsonObject user = req.requireLogin();
        return Api.okFlat(Api.userInfo(req.state, user));
    }

    /** Only the keys sent (non-empty) change; an e-mail another user has is refused with 22. */
    private static JsonObject setUserDesc(Req req) {
        JsonObject user = req.requireLogin();
        if (req.has("email")) {
            String email = req.str("email");
            int id = Api.i(user, "id");
            if (req.state.first("users", u -> Api.i(u, "id") != id && Api.s(u, "email").equalsIgnoreCase(email)) != null) {
                throw Api.fail(Codes.ERR_MAIL_EXIST, "该邮箱已被使用");
            }
        }
        for (String key : new String[]{"username", "sex", "birthday", "email"}) {
            if (req.has(key)) {
                user.addProperty(key, req.str(key));
            }
        }
        return Api.ok("保存成功");
    }

    /** Multipart part "head": kept and served; UpdateHeadModel reads head and head_thumb at the top level. */
    private static JsonObject updateHead(Req req) {
        JsonObject user = req.requireLogin();
        Req.Upload head = req.upload("head");
        if (head == null) {
            throw Api.fail(Codes.ERR_SYSTEM, "没有收到头像图片");
        }
        user.addProperty("head", head.path);
        JsonObject reply = Api.ok("头像已更新");
        reply.addProperty("head", head.path);
        reply.addProperty("head_thumb", head.path);
        return reply;
    }

    /** dict_wallet: balance, bonus = envelopes the user holds that are unused and not expired, integral. */
    private static JsonObject userHome(Req req) {
        JsonObject user = req.requireLogin();
        int id = Api.i(user, "id");
        String today = Api.today();
        int usable = req.state.where("user_bonus", b -> {
            if (Api.i(b, "user_id") != id || Api.b(b, "used")) {
                return false;
            }
            JsonObject campaign = req.state.byId("bonus", Api.i(b, "bonus_id"));
            return campaign != null && Api.s(campaign, "validity").compareTo(today) >= 0;
        }).size();
        JsonObject wallet = new JsonObject();
        wallet.addProperty("balance", Api.d(user, "balance"));
        wallet.addProperty("bonus", usable);
        wallet.addProperty("integral", Api.i(user, "integral"));
        JsonObject reply = Api.ok();
        reply.add("dict_wallet", wallet);
        return reply;
    }

    private static JsonObject isLogin(Req req) {
        req.requireLogin();
        return Api.ok("已登录");
    }

    /** newver: the current app version (seed app.version); verurl: the download the server serves. */
    private static JsonObject newVersion(Req req) {
        JsonObject app = req.state.setting("app");
        JsonObject reply = Api.ok();
        reply.addProperty("newver", Api.s(app, "version"));
        reply.addProperty("verurl", Api.s(app, "apk"));
        return reply;
    }
}
