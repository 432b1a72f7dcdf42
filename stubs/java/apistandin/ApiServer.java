/*
 * Stand-in for the app's backend API server, which can't be had here. It answers the endpoints the
 * app calls (UtilityConstraints.UrlLocation and RestApiServices) from in-memory state seeded by
 * api-seed.json, plays the SMS gateway and serves generated images, all on 127.0.0.1.
 * Point the app at it with -Dapi.base.url=<getBaseUrl()> and -Dsms.gateway.url=<getBaseUrl()>api/sendhttp.php.
 */
package apistandin;

import apistandin.ApiState.Address;
import apistandin.ApiState.Booking;
import apistandin.ApiState.Item;
import apistandin.ApiState.Txn;
import apistandin.ApiState.User;
import apistandin.ApiState.Vehicle;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class ApiServer {

    /** Where a route puts its result code, and as what type, so each caller finds it. */
    private enum Shape { STATUS_INT, STATUS_STRING, STATUS_CODE, STATUS_CODE_UNDERSCORE }

    private static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private interface Handler { JsonObject handle(Params p); }

    private static final class Route {
        final Shape shape;
        final boolean listData;
        final Handler handler;

        Route(Shape shape, boolean listData, Handler handler) {
            this.shape = shape;
            this.listData = listData;
            this.handler = handler;
        }
    }

    /** Query and form fields of one request; "null" (a null sent by the app) counts as absent. */
    private static final class Params {
        final Map<String, String> map;

        Params(Map<String, String> map) { this.map = map; }

        String opt(String key, String def) {
            String v = map.get(key);
            return v == null || v.trim().isEmpty() || v.trim().equals("null") ? def : v.trim();
        }

        String req(String key) {
            String v = opt(key, null);
            if (v == null) throw new ApiError(400, key + " is required");
            return v;
        }

        double reqNumber(String key) {
            try {
                return Double.parseDouble(req(key));
            } catch (NumberFormatException e) {
                throw new ApiError(400, key + " must be a number");
            }
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private final Object lock = new Object();
    private final Map<String, Route> routes = new HashMap<>();
    private final List<String> sentMessages = Collections.synchronizedList(new ArrayList<>());
    private final AtomicInteger smsCount = new AtomicInteger();
    private final HttpServer server;
    private final ExecutorService pool;
    private ApiState state;

    private ApiServer(int port) throws IOException {
        state = ApiState.load();
        registerRoutes();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        AtomicInteger threads = new AtomicInteger();
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "api-standin-" + threads.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::exchange);
        server.start();
    }

    // ---- public API -------------------------------------------------------------------------

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot start the API stand-in on port " + port, e);
        }
    }

    public int getPort() { return server.getAddress().getPort(); }

    /** "http://127.0.0.1:<port>/", the value for -Dapi.base.url. */
    public String getBaseUrl() { return "http://127.0.0.1:" + getPort() + "/"; }

    /** The value for -Dsms.gateway.url. */
    public String getSmsGatewayUrl() { return getBaseUrl() + "api/sendhttp.php"; }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Reloads the seed into fresh state and clears the SMS log. */
    public void reset() {
        synchronized (lock) {
            state = ApiState.load();
            sentMessages.clear();
        }
    }

    /** Every SMS the gateway took, as "SMS to <mobiles>: <message>", oldest first. */
    public List<String> getSentMessages() {
        synchronized (sentMessages) {
            return new ArrayList<>(sentMessages);
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        ApiServer s = start(port);
        System.out.println("API stand-in listening on " + s.getBaseUrl());
        System.out.println("Run the app with:");
        System.out.println("  -Dapi.base.url=" + s.getBaseUrl());
        System.out.println("  -Dsms.gateway.url=" + s.getSmsGatewayUrl());
    }

    // ---- HTTP plumbing ----------------------------------------------------------------------

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), StandardCharsets.UTF_8);
            path = path.replaceAll("^/+", "").replaceAll("/+$", "");
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            byte[] body = ex.getRequestBody().readAllBytes();
            if (body.length > 0) {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                if (text.startsWith("{")) {
                    try {
                        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet())
                            if (e.getValue().isJsonPrimitive()) params.put(e.getKey(), e.getValue().getAsString());
                    } catch (RuntimeException ignored) {
                        // not JSON after all
                    }
                } else {
                    parseForm(text, params);
                }
            }
            String lower = path.toLowerCase(Locale.ROOT);
            if (lower.startsWith("images/")) {
                send(ex, 200, "image/png", png(path.substring("images/".length())));
            } else if (lower.equals("api/sendhttp.php")) {
                sms(ex, params);
            } else {
                Route route = routes.get(lower);
                if (route == null) {
                    JsonObject o = new JsonObject();
                    o.addProperty("status", 404);
                    o.addProperty("message", "No such endpoint: " + path);
                    o.addProperty("error_messages", "No such endpoint: " + path);
                    sendJson(ex, 404, o);
                    return;
                }
                JsonObject answer;
                synchronized (lock) {
                    try {
                        answer = route.handler.handle(new Params(params));
                    } catch (ApiError e) {
                        answer = reply(route.shape, e.code, e.getMessage());
                        if (route.listData) answer.add("data", new JsonArray());
                    }
                }
                sendJson(ex, 200, answer);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            JsonObject o = new JsonObject();
            o.addProperty("status", 500);
            o.addProperty("message", "Server error: " + e);
            o.addProperty("error_messages", "Server error: " + e);
            sendJson(ex, 500, o);
        } finally {
            ex.close();
        }
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s; // a stray '%': keep the text as sent
        }
    }

    private void sendJson(HttpExchange ex, int code, JsonObject o) throws IOException {
        send(ex, code, "application/json; charset=utf-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : bytes.length);
        if (!head) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
    }

    /** A result object with the code under the route's key; errors carry the text under every
     * key a caller reads it from. */
    private static JsonObject reply(Shape shape, int code, String message) {
        JsonObject o = new JsonObject();
        switch (shape) {
            case STATUS_INT: o.addProperty("status", code); break;
            case STATUS_STRING: o.addProperty("status", String.valueOf(code)); break;
            case STATUS_CODE: o.addProperty("statusCode", code); break;
            default: o.addProperty("status_code", code); break;
        }
        o.addProperty("message", message);
        if (code != 200) {
            o.addProperty("messages", message);
            o.addProperty("error_messages", message);
        }
        return o;
    }

    private static JsonObject ok(Shape shape, String message, JsonElement data) {
        JsonObject o = reply(shape, 200, message);
        if (data != null) o.add("data", data);
        return o;
    }

    private void route(String path, Shape shape, Handler h) { routes.put(path.toLowerCase(Locale.ROOT), new Route(shape, false, h)); }

    private void registerRoutes() {
        route("users/getVersion", Shape.STATUS_INT, this::getVersion);
        route("users/home", Shape.STATUS_CODE, this::home);
        route("users/checkMobile", Shape.STATUS_STRING, this::checkMobile);
        route("users/resetPassword", Shape.STATUS_INT, this::resetPassword);
        route("users/register", Shape.STATUS_INT, this::register);
        route("users/isReferCodeValid", Shape.STATUS_STRING, this::isReferCodeValid);
        route("users/updateProfile", Shape.STATUS_INT, this::updateProfile);
        route("users/addAddress", Shape.STATUS_INT, this::addAddress);
        route("users/deleteAddress", Shape.STATUS_INT, this::deleteAddress);
        route("users/getWalletbalance", Shape.STATUS_INT, this::walletBalance);
        route("users/getWalletTransactions", Shape.STATUS_CODE_UNDERSCORE, this::walletTransactions);
        route("users/withdrawMoney", Shape.STATUS_INT, this::withdrawMoney);
        route("users/getPrivateOffers", Shape.STATUS_STRING, this::privateOffers);
        routes.put("vehicles/getbrands", new Route(Shape.STATUS_INT, true, this::brands));
        routes.put("vehicles/getmodels", new Route(Shape.STATUS_INT, true, this::models));
        route("vehicles/addVehicle", Shape.STATUS_INT, this::addVehicle);
        route("vehicles/deleteVehicle", Shape.STATUS_INT, this::deleteVehicle);
        route("services/serviceList", Shape.STATUS_CODE, this::serviceList);
        route("services/getVehicleService", Shape.STATUS_INT, this::vehicleService);
        route("bookings/getTimeSlots", Shape.STATUS_CODE, this::timeSlots);
        route("bookings/placeOrder", Shape.STATUS_INT, this::placeOrder);
        route("bookings/getBookings", Shape.STATUS_INT, this::bookings);
        route("bookings/getBookingDetail", Shape.STATUS_INT, this::bookingDetail);
        route("bookings/cancelBooking", Shape.STATUS_INT, this::cancelBooking);
        route("bookings/verifyPickupOtp", Shape.STATUS_INT, this::verifyPickup);
        route("Partner/addItemInBooking", Shape.STATUS_INT, this::addItemInBooking);
        route("Partner/confirmOrderPayment", Shape.STATUS_INT, this::confirmPayment);
    }

    // ---- users ------------------------------------------------------------------------------

    private JsonObject getVersion(Params p) {
        JsonObject d = new JsonObject();
        d.addProperty("version_code", Integer.getInteger("standin.version_code", state.settings.get("version_code").getAsInt()));
        d.addProperty("user_app_force_update", Integer.getInteger("standin.force_update", state.settings.get("user_app_force_update").getAsInt()));
        return ok(Shape.STATUS_INT, "Current app version", d);
    }

    private JsonObject home(Params p) {
        String userId = p.opt("user_id", "0");
        User u = null;
        if (!userId.equals("0")) {
            u = state.user(userId);
            if (u == null) throw new ApiError(404, "User not found");
        }
        JsonObject d = new JsonObject();
        JsonArray addresses = new JsonArray(), vehicles = new JsonArray(), offers = new JsonArray();
        if (u != null) {
            for (Address a : u.addresses) addresses.add(addressJson(a));
            for (Vehicle v : u.vehicles) vehicles.add(vehicleJson(v));
            for (JsonObject o : state.liveOffers(u)) {
                JsonObject j = offerJson(o);
                j.addProperty("expiry_date", String.valueOf(o.get("expiry_epoch").getAsLong()));
                offers.add(j);
            }
        }
        d.add("user_addresses", addresses);
        d.add("user_vehicles", vehicles);
        JsonArray banners = new JsonArray();
        for (JsonElement b : state.settings.getAsJsonArray("banners")) {
            JsonObject j = new JsonObject();
            j.addProperty("mobile_image_url", image(b.getAsString()));
            banners.add(j);
        }
        d.add("banners", banners);
        JsonObject varient = new JsonObject();
        varient.add("cars", categoryTiles("1"));
        varient.add("bikes", categoryTiles("2"));
        d.add("serviceVarient", varient);
        d.add("privateOffers", offers);
        d.addProperty("insurance_banner_image", image(ApiState.s(state.settings, "insurance_banner_image")));
        d.addProperty("loan_banner_image", image(ApiState.s(state.settings, "loan_banner_image")));
        return ok(Shape.STATUS_CODE, "Home data", d);
    }

    private JsonArray categoryTiles(String vehicleType) {
        JsonArray a = new JsonArray();
        for (JsonObject c : state.categoriesOf(vehicleType)) {
            JsonObject j = new JsonObject();
            j.addProperty("id", ApiState.s(c, "id"));
            j.addProperty("name", ApiState.s(c, "name"));
            j.addProperty("image_url", image(ApiState.s(c, "image")));
            a.add(j);
        }
        return a;
    }

    private JsonObject checkMobile(Params p) {
        String mobile = ApiState.normalizeMobile(p.req("mobile"));
        if (mobile.length() != 10) throw new ApiError(400, "Enter a valid mobile number");
        if (state.userByMobile(mobile) != null) return reply(Shape.STATUS_STRING, 200, "Mobile number is already registered");
        return reply(Shape.STATUS_STRING, 404, "Mobile number is not registered");
    }

    private JsonObject resetPassword(Params p) {
        String mobile = p.req("mobile"), password = p.req("password");
        User u = state.userByMobile(mobile);
        if (u == null) throw new ApiError(404, "Mobile number is not registered");
        u.password = password;
        return ok(Shape.STATUS_INT, "Password changed successfully", null);
    }

    private JsonObject register(Params p) {
        String mobile = ApiState.normalizeMobile(p.req("mobile"));
        String password = p.req("password"), name = p.req("name");
        String referCode = p.opt("refer_code", "");
        if (mobile.length() != 10) throw new ApiError(400, "Enter a valid mobile number");
        if (state.userByMobile(mobile) != null) throw new ApiError(409, "Mobile number is already registered");
        User referrer = null;
        if (!referCode.isEmpty()) {
            referrer = state.userByReferCode(referCode);
            if (referrer == null) throw new ApiError(404, "Invalid Refer Code");
        }
        User u = new User();
        u.id = String.valueOf(++state.nextUser);
        u.name = name;
        u.mobile = mobile;
        u.password = password;
        u.email = "";
        u.referCode = makeReferCode(name, u.id);
        u.isCorporate = "0";
        u.bankAccountExists = "0";
        u.lastModified = ApiState.now();
        state.users.add(u);
        if (referrer != null) {
            double bonus = state.settings.get("referral_bonus").getAsDouble();
            ApiState.addTransaction(referrer, state.newTxn("Referral bonus for inviting " + name, bonus, "credit"));
        }
        return ok(Shape.STATUS_INT, "Registered successfully", userJson(u));
    }

    /** Up to four letters of the name, padded with X, then the id in four digits. */
    private String makeReferCode(String name, String id) {
        String letters = name.toUpperCase(Locale.ROOT).replaceAll("[^A-Z]", "");
        String head = (letters + "XXXX").substring(0, 4);
        String code = head + String.format(Locale.ROOT, "%04d", ApiState.num(id));
        for (int i = 1; state.userByReferCode(code) != null; i++) code = head + String.format(Locale.ROOT, "%04d", ApiState.num(id) + 1000 * i);
        return code;
    }

    private JsonObject isReferCodeValid(Params p) {
        User u = state.userByReferCode(p.req("refer_code"));
        if (u == null) return reply(Shape.STATUS_STRING, 404, "Invalid Refer Code");
        JsonObject d = new JsonObject();
        d.addProperty("referrer_name", u.name);
        return ok(Shape.STATUS_STRING, "Refer code is valid", d);
    }

    private JsonObject updateProfile(Params p) {
        User u = requireUser(p.req("user_id"));
        String name = p.req("name"), email = p.opt("email", "");
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiError(400, "Enter a valid email");
        u.name = name;
        u.email = email;
        return ok(Shape.STATUS_INT, "Profile updated successfully", userJson(u));
    }

    private JsonObject addAddress(Params p) {
        User u = requireUser(p.req("user_id"));
        Address a = new Address();
        a.latitude = p.req("latitude");
        a.longitude = p.req("longitude");
        a.title = p.req("address_name");
        a.fullAddress = p.req("full_address");
        try {
            double lat = Double.parseDouble(a.latitude), lon = Double.parseDouble(a.longitude);
            if (Math.abs(lat) > 90 || Math.abs(lon) > 180) throw new NumberFormatException();
        } catch (NumberFormatException e) {
            throw new ApiError(400, "Invalid location");
        }
        a.id = String.valueOf(++state.nextAddress);
        u.addresses.add(a);
        return ok(Shape.STATUS_INT, "Address added", addressJson(a));
    }

    private JsonObject deleteAddress(Params p) {
        String id = p.req("user_address_id");
        for (User u : state.users) {
            Address a = ApiState.address(u, id);
            if (a != null) {
                u.addresses.remove(a);
                return ok(Shape.STATUS_INT, "Address deleted", null);
            }
        }
        throw new ApiError(404, "Address not found");
    }

    private User requireUser(String id) {
        User u = state.user(id);
        if (u == null) throw new ApiError(404, id.equals("0") ? "Please login first" : "User not found");
        return u;
    }

    // ---- wallet -----------------------------------------------------------------------------

    private JsonObject walletBalance(Params p) {
        User u = requireUser(p.req("user_id"));
        JsonObject d = new JsonObject();
        d.addProperty("wallet_balance", money(u.balance));
        return ok(Shape.STATUS_INT, "Wallet balance", d);
    }

    private JsonObject walletTransactions(Params p) {
        User u = requireUser(p.req("user_id"));
        JsonObject details = new JsonObject();
        details.addProperty("balance", u.balance);
        details.addProperty("last_modified", String.valueOf(u.lastModified));
        List<Txn> list = new ArrayList<>(u.transactions);
        Collections.reverse(list); // among equal dates the later entry comes first
        list.sort(Comparator.comparingLong((Txn t) -> t.date).reversed());
        JsonArray txns = new JsonArray();
        for (Txn t : list) {
            JsonObject j = new JsonObject();
            j.addProperty("reference_number", t.reference);
            j.addProperty("comments", t.comments);
            j.addProperty("amount", t.amount);
            j.addProperty("transaction_date", String.valueOf(t.date));
            j.addProperty("transaction_type", t.type);
            txns.add(j);
        }
        JsonObject d = new JsonObject();
        d.add("wallet_details", details);
        d.add("transactions", txns);
        return ok(Shape.STATUS_CODE_UNDERSCORE, "Wallet transactions", d);
    }

    private JsonObject withdrawMoney(Params p) {
        User u = requireUser(p.req("user_id"));
        double amount = p.reqNumber("amount");
        double min = state.settings.get("min_withdrawal").getAsDouble();
        if (amount < min) throw new ApiError(400, "Minimum withdrawal amount is Rs. " + money(min));
        if (amount > u.balance) throw new ApiError(400, "Insufficient wallet balance (Rs. " + money(u.balance) + ")");
        if (!"1".equals(u.bankAccountExists) || u.bank == null) throw new ApiError(400, "Add a bank account before withdrawing");
        String acc = ApiState.s(u.bank, "account_no");
        String last4 = acc.length() > 4 ? acc.substring(acc.length() - 4) : acc;
        ApiState.addTransaction(u, state.newTxn("Withdrawn to bank account XXXX" + last4, amount, "debit"));
        JsonObject d = new JsonObject();
        d.addProperty("wallet_balance", money(u.balance));
        return ok(Shape.STATUS_INT, "Rs. " + money(amount) + " will be credited to your bank account", d);
    }

    private JsonObject privateOffers(Params p) {
        String id = p.req("user_id");
        JsonArray a = new JsonArray();
        if (!id.equals("0")) {
            User u = state.user(id);
            if (u == null) throw new ApiError(404, "User not found");
            for (JsonObject o : state.liveOffers(u)) {
                JsonObject j = offerJson(o);
                j.addProperty("expiry_date", ApiState.offerDate(o.get("expiry_epoch").getAsLong()));
                a.add(j);
            }
        }
        return ok(Shape.STATUS_STRING, a.size() == 0 ? "No offers available" : "Private offers", a);
    }

    private JsonObject offerJson(JsonObject o) {
        JsonObject j = new JsonObject();
        j.addProperty("id", ApiState.s(o, "id"));
        j.addProperty("promocode", ApiState.s(o, "promocode"));
        j.addProperty("title", ApiState.s(o, "title"));
        j.addProperty("promocode_description", ApiState.s(o, "description"));
        j.addProperty("discount_type", ApiState.s(o, "discount_type"));
        j.addProperty("discount_percent", ApiState.s(o, "discount_percent"));
        j.addProperty("discount_amount", ApiState.s(o, "discount_amount"));
        j.addProperty("image_url", image(o.has("image") ? ApiState.s(o, "image") : ApiState.s(state.settings, "offer_image")));
        return j;
    }

    // ---- vehicles ---------------------------------------------------------------------------

    private JsonObject brands(Params p) {
        String type = p.req("vehicle_type_id");
        JsonArray a = new JsonArray();
        for (JsonObject b : state.brands) {
            if (!ApiState.s(b, "vehicle_type").equals(type)) continue;
            JsonObject j = new JsonObject();
            j.addProperty("id", ApiState.s(b, "id"));
            j.addProperty("brand_name", ApiState.s(b, "name"));
            j.addProperty("vehicle_type_id", type);
            a.add(j);
        }
        if (a.size() == 0) throw new ApiError(404, "No brands for vehicle type " + type);
        return ok(Shape.STATUS_INT, "Brands", a);
    }

    private JsonObject models(Params p) {
        JsonObject b = state.brand(p.req("brand_id"));
        if (b == null) throw new ApiError(404, "Unknown brand");
        JsonArray a = new JsonArray();
        for (JsonElement e : b.getAsJsonArray("models")) {
            JsonObject m = e.getAsJsonObject();
            JsonObject j = new JsonObject();
            j.addProperty("id", ApiState.s(m, "id"));
            j.addProperty("model_name", ApiState.s(m, "name"));
            j.addProperty("brand_id", ApiState.s(b, "id"));
            a.add(j);
        }
        return ok(Shape.STATUS_INT, "Models", a);
    }

    private JsonObject addVehicle(Params p) {
        User u = requireUser(p.req("user_id"));
        String type = p.req("vehicle_type"), modelId = p.req("model_id"), fuel = p.req("fuel_type");
        String reg = p.req("v_registration_no");
        checkVehicle(type, modelId, fuel);
        if (reg.replaceAll("\\s", "").length() < 4) throw new ApiError(400, "Enter a valid vehicle number");
        String key = reg.replaceAll("\\s", "").toUpperCase(Locale.ROOT);
        for (Vehicle v : u.vehicles) {
            if (v.regNo.replaceAll("\\s", "").toUpperCase(Locale.ROOT).equals(key))
                return ok(Shape.STATUS_INT, "Vehicle already added", vehicleJson(v));
        }
        Vehicle v = new Vehicle();
        v.id = String.valueOf(++state.nextVehicle);
        v.vehicleType = type;
        v.modelId = modelId;
        v.fuelTypeId = fuel;
        v.regNo = reg;
        u.vehicles.add(v);
        return ok(Shape.STATUS_INT, "Vehicle added", vehicleJson(v));
    }

    /** Model known, of that vehicle type, and a fuel that type takes. */
    private void checkVehicle(String type, String modelId, String fuel) {
        JsonObject brand = state.brandOfModel(modelId);
        if (brand == null) throw new ApiError(404, "Unknown model");
        if (!ApiState.s(brand, "vehicle_type").equals(type))
            throw new ApiError(400, "Model " + state.vehicleName(modelId) + " is not a " + ("1".equals(type) ? "car" : "2".equals(type) ? "bike" : "vehicle of type " + type));
        if (!state.fuelFits(fuel, type)) throw new ApiError(400, "Fuel type not available for this vehicle");
    }

    private JsonObject deleteVehicle(Params p) {
        String id = p.req("user_vehicle_id");
        for (User u : state.users) {
            Vehicle v = ApiState.vehicle(u, id);
            if (v != null) {
                u.vehicles.remove(v);
                return ok(Shape.STATUS_INT, "Vehicle deleted", null);
            }
        }
        throw new ApiError(404, "Vehicle not found");
    }

    // ---- services ---------------------------------------------------------------------------

    private JsonObject serviceList(Params p) {
        String type = p.req("vehicle_type_id"), modelId = p.req("model_id"), fuel = p.req("fuel_type_id");
        checkVehicle(type, modelId, fuel);
        JsonArray a = new JsonArray();
        for (JsonObject c : state.categoriesOf(type)) {
            JsonObject j = new JsonObject();
            j.addProperty("category_id", ApiState.s(c, "id"));
            j.addProperty("category_name", ApiState.s(c, "name"));
            j.addProperty("category_image_url", image(ApiState.s(c, "image")));
            JsonArray items = new JsonArray();
            for (JsonElement e : c.getAsJsonArray("services")) {
                JsonObject s = e.getAsJsonObject();
                if (!state.offered(s, modelId)) continue;
                JsonObject i = new JsonObject();
                i.addProperty("service_id", ApiState.s(s, "id"));
                i.addProperty("service_name", ApiState.s(s, "name"));
                i.addProperty("company_service_rate", state.rate(s, modelId, fuel));
                i.addProperty("estimated_time", s.get("minutes").getAsInt());
                i.addProperty("service_image_url", image(ApiState.s(s, "image")));
                List<String> pairs = new ArrayList<>();
                for (JsonElement d : s.getAsJsonArray("description")) {
                    JsonArray pair = d.getAsJsonArray();
                    pairs.add(pair.get(0).getAsString() + "#" + pair.get(1).getAsString());
                }
                i.addProperty("description", String.join(",", pairs));
                items.add(i);
            }
            j.add("service_items", items);
            if (items.size() > 0) a.add(j);
        }
        return ok(Shape.STATUS_CODE, "Services", a);
    }

    private JsonObject vehicleService(Params p) {
        String type = p.req("vehicle_type_id"), modelId = p.req("model_id"), fuel = p.req("fuel_type_id");
        checkVehicle(type, modelId, fuel);
        JsonObject d = new JsonObject();
        for (JsonObject c : state.categoriesOf(type)) {
            JsonArray items = new JsonArray();
            for (JsonElement e : c.getAsJsonArray("services")) {
                JsonObject s = e.getAsJsonObject();
                if (!state.offered(s, modelId)) continue;
                long rate = state.rate(s, modelId, fuel);
                JsonObject i = new JsonObject();
                i.addProperty("service_category_id", Integer.parseInt(ApiState.s(c, "id")));
                i.addProperty("service_category_name", ApiState.s(c, "name"));
                i.addProperty("partner_service_rate", (double) Math.round(rate * 0.85));
                i.addProperty("service_name", ApiState.s(s, "name"));
                i.addProperty("company_service_rate", (double) rate);
                i.addProperty("service_link_rewrite", slug(ApiState.s(s, "name")));
                i.addProperty("service_id", Integer.parseInt(ApiState.s(s, "id")));
                i.addProperty("service_category_link_rewrite", slug(ApiState.s(c, "name")));
                i.addProperty("estimated_time", s.get("minutes").getAsInt());
                items.add(i);
            }
            d.add(ApiState.s(c, "name"), items);
        }
        return ok(Shape.STATUS_INT, "Services", d);
    }

    private static String slug(String s) {
        return s.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
    }

    // ---- bookings ---------------------------------------------------------------------------

    private JsonObject timeSlots(Params p) {
        JsonArray a = new JsonArray();
        for (JsonObject s : state.slots) {
            int start = s.get("start").getAsInt(), end = s.get("end").getAsInt();
            JsonObject j = new JsonObject();
            j.addProperty("id", ApiState.s(s, "id"));
            j.addProperty("slot", ApiState.slotLabel(start, end));
            j.addProperty("deadline", String.valueOf(start));
            a.add(j);
        }
        return ok(Shape.STATUS_CODE, "Time slots", a);
    }

    private JsonObject placeOrder(Params p) {
        User u = requireUser(p.req("user_id"));
        String type = p.req("vehicle_type_id"), modelId = p.req("model_id"), fuel = p.req("fuel_type_id");
        String reg = p.req("registration_number");
        checkVehicle(type, modelId, fuel);
        JsonObject slot = state.slot(p.req("pickup_slot_id"));
        if (slot == null) throw new ApiError(404, "Unknown time slot");
        long serviceDate = (long) p.reqNumber("service_date");
        ZoneId zone = ZoneId.systemDefault();
        LocalDate day = Instant.ofEpochSecond(serviceDate).atZone(zone).toLocalDate(), today = LocalDate.now(zone);
        if (day.isBefore(today)) throw new ApiError(400, "The service date has passed");
        if (day.isAfter(today.plusDays(30))) throw new ApiError(400, "Bookings open 30 days ahead");
        if (day.equals(today) && LocalTime.now(zone).getHour() >= slot.get("start").getAsInt())
            throw new ApiError(400, "This time slot is no longer available today");
        String pick = p.req("opt_for_pick_drop");
        if (!pick.equals("0") && !pick.equals("1")) throw new ApiError(400, "opt_for_pick_drop must be 0 or 1");
        String address = p.opt("address", "");
        if (pick.equals("1") && address.isEmpty()) throw new ApiError(400, "Add address for pickup");
        String customerName = p.req("customer_name");
        String customerMobile = ApiState.normalizeMobile(p.req("customer_mobile"));
        if (customerMobile.length() != 10) throw new ApiError(400, "Enter a valid mobile number");
        String paymentMode = p.req("payment_mode");
        if (!paymentMode.equals("1") && !paymentMode.equals("2")) throw new ApiError(400, "Unknown payment mode");

        Booking b = new Booking();
        b.userId = u.id;
        b.vehicleTypeId = type;
        b.modelId = modelId;
        b.fuelTypeId = fuel;
        b.regNo = reg;
        b.vehicleName = state.vehicleName(modelId);
        Set<String> ids = new LinkedHashSet<>();
        for (String s : p.req("booking_items").split(",")) if (!s.trim().isEmpty()) ids.add(s.trim());
        if (ids.isEmpty()) throw new ApiError(400, "Select at least one service");
        for (String id : ids) b.items.add(serviceItem(id, type, modelId, fuel));
        for (Item i : b.items) b.estimatedMinutes += i.minutes;

        double total = 0;
        for (Item i : b.items) total += (int) i.price;
        String coupon = p.opt("coupon_code", "");
        if (!coupon.isEmpty()) {
            JsonObject offer = null;
            for (JsonObject o : state.liveOffers(u)) if (ApiState.s(o, "promocode").equalsIgnoreCase(coupon)) offer = o;
            if (offer == null) throw new ApiError(400, "Invalid coupon code " + coupon);
            b.couponCode = ApiState.s(offer, "promocode");
            b.promoDiscount = promoDiscount(offer, total);
        } else {
            b.couponCode = "";
        }
        double wallet = 0;
        try {
            wallet = Double.parseDouble(p.opt("wallet_discount", "0"));
        } catch (NumberFormatException e) {
            throw new ApiError(400, "wallet_discount must be a number");
        }
        double cap = Math.min(total * state.settings.get("wallet_cap_percent").getAsDouble() / 100, state.settings.get("wallet_cap_max").getAsDouble());
        wallet = Math.max(0, Math.min(wallet, Math.min(cap, Math.max(0, u.balance))));
        b.walletDiscount = Math.round(wallet * 100) / 100.0;

        b.id = String.valueOf(++state.nextBooking);
        b.orderId = "0";
        b.partnerId = "0";
        b.bookingStatus = "Pending";
        b.orderStatus = "1";
        b.paymentStatus = "0";
        b.paymentMode = paymentMode;
        b.optForPickup = pick;
        b.slotId = ApiState.s(slot, "id");
        b.serviceDate = serviceDate;
        b.bookingDate = ApiState.now();
        b.isSchedule = "1".equals(p.opt("is_schedule_booking", "0"));
        b.pickupAddress = pick.equals("1") ? address : "";
        b.lat = p.opt("lat", "");
        b.lon = p.opt("lon", "");
        b.customerName = customerName;
        b.customerMobile = customerMobile;
        b.comments = p.opt("comments", "");
        b.cancelReason = "";
        b.cancelComment = "";
        state.finishBooking(b);
        state.bookings.add(b);
        if (b.walletDiscount > 0)
            ApiState.addTransaction(u, state.newTxn("Used for booking " + b.bookingNo, b.walletDiscount, "debit"));

        JsonObject d = new JsonObject();
        d.addProperty("booking_id", b.id);
        d.addProperty("booking_no", b.bookingNo);
        d.addProperty("net_payment", money(b.netPayment()));
        return ok(Shape.STATUS_INT, "Booking " + b.bookingNo + " placed successfully", d);
    }

    /** The cart's rules: percent of the total, or a fixed amount up to half of it; at most 1000. */
    private double promoDiscount(JsonObject offer, double total) {
        double d;
        if ("1".equals(ApiState.s(offer, "discount_type"))) {
            d = total * Integer.parseInt(ApiState.s(offer, "discount_percent")) / 100;
        } else {
            d = Math.min(Double.parseDouble(ApiState.s(offer, "discount_amount")),
                    total * state.settings.get("fixed_promo_cap_percent").getAsDouble() / 100);
        }
        d = Math.min(d, state.settings.get("promo_cap_max").getAsDouble());
        return Math.round(d * 100) / 100.0;
    }

    /** A priced line for a service of this vehicle type. */
    private Item serviceItem(String serviceId, String type, String modelId, String fuel) {
        JsonObject c = state.categoryOfService(serviceId);
        if (c == null) throw new ApiError(404, "Unknown service " + serviceId);
        if (!ApiState.s(c, "vehicle_type").equals(type) || !state.offered(state.service(serviceId), modelId))
            throw new ApiError(400, "Service " + serviceId + " is not offered for this vehicle");
        return state.item(serviceId, modelId, fuel);
    }

    private JsonObject bookings(Params p) {
        String id = p.req("user_id");
        JsonArray a = new JsonArray();
        if (!id.equals("0")) {
            requireUser(id);
            List<Booking> list = new ArrayList<>();
            for (Booking b : state.bookings) if (b.userId.equals(id)) list.add(b);
            list.sort(Comparator.comparingLong((Booking b) -> b.bookingDate).thenComparingInt(b -> ApiState.num(b.id)).reversed());
            for (Booking b : list) a.add(bookingRow(b));
        }
        return ok(Shape.STATUS_INT, a.size() == 0 ? "No bookings yet" : "Bookings", a);
    }

    private JsonObject bookingRow(Booking b) {
        JsonObject j = new JsonObject();
        j.addProperty("booking_id", b.id);
        j.addProperty("booking_no", b.bookingNo);
        j.addProperty("order_id", b.orderId);
        j.addProperty("order_no", b.orderNo);
        j.addProperty("net_payment", money(b.netPayment()));
        j.addProperty("payment_mode", b.paymentMode);
        j.addProperty("payment_status", b.paymentStatus);
        j.addProperty("booking_status", b.bookingStatus);
        j.addProperty("order_status", b.orderStatus);
        j.addProperty("order_date", String.valueOf(b.serviceDate));
        j.addProperty("booking_date", String.valueOf(b.bookingDate));
        j.addProperty("vehicle_registration_no", b.regNo);
        j.addProperty("vehicle_name", b.vehicleName);
        JsonObject partner = state.partner(b.partnerId);
        j.addProperty("service_center_name", partner == null ? "N/A" : ApiState.s(partner, "name"));
        j.addProperty("opt_for_pickup", b.optForPickup);
        j.addProperty("pickup_timeslot", b.pickupTimeslot);
        j.addProperty("dropoff_timeslot", b.dropoffTimeslot);
        j.addProperty("is_schedule", b.isSchedule);
        return j;
    }

    private JsonObject bookingDetail(Params p) {
        Booking b = requireBooking(p.req("booking_id"));
        JsonObject j = bookingRow(b);
        JsonObject partner = state.partner(b.partnerId);
        j.addProperty("user_id", b.userId);
        j.addProperty("partner_id", b.partnerId);
        j.addProperty("service_center_number", partner == null ? "N/A" : ApiState.s(partner, "mobile"));
        j.addProperty("model_id", b.modelId);
        j.addProperty("fuel_type_id", b.fuelTypeId);
        j.addProperty("vehicle_type_id", b.vehicleTypeId);
        j.addProperty("customer_name", b.customerName);
        j.addProperty("customer_mobile", b.customerMobile);
        j.addProperty("pickup_address", b.pickupAddress.isEmpty() ? "N/A" : b.pickupAddress);
        j.addProperty("pickup_lat", b.lat);
        j.addProperty("pickup_lon", b.lon);
        j.add("pick_up_details", assistant(b.pickUp));
        j.add("drop_off_details", assistant(b.dropOff));
        JsonArray items = new JsonArray();
        for (Item i : b.items) {
            JsonObject it = new JsonObject();
            it.addProperty("service_id", i.serviceId);
            it.addProperty("service_categories_name", i.categoryName);
            it.addProperty("name", i.name);
            it.addProperty("net_price", money(i.price));
            it.addProperty("estimated_time", i.minutes);
            items.add(it);
        }
        j.add("service_booking_items", items);
        j.addProperty("item_total", money(b.itemTotal()));
        boolean promo = !b.couponCode.isEmpty();
        j.addProperty("promocode_applied", promo ? 1 : 0);
        if (promo) {
            JsonObject pc = new JsonObject();
            pc.addProperty("promocode", b.couponCode);
            j.add("promo_code", pc);
        } else {
            j.add("promo_code", JsonNull.INSTANCE);
        }
        j.addProperty("promo_discount", money(b.promoDiscount));
        j.addProperty("wallet_paid_amount", b.walletDiscount);
        j.addProperty("total_estimated_time", b.estimatedMinutes);
        j.addProperty("comments", b.comments);
        j.addProperty("cancel_reason", b.cancelReason);
        j.addProperty("cancel_comment", b.cancelComment);
        return ok(Shape.STATUS_INT, "Booking detail", j);
    }

    private static JsonObject assistant(JsonObject a) {
        JsonObject j = new JsonObject();
        j.addProperty("name", a == null ? "N/A" : ApiState.s(a, "name"));
        j.addProperty("mobile", a == null ? "N/A" : ApiState.s(a, "mobile"));
        j.addProperty("otp", a == null ? "N/A" : ApiState.s(a, "otp"));
        return j;
    }

    private Booking requireBooking(String id) {
        Booking b = state.booking(id);
        if (b == null) throw new ApiError(404, "Booking not found");
        return b;
    }

    private JsonObject cancelBooking(Params p) {
        Booking b = requireBooking(p.req("booking_id"));
        String reason = p.req("reason");
        if (b.bookingStatus.equals("Cancelled")) throw new ApiError(409, "Booking is already cancelled");
        if (!b.orderStatus.equals("1")) throw new ApiError(400, "This booking can no longer be cancelled");
        if (b.pickUp != null) throw new ApiError(400, "A pickup assistant is assigned; the booking can no longer be cancelled");
        b.bookingStatus = "Cancelled";
        b.cancelReason = reason;
        b.cancelComment = p.opt("comment", "");
        User u = state.user(b.userId);
        if (u != null && b.walletDiscount > 0)
            ApiState.addTransaction(u, state.newTxn("Refund for cancelled booking " + b.bookingNo, b.walletDiscount, "credit"));
        return ok(Shape.STATUS_INT, "Booking " + b.bookingNo + " cancelled", null);
    }

    private JsonObject verifyPickup(Params p) {
        String id = p.req("order_id");
        Booking b = state.booking(id);
        if (b == null) for (Booking x : state.bookings) if (!x.orderId.equals("0") && x.orderId.equals(id)) b = x;
        if (b == null) throw new ApiError(404, "Booking not found");
        if (b.bookingStatus.equals("Cancelled")) throw new ApiError(400, "The booking is cancelled");
        if (!"1".equals(b.optForPickup) || b.pickUp == null) throw new ApiError(400, "No pickup assistant is assigned to this booking");
        if (!b.orderStatus.equals("1")) throw new ApiError(409, "Pickup is already verified");
        b.orderStatus = "4";
        return ok(Shape.STATUS_INT, "Pickup verified", null);
    }

    private JsonObject addItemInBooking(Params p) {
        Booking b = requireBooking(p.req("booking_id"));
        String ids = p.req("service_ids"), modelId = p.req("model_id"), fuel = p.req("fuel_type_id");
        if (b.bookingStatus.equals("Cancelled") || b.orderStatus.equals("3"))
            throw new ApiError(400, "Services can no longer be added to this booking");
        checkVehicle(b.vehicleTypeId, modelId, fuel);
        List<Item> added = new ArrayList<>();
        for (String s : ids.split(",")) {
            String id = s.trim();
            if (id.isEmpty()) continue;
            boolean present = false;
            for (Item i : b.items) present |= i.serviceId.equals(id);
            for (Item i : added) present |= i.serviceId.equals(id);
            if (!present) added.add(serviceItem(id, b.vehicleTypeId, modelId, fuel));
        }
        if (added.isEmpty()) throw new ApiError(409, "Those services are already in the booking");
        b.items.addAll(added);
        for (Item i : added) b.estimatedMinutes += i.minutes;
        JsonObject d = new JsonObject();
        d.addProperty("booking_id", b.id);
        d.addProperty("net_payment", money(b.netPayment()));
        d.addProperty("items_added", added.size());
        return ok(Shape.STATUS_INT, added.size() + " service(s) added to the booking", d);
    }

    private JsonObject confirmPayment(Params p) {
        String partnerId = p.req("partner_id"), orderId = p.req("order_id");
        p.req("model_id");
        p.req("fuel_type_id");
        Booking b = null;
        for (Booking x : state.bookings) if (!x.orderId.equals("0") && x.orderId.equals(orderId)) b = x;
        if (b == null) throw new ApiError(404, "Order not found");
        if (!b.partnerId.equals(partnerId)) throw new ApiError(403, "The order belongs to another service centre");
        if (b.bookingStatus.equals("Cancelled")) throw new ApiError(400, "The booking is cancelled");
        if (b.paymentStatus.equals("1")) throw new ApiError(409, "Payment is already confirmed");
        b.paymentStatus = "1";
        JsonObject d = new JsonObject();
        d.addProperty("order_id", b.orderId);
        d.addProperty("amount_paid", money(b.netPayment()));
        return ok(Shape.STATUS_INT, "Payment confirmed", d);
    }

    // ---- JSON pieces ------------------------------------------------------------------------

    private JsonObject userJson(User u) {
        JsonObject j = new JsonObject();
        j.addProperty("id", u.id);
        j.addProperty("name", u.name);
        j.addProperty("mobile", u.mobile);
        j.addProperty("email", u.email);
        j.addProperty("refer_code", u.referCode);
        j.addProperty("is_corporate", u.isCorporate);
        j.addProperty("bank_account_exists", u.bankAccountExists);
        j.addProperty("wallet_balance", money(u.balance));
        if ("1".equals(u.bankAccountExists) && u.bank != null) {
            JsonObject bank = u.bank.deepCopy();
            bank.addProperty("bank_account_exists", u.bankAccountExists);
            j.add("bank", bank);
        }
        return j;
    }

    private static JsonObject addressJson(Address a) {
        JsonObject j = new JsonObject();
        j.addProperty("id", a.id);
        j.addProperty("title", a.title);
        j.addProperty("address_name", a.title);
        j.addProperty("full_address", a.fullAddress);
        j.addProperty("latitude", a.latitude);
        j.addProperty("longitude", a.longitude);
        return j;
    }

    private JsonObject vehicleJson(Vehicle v) {
        JsonObject brand = state.brandOfModel(v.modelId);
        JsonObject model = state.model(v.modelId);
        JsonObject fuel = state.fuel(v.fuelTypeId);
        String brandName = ApiState.s(brand, "name"), modelName = ApiState.s(model, "name");
        JsonObject j = new JsonObject();
        j.addProperty("id", v.id);
        j.addProperty("vehicle_type", v.vehicleType);
        j.addProperty("manufacturer_rewrite", ApiState.s(brand, "id"));
        j.addProperty("manufacturer_name", brandName);
        j.addProperty("model_id", v.modelId);
        j.addProperty("model_rewrite", v.modelId);
        j.addProperty("model_name", modelName);
        j.addProperty("fuel_type_id", v.fuelTypeId);
        j.addProperty("v_reg_no", v.regNo);
        j.addProperty("v_nick_name", brandName + " " + modelName + "  (" + ApiState.s(fuel, "name") + ")");
        return j;
    }

    /** Seed image paths become absolute URLs on this server. */
    private String image(String relative) {
        if (relative.startsWith("http://") || relative.startsWith("https://")) return relative;
        return getBaseUrl() + relative.replaceAll("^/+", "");
    }

    /** Whole amounts without decimals ("1350"), others with two ("1349.50"). */
    private static String money(double v) {
        if (Math.abs(v - Math.rint(v)) < 0.005) return String.valueOf((long) Math.rint(v));
        return String.format(Locale.US, "%.2f", v);
    }

    // ---- SMS gateway and images -------------------------------------------------------------

    private void sms(HttpExchange ex, Map<String, String> params) throws IOException {
        String mobiles = params.getOrDefault("mobiles", "").trim(), message = params.getOrDefault("message", "").trim();
        if (mobiles.isEmpty() || message.isEmpty()) {
            send(ex, 400, "text/plain; charset=utf-8", "missing mobiles or message".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String line = "SMS to " + mobiles + ": " + message;
        System.out.println(line);
        sentMessages.add(line);
        String requestId = String.format(Locale.ROOT, "%08x%016x", smsCount.incrementAndGet(), System.currentTimeMillis());
        send(ex, 200, "text/plain; charset=utf-8", requestId.getBytes(StandardCharsets.UTF_8));
    }

    /** A 48x48 PNG of one colour picked from the name. */
    static byte[] png(String name) {
        int h = name.hashCode();
        int r = 64 + ((h >>> 16) & 0xff) % 160, g = 64 + ((h >>> 8) & 0xff) % 160, b = 64 + (h & 0xff) % 160;
        int size = 48;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0); // filter: none
            for (int x = 0; x < size; x++) {
                raw.write(r);
                raw.write(g);
                raw.write(b);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteBuffer ihdr = ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
        chunk(out, "IHDR", ihdr.array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
