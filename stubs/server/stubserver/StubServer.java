// Stand-in for the SDK's account and payment server (the one OneHttpClient posts to) and host of the
// game's download stand-in. Plain in-memory state; billing stays unpaid unless a test's own call says so.
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

public class StubServer {

    private static StubServer shared;

    private final HttpServer server;
    private final Gson gson = new Gson();

    public static synchronized StubServer startShared() {
        if (shared == null) {
            shared = start(0);
        }
        // Set on every call: another Robolectric sandbox (class loader) may have started its own.
        System.setProperty("wansdk.base_url", "http://127.0.0.1:" + shared.getPort() + "/");
        System.setProperty("shentu.download_url", "http://127.0.0.1:" + shared.getPort() + "/download/");
        return shared;
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/sdk", this::handleSdk);
        server.createContext("/wechat", this::handleWechat);
        server.createContext("/update/", ex -> send(ex, "application/vnd.android.package-archive", "stand-in update package " + ex.getRequestURI().getPath()));
        server.createContext("/download/", new DownloadHandler());
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("port " + s.getPort());
        System.out.println("base url http://127.0.0.1:" + s.getPort() + "/");
    }

    private void handleSdk(HttpExchange ex) throws IOException {
        Map<String, String> p = parseForm(readAll(ex.getRequestBody()));
        String action = p.get("action");
        Map<String, Object> reply;
        synchronized (this) {
            reply = serve(action == null ? "" : action, p);
        }
        System.out.println("[stubserver] " + action + " -> " + reply.get("ret") + " " + reply.get("msg"));
        send(ex, "application/json", gson.toJson(reply));
    }

    private void handleWechat(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getQuery();
        Order o;
        synchronized (this) {
            o = orders.get(parseForm(query == null ? new byte[0] : query.getBytes(StandardCharsets.UTF_8)).get("order_id"));
        }
        send(ex, "text/html", "<html><body>微信支付：" + (o == null ? "订单不存在" : o.id + (o.done ? " 已支付" : " 未支付")) + "</body></html>");
    }

