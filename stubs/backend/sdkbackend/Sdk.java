// Part of the stand-in for the SDK's backend (a game's server, see Backend.java): the SDK-level endpoints (config, roles, orders and the pay result, channel login).
package sdkbackend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static sdkbackend.Backend.GSON;
import static sdkbackend.Backend.fail;
import static sdkbackend.Backend.ok;

/**
 * The SDK-level endpoints: {@code index/activate} (the config per package code), role upload ({@code game/*}),
 * {@code action/log}, orders ({@code pay/ini}, and {@code pay/notify}, the billing side, which answers unpaid
 * unless a test's own call marks the order paid), channel login ({@code package/login}), the copied-login exchange
 * ({@code user/float_icon_login}) and the promotion parameters ({@code index/package_tg_params}).
 */
public class Sdk {
    private final Backend backend;
    private final Accounts accounts;
    /** package code -> init config; the "" entry is used for any other package */
    private final Map<String, JsonObject> configs = new HashMap<>();
    private final Map<String, Map<String, String>> orders = new LinkedHashMap<>();
    /** the role uploads and action logs received, in order, as "path uid role..." */
    public final List<String> events = new ArrayList<>();
    private int nextOrder = 1;
    /** Set by a test's own call: each new order is paid at once, as if the player paid in the cashier. */
    public volatile boolean playerPays;

    Sdk(Backend backend, Accounts accounts) {
        this.backend = backend;
        this.accounts = accounts;
        JsonObject config = new JsonObject();
        config.addProperty("isThirdLogin", false);
        config.addProperty("isThirdPayment", false);
        config.addProperty("isForceUpdate", false);
        config.addProperty("lb_title", "");
        config.addProperty("lb_content", "");
        config.addProperty("fristColor", "#FF8800");
        config.addProperty("secondColor", "#4A86E8");
        config.addProperty("isPhoneRegister", false);
        config.addProperty("kf_qq", "800001");
        config.addProperty("kf_qqun", "100001");
        config.addProperty("kf_weixin", "sdk_service");
        config.addProperty("kf_time", "9:00-21:00");
        config.addProperty("switch", 15);
        configs.put("", config);

        backend.handle("index/activate", this::activate);
        backend.handle("index/package_tg_params", r -> ok(new JsonObject()));
        backend.handle("action/log", r -> record(r));
        backend.handle("game/createrole", this::role);
        backend.handle("game/entergame", this::role);
        backend.handle("game/roleuplevel", this::role);
        backend.handle("pay/ini", this::payIni);
        backend.handle("pay/notify", this::payNotify);
        backend.handle("package/login", this::packageLogin);
        backend.handle("user/float_icon_login", this::copyLogin);
    }

    /** The init config answered to {@code packageCode} (a copy of the default one until changed). */
    public synchronized JsonObject config(String packageCode) {
        return configs.computeIfAbsent(packageCode, k -> configs.get("").deepCopy());
    }

    /** Marks an order paid, as the payment provider would once the player paid. */
    public synchronized void markPaid(String orderNum) {
        orders.get(orderNum).put("paid", "true");
    }

    /** The order numbers created so far, oldest first. */
    public synchronized List<String> orders() {
        return new ArrayList<>(orders.keySet());
    }

    private String activate(Backend.Request r) {
        if (r.field(0).isEmpty()) {
            return fail(-2, "缺少游戏参数");
        }
        String packageCode = r.form.getOrDefault("package_code", "");
        return ok(configs.containsKey(packageCode) ? configs.get(packageCode) : configs.get(""));
    }

    private synchronized String record(Backend.Request r) {
        events.add(r.path + " " + String.join(" ", r.fields));
        return ok("成功");
    }

    // fields: gameId, channelId, uid, roleid, rolename, level, serverid, servername, hasgold, vip, createtime, sword, ext
    private String role(Backend.Request r) {
        if (accounts.byUid(r.field(2)) == null) {
            return fail(-1, "用户不存在");
        }
        if (r.field(3).isEmpty()) {
            return fail(-2, "缺少角色信息");
        }
        return record(r);
    }

    // fields: gameId, channelId, uid, role_id, role_name, role_level, server_id, server_name, game_no, pay_money,
    // order_desc, order_name, product_name, ext
    private synchronized String payIni(Backend.Request r) {
        Accounts.Account account = accounts.byUid(r.field(2));
        if (account == null) {
            return fail(-1, "用户不存在");
        }
        if (!r.field(9).matches("[1-9]\\d*")) {
            return fail(-2, "支付金额错误");
        }
        String orderNum = "SDK" + System.currentTimeMillis() + (nextOrder++);
        Map<String, String> order = new HashMap<>();
        order.put("uid", account.uid);
        order.put("pay_money", r.field(9));
        order.put("paid", String.valueOf(playerPays));
        orders.put(orderNum, order);
        JsonObject o = new JsonObject();
        o.addProperty("order_num", orderNum);
        o.addProperty("3rdext", "");
        o.addProperty("uname", account.username);
        o.addProperty("url", "http://127.0.0.1:" + backend.getPort() + "/pay/notify");
        return ok(o);
    }

    /** The pay result the SDK asks for with the order's form fields: {"result":"0"} once paid. */
    private synchronized String payNotify(Backend.Request r) {
        Map<String, String> order = orders.get(r.form.getOrDefault("order_num", ""));
        JsonObject o = new JsonObject();
        if (order == null) {
            o.addProperty("result", "-1");
            o.addProperty("msg", "订单不存在");
        } else if ("true".equals(order.get("paid"))) {
            o.addProperty("result", "0");
            o.addProperty("msg", "支付成功");
        } else {
            o.addProperty("result", "1");
            o.addProperty("msg", "订单未支付");
        }
        return GSON.toJson(o);
    }

    // fields: gameId, channelId, channel uid, channel token, checkTokenUrl, sdkExtra
    private String packageLogin(Backend.Request r) {
        if (r.field(2).isEmpty() || r.field(3).isEmpty()) {
            return fail(-1, "渠道登录信息无效");
        }
        Accounts.Account account = accounts.channelAccount(r.field(2));
        JsonObject o = new JsonObject();
        o.addProperty("uid", account.uid);
        o.addProperty("token", accounts.newToken(account));
        return ok(o);
    }

    // fields: gameId, channelId, copied text (a login token of an account)
    private String copyLogin(Backend.Request r) {
        Accounts.Account account = accounts.byToken(r.field(2));
        if (account == null) {
            return fail(-1, "无效的登录信息");
        }
        JsonObject o = new JsonObject();
        o.addProperty("username", account.username);
        o.addProperty("password", account.password);
        return ok(o);
    }
}
