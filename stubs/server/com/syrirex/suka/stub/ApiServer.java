// Stand-in for the app's REST backend (the real API can't be had here): a JDK HttpServer that
// answers every call of services.ApiService from the in-memory state in Store, seeded from
// /seed.json at each start. Nothing is canned: every answer is computed from that state.
package com.syrirex.suka.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.syrirex.suka.stub.Store.Claim;
import com.syrirex.suka.stub.Store.Product;
import com.syrirex.suka.stub.Store.ReferralPoint;
import com.syrirex.suka.stub.Store.Refusal;
import com.syrirex.suka.stub.Store.Reward;
import com.syrirex.suka.stub.Store.Scan;
import com.syrirex.suka.stub.Store.User;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class ApiServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final int PAGE_SIZE = 10;

    private final HttpServer http;
    private final Store store = Store.fromSeed();

    private ApiServer(HttpServer http) {
        this.http = http;
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with a fresh state from seed.json. */
    public static ApiServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            ApiServer server = new ApiServer(http);
            http.createContext("/", server::handle);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8000);
        System.out.println("Suka API stand-in running at " + server.url());
    }

    // ---- HTTP plumbing ----

    /** One request: its path segments after /api/, query, body and bearer token. */
    private record Request(String method, String[] path, Map<String, String> query, String body, String token) {
        String param(String name) {
            return query.get(name);
        }

        int page() {
            try {
                return Math.max(1, Integer.parseInt(query.getOrDefault("page", "1").trim()));
            } catch (NumberFormatException e) {
                return 1;
            }
        }

        JsonObject json() {
            try {
                JsonObject o = body.isBlank() ? null : GSON.fromJson(body, JsonObject.class);
                return o == null ? new JsonObject() : o;
            } catch (JsonParseException e) {
                throw new Refusal(400, "Body JSON tidak valid");
            }
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        int code = 200;
        Object answer;
        try {
            String path = ex.getRequestURI().getPath();
            if (!path.startsWith("/api/")) throw new Refusal(404, "Tidak ditemukan: " + path);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String[] segments = path.substring("/api/".length()).split("/"); // getPath() is already decoded
            answer = route(new Request(ex.getRequestMethod(), segments, form(ex.getRequestURI().getRawQuery()), body, token));
        } catch (Refusal r) {
            code = r.code;
            answer = fail(r.getMessage());
        } catch (RuntimeException e) {
            code = 500;
            answer = fail("Kesalahan server: " + e);
        }
        byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Decodes "a=1&b=2" (a form body or a raw query string). */
    private static Map<String, String> form(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return out;
    }

    /** A JSON object from key, value pairs, keeping their order (and nulls). */
    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) out.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return out;
    }

    private static Map<String, Object> fail(String message) {
        return obj("success", false, "message", message);
    }

    private static String time(LocalDateTime t) {
        return t == null ? null : TIME.format(t);
    }

    /** Page number `page` (from 1) of the rows, 10 a page, in Laravel's paginator shape. */
    private static <T> Map<String, Object> page(List<T> rows, int page, Function<T, Object> view) {
        List<Object> data = new ArrayList<>();
        int from = (page - 1) * PAGE_SIZE;
        for (int i = from; i < Math.min(rows.size(), from + PAGE_SIZE); i++) data.add(view.apply(rows.get(i)));
        // Laravel's paginator JSON also carries from, to, path, first_page_url, last_page_url,
        // next_page_url, prev_page_url and links; this stub sends only these five keys, so client
        // code reading any other key gets nothing.
        return obj("current_page", page, "per_page", PAGE_SIZE, "total", rows.size(),
                "last_page", Math.max(1, (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE), "data", data);
    }

    private static int intField(JsonObject o, String name) {
        JsonElement e = o.get(name);
        try {
            return e == null || e.isJsonNull() ? 0 : e.getAsInt();
        } catch (RuntimeException notANumber) {
            return 0;
        }
    }

    private static String stringField(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    // ---- routing ----

    private Object route(Request r) {
        String[] p = r.path();
        String key = r.method() + " " + p[0] + (p.length == 2 ? "/{}" : p.length == 3 ? "/" + p[1] + "/{}" : "");
        if (p.length > 3) key = "unknown";
        return switch (key) {
            case "POST login" -> login(form(r.body()));
            case "POST forgot-password" -> forgotPassword(form(r.body()).get("email"));
            case "GET check-product" -> checkProduct(r.param("barcode"));
            case "GET profile" -> obj("success", true, "data", profile(me(r)));
            case "GET dashboard" -> dashboard(me(r));
            case "POST scan/{}" -> scan(me(r), p[1], r.json());
            case "GET tracking" -> tracking(me(r), r.param("search"), r.page());
            case "GET tracking/{}" -> productDetail(me(r), p[1]);
            case "POST claims" -> claim(me(r), r.json(), false);
            case "GET claims" -> claims(me(r));
            case "POST referral-claims" -> claim(me(r), r.json(), true);
            case "GET referral-claims" -> referralClaims(me(r), r.page());
            case "GET rewards" -> rewards(me(r));
            case "GET referral-points" -> referralPoints(me(r), r.page());
            case "GET referrals" -> referrals(me(r), r.page());
            case "GET users/role/{}" -> usersByRole(me(r), p[2], r.param("search"), r.page());
            case "GET users/list/{}" -> userList(me(r), p[2]);
            case "POST invite/{}" -> invite(me(r), p[1], r.json());
            case "GET ranking/{}" -> ranking(me(r), p[1], r.param("range"), r.page());
            default -> throw new Refusal(404, "Tidak ditemukan: " + r.method() + " /api/" + String.join("/", p));
        };
    }

    /** The token's user, or a 401. */
    private User me(Request r) {
        User u = store.userByToken(r.token());
        if (u == null) throw new Refusal(401, "Unauthenticated");
        return u;
    }

    // ---- views of the state ----

    /** The signed-in user's profile (UserResponse.Data). */
    private Map<String, Object> profile(User u) {
        return obj("id", u.id, "name", u.name, "email", u.email, "phone", u.phone, "address", u.address,
                "role", u.role, "reff_code", u.reffCode, "status", u.status, "is_email_verified", u.emailVerified,
                "total_points", u.totalPoints, "total_accumulated", String.valueOf(u.totalAccumulated),
                "total_claimed", u.totalClaimed, "custom_point", u.customPoint,
                "default_amount", store.settings.defaultAmount, "pending_claims", store.pendingClaims(u, false),
                "referral_points", u.referralPoints, "default_referral_amount", store.settings.defaultReferralAmount,
                "pending_referral_claims", store.pendingClaims(u, true));
    }

    /** A user as a nested record (user_data, scanned_data, warehouse); never the password. */
    private Map<String, Object> userRecord(User u) {
        if (u == null) return null;
        return obj("id", u.id, "name", u.name, "email", u.email,
                "email_verified_at", u.emailVerified ? time(u.createdAt) : null, "status", u.status,
                "role", u.role, "phone", u.phone, "address", u.address, "reff_code", u.reffCode,
                "referred_by", u.referredBy, "upline_id", u.uplineId, "custom_point", u.customPoint,
                "custom_referral_point", 0, "total_points", u.totalPoints,
                "total_accumulated", String.valueOf(u.totalAccumulated), "total_claimed", u.totalClaimed,
                "referral_points", u.referralPoints, "created_at", time(u.createdAt), "updated_at", time(u.createdAt));
    }

    /** A user in the member tree (UsersResponse.User), with its members nested. */
    private Map<String, Object> treeUser(User u, int depth) {
        LocalDateTime last = store.lastScanned(u);
        String reason = null;
        if (last != null) {
            long days = ChronoUnit.DAYS.between(last, Store.now());
            reason = days <= 30 ? "recent order" : days <= 60 ? "last 2 months" : "last 3 months";
        }
        List<Object> members = new ArrayList<>();
        if (depth < 10) for (User m : store.members(u)) members.add(treeUser(m, depth + 1));
        return obj("id", u.id, "name", u.name, "email", u.email, "phone", u.phone, "address", u.address,
                "role", u.role, "reff_code", u.reffCode, "last_order_date", time(last),
                "inactivity_reason", reason, "members", members);
    }

    private Map<String, Object> productJson(Product p) {
        if (p == null || p.deleted) return null;
        return obj("id", p.id, "product_name", p.productName, "description", p.description, "barcode", p.barcode,
                "price", p.price, "production_code", p.productionCode, "production_date", p.productionDate,
                "expired_date", p.expiredDate, "box", obj("barcode", p.boxBarcode));
    }

    /** A scan with its product (null once deleted) and both users. */
    private Map<String, Object> scanJson(Scan s) {
        if (s == null) return null;
        return obj("id", s.id(), "product_id", s.productId(), "user_id", s.userId(), "scanned_id", s.scannedId(),
                "time", time(s.time()), "created_at", time(s.time()), "product", productJson(store.product(s.productId())),
                "user_data", userRecord(store.user(s.userId())), "scanned_data", userRecord(store.user(s.scannedId())));
    }

    /** The stock record of a product: who holds it at each level. */
    private Map<String, Object> stock(Product p, Object product) {
        return obj("id", p.id, "product_id", p.id, "warehouse_id", p.warehouseId, "distributor_id", p.distributorId,
                "agent_id", p.agentId, "reseller_id", p.resellerId, "product", product);
    }

    private static Map<String, Object> claimJson(Claim c) {
        return obj("id", c.id, "user_id", c.userId, "claimed_points", c.points, "status", c.status,
                "created_at", time(c.time), "updated_at", time(c.time));
    }

    // ---- endpoints ----

    private Object login(Map<String, String> form) {
        String token = store.login(form.get("email"), form.get("password"));
        if (token == null) return fail("Email atau kata sandi salah");
        return obj("success", true, "message", "Login berhasil", "token", token,
                "data", profile(store.userByToken(token)));
    }

    private Object forgotPassword(String email) {
        if (store.userByEmail(email) == null) throw new Refusal(404, "Email tidak terdaftar");
        return obj("success", true, "message", "Tautan atur ulang kata sandi telah dikirim ke " + email.trim());
    }

    private Object checkProduct(String barcode) {
        Product p = barcode == null ? null : store.productByBarcode(barcode.trim());
        if (p == null) throw new Refusal(404, "Produk tidak ditemukan");
        return obj("success", true, "data", obj("product_name", p.productName, "barcode", p.barcode,
                "expired_date", p.expiredDate));
    }

    private Object dashboard(User me) {
        Map<String, Integer> count = new HashMap<>();
        for (User u : store.downline(me)) count.merge(u.role, 1, Integer::sum);
        return obj("success", true, "data", obj("total_warehouse", count.getOrDefault("Gudang", 0),
                "total_distributor", count.getOrDefault("Distributor", 0),
                "total_agent", count.getOrDefault("Agen", 0), "total_sellers", count.getOrDefault("Reseller", 0)));
    }

    private Object scan(User me, String role, JsonObject body) {
        String targetField = switch (me.role) {
            case "Gudang" -> "distributor_id";
            case "Distributor" -> "agent_id";
            default -> "reseller_id";
        };
        String message = store.scan(me, role, stringField(body, "barcode"), intField(body, targetField));
        return obj("success", true, "message", message);
    }

    private Object tracking(User me, String search, int page) {
        String q = search == null ? "" : search.trim().toLowerCase();
        List<Product> found = new ArrayList<>();
        for (Product p : store.products) {
            if (!p.deleted && (p.productName.toLowerCase().contains(q) || p.barcode.toLowerCase().contains(q))) found.add(p);
        }
        return obj("success", true, "data", page(found, page, p -> stock(p, productJson(p))));
    }

    private Object productDetail(User me, String barcode) {
        Product p = store.productByBarcode(barcode);
        if (p == null) throw new Refusal(404, "Produk dengan barcode " + barcode + " tidak ditemukan");
        List<Object> scans = new ArrayList<>();
        for (Scan s : store.scans) {
            if (s.productId() == p.id) {
                Map<String, Object> json = scanJson(s);
                json.remove("product");
                scans.add(json);
            }
        }
        Map<String, Object> product = productJson(p);
        product.put("scans", scans);
        Map<String, Object> data = stock(p, product);
        data.put("warehouse", userRecord(store.user(p.warehouseId)));
        return obj("success", true, "message", "Detail produk", "data", data);
    }

    private Object claim(User me, JsonObject body, boolean referral) {
        store.claim(me, intField(body, "claimed_points"), referral);
        return obj("success", true, "message", (referral ? "Klaim poin referral" : "Klaim poin")
                + " berhasil diajukan dan menunggu persetujuan");
    }

    private Object claims(User me) {
        List<Object> rows = new ArrayList<>();
        for (Claim c : store.claims) if (c.userId == me.id) rows.add(0, claimJson(c));
        return obj("success", true, "data", obj("data", rows));
    }

    private Object referralClaims(User me, int page) {
        List<Claim> mine = new ArrayList<>();
        for (Claim c : store.referralClaims) if (c.userId == me.id) mine.add(0, c);
        return page(mine, page, ApiServer::claimJson);
    }

    private Object rewards(User me) {
        List<Object> rows = new ArrayList<>();
        for (Reward w : store.rewards) {
            if (w.userId() != me.id) continue;
            Scan s = store.scan(w.scanId());
            Product p = store.product(s.productId());
            rows.add(0, obj("id", w.id(), "user_id", w.userId(), "scan_id", w.scanId(), "reward_amount", w.amount(),
                    "rewarded_at", time(w.time()), "scan", obj("id", s.id(), "product_id", s.productId(),
                            "time", time(s.time()), "product", p == null || p.deleted ? null
                                    : obj("id", p.id, "product_name", p.productName, "barcode", p.barcode))));
        }
        return obj("success", true, "data", obj("data", rows));
    }

    private Object referralPoints(User me, int page) {
        List<ReferralPoint> mine = new ArrayList<>();
        for (ReferralPoint rp : store.referralPoints) if (rp.userId() == me.id) mine.add(rp);
        mine.sort(Comparator.comparing(ReferralPoint::time).thenComparing(ReferralPoint::id).reversed());
        return page(mine, page, rp -> obj("id", rp.id(), "user_id", rp.userId(), "points", rp.points(),
                "reason", rp.reason(), "scan_id", rp.scanId(), "created_at", time(rp.time()),
                "updated_at", time(rp.time()), "scan", rp.scanId() == null ? null : scanJson(store.scan(rp.scanId()))));
    }

    private Object referrals(User me, int page) {
        List<User> referred = new ArrayList<>();
        for (User u : store.users) if (u.referredBy != null && u.referredBy == me.id) referred.add(u);
        referred.sort(Comparator.comparing((User u) -> u.createdAt).reversed().thenComparing(u -> u.id));
        return page(referred, page, u -> obj("id", u.id, "referrer_id", me.id, "referred_user_id", u.id,
                "created_at", time(u.createdAt), "updated_at", time(u.createdAt),
                "referred_user", obj("id", u.id, "name", u.name, "email", u.email, "status", u.status)));
    }

    private Object usersByRole(User me, String role, String search, int page) {
        String q = search == null ? "" : search.trim().toLowerCase();
        List<User> found = new ArrayList<>();
        for (User u : store.downline(me)) {
            if (u.role.equalsIgnoreCase(role) && u.name.toLowerCase().contains(q)) found.add(u);
        }
        found.sort(Comparator.comparing(u -> u.id));
        return obj("success", true, "data", page(found, page, u -> treeUser(u, 0)));
    }

    private Object userList(User me, String role) {
        List<Object> rows = new ArrayList<>();
        for (User u : store.members(me)) if (u.role.equalsIgnoreCase(role)) rows.add(treeUser(u, 0));
        return obj("success", true, "data", rows);
    }

    private Object invite(User me, String role, JsonObject body) {
        User joined = store.invite(me, role, stringField(body, "reff_code"));
        return obj("success", true, "message", joined.name + " sekarang anggota " + me.name,
                "data", obj("id", joined.id, "name", joined.name));
    }

    private Object ranking(User me, String role, String range, int page) {
        LocalDateTime end = Store.now();
        LocalDateTime start = switch (range == null ? "" : range) {
            case "1_days" -> end.minusDays(1);
            case "1_weeks" -> end.minusWeeks(1);
            case "3_months" -> end.minusMonths(3);
            case "6_months" -> end.minusMonths(6);
            case "1_year" -> end.minusYears(1);
            default -> end.minusMonths(1);
        };
        Map<Integer, Integer> earned = new HashMap<>();
        for (Reward w : store.rewards) if (!w.time().isBefore(start)) earned.merge(w.userId(), w.amount(), Integer::sum);
        List<User> ranked = new ArrayList<>();
        for (User u : store.users) if (u.role.equalsIgnoreCase(role)) ranked.add(u);
        ranked.sort(Comparator.comparing((User u) -> -earned.getOrDefault(u.id, 0)).thenComparing(u -> u.name));
        Map<String, Object> result = page(ranked, page, u -> obj("ranking", ranked.indexOf(u) + 1, "name", u.name,
                "phone", u.phone, "email", u.email, "address", u.address,
                "total_points", earned.getOrDefault(u.id, 0), "available_points", earned.getOrDefault(u.id, 0)));
        result.put("start_date", LocalDate.from(start).toString());
        result.put("end_date", LocalDate.from(end).toString());
        return result;
    }
}
