/*
 * Stand-in for the shop's backend (the app's server, which cannot be had): an in-memory HTTP server on
 * 127.0.0.1 serving every path the app calls under /app, seeded from /backend/seed.json. It does the work
 * for real: OTPs (printed on the console as the SMS the user would get), sessions by cookie, shops by
 * distance, shop products, catalog, custom products, image uploads, addresses, orders, profiles, contact.
 * Tests start it in-process and set the system property base_url to http://127.0.0.1:PORT/app.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShopBackend {

    static final int PAGE = 20;
    static final String COOKIE = "sessionid";

    final HttpServer server;
    final SecureRandom random = new SecureRandom();

    // users (buyers and shops alike; a shop is a user with status 1), catalog, per-shop listings
    Map<Integer, JsonObject> users, products, addresses, orders;
    Map<Integer, Map<Integer, JsonObject>> listings;
    Map<String, String> otps;
    Set<String> verified;
    Map<String, Integer> sessions;
    Map<Integer, byte[]> images;
    Map<Integer, String> imageTypes;
    List<JsonObject> contacts;
    int nextId;

    ShopBackend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/app", this::handle);
        reset();
        server.start();
    }

    public static ShopBackend start(int port) {
        try {
            return new ShopBackend(port);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static void main(String[] args) {
        ShopBackend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Shop backend on http://127.0.0.1:" + backend.getPort() + "/app");
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Back to the seed: seeded users, catalog and listings; no sessions, OTPs, orders or uploads. */
    public synchronized void reset() {
        users = new LinkedHashMap<>();
        products = new LinkedHashMap<>();
        addresses = new LinkedHashMap<>();
        orders = new LinkedHashMap<>();
        listings = new LinkedHashMap<>();
        otps = new HashMap<>();
        verified = new HashSet<>();
        sessions = new HashMap<>();
        images = new HashMap<>();
        imageTypes = new HashMap<>();
        contacts = new ArrayList<>();
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(
                ShopBackend.class.getResourceAsStream("/backend/seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            products.put(p.get("product_id").getAsInt(), p);
            nextId = Math.max(nextId, p.get("product_id").getAsInt());
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            int id = u.get("user_id").getAsInt();
            Map<Integer, JsonObject> listing = new LinkedHashMap<>();
            for (JsonElement l : (JsonArray) u.remove("listing")) {
                JsonArray a = l.getAsJsonArray();
                listing.put(a.get(0).getAsInt(), listed(a.get(1).isJsonNull() ? null : a.get(1).getAsInt(), a.get(2).getAsInt()));
            }
            listings.put(id, listing);
            users.put(id, u);
            nextId = Math.max(nextId, id);
        }
    }

    /** The OTP last sent to this mobile (what the user reads in the SMS), or null. */
    public synchronized String otp(String mobile) {
        return otps.get(mobile);
    }

    /** The contact-us messages received, oldest first. */
    public synchronized List<JsonObject> contacts() {
        return new ArrayList<>(contacts);
    }

    // ---------------------------------------------------------------- HTTP plumbing

    static class Call {
        String method, path;
        Map<String, String> query = new HashMap<>();
        String rawQuery;
        JsonObject body = new JsonObject();
        byte[] raw;
        String contentType;
        Integer user;
    }

    static class Reply extends RuntimeException {
        final int status;
        final JsonObject json;

        Reply(int status, JsonObject json) {
            super(null, null, false, false);
            this.status = status;
            this.json = json;
        }
    }

    void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JsonObject out;
        byte[] bytes = null;
        String type = "application/json; charset=utf-8";
        try {
            synchronized (this) {
                Call c = read(ex);
                if (c.path.startsWith("/images/")) {
                    int id = Integer.parseInt(c.path.substring(8));
                    bytes = images.get(id);
                    if (bytes == null)
                        throw new Reply(404, fail("Image not found"));
                    type = imageTypes.get(id);
                    out = null;
                } else {
                    out = route(c);
                    if (c.path.equals("/login") && out.get("success").getAsBoolean()) {
                        String token = token();
                        sessions.put(token, out.getAsJsonObject("user").get("user_id").getAsInt());
                        ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + token + "; Path=/; HttpOnly");
                    }
                }
            }
        } catch (Reply r) {
            status = r.status;
            out = r.json;
        } catch (RuntimeException e) {
            status = 400;
            out = fail("Bad request: " + e);
        }
        if (bytes == null)
            bytes = out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", type);
        ex.getResponseHeaders().add("Cache-Control", "no-cache");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    Call read(HttpExchange ex) throws IOException {
        Call c = new Call();
        c.method = ex.getRequestMethod();
        c.path = ex.getRequestURI().getRawPath().substring("/app".length());
        c.rawQuery = ex.getRequestURI().getRawQuery();
        if (c.rawQuery != null)
            for (String kv : c.rawQuery.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0)
                    c.query.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
            }
        c.raw = ex.getRequestBody().readAllBytes();
        c.contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(c.raw, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            c.body = JsonParser.parseString(text).getAsJsonObject();
        } else if (!text.isEmpty() && !c.contentType.startsWith("multipart/")) {
            for (String kv : text.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0)
                    c.body.addProperty(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
            }
        }
        // the session: any cookie (or bare value) that is a known session token
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies != null)
            for (String header : cookies)
                for (String part : header.split(";")) {
                    String v = part.trim();
                    if (v.contains("="))
                        v = v.substring(v.indexOf('=') + 1);
                    if (sessions.containsKey(v))
                        c.user = sessions.get(v);
                }
        return c;
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b)
            sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        return o;
    }

    static JsonObject ok(String message) {
        JsonObject o = ok();
        o.addProperty("message", message);
        return o;
    }

    static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("message", message);
        return o;
    }

    static JsonObject data(JsonElement data) {
        JsonObject o = ok();
        o.add("data", data);
        return o;
    }

    int user(Call c) {
        if (c.user == null || !users.containsKey(c.user))
            throw new Reply(401, fail("Please login"));
        return c.user;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
    }

    /** A whole number from a string or number; prices are whole rupees, as the app parses them. */
    static Integer num(JsonElement e) {
        if (e == null || e.isJsonNull() || e.getAsString().trim().isEmpty())
            return null;
        return (int) Math.round(Double.parseDouble(e.getAsString().trim()));
    }

    static int id(String path, String prefix) {
        return Integer.parseInt(path.substring(prefix.length()));
    }

    // ---------------------------------------------------------------- routes

    JsonObject route(Call c) {
        String p = c.path, m = c.method;
        if (p.equals("/getOTP")) return getOtp(c.query.get("mobile"));
        if (p.equals("/user/OTP/verify")) return verify(c.body);
        if (p.equals("/login")) return login(c.body);
        if (p.equals("/user/device/token")) return deviceToken(c);
        if (p.equals("/searchMerchant")) return searchMerchant(c.query);
        if (p.equals("/listMerchantProducts")) return listMerchantProducts(c);
        if (p.startsWith("/getProductVariant/")) return variants(c, id(p, "/getProductVariant/"));
        if (p.equals("/merchant/product/info")) return productInfo(c.query);
        if (p.equals("/listProducts")) return listProducts(c);
        if (p.equals("/addMerchantProduct")) return addMerchantProduct(c);
        if (p.equals("/disableMerchantProduct")) return disable(c);
        if (p.equals("/addProduct")) return addProduct(c);
        if (p.equals("/merchant/product")) return updateSellingPrice(c);
        if (p.equals("/product/uploadimage") || p.equals("/user/uploadimage")) return upload(c);
        if (p.equals("/customer/address") && m.equals("GET")) return addressList(c);
        if (p.equals("/customer/address")) return saveAddress(c, null);
        if (p.startsWith("/customer/address/") && m.equals("DELETE")) return deleteAddress(c, id(p, "/customer/address/"));
        if (p.startsWith("/customer/address/")) return saveAddress(c, id(p, "/customer/address/"));
        if (p.equals("/customer/Order/new")) return newOrder(c);
        if (p.equals("/customer/orders")) return orderList(user(c), "customer_id", null);
        if (p.startsWith("/order/details/")) return orderDetails(c, id(p, "/order/details/"));
        if (p.startsWith("/customer/order/cancel/")) return cancel(c, id(p, "/customer/order/cancel/"));
        if (p.equals("/merchant/orders")) return orderList(user(c), "merchant_id", c.query.get("status"));
        if (p.startsWith("/updateOrderStatus/")) return updateOrderStatus(c, id(p, "/updateOrderStatus/"));
        if (p.startsWith("/user/profile/")) return profile(id(p, "/user/profile/"));
        if (p.equals("/updateUser")) return updateUser(c);
        if (p.equals("/contactus")) return contactUs(c);
        throw new Reply(404, fail("Not found: " + p));
    }

    // ---------------------------------------------------------------- mobile, OTP, login

    JsonObject getOtp(String mobile) {
        if (mobile == null || !mobile.matches("\\d{10}"))
            return fail("Please enter a valid mobile number");
        String otp = String.valueOf(1000 + random.nextInt(9000));
        otps.put(mobile, otp);
        System.out.println("SMS to " + mobile + ": your OTP is " + otp);
        return ok("OTP sent");
    }

    JsonObject verify(JsonObject b) {
        String mobile = str(b, "mobile"), otp = str(b, "otp");
        if (otp.isEmpty() || !otp.equals(otps.get(mobile)))
            return fail("Invalid OTP");
        otps.remove(mobile);
        verified.add(mobile + "|" + str(b, "device_id"));
        return ok("Mobile verified");
    }

    /** Login by a mobile verified on this device (or with its outstanding OTP); a new mobile becomes a buyer. */
    JsonObject login(JsonObject b) {
        String mobile = str(b, "mobile"), otp = str(b, "otp");
        boolean known = verified.contains(mobile + "|" + str(b, "device_id"))
                || (!otp.isEmpty() && otp.equals(otps.get(mobile)));
        if (!known)
            return fail("Mobile not verified on this device");
        JsonObject u = null;
        for (JsonObject x : users.values())
            if (mobile.equals(str(x, "mobile")))
                u = x;
        if (u == null) {
            u = new JsonObject();
            u.addProperty("user_id", ++nextId);
            u.addProperty("mobile", mobile);
            u.addProperty("user_type", 0);
            u.addProperty("status", 0);
            users.put(nextId, u);
            listings.put(nextId, new LinkedHashMap<>());
        }
        int id = u.get("user_id").getAsInt();
        JsonObject user = shop(u);
        user.addProperty("user_type", str(u, "user_type"));
        user.addProperty("range", str(u, "range"));
        user.addProperty("count", listings.get(id).size());
        int n = 0;
        for (JsonObject o : orders.values())
            if (o.get("merchant_id").getAsInt() == id)
                n++;
        user.addProperty("order_count", n);
        JsonObject out = ok("Login successful");
        out.add("user", user);
        return out;
    }

    JsonObject deviceToken(Call c) {
        JsonObject u = users.get(user(c));
        for (String k : new String[]{"device_token", "os", "environment"})
            u.addProperty(k, str(c.body, k));
        return ok("Device token saved");
    }

    // ---------------------------------------------------------------- shops

    /** A shop (or any user) as the app reads it: every text field present, "" when unset. */
    JsonObject shop(JsonObject u) {
        JsonObject s = new JsonObject();
        s.addProperty("user_id", u.get("user_id").getAsInt());
        for (String k : new String[]{"name", "mobile", "email", "address", "address2", "city", "image_link", "opening_time",
                "closing_time", "minimum_order", "delivery_contact_number"})
            s.addProperty(k, str(u, k));
        return s;
    }

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Open shops whose delivery range reaches lat/long, nearest first. */
    JsonObject searchMerchant(Map<String, String> q) {
        double lat = Double.parseDouble(q.get("lat")), lon = Double.parseDouble(q.get("long"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject u : users.values()) {
            if (!"1".equals(str(u, "status")) || !u.has("lat"))
                continue;
            double d = km(lat, lon, u.get("lat").getAsDouble(), u.get("long").getAsDouble());
            if (d <= Double.parseDouble("0" + str(u, "range"))) {
                JsonObject s = shop(u);
                s.addProperty("range", str(u, "range"));
                s.addProperty("distance", Math.round(d * 100) / 100.0);
                found.add(s);
            }
        }
        found.sort((a, b) -> Double.compare(a.get("distance").getAsDouble(), b.get("distance").getAsDouble()));
        JsonArray records = new JsonArray();
        found.forEach(records::add);
        JsonObject out = ok();
        out.add("records", records);
        return out;
    }

    JsonObject profile(int id) {
        JsonObject u = users.get(id);
        if (u == null)
            return fail("No such user");
        JsonArray message = new JsonArray();
        message.add(shop(u));
        JsonObject out = ok();
        out.add("message", message);
        return out;
    }

    static final Pattern TIME = Pattern.compile("(\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?\\s*([AaPp][Mm])?");

    /** Times are kept as HH:mm:ss, whatever form the picker gave ("9:5 PM" becomes 21:05:00). */
    static String time(String t) {
        Matcher m = TIME.matcher(t);
        if (!m.matches())
            return t;
        int h = Integer.parseInt(m.group(1)) % (m.group(4) == null ? 24 : 12);
        if (m.group(4) != null && m.group(4).equalsIgnoreCase("PM"))
            h += 12;
        return String.format("%02d:%02d:%02d", h, Integer.parseInt(m.group(2)), m.group(3) == null ? 0 : Integer.parseInt(m.group(3)));
    }

    /** The shop profile; status 1 opens the shop (the user becomes a seller). */
    JsonObject updateUser(Call c) {
        JsonObject u = users.get(user(c)), b = c.body;
        if (str(b, "name").isEmpty())
            return fail("Name is required");
        for (String k : new String[]{"name", "address", "address2", "city", "delivery_contact_number", "range", "minimum_order"})
            if (b.has(k))
                u.addProperty(k, str(b, k));
        for (String k : new String[]{"opening_time", "closing_time"})
            if (b.has(k))
                u.addProperty(k, time(str(b, k)));
        if (!str(b, "lat").isEmpty() && !str(b, "long").isEmpty()) {
            u.addProperty("lat", Double.parseDouble(str(b, "lat")));
            u.addProperty("long", Double.parseDouble(str(b, "long")));
        }
        if (!str(b, "image_link").isEmpty())
            u.addProperty("image_link", str(b, "image_link"));
        Integer status = num(b.get("status"));
        if (status != null) {
            u.addProperty("status", status);
            if (status == 1)
                u.addProperty("user_type", 1);
        }
        JsonObject out = ok("Profile updated");
        out.addProperty("image_url", str(u, "image_link"));
        return out;
    }

    JsonObject contactUs(Call c) {
        String email = str(c.body, "email"), message = str(c.body, "message");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || message.isEmpty())
            return fail("A valid email and a message are required");
        JsonObject m = new JsonObject();
        m.addProperty("email", email);
        m.addProperty("message", message);
        if (c.user != null)
            m.addProperty("user_id", c.user);
        m.addProperty("timestamp", now());
        contacts.add(m);
        return ok("Thank you, we will get back to you");
    }

    // ---------------------------------------------------------------- products

    static JsonObject listed(Integer sellingPrice, int available) {
        JsonObject l = new JsonObject();
        l.addProperty("selling_price", sellingPrice);
        l.addProperty("available", available);
        return l;
    }

    int parent(JsonObject p) {
        return p.has("parent_id") ? p.get("parent_id").getAsInt() : 0;
    }

    /** A product as the app reads it; with a listing, the shop's selling price and availability. */
    JsonObject product(JsonObject p, Integer merchant, JsonObject listing, boolean hasVariant) {
        JsonObject o = new JsonObject();
        o.addProperty("product_id", p.get("product_id").getAsInt());
        for (String k : new String[]{"name", "description", "quantity", "unit", "category", "coverimage"})
            o.addProperty(k, str(p, k));
        o.addProperty("weight", str(p, "quantity"));
        o.addProperty("price", p.get("price").getAsInt());
        o.add("selling_price", listing == null ? JsonNull.INSTANCE : listing.get("selling_price"));
        o.addProperty("available", listing == null ? 1 : listing.get("available").getAsInt());
        o.addProperty("hasVariant", hasVariant ? "1" : "0");
        if (merchant != null)
            o.addProperty("merchant_id", merchant);
        return o;
    }

    /** The unit price charged: the lower of MRP and the shop's selling price. */
    int charged(JsonObject p, JsonObject listing) {
        int mrp = p.get("price").getAsInt();
        JsonElement sp = listing.get("selling_price");
        return sp == null || sp.isJsonNull() ? mrp : Math.min(mrp, sp.getAsInt());
    }

    static JsonArray page(List<JsonObject> all, String base) {
        int from = base == null || base.isEmpty() ? 0 : Integer.parseInt(base);
        JsonArray a = new JsonArray();
        for (int i = Math.max(0, from); i < all.size() && i < from + PAGE; i++)
            a.add(all.get(i));
        return a;
    }

    /** Name search: product_name is comma-separated tags (each URL-encoded); a name must hold every tag. */
    List<String> tags(Call c) {
        List<String> tags = new ArrayList<>();
        if (c.rawQuery != null)
            for (String kv : c.rawQuery.split("&"))
                if (kv.startsWith("product_name="))
                    for (String t : kv.substring(13).split(","))
                        if (!decode(t).trim().isEmpty())
                            tags.add(decode(t).trim().toLowerCase());
        return tags;
    }

    /**
     * A shop's products, 20 from base. Buyers see the top level (a variant whose main product the shop also
     * lists is reached through getProductVariant); the shop itself sees every product it lists, each with a price.
     */
    JsonObject listMerchantProducts(Call c) {
        int merchant = Integer.parseInt(c.query.get("merchant_id"));
        Map<Integer, JsonObject> listing = listings.get(merchant);
        if (listing == null)
            return fail("No such shop");
        boolean own = c.user != null && c.user == merchant;
        List<String> tags = tags(c);
        List<JsonObject> found = new ArrayList<>();
        for (Map.Entry<Integer, JsonObject> e : listing.entrySet()) {
            JsonObject p = products.get(e.getKey());
            if (!own && listing.containsKey(parent(p)))
                continue;
            String name = str(p, "name").toLowerCase();
            boolean match = true;
            for (String t : tags)
                match &= name.contains(t);
            if (!match)
                continue;
            boolean hasVariant = false;
            for (int id : listing.keySet())
                hasVariant |= parent(products.get(id)) == e.getKey() && listing.get(id).get("available").getAsInt() == 1;
            JsonObject row = product(p, merchant, e.getValue(), hasVariant);
            if (own && row.get("selling_price").isJsonNull()) // the shop's own list shows the price it charges
                row.addProperty("selling_price", charged(p, e.getValue()));
            found.add(row);
        }
        return data(page(found, c.query.get("base")));
    }

    /**
     * The sizes of a product (the main product and its variants) that a shop offers: the shop given as
     * merchant_id, else the logged-in shop, else the first open shop listing the product.
     */
    JsonObject variants(Call c, int id) {
        JsonObject p = products.get(id);
        if (p == null)
            return fail("No such product");
        int main = parent(p) == 0 ? id : parent(p);
        Integer merchant = c.query.containsKey("merchant_id") ? Integer.valueOf(c.query.get("merchant_id")) : null;
        if (merchant == null && c.user != null && listings.get(c.user).containsKey(id))
            merchant = c.user;
        for (Map.Entry<Integer, Map<Integer, JsonObject>> e : listings.entrySet())
            if (merchant == null && e.getValue().containsKey(id) && "1".equals(str(users.get(e.getKey()), "status")))
                merchant = e.getKey();
        JsonArray a = new JsonArray();
        if (merchant != null)
            for (JsonObject q : products.values()) {
                int qid = q.get("product_id").getAsInt();
                JsonObject l = listings.get(merchant).get(qid);
                if ((qid == main || parent(q) == main) && l != null && l.get("available").getAsInt() == 1)
                    a.add(product(q, merchant, l, false));
            }
        return data(a);
    }

    /** Current prices in a shop for the cart: price is the unit price charged. */
    JsonObject productInfo(Map<String, String> q) {
        Map<Integer, JsonObject> listing = listings.get(Integer.valueOf(q.get("merchant_id")));
        if (listing == null)
            return fail("No such shop");
        JsonArray a = new JsonArray();
        for (String s : q.getOrDefault("products", "").split(",")) {
            if (s.trim().isEmpty())
                continue;
            int id = Integer.parseInt(s.trim());
            JsonObject l = listing.get(id);
            if (l != null && l.get("available").getAsInt() == 1) {
                JsonObject o = new JsonObject();
                o.addProperty("product_id", id);
                o.addProperty("name", str(products.get(id), "name"));
                o.addProperty("price", charged(products.get(id), l));
                a.add(o);
            }
        }
        return data(a);
    }

    /** The catalog for the logged-in shop: common products and its own, minus what it already lists. */
    JsonObject listProducts(Call c) {
        int me = user(c);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : products.values()) {
            int owner = p.has("owner_id") ? p.get("owner_id").getAsInt() : 0;
            if ((owner == 0 || owner == me) && !listings.get(me).containsKey(p.get("product_id").getAsInt()))
                found.add(product(p, null, null, false));
        }
        return data(page(found, c.query.get("base")));
    }

    /** product_id holds [id, selling price] pairs (add at that price) or plain ids (enable again). */
    JsonObject addMerchantProduct(Call c) {
        int me = user(c);
        int n = 0;
        for (JsonElement e : c.body.getAsJsonArray("product_id")) {
            int id = num(e.isJsonArray() ? e.getAsJsonArray().get(0) : e);
            JsonObject p = products.get(id);
            if (p == null || (p.has("owner_id") && p.get("owner_id").getAsInt() != me))
                continue;
            JsonObject l = listings.get(me).get(id);
            if (e.isJsonArray())
                listings.get(me).put(id, listed(num(e.getAsJsonArray().get(1)), 1));
            else if (l != null)
                l.addProperty("available", 1);
            else
                listings.get(me).put(id, listed(null, 1));
            n++;
        }
        if (n == 0)
            return fail("No product added");
        JsonObject out = ok(n + " products added");
        out.addProperty("count", n);
        return out;
    }

    JsonObject disable(Call c) {
        int me = user(c);
        for (JsonElement e : c.body.getAsJsonArray("product_id")) {
            JsonObject l = listings.get(me).get(num(e));
            if (l == null)
                return fail("Product not in your shop");
            l.addProperty("available", 0);
        }
        return ok("Product disabled");
    }

    /** A custom product of the logged-in shop; its id is returned for addMerchantProduct. */
    JsonObject addProduct(Call c) {
        int me = user(c);
        JsonObject b = c.body;
        if (str(b, "name").isEmpty() || num(b.get("price")) == null)
            return fail("Name and price are required");
        JsonObject p = new JsonObject();
        p.addProperty("product_id", ++nextId);
        for (String k : new String[]{"name", "quantity", "unit", "category", "coverimage", "description"})
            p.addProperty(k, str(b, k));
        p.addProperty("price", num(b.get("price")));
        p.addProperty("owner_id", me);
        products.put(nextId, p);
        JsonObject out = ok("Product created");
        out.addProperty("id", nextId);
        return out;
    }

    JsonObject updateSellingPrice(Call c) {
        JsonObject l = listings.get(user(c)).get(num(c.body.get("product_id")));
        if (l == null)
            return fail("Product not in your shop");
        l.addProperty("selling_price", num(c.body.get("selling_price")));
        return ok("Price updated");
    }

    /** A multipart upload: the file part is stored and served back under /app/images/. */
    JsonObject upload(Call c) {
        int me = user(c);
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(c.contentType);
        if (!m.find())
            return fail("Multipart form expected");
        String data = new String(c.raw, StandardCharsets.ISO_8859_1), boundary = "--" + m.group(1);
        for (String part : data.split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0 || !part.substring(0, head).contains("filename="))
                continue;
            String end = part.endsWith("\r\n") ? part.substring(head + 4, part.length() - 2) : part.substring(head + 4);
            Matcher t = Pattern.compile("(?i)Content-Type:\\s*(\\S+)").matcher(part.substring(0, head));
            int id = ++nextId;
            images.put(id, end.getBytes(StandardCharsets.ISO_8859_1));
            imageTypes.put(id, t.find() && !t.group(1).equals("application/octet-stream") ? t.group(1) : "image/png");
            String url = "http://127.0.0.1:" + getPort() + "/app/images/" + id;
            JsonObject out = ok("Image uploaded");
            if (c.path.equals("/user/uploadimage")) {
                users.get(me).addProperty("image_link", url);
                out.addProperty("image_url", url);
            } else {
                JsonArray urls = new JsonArray();
                urls.add(url);
                out.add("url", urls);
            }
            return out;
        }
        return fail("No file in the upload");
    }

    // ---------------------------------------------------------------- addresses

    JsonObject addressList(Call c) {
        int me = user(c);
        JsonArray a = new JsonArray();
        for (JsonObject ad : addresses.values())
            if (ad.get("user_id").getAsInt() == me)
                a.add(ad);
        JsonObject out = ok();
        out.add("addresses", a);
        return out;
    }

    static final String[] ADDRESS = {"name", "mobile", "address", "address2", "city"};

    /** Adds (no id) or updates one of the user's saved addresses. */
    JsonObject saveAddress(Call c, Integer id) {
        int me = user(c);
        JsonObject ad = id == null ? new JsonObject() : addresses.get(id);
        if (ad == null || (id != null && ad.get("user_id").getAsInt() != me))
            return fail("No such address");
        if (str(c.body, "name").isEmpty() || str(c.body, "address").isEmpty())
            return fail("Name and address are required");
        for (String k : ADDRESS)
            ad.addProperty(k, str(c.body, k));
        if (id == null) {
            id = ++nextId;
            ad.addProperty("address_id", id);
            ad.addProperty("user_id", me);
            addresses.put(id, ad);
        }
        JsonObject out = ok("Address saved");
        out.addProperty("address_id", id);
        return out;
    }

    JsonObject deleteAddress(Call c, int id) {
        int me = user(c);
        JsonObject ad = addresses.get(id);
        if (ad == null || ad.get("user_id").getAsInt() != me)
            return fail("No such address");
        addresses.remove(id);
        return ok("Address deleted");
    }

    // ---------------------------------------------------------------- orders

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * An order from [product_id, quantity] pairs of one shop, priced from the shop's listing. The delivery
     * address is the one given; a saved address_id takes the edits; addressIsNew 1 saves it as a new one.
     */
    JsonObject newOrder(Call c) {
        int me = user(c);
        JsonObject b = c.body;
        Integer merchant = num(b.get("merchant_id"));
        Map<Integer, JsonObject> listing = merchant == null ? null : listings.get(merchant);
        if (listing == null)
            return fail("No such shop");
        JsonArray pairs = b.has("data") ? b.getAsJsonArray("data") : new JsonArray();
        if (pairs.size() == 0)
            return fail("Cart is empty");
        JsonObject order = new JsonObject();
        JsonObject saved = b.has("address_id") ? addresses.get(num(b.get("address_id"))) : null;
        if (saved != null && saved.get("user_id").getAsInt() != me)
            saved = null;
        for (String k : ADDRESS)
            order.addProperty(k, str(b, k).isEmpty() && saved != null ? str(saved, k) : str(b, k));
        if (str(order, "name").isEmpty() || str(order, "address").isEmpty())
            return fail("Delivery address is required");
        JsonArray items = new JsonArray();
        int total = 0;
        for (JsonElement e : pairs) {
            JsonArray pair = e.getAsJsonArray();
            int id = num(pair.get(0)), qty = num(pair.get(1));
            JsonObject l = listing.get(id), p = products.get(id);
            if (l == null || l.get("available").getAsInt() != 1)
                return fail("Product " + (p == null ? id : str(p, "name")) + " is not available");
            if (qty < 1)
                return fail("Quantity must be at least 1");
            JsonObject item = new JsonObject();
            item.addProperty("product_id", id);
            item.addProperty("name", str(p, "name"));
            item.addProperty("weight", str(p, "quantity"));
            item.addProperty("unit", str(p, "unit"));
            item.addProperty("coverimage", str(p, "coverimage"));
            item.addProperty("price", p.get("price").getAsInt());
            item.addProperty("selling_price", charged(p, l));
            item.addProperty("quantity", qty);
            items.add(item);
            total += charged(p, l) * qty;
        }
        if (saved != null)
            for (String k : ADDRESS)
                saved.addProperty(k, str(order, k));
        if ("1".equals(str(b, "addressIsNew")) || "true".equals(str(b, "addressIsNew"))) {
            JsonObject ad = new JsonObject();
            ad.addProperty("address_id", ++nextId);
            ad.addProperty("user_id", me);
            for (String k : ADDRESS)
                ad.addProperty(k, str(order, k));
            addresses.put(nextId, ad);
        }
        int id = ++nextId;
        order.addProperty("order_id", id);
        order.addProperty("customer_id", me);
        order.addProperty("merchant_id", merchant);
        order.addProperty("status", 1);
        order.addProperty("amount", total);
        order.addProperty("subtotal", total);
        order.addProperty("item_count", items.size());
        order.addProperty("timestamp", now());
        order.add("orderDetails", items);
        orders.put(id, order);
        JsonObject out = ok("Order placed");
        out.addProperty("order_id", id);
        out.addProperty("amount", total);
        return out;
    }

    /** Order rows (newest first) without their items; status filter 1 (new) also takes 3 (out for delivery). */
    JsonObject orderList(int me, String who, String status) {
        JsonArray a = new JsonArray();
        for (JsonObject o : orders.values()) {
            String s = str(o, "status");
            if (o.get(who).getAsInt() != me || (status != null && !s.equals(status) && !(status.equals("1") && s.equals("3"))))
                continue;
            JsonObject row = o.deepCopy();
            row.remove("orderDetails");
            row.addProperty("merchant_name", str(users.get(o.get("merchant_id").getAsInt()), "name"));
            a.add(row);
        }
        JsonArray newest = new JsonArray();
        for (int i = a.size() - 1; i >= 0; i--)
            newest.add(a.get(i));
        return data(newest);
    }

    /** An order seen by its buyer or its shop. */
    JsonObject order(Call c, int id) {
        JsonObject o = orders.get(id);
        int me = user(c);
        if (o == null || (o.get("customer_id").getAsInt() != me && o.get("merchant_id").getAsInt() != me))
            throw new Reply(404, fail("No such order"));
        return o;
    }

    /** The order with its items (orderDetails) for its buyer or its shop. */
    JsonObject orderDetails(Call c, int id) {
        return data(order(c, id).deepCopy());
    }

    JsonObject cancel(Call c, int id) {
        JsonObject o = order(c, id);
        if (o.get("customer_id").getAsInt() != c.user)
            return fail("Only the buyer cancels here");
        if (!str(o, "status").equals("1") && !str(o, "status").equals("3"))
            return fail("This order can no longer be cancelled");
        o.addProperty("status", -1);
        return ok("Order cancelled");
    }

    /**
     * The shop moves its order: -1 cancelled, 1 new, 3 out for delivery, 2 delivered. final_amount (after the
     * shop removed items) becomes the amount when it is below the items' total; item_count is kept.
     */
    JsonObject updateOrderStatus(Call c, int id) {
        JsonObject o = order(c, id);
        if (o.get("merchant_id").getAsInt() != c.user)
            return fail("Only the shop updates its orders");
        Integer status = num(c.body.get("status"));
        if (status == null || !(status == -1 || status == 1 || status == 2 || status == 3))
            return fail("Unknown status");
        if (str(o, "status").equals("-1") || str(o, "status").equals("2"))
            return fail("This order is closed");
        Integer amount = num(c.body.get("final_amount"));
        if (amount != null && amount > 0 && amount <= o.get("subtotal").getAsInt())
            o.addProperty("amount", amount);
        if (num(c.body.get("item_count")) != null)
            o.addProperty("item_count", num(c.body.get("item_count")));
        o.addProperty("status", status);
        return ok("Order status updated");
    }
}
