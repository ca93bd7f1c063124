// Part of the stand-in for the SDK's backend (a game's server, see Backend.java): the H5 shell's game page.
package sdkbackend;

/**
 * The H5 game page the shell (com.client.GameClientActivity) loads from {@code GET /pages/game.html}: a button for
 * each call of the bridge {@code window.dynamicSDK} (a2 … a12) and the callbacks the shell answers into, which print
 * what they get on the page.
 */
class GamePage {
    static final String HTML = """
            <html><head><meta charset="utf-8"><title>H5 Demo</title></head><body>
            <h3>H5 Demo</h3>
            <div>
            <button onclick="sdk.a2()">登录</button>
            <button onclick="sdk.a4(JSON.stringify(role('3')))">角色上报</button>
            <button onclick="sdk.a5(JSON.stringify(payInfo()))">支付</button>
            <button onclick="sdk.a6(JSON.stringify({title:'H5 Demo',content:'一起来玩',url:location.href}))">分享</button>
            <button onclick="sdk.a7()">注销</button>
            <button onclick="sdk.a8()">退出</button>
            <button onclick="sdk.a9()">客服</button>
            <button onclick="sdk.a10(JSON.stringify({video:'default'}))">视频奖励</button>
            <button onclick="sdk.a11(JSON.stringify(role('2')))">商城</button>
            <button onclick="sdk.a12(JSON.stringify({open_url:location.href}))">浏览器打开</button>
            </div>
            <pre id="log"></pre>
            <script>
            var sdk = window.dynamicSDK;
            var uid = '';
            function show(line) { document.getElementById('log').textContent += line + '\\n'; }
            function role(type) {
              return {type:type, roleId:'11', roleName:'测试', roleLevel:'1', serverId:'1', serverName:'1',
                      hasGold:'10', vipLevel:'1', createTime:String(Date.now()), sword:'1000', ext:'ext'};
            }
            function payInfo() {
              return {uid:uid, role_id:'11', role_name:'测试', role_level:'1', server_id:'1', server_name:'1',
                      game_no:String(Date.now()), pay_money:'100', order_desc:'111', order_name:'111',
                      product_name:'1元特价包', product_id:'gtest_pay_01', ext:'111'};
            }
            function initCallback(info) { show('init: ' + info); }
            function loginCallback(user) { uid = user.uid; show('login: uid=' + user.uid); }
            function onLoginCancel() { show('login cancelled'); }
            function paymentCallback(result) { show('pay: ' + result); }
            function logoutCallback(result) { uid = ''; show('logout: ' + result); }
            function shareCallback(result) { show('share: ' + result); }
            function exitCallback(result) { show('exit: ' + result); }
            function adCallback(result) { show('ad: ' + result); }
            </script>
            </body></html>
            """;

    static void put(Pages pages) {
        pages.put("game.html", HTML);
    }
}
