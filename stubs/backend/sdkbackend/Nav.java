// Part of the stand-in for the SDK's backend: the floating ball's menu (nav/lists), the pages its entries open and
// the real-name page the user centre links to.
package sdkbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import static sdkbackend.Backend.fail;
import static sdkbackend.Backend.ok;

/**
 * {@code nav/lists} answers the menu (gameId, channelId, token): a JSON array of {@code {"id","title","url"}}, ids
 * 0 user centre, 1 gift, 2 game, 3 service, 4 forum, each URL a page on {@code /pages/} whose buttons call the
 * bridge the user centre gives its pages ({@code shFloatViewJSFunction}). {@code /userExt/act_realname} is the
 * real-name page: GET shows a form for the account {@code param} names (Base64 of gameId, channelId, token), its
 * POST certifies that account by name and ID number as {@code user/realname_idcard} does.
 */
class Nav {
    private static final String[][] MENU = {
            {"用户中心", "usercenter.html", "<button id=\"h5_switch_login\" onclick=\"shFloatViewJSFunction.switchSHLoginView()\">切换账号</button>"},
            {"礼包", "gift.html", "<p>新手礼包码：NEWBIE2024</p><button id=\"h5_copy\" onclick=\"shFloatViewJSFunction.copyTextToClipboard('NEWBIE2024')\">复制礼包码</button>"},
            {"游戏", "game.html", "<p>更多游戏即将上线</p>"},
            {"客服", "service.html", "<button id=\"h5_kf\" onclick=\"shFloatViewJSFunction.switchSHAnyView('qs921.quavedor.usercenter.CustomerServiceView','1')\">联系客服</button>"},
            {"论坛", "bbs.html", "<p>欢迎来到玩家论坛</p>"},
    };

    private final Backend backend;
    private final Accounts accounts;
    private final Health health;

    Nav(Backend backend, Accounts accounts, Health health, Pages pages, HttpServer server) {
        this.backend = backend;
        this.accounts = accounts;
        this.health = health;
        for (String[] entry : MENU) {
            pages.put(entry[1], "<html><body><h3>" + entry[0] + "</h3>" + entry[2]
                    + "<button id=\"h5_close\" onclick=\"shFloatViewJSFunction.closeFloatH5Activity()\">返回游戏</button></body></html>");
        }
        backend.handle("nav/lists", r -> {
            if (accounts.byToken(r.field(2)) == null) return fail(-1, "登录已失效，请重新登录");
            JsonArray lists = new JsonArray();
            for (int i = 0; i < MENU.length; i++) {
                JsonObject o = new JsonObject();
                o.addProperty("id", i);
                o.addProperty("title", MENU[i][0]);
                o.addProperty("url", pages.url(MENU[i][1]) + "?gameid=" + r.field(0));
                lists.add(o);
            }
            return ok(lists);
        });
        server.createContext("/userExt/act_realname", this::realNamePage);
    }

    private void realNamePage(HttpExchange ex) throws IOException {
        String html;
        synchronized (backend) {
            Map<String, String> form = Backend.parseForm("POST".equals(ex.getRequestMethod())
                    ? new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                    : String.valueOf(ex.getRequestURI().getRawQuery()));
            String param = form.getOrDefault("param", "").replace(' ', '+');
            String[] fields = Backend.decodeParam(param);
            Accounts.Account a = fields.length > 2 ? accounts.byToken(fields[2]) : null;
            if (a == null) {
                html = "<p>登录已失效，请重新登录</p>";
            } else if ("POST".equals(ex.getRequestMethod())) {
                String reply = health.realNameIdCard(new Backend.Request("user/realname_idcard", new HashMap<>(),
                        new String[]{a.token, form.getOrDefault("name", ""), form.getOrDefault("idcard", "")}));
                html = "<p>" + Backend.GSON.fromJson(reply, JsonObject.class).get("msg").getAsString() + "</p>";
            } else {
                html = "<p>账号：" + a.username + "</p><form action=\"act_realname\" method=\"post\">"
                        + "<input type=\"hidden\" name=\"param\" value=\"" + param + "\">"
                        + "<input name=\"name\" placeholder=\"真实姓名\"><input name=\"idcard\" placeholder=\"身份证号\">"
                        + "<button id=\"h5_submit\" type=\"submit\">提交认证</button></form>";
            }
        }
        Backend.send(ex, 200, "text/html; charset=utf-8", "<html><body><h3>实名认证</h3>" + html + "</body></html>");
    }
}