    private static void send(HttpExchange ex, String type, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static final String GAME_NAME = "本游戏";

    private static class Sub {
        String uid, title, remark = "", msg;
        int status = 1;
        long spent;
    }

    private static class Card {
        String id, title;
        long face, balance, deadline;
    }

    private static class Order {
        String id, outTradeNo, name;
        Account acc;
        Sub sub;
        long paid;
        int payType;
        boolean coin, done;
    }

    private static class Account {
        String userId, username, password, mobile, token, cardName, cardNo, vtCode;
        long coin;
        boolean tourist;
        List<Sub> subs = new ArrayList<>();
        List<Card> cards = new ArrayList<>();
        List<Map<String, Object>> records = new ArrayList<>();
    }

    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, Object[]> failNext = new HashMap<>();
    private final Random random = new Random();
    private int seq = 0;
    private String lastOrderId;
    private Map<String, Object> update = update(0, 0, "", "");
    private int agentInfo = 0;
    private String plugPackages = "", plugIntervals = "", emulatorPackages = "";
    private int emulatorLimitation = 2;

    private Map<String, Object> serve(String action, Map<String, String> p) {
        Object[] f = failNext.remove(action);
        if (f != null) {
            return reply((Integer) f[0], (String) f[1], null);
        }
        switch (action) {
            case "sdk/check/app_up":
                return ok(update);
            case "sdk/auth/agent_info":
                return ok(agentInfo);
            case "sdk/check/simulator":
                return ok(map("info", emulatorPackages, "limitation", emulatorLimitation));
            case "sdk/check/wg":
                return ok(map("info", plugPackages));
            case "sdk/check/twg":
                return ok(map("info", plugIntervals));
            case "sdk/auth/game_kefu_info":
                List<List<String>> rows = Arrays.asList(Arrays.asList("客服QQ：", "800000000"), Arrays.asList("客服电话：", "400-000-0000"));
                return ok(map("login", rows, "user_center", rows, "pay_center", rows));
            case "sdk/auth/get_ad":
                return ok(new ArrayList<>());
            case "sdk/auth/get_agreement":
                return ok(map("content", "<html><body><h3>用户协议</h3><p>使用本服务即表示同意本协议。</p></body></html>"));
            case "sdk/auth/send_code": {
                String mobile = p.get("mobile");
                if (mobile == null || !mobile.matches("\\d{11}")) {
                    return fail("手机号不正确");
                }
                String code = String.format("%04d", random.nextInt(10000));
                codes.put(mobile, code);
                System.out.println("[stubserver] SMS code for " + mobile + ": " + code);
                return ok(null);
            }
            case "sdk/auth/check_code":
                return codeOk(p) ? ok(null) : fail("验证码错误");
            case "sdk/auth/check_mobile":
                return ok(find(p.get("mobile")) != null ? 1 : 0);
            case "sdk/auth/regist_one_sdk": {
                String name;
                do {
                    name = "wan" + (100000 + random.nextInt(900000));
                } while (find(name) != null);
                return ok(map("username", name, "password", String.format("%06d", random.nextInt(1000000))));
            }
            case "sdk/auth/regist":
                return regist(p);
            case "sdk/auth/login": {
                Account a = find(p.get("username"));
                if (a == null) {
                    return fail("账号不存在");
                }
                if (!a.password.equals(p.get("password"))) {
                    return fail("密码错误");
                }
                return ok(userMap(a, true));
            }
            case "sdk/auth/forget_password": {
                Account a = find(p.get("mobile"));
                if (a == null || !p.get("mobile").equals(a.mobile)) {
                    return fail("该手机号未注册");
                }
                if (!codeOk(p)) {
                    return fail("验证码错误");
                }
                if (empty(p.get("password"))) {
                    return fail("密码不能为空");
                }
                a.password = p.get("password");
                return ok(userMap(a, true));
            }
            case "sdk/visitor/login": {
                Account a = null;
                for (Account x : accounts) {
                    if (x.tourist && x.vtCode != null && x.vtCode.equals(p.get("vt_code"))) {
                        a = x;
                    }
                }
                if (a == null) {
                    a = newAccount();
                    a.tourist = true;
                    a.vtCode = "vt" + a.userId + random.nextInt(10000);
                    newSub(a);
                }
                return ok(map("uid", a.subs.get(0).uid, "vt_code", a.vtCode));
            }
            case "sdk/auth/bind_tel_victor":
                return bindTourist(p);
        }
        if (!action.startsWith("sdk/member/") && !action.startsWith("sdk/order/")) {
            return fail("未知操作 " + action);
        }
        Account a = who(p);
        if (a == null) {
            return reply(403, "登录已失效，请重新登录", null);
        }
        return member(action, p, a);
    }

    private Map<String, Object> member(String action, Map<String, String> p, Account a) {
        Sub sub = sub(a, p.get("uid"));
        switch (action) {
            case "sdk/member/get_basic_info":
                return ok(userMap(a, false));
            case "sdk/member/edit_password":
                if (!a.password.equals(p.get("password"))) {
                    return fail("原密码错误");
                }
                if (empty(p.get("new_password"))) {
                    return fail("新密码不能为空");
                }
                a.password = p.get("new_password");
                a.token = newToken();
                return ok(map("token", a.token));
            case "sdk/member/bind_id_card":
                if (empty(p.get("card_name")) || p.get("card_no") == null || !p.get("card_no").matches("\\d{15}|\\d{17}[\\dXx]")) {
                    return fail("身份信息不正确");
                }
                a.cardName = p.get("card_name");
                a.cardNo = p.get("card_no");
                return ok(null);
            case "sdk/member/bind_tel":
            case "sdk/member/replace_tel": {
                Account other = find(p.get("mobile"));
                if (!codeOk(p)) {
                    return fail("验证码错误");
                }
                if (other != null && other != a) {
                    return fail("该手机号已被绑定");
                }
                a.mobile = p.get("mobile");
                return ok(null);
            }
            case "sdk/member/get_xiaohaos": {
                List<Object> list = new ArrayList<>();
                for (Sub s : a.subs) {
                    list.add(subMap(s));
                }
                return ok(list);
            }
            case "sdk/member/create_xiaohao":
                return ok(subMap(newSub(a)));
            case "sdk/member/edit_xiaohao_name":
                if (sub == null) {
                    return fail("小号不存在");
                }
                sub.remark = p.get("name") == null ? "" : p.get("name");
                return ok(subMap(sub));
            case "sdk/member/enter_game":
                if (sub == null) {
                    return fail("小号不存在");
                }
                return sub.status == 1 ? ok(subMap(sub)) : fail("该小号不能进入游戏");
            case "sdk/member/create_check_code":
                return sub == null ? fail("小号不存在") : ok(map("code", String.format("%06d", random.nextInt(1000000))));
            case "sdk/member/sdk_save":
                if (sub != null) {
                    sub.msg = p.get("msg");
                }
                return ok(null);
            case "sdk/member/pay_card_list": {
                List<Object> list = new ArrayList<>();
                for (Card c : a.cards) {
                    if (usable(c) && c.balance >= num(p.get("money"))) {
                        list.add(map("id", c.id, "title", c.title, "balance", c.balance, "face_value", c.face, "deadline", c.deadline));
                    }
                }
                return ok(map("list", list));
            }
            case "sdk/member/card_use":
            case "sdk/member/card": {
                List<Object> list = new ArrayList<>();
                for (Card c : a.cards) {
                    if (action.endsWith("card") || usable(c)) {
                        list.add(map("id", c.id, "title", c.title, "balance", c.balance / 100.0, "face_value", c.face / 100.0, "deadline", c.deadline));
                    }
                }
                return ok(map("game_name", GAME_NAME, "game_img", "", "list", page(list, p)));
            }
            case "sdk/member/consume_record": {
                List<Object> list = new ArrayList<>(a.records);
                Collections.reverse(list);
                return ok(map("list", page(list, p)));
            }
            case "sdk/order/yqwb_pay": {
                long paid = num(p.get("paid"));
                if (paid <= 0) {
                    return fail("金额不正确");
                }
                if ("1".equals(p.get("pay_type"))) {
                    if (a.coin < paid) {
                        return fail("玩币余额不足");
                    }
                    a.coin -= paid;
                } else if ("2".equals(p.get("pay_type"))) {
                    Card c = null;
                    for (Card x : a.cards) {
                        if (x.id.equals(p.get("card_id")) && usable(x)) {
                            c = x;
                        }
                    }
                    if (c == null) {
                        return fail("玩币卡不可用");
                    }
                    if (c.balance < paid) {
                        return fail("玩币卡余额不足");
                    }
                    c.balance -= paid;
                } else {
                    return fail("不支持的支付方式");
                }
                Order o = order(a, sub, p, paid, false);
                settle(o);
                return ok(map("trade_no", o.id, "out_trade_no", o.outTradeNo));
            }
            case "sdk/order/pay_trade":
            case "sdk/order/buy_coin": {
                boolean coin = action.endsWith("buy_coin");
                long paid = num(p.get("paid")) * (coin ? 100 : 1);
                if (paid <= 0) {
                    return fail("金额不正确");
                }
                Order o = order(a, sub, p, paid, coin);
                String base = "http://127.0.0.1:" + getPort() + "/";
                return ok(map("order_id", o.id, "trade_no", o.id, "out_trade_no", o.outTradeNo,
                        "alipay_str", "order_id=" + o.id + "&total_amount=" + paid / 100.0 + "&subject=" + o.name,
                        "url", base + "wechat?order_id=" + o.id));
            }
            case "sdk/order/check_order": {
                Order o = orders.get(p.get("order_id"));
                return o == null ? fail("订单不存在") : ok(o.done ? 1 : 0);
            }
        }
        return fail("未知操作 " + action);
    }

    private Map<String, Object> regist(Map<String, String> p) {
        String username = p.get("username");
        String mobile = p.get("mobile");
        if (empty(p.get("password"))) {
            return fail("密码不能为空");
        }
        if ("1".equals(p.get("is_mobile"))) {
            if (empty(mobile) || find(mobile) != null) {
                return fail(empty(mobile) ? "手机号不正确" : "该手机号已注册");
            }
            if (!codeOk(p)) {
                return fail("验证码错误");
            }
        } else if (empty(username) || find(username) != null || (!empty(mobile) && find(mobile) != null)) {
            return fail(empty(username) ? "用户名不能为空" : "用户名或手机号已注册");
        }
        if (username != null && find(username) != null) {
            return fail("用户名已存在");
        }
        Account a = newAccount();
        a.username = username;
        a.mobile = empty(mobile) ? null : mobile;
        a.password = p.get("password");
        a.cardName = p.get("card_name");
        a.cardNo = p.get("card_no");
        newSub(a);
        return ok(userMap(a, true));
    }

    private Map<String, Object> bindTourist(Map<String, String> p) {
        Account t = null;
        for (Account x : accounts) {
            if (x.tourist && sub(x, p.get("uid")) != null) {
                t = x;
            }
        }
        if (t == null) {
            return fail("游客账号不存在");
        }
        if (!codeOk(p)) {
            return fail("验证码错误");
        }
        Account a = find(p.get("mobile"));
        if (a != null && !a.password.equals(p.get("password"))) {
            return fail("密码错误");
        }
        if (a == null) {
            if (empty(p.get("password"))) {
                return fail("密码不能为空");
            }
            a = t;
            a.tourist = false;
            a.mobile = p.get("mobile");
            a.password = p.get("password");
        } else {
            a.subs.addAll(t.subs);
            accounts.remove(t);
        }
        return ok(userMap(a, true));
    }

    private Order order(Account a, Sub sub, Map<String, String> p, long paid, boolean coin) {
        Order o = new Order();
        o.id = "O" + System.currentTimeMillis() + (++seq);
        o.acc = a;
        o.sub = sub;
        o.paid = paid;
        o.coin = coin;
        o.name = coin ? "玩币" : p.get("name");
        o.outTradeNo = p.get("out_trade_no");
        o.payType = (int) num(p.get("pay_type"));
        orders.put(o.id, o);
        lastOrderId = o.id;
        return o;
    }

    private void settle(Order o) {
        o.done = true;
        if (o.coin) {
            o.acc.coin += o.paid;
            return;
        }
        if (o.sub != null) {
            o.sub.spent += o.paid;
        }
        o.acc.records.add(map("add_time", System.currentTimeMillis() / 1000, "amount", o.paid / 100.0,
                "game_name", GAME_NAME, "product_name", o.name, "pay_type", o.payType));
    }

    private Account who(Map<String, String> p) {
        String token = p.get("token");
        for (Account a : accounts) {
            if (token != null && token.equals(a.token)) {
                return a;
            }
        }
        for (Account a : accounts) {
            if (a.tourist && sub(a, p.get("uid")) != null) {
                return a;
            }
        }
        return null;
    }

    private Account find(String name) {
        if (empty(name)) {
            return null;
        }
        for (Account a : accounts) {
            if (!a.tourist && (name.equals(a.username) || name.equals(a.mobile))) {
                return a;
            }
        }
        return null;
    }

    private static Sub sub(Account a, String uid) {
        for (Sub s : a.subs) {
            if (s.uid.equals(uid)) {
                return s;
            }
        }
        return null;
    }

    private Account newAccount() {
        Account a = new Account();
        a.userId = String.valueOf(10000 + (++seq));
        accounts.add(a);
        return a;
    }

    private Sub newSub(Account a) {
        Sub s = new Sub();
        s.uid = String.valueOf(500000 + (++seq));
        s.title = "小号" + (a.subs.size() + 1);
        a.subs.add(s);
        return s;
    }

    private String newToken() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(System.nanoTime());
    }

