// Part of the stand-in for the SDK's backend (a game's server, see Backend.java): the accounts, codes and tokens, and the user/* and userExt/* endpoints.
package sdkbackend;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import static sdkbackend.Backend.fail;
import static sdkbackend.Backend.ok;

/** Accounts in memory and the user/* and userExt/* endpoints. */
class Accounts {

    static final class Account {
        String username;
        String password;
        String uid;
        String token = "";
        String phone = "";
        String mail = "";
        /** anti-addiction: Health.ADULT, Health.MINOR or Health.NOT_REAL_NAMED */
        String ageGroup = Health.ADULT;
        /** a minor's play-time limit and today's play time, in seconds */
        int playLimit = Health.MINOR_DAILY_LIMIT;
        int playedToday;
        /** a minor's session is being timed (from the limit check to its end) */
        boolean timing;
    }

    private final Backend backend;
    private final Map<String, Account> byName = new LinkedHashMap<>();
    /** purpose + ":" + phone -> code */
    private final Map<String, String> codes = new HashMap<>();
    /** one-time register token -> phone */
    private final Map<String, String> registerTokens = new HashMap<>();
    private int nextUid = 1001;

    Accounts(Backend backend) {
        this.backend = backend;
        create("demo", "demo123", "");
        System.out.println("[backend] demo account: demo / demo123");

        backend.handle("user/login", this::login);
        backend.handle("user/phone_login_pin", this::phoneLoginPin);
        backend.handle("user/phone_login", this::phoneLogin);
        backend.handle("user/get_pin2", this::getPin2);
        backend.handle("user/verify_pin", this::verifyPin);
        backend.handle("user/phone_register", this::phoneRegister);
        backend.handle("user/pwd_getback2", this::pwdGetback);
        backend.handle("user/pwd_change", this::pwdChange);
        backend.handle("user/phone_bind2", this::phoneBind);
        backend.handle("user/phone_bind_verify", this::phoneBindVerify);
        backend.handle("user/mail_bind", this::mailBind);
        backend.handle("user/close", this::close);
        backend.handle("userExt/info", this::info);
        backend.handle("userExt/unPhone2", this::unPhone);
        backend.handle("userExt/unPhoneVerify", this::unPhoneVerify);
        backend.handle("userExt/unMail", this::unMail);
        backend.handle("user/random_account", this::randomAccount);
        backend.handle("user/register", this::register);
    }

    // ---- state ----

    private Account create(String username, String password, String phone) {
        Account a = new Account();
        a.uid = String.valueOf(nextUid++);
        a.username = byName.containsKey(username) ? "u" + a.uid : username;
        a.password = password;
        a.phone = phone;
        byName.put(a.username, a);
        return a;
    }

    Account find(String username) {
        return byName.get(username);
    }

    Account byUid(String uid) {
        for (Account a : byName.values()) if (a.uid.equals(uid)) return a;
        return null;
    }

    Account byPhone(String phone) {
        if (phone.isEmpty()) return null;
        for (Account a : byName.values()) if (phone.equals(a.phone)) return a;
        return null;
    }

    private Account byMail(String mail) {
        if (mail.isEmpty()) return null;
        for (Account a : byName.values()) if (mail.equalsIgnoreCase(a.mail)) return a;
        return null;
    }

    Account byToken(String token) {
        if (token.isEmpty()) return null;
        for (Account a : byName.values()) if (token.equals(a.token)) return a;
        return null;
    }

    static boolean isPhone(String s) {
        return s.matches("\\d{11}");
    }

    void sendCode(String purpose, String phone) {
        String code = Backend.randomDigits(6);
        codes.put(purpose + ":" + phone, code);
        backend.printCode(phone, code);
    }

    /** True and consumed if {@code code} is the one sent to {@code phone} for {@code purpose}. */
    boolean checkCode(String purpose, String phone, String code) {
        String key = purpose + ":" + phone;
        if (code.isEmpty() || !code.equals(codes.get(key))) return false;
        codes.remove(key);
        return true;
    }

