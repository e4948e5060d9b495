/*
 * A plain stand-in for the taxi dispatch call server (POST /callappgw/<Name>) and its app version page
 * (GET /app/version/<package>.html), written from the app's requests alone. It runs on a free local port and
 * becomes the JVM's HTTP proxy, so the app's own URLs reach it by their path and nothing leaves the machine.
 * Its taxis, notices, poll cycles and latest version come from a small JSON data file a run may swap.
 */
package callserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CallServer {
    private static final double STEP_METRES = 300;
    private static final double DISPATCH_METRES = 3000;
    private static final Map<String, String> STATE_MSG = Map.of("1", "접수 대기", "3", "배차 완료", "4", "호출 실패",
            "5", "탑승", "7", "취소 완료", "10", "운행 종료");
    private static int lastCallId = 0;

    private final JSONObject data;
    private final HttpServer server;
    private final Map<String, Call> calls = new HashMap<>();

    /** One call: where it goes, its state, the taxi it holds and its times. */
    private static class Call {
        String id;
        String state = "1";
        double startX, startY, endX, endY;
        JSONObject taxi;
        String takeonTime = "";
        String takeoffTime = "";
        String level = "";
    }

    private CallServer(JSONObject data, HttpServer server) {
        this.data = data;
        this.server = server;
    }

    public static CallServer start() {
        return start("stubs/data/callserver.json");
    }

    public static CallServer start(String dataPath) {
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataPath)), StandardCharsets.UTF_8));
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            CallServer callServer = new CallServer(data, server);
            server.createContext("/", callServer::handle);
            server.start();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
            return callServer;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    /** Through the proxy the request line holds the app's absolute URL: only its path is read. */
    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            JSONObject reply = null;
            if (path.startsWith("/app/version/") && data.has("version")) {
                reply = new JSONObject().put("version", data.getJSONObject("version"));
            } else if (path.startsWith("/callappgw/")) {
                String name = path.substring("/callappgw/".length());
                JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                reply = answer(name, request.getJSONObject("body").getJSONObject("req" + name));
            }
            if (null == reply) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(bytes);
                }
            }
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            exchange.close();
        }
    }

    /** The reply {header:{resHeader:{resultCd, resultMsg}}, body:{res<Name>:{...}}}, or null for an unknown name. */
    private JSONObject answer(String name, JSONObject req) throws JSONException {
        JSONObject res;
        if ("ConfigInfo".equals(name)) {
            res = new JSONObject()
                    .put("cycle_takeon_before", data.getLong("cycle_takeon_before"))
                    .put("cycle_takeon_after", data.getLong("cycle_takeon_after"))
                    .put("notymsg", data.getString("notymsg"))
                    .put("notyInfoList", data.getJSONArray("notices").toString());
        } else if ("NewTaxiCall".equals(name)) {
            Call call = new Call();
            call.id = "" + (++lastCallId);
            call.startX = req.getDouble("startPosX");
            call.startY = req.getDouble("startPosY");
            call.endX = req.getDouble("endPosX");
            call.endY = req.getDouble("endPosY");
            calls.put(call.id, call);
            res = new JSONObject().put("callId", call.id).put("state", call.state).put("stateMsg", STATE_MSG.get(call.state));
        } else {
            Call call = calls.get(req.optString("callId"));
            if (null == call) {
                return reply("9001", "콜 정보가 없습니다", new JSONObject());
            }
            if ("SearchTaxiCallStatus".equals(name)) {
                if ("1".equals(call.state)) {
                    dispatch(call);
                }
                res = report(call);
            } else if ("SearchTaxiCallPos".equals(name)) {
                JSONArray trace = new JSONArray();
                if ("3".equals(call.state) || "5".equals(call.state)) {
                    trace.put(point(call.taxi));
                    boolean toStart = "3".equals(call.state);
                    if (move(call.taxi, toStart ? call.startX : call.endX, toStart ? call.startY : call.endY)) {
                        call.state = toStart ? "5" : "10";
                        if (toStart) {
                            call.takeonTime = now();
                        } else {
                            call.takeoffTime = now();
                        }
                    }
                    trace.put(point(call.taxi));
                }
                res = report(call).put("traceInfoList", trace.toString());
            } else if ("CancelTaxiCall".equals(name)) {
                call.state = "7";
                res = new JSONObject().put("callId", call.id).put("state", call.state);
            } else if ("KindnessDriver".equals(name)) {
                call.level = req.getString("level");
                res = new JSONObject().put("callId", call.id).put("level", call.level);
            } else {
                return null;
            }
        }
        return reply("0000", "성공", new JSONObject().put("res" + name, res));
    }

    private static JSONObject reply(String resultCd, String resultMsg, JSONObject body) throws JSONException {
        JSONObject resHeader = new JSONObject().put("resultCd", resultCd).put("resultMsg", resultMsg);
        return new JSONObject().put("header", new JSONObject().put("resHeader", resHeader)).put("body", body);
    }

    /** Gives the call the nearest taxi within 3 km of its start that no call in state 3 or 5 holds: state 3, else 4. */
    private void dispatch(Call call) throws JSONException {
        JSONArray taxis = data.getJSONArray("taxis");
        double nearest = DISPATCH_METRES;
        for (int i = 0; i < taxis.length(); i++) {
            JSONObject taxi = taxis.getJSONObject(i);
            double metres = distance(taxi.getDouble("posX"), taxi.getDouble("posY"), call.startX, call.startY);
            if (metres <= nearest && !isBusy(taxi)) {
                nearest = metres;
                call.taxi = taxi;
            }
        }
        call.state = null == call.taxi ? "4" : "3";
    }

    private boolean isBusy(JSONObject taxi) {
        for (Call call : calls.values()) {
            if (taxi == call.taxi && ("3".equals(call.state) || "5".equals(call.state))) {
                return true;
            }
        }
        return false;
    }

    /** The call as it is: state, car and driver, the taxi's position and the boarding and drop-off times. */
    private static JSONObject report(Call call) throws JSONException {
        JSONObject res = new JSONObject().put("callId", call.id).put("state", call.state).put("stateMsg", STATE_MSG.get(call.state));
        for (String key : new String[] {"carType", "carModel", "carNo", "drvNm", "drvTNo", "drvSex", "drvSmoke"}) {
            res.put(key, null == call.taxi ? "" : call.taxi.getString(key));
        }
        res.put("posX", null == call.taxi ? 0 : call.taxi.getDouble("posX"));
        res.put("posY", null == call.taxi ? 0 : call.taxi.getDouble("posY"));
        return res.put("takeon_time", call.takeonTime).put("takeoff_time", call.takeoffTime);
    }

    private static JSONObject point(JSONObject taxi) throws JSONException {
        return new JSONObject().put("posX", taxi.getDouble("posX")).put("posY", taxi.getDouble("posY"));
    }

    /** Moves the taxi 300 m along the straight line to the target, or onto it when nearer; true when it is there. */
    private static boolean move(JSONObject taxi, double toX, double toY) throws JSONException {
        double x = taxi.getDouble("posX");
        double y = taxi.getDouble("posY");
        double metres = distance(x, y, toX, toY);
        if (metres <= STEP_METRES) {
            taxi.put("posX", toX).put("posY", toY);
            return true;
        }
        double part = STEP_METRES / metres;
        taxi.put("posX", x + (toX - x) * part).put("posY", y + (toY - y) * part);
        return false;
    }

    /** Metres on the sphere between two longitude/latitude points. */
    private static double distance(double x1, double y1, double x2, double y2) {
        double dLat = Math.toRadians(y2 - y1);
        double dLon = Math.toRadians(x2 - x1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(y1)) * Math.cos(Math.toRadians(y2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String now() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }
}