    private Map<String, Object> userMap(Account a, boolean login) {
        if (login) {
            a.token = newToken();
        }
        Map<String, Object> m = map("user_id", a.userId, "username", a.username, "mobile", a.mobile, "avatar", "",
                "coin", a.coin, "is_bind", empty(a.cardNo) ? 0 : 1, "card_name", a.cardName, "card_no", a.cardNo, "token", a.token);
        if (login && !emulatorPackages.isEmpty()) {
            m.put("simulator", 0);
        }
        return m;
    }

    private static Map<String, Object> subMap(Sub s) {
        return map("uid", s.uid, "title", s.title, "remark", s.remark, "status", s.status, "amount", s.spent / 100.0);
    }

    private static boolean usable(Card c) {
        return c.deadline > System.currentTimeMillis() / 1000 && c.balance > 0;
    }

    private boolean codeOk(Map<String, String> p) {
        String code = codes.get(p.get("mobile"));
        return code != null && code.equals(p.get("code"));
    }

    private static List<Object> page(List<Object> list, Map<String, String> p) {
        int limit = (int) Math.max(1, num(p.get("limit")));
        int from = (int) Math.max(0, (num(p.get("page")) - 1) * limit);
        return new ArrayList<>(list.subList(Math.min(from, list.size()), Math.min(from + limit, list.size())));
    }

