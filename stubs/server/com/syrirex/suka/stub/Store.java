// Stand-in for the app's backend (the real API can't be had here): the in-memory state behind
// ApiServer — users, products, scans, rewards, referral points and claims — seeded from
// /seed.json at every start and changed only by the real work done here (scans, claims, invites).
package com.syrirex.suka.stub;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Store {

    /** The chain a product is scanned down; Admin stands outside it. */
    static final List<String> CHAIN = List.of("Gudang", "Distributor", "Agen", "Reseller");
    static final List<String> ROLES = List.of("Admin", "Gudang", "Distributor", "Agen", "Reseller");

    static class Settings {
        Map<String, Integer> rewardPoints = new HashMap<>(); // per target role
        int referralPoints;
        int defaultAmount;
        int defaultReferralAmount;
    }

    static class User {
        int id;
        String name, email, password, phone, address, role, reffCode, status = "active";
        boolean emailVerified;
        int customPoint;
        Integer uplineId, referredBy;
        int daysAgo;
        transient LocalDateTime createdAt;
        transient int totalPoints, totalAccumulated, totalClaimed, referralPoints;
    }

    static class Product {
        int id;
        String barcode, productName, description, price, productionCode, productionDate, expiredDate, boxBarcode;
        int warehouseId;
        Integer distributorId, agentId, resellerId;
        boolean deleted;
    }

    /** One line of the seed's event lists (scans, claims, referral claims, referral bonuses). */
    static class SeedEvent {
        int productId, userId, scannedId, points, daysAgo, hoursAgo;
        String status, reason;
    }

    static class Seed {
        Settings settings;
        List<User> users;
        List<Product> products;
        List<SeedEvent> scans = List.of(), claims = List.of(), referralClaims = List.of(), referralBonuses = List.of();
    }

    record Scan(int id, int productId, int userId, int scannedId, LocalDateTime time) {}
    record Reward(int id, int userId, int scanId, int amount, LocalDateTime time) {}
    record ReferralPoint(int id, int userId, int points, String reason, Integer scanId, LocalDateTime time) {}

    static class Claim {
        final int id, userId, points;
        String status;
        final LocalDateTime time;
        Claim(int id, int userId, int points, String status, LocalDateTime time) {
            this.id = id; this.userId = userId; this.points = points; this.status = status; this.time = time;
        }
    }

    /** A refusal: the HTTP status and the message the app shows. */
    static class Refusal extends RuntimeException {
        final int code;
        Refusal(int code, String message) { super(message); this.code = code; }
    }

    final Settings settings;
    final List<User> users;
    final List<Product> products;
    final List<Scan> scans = new ArrayList<>();
    final List<Reward> rewards = new ArrayList<>();
    final List<ReferralPoint> referralPoints = new ArrayList<>();
    final List<Claim> claims = new ArrayList<>();
    final List<Claim> referralClaims = new ArrayList<>();
    private final Map<String, Integer> tokens = new HashMap<>();

    private Store(Seed seed) {
        settings = seed.settings;
        users = seed.users;
        products = seed.products;
        LocalDateTime now = now();
        for (User u : users) u.createdAt = now.minusDays(u.daysAgo);
        for (SeedEvent e : seed.scans) {
            recordScan(product(e.productId), user(e.userId), user(e.scannedId), ago(e));
        }
        for (SeedEvent e : seed.referralBonuses) {
            User u = user(e.userId);
            u.referralPoints += e.points;
            referralPoints.add(new ReferralPoint(referralPoints.size() + 1, u.id, e.points, e.reason, null, ago(e)));
        }
        for (SeedEvent e : seed.claims) addClaim(user(e.userId), e.points, e.status, ago(e), false);
        for (SeedEvent e : seed.referralClaims) addClaim(user(e.userId), e.points, e.status, ago(e), true);
    }

    /** A fresh state read from /seed.json on the classpath. */
    static Store fromSeed() {
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        try (InputStream in = Store.class.getResourceAsStream("/seed.json")) {
            if (in == null) throw new IllegalStateException("seed.json is not on the classpath");
            return new Store(gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class));
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    static LocalDateTime now() {
        return LocalDateTime.now().withNano(0);
    }

    private static LocalDateTime ago(SeedEvent e) {
        return now().minusDays(e.daysAgo).minusHours(e.hoursAgo);
    }

    // ---- look-ups ----

    User user(Integer id) {
        if (id == null) return null;
        for (User u : users) if (u.id == id) return u;
        return null;
    }

    Product product(int id) {
        for (Product p : products) if (p.id == id) return p;
        return null;
    }

    /** The product with this barcode, unless it was deleted. */
    Product productByBarcode(String barcode) {
        for (Product p : products) if (!p.deleted && p.barcode.equals(barcode)) return p;
        return null;
    }

    Scan scan(int id) {
        for (Scan s : scans) if (s.id() == id) return s;
        return null;
    }

    /** The canonical spelling of a role named in any case, or null. */
    static String role(String name) {
        for (String r : ROLES) if (r.equalsIgnoreCase(name)) return r;
        return null;
    }

    /** The role a product goes to from this role (Gudang -> Distributor -> Agen -> Reseller), or null. */
    static String roleBelow(String role) {
        int i = CHAIN.indexOf(role);
        return i >= 0 && i < CHAIN.size() - 1 ? CHAIN.get(i + 1) : null;
    }

    static Integer holder(Product p, String role) {
        return switch (role) {
            case "Gudang" -> p.warehouseId;
            case "Distributor" -> p.distributorId;
            case "Agen" -> p.agentId;
            case "Reseller" -> p.resellerId;
            default -> null;
        };
    }

    private static void setHolder(Product p, String role, int id) {
        switch (role) {
            case "Distributor" -> p.distributorId = id;
            case "Agen" -> p.agentId = id;
            case "Reseller" -> p.resellerId = id;
            default -> throw new IllegalArgumentException("no holder field for " + role);
        }
    }

    List<User> members(User u) {
        List<User> out = new ArrayList<>();
        for (User m : users) if (m.uplineId != null && m.uplineId == u.id) out.add(m);
        return out;
    }

    /** Everyone below the user through membership, at any depth; for Admin everyone else. */
    List<User> downline(User u) {
        if (u.role.equals("Admin")) {
            List<User> all = new ArrayList<>(users);
            all.remove(u);
            return all;
        }
        Set<User> found = new LinkedHashSet<>();
        List<User> todo = new ArrayList<>(members(u));
        while (!todo.isEmpty()) {
            User m = todo.remove(0);
            if (m != u && found.add(m)) todo.addAll(members(m));
        }
        return new ArrayList<>(found);
    }

    /** When the user was last scanned as a target, or null. */
    LocalDateTime lastScanned(User u) {
        LocalDateTime last = null;
        for (Scan s : scans) if (s.scannedId() == u.id && (last == null || s.time().isAfter(last))) last = s.time();
        return last;
    }

    int pendingClaims(User u, boolean referral) {
        int n = 0;
        for (Claim c : referral ? referralClaims : claims) if (c.userId == u.id && c.status.equals("pending")) n++;
        return n;
    }

    // ---- sessions ----

    String login(String email, String password) {
        for (User u : users) {
            if (u.email.equalsIgnoreCase(email == null ? "" : email.trim()) && u.password.equals(password)) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, u.id);
                return token;
            }
        }
        return null;
    }

    User userByToken(String token) {
        return token == null ? null : user(tokens.get(token));
    }

    User userByEmail(String email) {
        for (User u : users) if (u.email.equalsIgnoreCase(email == null ? "" : email.trim())) return u;
        return null;
    }

    // ---- changes ----

    /**
     * A scan asked for by the app: scanner (the token's user) hands the product with this barcode
     * to targetId. Returns the success message or throws a Refusal with code 200.
     */
    String scan(User scanner, String pathRole, String barcode, int targetId) {
        String below = roleBelow(scanner.role);
        if (!scanner.role.equalsIgnoreCase(pathRole) || below == null || scanner.role.equals("Admin")) {
            throw new Refusal(200, "Peran " + scanner.role + " tidak dapat melakukan scan sebagai " + pathRole);
        }
        Product p = barcode == null ? null : productByBarcode(barcode.trim());
        if (p == null) throw new Refusal(200, "Produk dengan barcode " + barcode + " tidak ditemukan");
        Integer mine = holder(p, scanner.role);
        if (mine == null || mine != scanner.id || holder(p, below) != null) {
            throw new Refusal(200, "Produk " + p.barcode + " tidak ada di stok Anda atau sudah discan");
        }
        User target = user(targetId);
        if (target == null) throw new Refusal(200, "Pengguna tujuan tidak ditemukan");
        if (!target.role.equals(below)) throw new Refusal(200, "Pengguna tujuan bukan " + below);
        if (target.uplineId == null || target.uplineId != scanner.id) {
            throw new Refusal(200, target.name + " bukan anggota Anda");
        }
        int points = recordScan(p, scanner, target, now());
        return "Scan berhasil: " + target.name + " mendapat " + points + " poin";
    }

    /** Moves the product to the target and awards reward and referral points; returns the reward. */
    private int recordScan(Product p, User scanner, User target, LocalDateTime time) {
        setHolder(p, target.role, target.id);
        Scan s = new Scan(scans.size() + 1, p.id, scanner.id, target.id, time);
        scans.add(s);
        int points = settings.rewardPoints.getOrDefault(target.role, 0);
        target.totalPoints += points;
        target.totalAccumulated += points;
        rewards.add(new Reward(rewards.size() + 1, target.id, s.id(), points, time));
        User referrer = user(target.referredBy);
        if (referrer != null && settings.referralPoints > 0) {
            referrer.referralPoints += settings.referralPoints;
            referralPoints.add(new ReferralPoint(referralPoints.size() + 1, referrer.id, settings.referralPoints,
                    "purchase", s.id(), time));
        }
        return points;
    }

    /** A withdrawal asked for by the app, of reward points or (referral) of referral points. */
    void claim(User u, int points, boolean referral) {
        int available = referral ? u.referralPoints : u.totalPoints;
        if (points <= 0) throw new Refusal(422, "Jumlah poin harus lebih dari 0");
        if (points > available) throw new Refusal(422, "Poin tidak mencukupi (tersedia " + available + " poin)");
        if (pendingClaims(u, referral) > 0) throw new Refusal(422, "Masih ada pengajuan yang menunggu persetujuan");
        addClaim(u, points, "pending", now(), referral);
    }

    private void addClaim(User u, int points, String status, LocalDateTime time, boolean referral) {
        List<Claim> list = referral ? referralClaims : claims;
        list.add(new Claim(list.size() + 1, u.id, points, status, time));
        if (status.equals("rejected")) return; // a refused claim gives nothing
        if (referral) {
            u.referralPoints -= points;
        } else {
            u.totalPoints -= points;
            u.totalClaimed += points;
        }
    }

    /** The user with this referral code and role joins the inviter's members. */
    User invite(User inviter, String role, String reffCode) {
        User found = null;
        for (User u : users) if (reffCode != null && u.reffCode.equalsIgnoreCase(reffCode.trim())) found = u;
        if (found == null || !found.role.equalsIgnoreCase(role == null ? "" : role)) {
            throw new Refusal(404, "Pengguna dengan kode " + reffCode + " dan peran " + role + " tidak ditemukan");
        }
        if (found == inviter) throw new Refusal(422, "Tidak dapat mengundang diri sendiri");
        if (found.uplineId != null && found.uplineId != inviter.id) {
            throw new Refusal(409, found.name + " sudah menjadi anggota pengguna lain");
        }
        found.uplineId = inviter.id;
        return found;
    }
}
