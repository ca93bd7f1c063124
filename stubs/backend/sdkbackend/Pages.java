// Part of the stand-in for the SDK's backend (a game's server, see Backend.java): the small web pages it serves (privacy, agreement, ...).
package sdkbackend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** Small web pages on {@code GET /pages/<name>}: the privacy and agreement pages the consent dialog links to. */
public class Pages {
    private final Backend backend;
    private final Map<String, String> pages = new HashMap<>();

    Pages(Backend backend, HttpServer server) {
        this.backend = backend;
        server.createContext("/pages/", this::serve);
        put("privacy.html", "<html><body><h3>隐私政策</h3><p>我们仅为提供游戏服务收集必要的信息。</p></body></html>");
        put("agreement.html", "<html><body><h3>用户协议</h3><p>使用本游戏即表示您同意本协议。</p></body></html>");
    }

    public synchronized void put(String name, String html) {
        pages.put(name, html);
    }

    public String url(String name) {
        return "http://127.0.0.1:" + backend.getPort() + "/pages/" + name;
    }

    private void serve(HttpExchange ex) throws IOException {
        String html;
        synchronized (this) {
            html = pages.get(ex.getRequestURI().getPath().substring("/pages/".length()));
        }
        Backend.send(ex, html != null ? 200 : 404, "text/html; charset=utf-8", html != null ? html : "not found");
    }
}