    private static long num(String s) {
        try {
            return (long) Double.parseDouble(s);
        } catch (Exception e) {
            return 0;
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static Map<String, Object> update(int up, int absolute, String url, String note) {
        return map("up", up, "absolute", absolute, "url", url, "note", note);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    // Test controls: only a test's own call credits coins, gives cards or marks orders paid.

    public synchronized void createAccount(String username, String password, String mobile) {
        Account a = newAccount();
        a.username = username;
        a.password = password;
        a.mobile = mobile;
        newSub(a);
    }

    public synchronized void creditCoins(String username, long fen) {
        find(username).coin += fen;
    }

    public synchronized String giveCard(String username, String title, long balanceFen, long deadline) {
        Card c = new Card();
        c.id = String.valueOf(900000 + (++seq));
        c.title = title;
        c.face = c.balance = balanceFen;
        c.deadline = deadline;
        find(username).cards.add(c);
        return c.id;
    }

    public synchronized boolean markOrderPaid(String orderId) {
        Order o = orders.get(orderId);
        if (o == null || o.done) {
            return false;
        }
        settle(o);
        return true;
    }

    public synchronized String lastOrderId() {
        return lastOrderId;
    }

    public synchronized String lastCode(String mobile) {
        return codes.get(mobile);
    }

    public synchronized void setUpdate(int up, int absolute, String url, String note) {
        update = update(up, absolute, url, note);
    }

    public synchronized void setAgentInfo(int need) {
        agentInfo = need;
    }

    public synchronized void setPlugPackages(String csv, String intervalsCsv) {
        plugPackages = csv;
        plugIntervals = intervalsCsv;
    }

    public synchronized void setEmulatorCheck(String csv, int limitation) {
        emulatorPackages = csv;
        emulatorLimitation = limitation;
    }

    public synchronized String roleData(String uid) {
        for (Account a : accounts) {
            if (sub(a, uid) != null) {
                return sub(a, uid).msg;
            }
        }
        return null;
    }

    public synchronized void setSubAccountStatus(String uid, int status) {
        for (Account a : accounts) {
            if (sub(a, uid) != null) {
                sub(a, uid).status = status;
            }
        }
    }

    /** The next request of this action is answered with ret and msg (e.g. 403, 3738). */
    public synchronized void failNext(String action, int ret, String msg) {
        failNext.put(action, new Object[]{ret, msg});
    }

    public synchronized void reset() {
        accounts.clear();
        codes.clear();
        orders.clear();
        failNext.clear();
        update = update(0, 0, "", "");
        agentInfo = 0;
        plugPackages = plugIntervals = emulatorPackages = "";
        emulatorLimitation = 2;
    }

    private static Map<String, Object> reply(int ret, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ret", ret);
        m.put("msg", msg);
        m.put("data", data);
        return m;
    }

    private static Map<String, Object> ok(Object data) {
        return reply(0, "成功", data);
    }

    private static Map<String, Object> fail(String msg) {
        return reply(1, msg, null);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseForm(byte[] body) {
        Map<String, String> m = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }
}
