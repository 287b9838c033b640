/*
 * Stand-in for the app's API server, which can't be reached from here: a small HTTP server on the
 * JDK's com.sun.net.httpserver that answers every ScriptPath the app calls (and the version question
 * of mode.UpdateApp) on its own data, read from api-data.json beside this file. It checks passwords
 * and Tokens, pages and filters the lists, and every POST changes what later replies show. Uploaded
 * photos are kept in memory and served under the Photo path it hands out.
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {

    /** The server's data, as read from api-data.json and changed by the requests since. */
    public final JSONObject data;
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private HttpServer server;

    public ApiServer() throws IOException, JSONException {
        try (InputStream in = ApiServer.class.getResourceAsStream("api-data.json")) {
            data = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
        }
    }

    /** Starts on a loopback port (0: any free one) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                exchange.sendResponseHeaders(500, -1);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] file;
        synchronized (this) {
            file = files.get(path);
        }
        if (file != null) {
            exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
            exchange.sendResponseHeaders(200, file.length);
            exchange.getResponseBody().write(file);
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
        JSONObject reply;
        synchronized (this) {
            reply = answer(path, params);
        }
        if (reply == null) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parse(String query, Map<String, String> params) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private JSONObject answer(String path, Map<String, String> p) throws Exception {
        if (path.equals("api/app/Version.php")) {
            JSONObject app = data.getJSONObject("App");
            return ok("").put("Version", app.getString("Version")).put("Url", app.getString("Url")).put("Info", app.getString("Info"));
        }
        if (path.equals("api/user/Login.php")) {
            JSONObject user = find("Users", "UserName", p.get("UserName"));
            if (user == null || !user.getString("Password").equals(p.get("Password"))) return fail("手机号码或密码错误！");
            user.put("Token", UUID.randomUUID().toString());
            return withUser(ok("登录成功！"), user);
        }
        JSONObject user = find("Users", "Token", p.get("Token"));
        if (user == null || p.get("Token").isEmpty()) {
            return new JSONObject().put("Result", -1).put("Message", "登录已过期，请重新登录！");
        }
        int userID = user.getInt("ID");
        switch (path) {
            case "api/user/AutoLogin.php":
                return withUser(ok("登录成功！"), user);
            case "api/user/Refresh.php":
                return withUser(ok(""), user);
            case "api/user/Password.php":
                if (!user.getString("Password").equals(md5(p.get("PasswordOld")))) return fail("当前密码错误！");
                user.put("Password", md5(p.get("PasswordNew")));
                return withUser(ok("密码修改成功！"), user);
            case "api/user/PhotoUpload.php": {
                String name = "upload/photo/" + userID + "-" + (files.size() + 1) + ".jpg";
                files.put(name, Base64.getDecoder().decode(p.get("UserPhoto")));
                user.put("Photo", name);
                return withUser(ok("头像上传成功！"), user);
            }
            case "api/user/ChangeBankInfo.php":
                user.put("BankName", p.get("BankName")).put("BankNum", p.get("BankNum"));
                return withUser(ok("银行卡设置成功！"), user).put("BankInfo",
                        new JSONObject().put("BankName", p.get("BankName")).put("BankNum", p.get("BankNum")));
            case "api/truckuser/OrderList.php": {
                boolean underWay = "0".equals(p.get("Kind"));
                JSONArray rows = new JSONArray();
                for (JSONObject order : newestFirst("Orders")) {
                    if (order.getInt("TruckUserID") == userID && (order.getInt("Status") == 2) == underWay) rows.put(orderRow(order, user));
                }
                return page(rows, p);
            }
            case "api/truckuser/OrderOperation.php": {
                JSONObject order = find("Orders", "ID", p.get("TruckUserOrderID"));
                if (order == null || order.getInt("TruckUserID") != userID || !"OrderComplete".equals(p.get("Operation"))) {
                    return fail("订单不存在！");
                }
                if (order.getInt("Status") != 2) return fail("该订单不在配送中！");
                order.put("Status", 3);
                return withUser(ok("订单已完成！"), user);
            }
            case "api/truckuser/OrderDetail.php": {
                JSONObject order = find("Orders", "ID", p.get("TruckUserOrderID"));
                if (order == null || order.getInt("TruckUserID") != userID) return fail("订单不存在！");
                JSONArray rows = new JSONArray();
                JSONArray lines = order.getJSONArray("Lines");
                for (int i = 0; i < lines.length(); i++) {
                    JSONObject line = lines.getJSONObject(i);
                    JSONObject station = find("Stations", "ID", line.getString("StationID"));
                    int quantity = line.getInt("ThisTransQuantity");
                    rows.put(new JSONObject(line.toString()).put("StationName", station.getString("Name"))
                            .put("StationUserName", station.getString("UserName")).put("StationUserMobile", station.getString("Mobile"))
                            .put("ThisNeedPay", money(quantity * line.getDouble("ArrivalPrice")))
                            .put("ThisFreight", money(quantity * line.getDouble("Freight"))));
                }
                return page(rows, p);
            }
            case "api/truckuser/MessageList.php": {
                JSONArray rows = new JSONArray();
                for (JSONObject message : newestFirst("Messages")) {
                    rows.put(new JSONObject().put("ID", message.getInt("ID")).put("Title", message.getString("Title"))
                            .put("TitleColor", message.getString("TitleColor")).put("TitleType", message.getString("TitleType"))
                            .put("AddTime", message.getString("AddTime")).put("HasReply", reply(message.getInt("ID"), userID) == null ? 0 : 1));
                }
                return page(rows, p);
            }
            case "api/truckuser/MessageShow.php": {
                JSONObject message = find("Messages", "ID", p.get("TruckUserMessageID"));
                if (message == null) return fail("消息不存在！");
                JSONObject reply = reply(message.getInt("ID"), userID);
                JSONObject result = ok("").put("RowTruckUserMessage", message).put("HasReply", reply == null ? 0 : 1);
                return reply == null ? result : result.put("RowTruckUserMessageReply", reply);
            }
            case "api/truckuser/MessageReplyAdd.php": {
                JSONObject message = find("Messages", "ID", p.get("TruckUserMessageID"));
                if (message == null) return fail("消息不存在！");
                if (reply(message.getInt("ID"), userID) != null) return fail("该消息已回复！");
                String askChoose = p.containsKey("AskChoose") ? p.get("AskChoose") : "";
                if (message.getString("AskList").contains("[") && new JSONArray(askChoose.isEmpty() ? "[]" : askChoose).length() == 0) {
                    return fail("请选择" + message.getString("AskTitle") + "！");
                }
                JSONObject reply = new JSONObject().put("MessageID", message.getInt("ID")).put("TruckUserID", userID)
                        .put("AskChoose", askChoose).put("Reply", p.get("Reply")).put("AddTime", now());
                data.getJSONArray("Replies").put(reply);
                return withUser(ok("回复成功！"), user).put("RowTruckUserMessageReply", reply);
            }
            case "api/truckuser/ComplainAdd.php":
                add("Complaints", new JSONObject().put("TruckUserID", userID).put("Kind", p.get("Kind"))
                        .put("Respondent", p.get("Respondent")).put("Content", p.get("Content")).put("Inputer", user.getString("Name"))
                        .put("AddTime", now()).put("ReplyTime", "").put("ReplyPeople", "").put("Reply", "").put("CSName", ""));
                return ok("投诉已提交，我们会尽快处理！");
            case "api/truckuser/ComplainList.php":
                return page(mine("Complaints", userID), p);
            case "api/truckuser/CashAdd.php": {
                double amount = amount(p.get("Amount"));
                if (amount <= 0) return fail("提现金额不正确！");
                if (amount > user.getDouble("TotalLeft")) return fail("可用资金不足，申请失败！");
                String orderNum = "TX" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                user.put("TotalLeft", money(user.getDouble("TotalLeft") - amount));
                add("Cashes", new JSONObject().put("TruckUserID", userID).put("OrderNum", orderNum).put("Amount", amount)
                        .put("StatusName", "审核中").put("Mark", "").put("AddTime", now()));
                record(userID, orderNum, 3, "提现冻结", amount, user.getString("Name"));
                return withUser(ok("提现申请已提交！"), user);
            }
            case "api/truckuser/CashList.php":
                return page(mine("Cashes", userID), p);
            case "api/truckuser/MoneyList.php": {
                JSONArray rows = new JSONArray();
                for (JSONObject row : newestFirst("MoneyRecords")) {
                    if (row.getInt("TruckUserID") == userID && ("0".equals(p.get("Kind")) || String.valueOf(row.getInt("Kind")).equals(p.get("Kind")))) {
                        rows.put(row);
                    }
                }
                return page(rows, p);
            }
            case "api/truckuser/ToUserList.php": {
                boolean stations = "配送站".equals(p.get("Kind"));
                String search = p.containsKey("SearchStr") ? p.get("SearchStr") : "";
                JSONArray rows = new JSONArray();
                for (JSONObject row : newestFirst(stations ? "Stations" : "Users")) {
                    if (!stations && row.getInt("ID") == userID) continue;
                    String name = row.getString("Name"), userName = row.getString("UserName");
                    if (name.contains(search) || userName.contains(search) || row.getString("Mobile").contains(search)) {
                        rows.put(new JSONObject().put("ID", row.getInt("ID")).put("Name", name).put("UserName", userName)
                                .put("Mobile", row.getString("Mobile")));
                    }
                }
                return page(rows, p);
            }
            case "api/truckuser/TransferAdd.php": {
                boolean toStation = "配送站".equals(p.get("ToType"));
                JSONObject to = toStation || "承运人".equals(p.get("ToType")) ? find(toStation ? "Stations" : "Users", "ID", p.get("ToID")) : null;
                if (to == null || (!toStation && to.getInt("ID") == userID)) return fail("转入对象不存在！");
                double amount = amount(p.get("Amount"));
                if (amount <= 0) return fail("转账金额不正确！");
                if (amount > user.getDouble("TotalLeft")) return fail("可转出资金不足，申请失败！");
                String orderNum = "ZZ" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                user.put("TotalLeft", money(user.getDouble("TotalLeft") - amount));
                record(userID, orderNum, 2, "转账给" + to.getString("Name"), amount, user.getString("Name"));
                if (!toStation) {
                    to.put("TotalLeft", money(to.getDouble("TotalLeft") + amount));
                    record(to.getInt("ID"), orderNum, 1, "收到" + user.getString("Name") + "转账", amount, user.getString("Name"));
                }
                add("Transfers", new JSONObject().put("OrderNum", orderNum).put("FromType", "承运人").put("FromUserID", userID)
                        .put("FromUserName", user.getString("Name")).put("ToType", p.get("ToType")).put("ToID", to.getInt("ID"))
                        .put("ToUserName", to.getString("Name")).put("Amount", amount).put("Info", p.get("Info"))
                        .put("Mark", p.get("Mark")).put("StatusName", "已完成").put("AddTime", now()));
                return withUser(ok("转账成功！"), user);
            }
            case "api/truckuser/TransferList.php": {
                JSONArray rows = new JSONArray();
                for (JSONObject row : newestFirst("Transfers")) {
                    if ((row.getInt("FromUserID") == userID && row.getString("FromType").equals("承运人"))
                            || (row.getInt("ToID") == userID && row.getString("ToType").equals("承运人"))) {
                        rows.put(row);
                    }
                }
                return page(rows, p);
            }
            default:
                return null;
        }
    }

    private static JSONObject ok(String message) throws JSONException {
        return new JSONObject().put("Result", 1).put("Message", message);
    }

    private static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("Result", 0).put("Message", message);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static double money(double amount) {
        return Math.round(amount * 100) / 100.0;
    }

    private static double amount(String text) {
        try {
            return money(Double.parseDouble(text));
        } catch (Exception e) {
            return 0;
        }
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /** The row of that table whose field has that value, or null. */
    private JSONObject find(String table, String field, String value) throws JSONException {
        JSONArray rows = data.getJSONArray(table);
        for (int i = 0; value != null && i < rows.length(); i++) {
            if (rows.getJSONObject(i).get(field).toString().equals(value)) return rows.getJSONObject(i);
        }
        return null;
    }

    private JSONObject[] newestFirst(String table) throws JSONException {
        JSONArray rows = data.getJSONArray(table);
        JSONObject[] result = new JSONObject[rows.length()];
        for (int i = 0; i < rows.length(); i++) result[i] = rows.getJSONObject(i);
        java.util.Arrays.sort(result, (a, b) -> b.optInt("ID") - a.optInt("ID"));
        return result;
    }

    private JSONArray mine(String table, int userID) throws JSONException {
        JSONArray rows = new JSONArray();
        for (JSONObject row : newestFirst(table)) {
            if (row.getInt("TruckUserID") == userID) rows.put(row);
        }
        return rows;
    }

    private void add(String table, JSONObject row) throws JSONException {
        JSONArray rows = data.getJSONArray(table);
        int id = 0;
        for (int i = 0; i < rows.length(); i++) id = Math.max(id, rows.getJSONObject(i).getInt("ID"));
        rows.put(row.put("ID", id + 1));
    }

    private void record(int userID, String orderNum, int kind, String info, double amount, String inputer) throws JSONException {
        add("MoneyRecords", new JSONObject().put("TruckUserID", userID).put("OrderNum", orderNum).put("Kind", kind)
                .put("KindName", new String[] {"", "收入", "支出", "冻结"}[kind]).put("Info", info).put("Amount", amount)
                .put("Mark", "").put("Inputer", inputer).put("AddTime", now()));
    }

    private JSONObject reply(int messageID, int userID) throws JSONException {
        JSONArray replies = data.getJSONArray("Replies");
        for (int i = 0; i < replies.length(); i++) {
            JSONObject reply = replies.getJSONObject(i);
            if (reply.getInt("MessageID") == messageID && reply.getInt("TruckUserID") == userID) return reply;
        }
        return null;
    }

    /** The user's record as the app reads it: no password, the balance in TruckUserMoneyArr, the unanswered messages counted. */
    private JSONObject withUser(JSONObject reply, JSONObject user) throws JSONException {
        JSONObject rowUser = new JSONObject(user.toString());
        rowUser.remove("Password");
        rowUser.remove("TotalLeft");
        rowUser.put("TruckUserMoneyArr", new JSONObject().put("TotalLeft", String.format("%.2f", user.getDouble("TotalLeft"))));
        int noReply = 0;
        JSONArray messages = data.getJSONArray("Messages");
        for (int i = 0; i < messages.length(); i++) {
            if (reply(messages.getJSONObject(i).getInt("ID"), user.getInt("ID")) == null) noReply++;
        }
        rowUser.put("TruckUserMessageNoReplyCount", noReply);
        return reply.put("RowUser", rowUser);
    }

    private JSONObject orderRow(JSONObject order, JSONObject user) throws JSONException {
        int quantity = 0;
        double needPay = 0, freight = 0;
        JSONArray lines = order.getJSONArray("Lines");
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            quantity += line.getInt("ThisTransQuantity");
            needPay += line.getInt("ThisTransQuantity") * line.getDouble("ArrivalPrice");
            freight += line.getInt("ThisTransQuantity") * line.getDouble("Freight");
        }
        JSONObject row = new JSONObject(order.toString());
        row.remove("Lines");
        return row.put("TruckUserName", user.getString("Name")).put("TruckUserMobile", user.getString("Mobile"))
                .put("TruckNumber", user.getString("TruckNumber")).put("TotalTransQuantity", quantity)
                .put("TotalNeedPay", money(needPay)).put("TotalFreight", money(freight));
    }

    /** One page of the rows, with the PageArr the app's adapters read. */
    private static JSONObject page(JSONArray rows, Map<String, String> p) throws JSONException {
        int pageSize = p.containsKey("PageSize") ? Integer.parseInt(p.get("PageSize")) : 10;
        int thisPage = p.containsKey("Page") ? Integer.parseInt(p.get("Page")) : 1;
        int pageCount = Math.max(1, (rows.length() + pageSize - 1) / pageSize);
        JSONArray result = new JSONArray();
        for (int i = (thisPage - 1) * pageSize; i < Math.min(rows.length(), thisPage * pageSize); i++) result.put(rows.get(i));
        return ok("").put("ResultArr", result).put("PageArr", new JSONObject().put("ThisPage", thisPage)
                .put("PageCount", pageCount).put("PageSize", pageSize).put("RecordCount", rows.length()));
    }
}
