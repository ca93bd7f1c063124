// Part of the stand-in for the SDK's backend: its anti-addiction (user_health/*) and real-name checks.
package sdkbackend;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

import static sdkbackend.Backend.fail;
import static sdkbackend.Backend.ok;

/**
 * Anti-addiction and real-name checks: {@code user_health/refresh_limit} (may this account play now),
 * {@code user_health/alive} (a minor's heartbeat, counted as play time), {@code user_health/finish} (end of
 * the timed session) and the real-name endpoints {@code user/realname_pin}, {@code user/realname_phone},
 * {@code user/realname_idcard}.
 * <p>
 * Each account is an adult, a minor or not real-named (an adult until a test sets otherwise). A minor may
 * play {@code playLimit} seconds a day; his play time grows by the heartbeats of a timed session. Real-name
 * by phone makes an account an adult; by ID card the age follows from the birth date in the number.
 */
public class Health {
    public static final String ADULT = "adult";
    public static final String MINOR = "minor";
    public static final String NOT_REAL_NAMED = "not_real_named";
    /** 1.5 hours */
    static final int MINOR_DAILY_LIMIT = 5400;

    static final String LIMIT_MESSAGE = "根据国家防沉迷规定，您今日的游戏时间已用完，请合理安排游戏时间。";
    static final String REAL_NAME_MESSAGE = "根据国家规定，游戏用户需完成实名认证后才能继续游戏。";

    private final Backend backend;
    private final Accounts accounts;

    Health(Backend backend, Accounts accounts) {
        this.backend = backend;
        this.accounts = accounts;
        backend.handle("user_health/refresh_limit", this::refreshLimit);
        backend.handle("user_health/alive", this::alive);
        backend.handle("user_health/finish", this::finish);
        backend.handle("user/realname_pin", this::realNamePin);
        backend.handle("user/realname_phone", this::realNamePhone);
        backend.handle("user/realname_idcard", this::realNameIdCard);
    }

    // ---- for tests ----

    /** Makes the account an {@link #ADULT}, a {@link #MINOR} or {@link #NOT_REAL_NAMED}. */
    public void setAgeGroup(String username, String ageGroup) {
        synchronized (backend) {
            accounts.find(username).ageGroup = ageGroup;
        }
    }

    /** Sets a minor's daily play-time limit and the time he has played today, in seconds. */
    public void setPlayTime(String username, int limitSeconds, int playedSeconds) {
        synchronized (backend) {
            Accounts.Account a = accounts.find(username);
            a.playLimit = limitSeconds;
            a.playedToday = playedSeconds;
        }
    }

    public int playedToday(String username) {
        synchronized (backend) {
            return accounts.find(username).playedToday;
        }
    }

    public String ageGroup(String username) {
        synchronized (backend) {
            return accounts.find(username).ageGroup;
        }
    }

    // ---- user_health/* (form fields, outside param) ----

    private String refreshLimit(Backend.Request r) {
        Accounts.Account a = accounts.byUid(r.form.getOrDefault("uid", ""));
        if (a == null) return fail(-1, "用户不存在");
        JsonObject o = new JsonObject();
        JsonObject idCard = new JsonObject();
        idCard.addProperty("is_bind", !NOT_REAL_NAMED.equals(a.ageGroup));
        o.add("bind_idcard", idCard);
        // heartbeats are wanted only within a minor's limited play time
        o.addProperty("alive", "false");
        o.addProperty("online_time_limit", 0);
        o.addProperty("today_alive", 0);
        o.addProperty("realname_type", "");
        o.addProperty("message", "");
        boolean limit = false;
        if (NOT_REAL_NAMED.equals(a.ageGroup)) {
            limit = true;
            o.addProperty("message", REAL_NAME_MESSAGE);
            // "1": bind a phone first, then certify; "2": certify
            o.addProperty("realname_type", a.phone.isEmpty() ? "1" : "2");
        } else if (MINOR.equals(a.ageGroup)) {
            limit = a.playedToday >= a.playLimit;
            a.timing = !limit;
            o.addProperty("message", LIMIT_MESSAGE);
            if (!limit) {
                o.addProperty("online_time_limit", a.playLimit);
                o.addProperty("today_alive", a.playedToday);
            }
        }
        o.addProperty("limit", limit);
        return ok(o);
    }

    private String alive(Backend.Request r) {
        Accounts.Account a = accounts.byUid(r.form.getOrDefault("uid", ""));
        if (a == null) return fail(-1, "用户不存在");
        int duration;
        try {
            duration = Integer.parseInt(r.form.getOrDefault("duration", ""));
        } catch (NumberFormatException e) {
            return fail(-2, "参数错误");
        }
        if (a.timing) a.playedToday += duration;
        return ok("today " + a.playedToday);
    }

    private String finish(Backend.Request r) {
        Accounts.Account a = accounts.byUid(r.form.getOrDefault("uid", ""));
        if (a == null) return fail(-1, "用户不存在");
        a.timing = false;
        return ok("today " + a.playedToday);
    }

    // ---- user/realname_* (param fields) ----

    /** gameId, channelId, token, phone, [sign] */
    private String realNamePin(Backend.Request r) {
        Accounts.Account a = accounts.byToken(r.field(2));
        String phone = r.field(3);
        if (a == null || !Accounts.isPhone(phone)) return fail(-1, "获取验证码失败");
        Accounts.Account other = accounts.byPhone(phone);
        if (other != null && other != a) return fail(-7, "该手机号已绑定其他账号");
        accounts.sendCode("realname", phone);
        return ok("验证码已发送");
    }

    /** token, phone, code, [sign] */
    private String realNamePhone(Backend.Request r) {
        Accounts.Account a = accounts.byToken(r.field(0));
        if (a == null || !accounts.checkCode("realname", r.field(1), r.field(2))) return fail(-1, "验证码错误");
        if (NOT_REAL_NAMED.equals(a.ageGroup)) a.ageGroup = ADULT;
        return ok("认证成功");
    }

    /** token, name, ID number, [sign] */
    String realNameIdCard(Backend.Request r) {
        Accounts.Account a = accounts.byToken(r.field(0));
        if (a == null) return fail(-1, "登录已失效，请重新登录");
        String id = r.field(2);
        if (r.field(1).isEmpty() || !id.matches("\\d{17}[\\dXx]")) return fail(-1, "姓名或身份证号不正确");
        LocalDate birth;
        try {
            birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (DateTimeParseException e) {
            return fail(-1, "姓名或身份证号不正确");
        }
        a.ageGroup = Period.between(birth, LocalDate.now()).getYears() >= 18 ? ADULT : MINOR;
        return ok("认证成功");
    }
}