    private static String randomPassword() {
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) sb.append(chars.charAt(Backend.RANDOM.nextInt(chars.length())));
        return sb.toString();
    }

    /** The SDK account standing for a channel's user, made at its first login. */
    Account channelAccount(String channelUid) {
        Account a = byName.get("ch_" + channelUid);
        return a != null ? a : create("ch_" + channelUid, randomPassword(), "");
    }

    /** Gives the account a fresh token. */
    String newToken(Account a) {
        a.token = Backend.randomHex(16);
        return a.token;
    }

    /** Gives the account a fresh token and returns the login payload. */
    private String loginPayload(Account a) {
        newToken(a);
        JsonObject o = new JsonObject();
        o.addProperty("uid", a.uid);
        o.addProperty("tokenid", a.token);
        o.addProperty("uname", a.username);
        o.addProperty("lb_title", "");
        o.addProperty("lb_content", "");
        return ok(o);
    }

    private static String tokenPayload(String token) {
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        return ok(o);
    }

    // ---- user/* ----

    // fields: gameId, channelId
    private String randomAccount(Backend.Request r) {
        String name;
        do {
            name = "g" + Backend.randomDigits(7);
        } while (byName.containsKey(name));
        JsonObject o = new JsonObject();
        o.addProperty("username", name);
        o.addProperty("password", randomPassword());
        return ok(o);
    }

    // fields: username, password, gameId, channelId, imei, "android", osVersion
    private String register(Backend.Request r) {
        if (!r.field(0).matches("[A-Za-z0-9_]{4,20}") || !r.field(1).matches("[A-Za-z0-9]{6,15}")) {
            return fail(-2, "账号或密码格式错误");
        }
        if (byName.containsKey(r.field(0))) return fail(-1, "该账号已存在");
        return loginPayload(create(r.field(0), r.field(1), ""));
    }

    private String login(Backend.Request r) {
        Account a = byName.get(r.field(0));
        if (a == null || !a.password.equals(r.field(1))) return fail(-1, "账号或密码错误");
        return loginPayload(a);
    }

    private String phoneLoginPin(Backend.Request r) {
        String phone = r.field(0);
        if (!isPhone(phone)) return fail(-2, "手机号格式不正确");
        sendCode("login", phone);
        return ok("验证码已发送");
    }

    private String phoneLogin(Backend.Request r) {
        String phone = r.field(0);
        if (!checkCode("login", phone, r.field(6))) return fail(-1, "验证码错误");
        Account a = byPhone(phone);
        if (a == null) a = create(phone, randomPassword(), phone);
        return loginPayload(a);
    }

    private String getPin2(Backend.Request r) {
        String phone = r.field(2);
        if (!isPhone(phone)) return fail(-2, "手机号格式不正确");
        if (byPhone(phone) != null || byName.containsKey(phone)) return fail(-7, "该手机号已注册");
        sendCode(r.field(3).isEmpty() ? "register" : r.field(3), phone);
        return ok("验证码已发送");
    }

    private String verifyPin(Backend.Request r) {
        String phone = r.field(0);
        String purpose = r.field(1).isEmpty() ? "register" : r.field(1);
        if (!checkCode(purpose, phone, r.field(2))) return fail(-1, "验证码错误");
        String token = Backend.randomHex(16);
        registerTokens.put(token, phone);
        return tokenPayload(token);
    }

    private String phoneRegister(Backend.Request r) {
        String phone = r.field(0);
        String token = r.field(7);
        if (token.isEmpty() || !phone.equals(registerTokens.get(token))) return fail(-1, "验证已失效，请重新获取验证码");
        if (byPhone(phone) != null || byName.containsKey(phone)) return fail(-7, "该手机号已注册");
        registerTokens.remove(token);
        return loginPayload(create(phone, r.field(1), phone));
    }

    private String pwdGetback(Backend.Request r) {
        String account = r.field(2);
        String target = r.field(3);
        if (account.isEmpty() || target.isEmpty()) return fail(-2, "请填写账号和手机号或邮箱");
        Account a = byName.get(account);
        if (a == null) return fail(-1, "账号不存在");
        if ("mail".equals(r.field(4))) {
            if (!target.equalsIgnoreCase(a.mail)) return fail(-10, "邮箱与绑定的邮箱不一致");
        } else if (!target.equals(a.phone)) {
            return fail(-11, "手机号与绑定的手机号不一致");
        }
        a.password = randomPassword();
        backend.printSecret(account, a.password, "[backend] new password for " + account + ": " + a.password);
        return ok("新密码已发送");
    }

    private String pwdChange(Backend.Request r) {
        Account a = byName.get(r.field(0));
        if (a == null) return fail(-1, "账号不存在");
        if (r.field(2).isEmpty()) return fail(-2, "新密码不能为空");
        if (!a.password.equals(r.field(1))) return fail(-9, "原密码错误");
        a.password = r.field(2);
        return ok("密码修改成功");
    }

    private String phoneBind(Backend.Request r) {
        Account a = byName.get(r.field(2));
        String phone = r.field(4);
        if (a == null) return fail(-1, "账号不存在");
        if (!a.password.equals(r.field(3))) return fail(-9, "密码错误");
        if (!a.phone.isEmpty()) return fail(-8, "该账号已绑定手机号");
        if (!isPhone(phone)) return fail(-2, "手机号格式不正确");
        Account other = byPhone(phone);
        if (other != null && other != a) return fail(-7, "该手机号已绑定其他账号");
        sendCode("bind", phone);
        return tokenPayload("");
    }

    private String phoneBindVerify(Backend.Request r) {
        Account a = byName.get(r.field(0));
        String phone = r.field(1);
        if (a == null || !checkCode("bind", phone, r.field(2))) return fail(-1, "验证码错误");
        Account other = byPhone(phone);
        if (other != null && other != a) return fail(-7, "该手机号已绑定其他账号");
        a.phone = phone;
        return ok("绑定成功");
    }

    private String mailBind(Backend.Request r) {
        Account a = byName.get(r.field(0));
        String mail = r.field(2);
        if (a == null) return fail(-1, "账号不存在");
        if (!a.password.equals(r.field(1))) return fail(-9, "密码错误");
        if (!a.mail.isEmpty()) return fail(-8, "该账号已绑定邮箱");
        if (mail.isEmpty()) return fail(-2, "邮箱不能为空");
        Account other = byMail(mail);
        if (other != null && other != a) return fail(-7, "该邮箱已绑定其他账号");
        a.mail = mail;
        return ok("绑定成功");
    }

    private String close(Backend.Request r) {
        Account a = byName.get(r.field(5));
        if (a == null) return fail(-1, "账号不存在");
        if (!a.password.equals(r.field(6))) return fail(-9, "密码错误");
        byName.remove(a.username);
        return ok("账号已注销");
    }

    // ---- userExt/* ----

    private String info(Backend.Request r) {
        Account a = byToken(r.field(0));
        if (a == null) return fail(-1, "登录已失效，请重新登录");
        JsonObject o = new JsonObject();
        o.addProperty("uid", a.uid);
        o.addProperty("uname", a.username);
        o.addProperty("bPhoneBind", !a.phone.isEmpty());
        o.addProperty("bMailBind", !a.mail.isEmpty());
        o.addProperty("phone", a.phone);
        o.addProperty("mail", a.mail);
        return ok(o);
    }

    private String unPhone(Backend.Request r) {
        Account a = byToken(r.field(2));
        if (a == null) return fail(-2, "登录已失效，请重新登录");
        if (a.phone.isEmpty()) return fail(-11, "未绑定手机号");
        sendCode("unbind", a.phone);
        return ok("验证码已发送");
    }

    private String unPhoneVerify(Backend.Request r) {
        Account a = byToken(r.field(0));
        if (a == null) return fail(-2, "登录已失效，请重新登录");
        if (a.phone.isEmpty()) return fail(-11, "未绑定手机号");
        if (!checkCode("unbind", a.phone, r.field(1))) return fail(-1, "验证码错误");
        a.phone = "";
        return ok("解绑成功");
    }

    private String unMail(Backend.Request r) {
        Account a = byToken(r.field(0));
        if (a == null) return fail(-1, "登录已失效，请重新登录");
        if (a.mail.isEmpty()) return fail(-1, "未绑定邮箱");
        a.mail = "";
        return ok("解绑成功");
    }
}
