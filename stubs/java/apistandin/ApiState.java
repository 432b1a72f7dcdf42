/*
 * Stand-in for the app's backend API server, which can't be had here: the in-memory state of
 * apistandin.ApiServer, loaded from the class path resource api-seed.json. Nothing is persisted.
 */
package apistandin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Catalogue (read-only) plus users, wallets and bookings (mutable). Callers synchronize on it. */
final class ApiState {

    static final String SEED = "api-seed.json";
    static final long DAY = 86400L;

    static final class Address { String id, title, fullAddress, latitude, longitude; }

    static final class Vehicle { String id, vehicleType, modelId, fuelTypeId, regNo; }

    static final class Txn { String reference, comments, type; double amount; long date; }

    static final class Item { String serviceId, categoryName, name; double price; int minutes; }

    static final class User {
        String id, name, mobile, password, email, referCode, isCorporate, bankAccountExists;
        JsonObject bank;
        double balance;
        long lastModified;
        final List<Address> addresses = new ArrayList<>();
        final List<Vehicle> vehicles = new ArrayList<>();
        final List<Txn> transactions = new ArrayList<>();
        final List<JsonObject> offers = new ArrayList<>();
    }

    static final class Booking {
        String id, bookingNo, orderId, orderNo, userId, vehicleTypeId, modelId, fuelTypeId, regNo, vehicleName;
        long serviceDate, bookingDate;
        String optForPickup, slotId, pickupTimeslot, dropoffTimeslot, pickupAddress, lat, lon;
        String customerName, customerMobile, paymentMode, paymentStatus, bookingStatus, orderStatus, partnerId;
        String couponCode, comments, cancelReason, cancelComment;
        double promoDiscount, walletDiscount;
        int estimatedMinutes;
        boolean isSchedule;
        JsonObject pickUp, dropOff;
        final List<Item> items = new ArrayList<>();

        double itemTotal() {
            double t = 0;
            for (Item i : items) t += i.price;
            return t;
        }

        double netPayment() { return Math.max(0, itemTotal() - promoDiscount - walletDiscount); }
    }

    final JsonObject settings;
    final List<JsonObject> fuelTypes = new ArrayList<>();
    final Map<String, Double> segmentFactors = new LinkedHashMap<>();
    final List<JsonObject> brands = new ArrayList<>();
    final List<JsonObject> categories = new ArrayList<>();
    final List<JsonObject> slots = new ArrayList<>();
    final List<JsonObject> partners = new ArrayList<>();
    final List<User> users = new ArrayList<>();
    final List<Booking> bookings = new ArrayList<>();
    int nextUser, nextAddress, nextVehicle, nextBooking, nextOrder, nextTxn, nextOffer;

    private ApiState(JsonObject seed) {
        settings = seed.getAsJsonObject("settings");
        for (JsonElement e : seed.getAsJsonArray("fuel_types")) fuelTypes.add(e.getAsJsonObject());
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("segment_factors").entrySet())
            segmentFactors.put(e.getKey(), e.getValue().getAsDouble());
        for (JsonElement e : seed.getAsJsonArray("brands")) brands.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("service_categories")) categories.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("time_slots")) slots.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("partners")) partners.add(e.getAsJsonObject());
        long now = now(), today = todayStart();
        for (JsonElement ue : seed.getAsJsonArray("users")) {
            JsonObject u = ue.getAsJsonObject();
            User user = new User();
            user.id = s(u, "id");
            user.name = s(u, "name");
            user.mobile = s(u, "mobile");
            user.password = s(u, "password");
            user.email = s(u, "email");
            user.referCode = s(u, "refer_code");
            user.isCorporate = s(u, "is_corporate");
            user.bankAccountExists = s(u, "bank_account_exists");
            user.bank = u.has("bank") ? u.getAsJsonObject("bank") : null;
            nextUser = Math.max(nextUser, num(user.id));
            for (JsonElement ae : u.getAsJsonArray("addresses")) {
                JsonObject a = ae.getAsJsonObject();
                Address ad = new Address();
                ad.id = s(a, "id");
                ad.title = s(a, "title");
                ad.fullAddress = s(a, "full_address");
                ad.latitude = s(a, "latitude");
                ad.longitude = s(a, "longitude");
                user.addresses.add(ad);
                nextAddress = Math.max(nextAddress, num(ad.id));
            }
            for (JsonElement ve : u.getAsJsonArray("vehicles")) {
                JsonObject v = ve.getAsJsonObject();
                Vehicle vh = new Vehicle();
                vh.id = s(v, "id");
                vh.vehicleType = s(v, "vehicle_type");
                vh.modelId = s(v, "model_id");
                vh.fuelTypeId = s(v, "fuel_type_id");
                vh.regNo = s(v, "v_reg_no");
                user.vehicles.add(vh);
                nextVehicle = Math.max(nextVehicle, num(vh.id));
            }
            for (JsonElement te : u.getAsJsonArray("transactions")) {
                JsonObject t = te.getAsJsonObject();
                Txn tx = new Txn();
                tx.reference = "TXN" + s(t, "id");
                tx.comments = s(t, "comments");
                tx.amount = t.get("amount").getAsDouble();
                tx.type = s(t, "transaction_type");
                tx.date = now - t.get("days_ago").getAsLong() * DAY;
                addTransaction(user, tx);
                nextTxn = Math.max(nextTxn, num(s(t, "id")));
            }
            for (JsonElement oe : u.getAsJsonArray("offers")) {
                JsonObject o = oe.getAsJsonObject().deepCopy();
                o.addProperty("expiry_epoch", parseSeedDate(s(o, "expiry_date")));
                user.offers.add(o);
                nextOffer = Math.max(nextOffer, num(s(o, "id")));
            }
            users.add(user);
            for (JsonElement be : u.getAsJsonArray("bookings")) {
                JsonObject b = be.getAsJsonObject();
                Booking bk = new Booking();
                bk.id = s(b, "id");
                bk.userId = user.id;
                Vehicle vh = vehicle(user, s(b, "vehicle_id"));
                bk.vehicleTypeId = vh.vehicleType;
                bk.modelId = vh.modelId;
                bk.fuelTypeId = vh.fuelTypeId;
                bk.regNo = vh.regNo;
                bk.vehicleName = vehicleName(vh.modelId);
                bk.bookingStatus = s(b, "booking_status");
                bk.orderStatus = s(b, "order_status");
                bk.orderId = s(b, "order_id");
                bk.partnerId = s(b, "partner_id");
                bk.optForPickup = s(b, "opt_for_pickup");
                JsonObject slot = slot(s(b, "slot_id"));
                bk.slotId = s(slot, "id");
                bk.serviceDate = today + b.get("service_in_days").getAsLong() * DAY + slot.get("start").getAsLong() * 3600;
                bk.bookingDate = now - b.get("booked_days_ago").getAsLong() * DAY - 3600;
                bk.paymentMode = s(b, "payment_mode");
                bk.paymentStatus = s(b, "payment_status");
                bk.isSchedule = b.get("is_schedule").getAsBoolean();
                bk.customerName = user.name;
                bk.customerMobile = user.mobile;
                bk.comments = "";
                if ("1".equals(bk.optForPickup)) {
                    Address ad = address(user, s(b, "address_id"));
                    bk.pickupAddress = ad.fullAddress;
                    bk.lat = ad.latitude;
                    bk.lon = ad.longitude;
                } else {
                    bk.pickupAddress = "";
                    bk.lat = "";
                    bk.lon = "";
                }
                for (JsonElement se : b.getAsJsonArray("services")) bk.items.add(item(se.getAsString(), bk.modelId, bk.fuelTypeId));
                for (Item i : bk.items) bk.estimatedMinutes += i.minutes;
                bk.couponCode = b.has("coupon_code") ? s(b, "coupon_code") : "";
                bk.promoDiscount = b.has("promo_discount") ? b.get("promo_discount").getAsDouble() : 0;
                bk.walletDiscount = b.has("wallet_discount") ? b.get("wallet_discount").getAsDouble() : 0;
                bk.pickUp = b.has("pick_up") ? b.getAsJsonObject("pick_up") : null;
                bk.dropOff = b.has("drop_off") ? b.getAsJsonObject("drop_off") : null;
                bk.cancelReason = b.has("cancel_reason") ? s(b, "cancel_reason") : "";
                bk.cancelComment = b.has("cancel_comment") ? s(b, "cancel_comment") : "";
                finishBooking(bk);
                bookings.add(bk);
                nextBooking = Math.max(nextBooking, num(bk.id));
                nextOrder = Math.max(nextOrder, num(bk.orderId));
            }
        }
    }

    /** Reads the seed from the class path into a fresh state. */
    static ApiState load() {
        InputStream in = ApiState.class.getClassLoader().getResourceAsStream(SEED);
        if (in == null) throw new IllegalStateException(SEED + " is not on the class path");
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new ApiState(JsonParser.parseReader(r).getAsJsonObject());
        } catch (java.io.IOException e) {
            throw new IllegalStateException("cannot read " + SEED, e);
        }
    }

    // ---- derived booking fields -------------------------------------------------------------

    /** Fills booking_no, order_no and the slot labels from the ids and dates. */
    void finishBooking(Booking b) {
        b.bookingNo = "BK" + (10000 + num(b.id));
        b.orderNo = "0".equals(b.orderId) ? "N/A" : "OD" + (20000 + num(b.orderId));
        JsonObject slot = slot(b.slotId);
        int start = slot.get("start").getAsInt(), end = slot.get("end").getAsInt();
        b.pickupTimeslot = slotLabel(start, end);
        if ("1".equals(b.optForPickup)) {
            // the vehicle comes back after the work: whole hours of work, at least one slot later
            int hours = Math.max(end - start, (b.estimatedMinutes + 59) / 60);
            int dropStart = Math.min(start + hours, 19);
            b.dropoffTimeslot = slotLabel(dropStart, dropStart + 2);
        } else {
            b.dropoffTimeslot = "N/A";
        }
    }

    static String slotLabel(int start, int end) { return hourLabel(start) + " - " + hourLabel(end); }

    static String hourLabel(int h) {
        int h12 = h % 12 == 0 ? 12 : h % 12;
        return String.format(Locale.US, "%02d:00 %s", h12, h < 12 || h == 24 ? "AM" : "PM");
    }

    // ---- catalogue lookups ------------------------------------------------------------------

    /** The object in the list whose "id" is this one, or null. */
    static JsonObject byId(Iterable<? extends JsonElement> list, String id) {
        for (JsonElement e : list) if (s(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        return null;
    }

    JsonObject brand(String id) {
        return byId(brands, id);
    }

    /** The brand that has this model, or null. */
    JsonObject brandOfModel(String modelId) {
        for (JsonObject b : brands) if (byId(b.getAsJsonArray("models"), modelId) != null) return b;
        return null;
    }

    JsonObject model(String modelId) {
        JsonObject b = brandOfModel(modelId);
        return b == null ? null : byId(b.getAsJsonArray("models"), modelId);
    }

    String vehicleName(String modelId) {
        JsonObject b = brandOfModel(modelId);
        return b == null ? "Unknown vehicle" : s(b, "name") + " " + s(model(modelId), "name");
    }

    JsonObject fuel(String id) {
        return byId(fuelTypes, id);
    }

    boolean fuelFits(String fuelId, String vehicleType) {
        JsonObject f = fuel(fuelId);
        if (f == null) return false;
        for (JsonElement t : f.getAsJsonArray("vehicle_types")) if (t.getAsString().equals(vehicleType)) return true;
        return false;
    }

    List<JsonObject> categoriesOf(String vehicleType) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : categories) if (s(c, "vehicle_type").equals(vehicleType)) out.add(c);
        return out;
    }

    JsonObject categoryOfService(String serviceId) {
        for (JsonObject c : categories) if (byId(c.getAsJsonArray("services"), serviceId) != null) return c;
        return null;
    }

    /** A model that lists its services is offered only those; any other model, every service. */
    boolean offered(JsonObject service, String modelId) {
        JsonObject m = model(modelId);
        return m == null || !m.has("services") || m.getAsJsonArray("services").contains(service.get("id"));
    }

    JsonObject service(String serviceId) {
        JsonObject c = categoryOfService(serviceId);
        return c == null ? null : byId(c.getAsJsonArray("services"), serviceId);
    }

    /** Whole-rupee rate: base rate times the fuel factor times the model's segment factor. */
    long rate(JsonObject service, String modelId, String fuelId) {
        double f = 1.0, seg = 1.0;
        JsonObject fuel = fuel(fuelId);
        if (fuel != null) f = fuel.get("rate_factor").getAsDouble();
        JsonObject m = model(modelId);
        if (m != null) seg = segmentFactors.getOrDefault(s(m, "segment"), 1.0);
        return Math.round(service.get("base_rate").getAsDouble() * f * seg);
    }

    /** A booking line for the service priced for this model and fuel. */
    Item item(String serviceId, String modelId, String fuelId) {
        JsonObject svc = service(serviceId);
        if (svc == null) throw new IllegalArgumentException("unknown service " + serviceId);
        Item i = new Item();
        i.serviceId = serviceId;
        i.categoryName = s(categoryOfService(serviceId), "name");
        i.name = s(svc, "name");
        i.price = rate(svc, modelId, fuelId);
        i.minutes = svc.get("minutes").getAsInt();
        return i;
    }

    JsonObject slot(String id) {
        return byId(slots, id);
    }

    JsonObject partner(String id) {
        return byId(partners, id);
    }

    // ---- users ------------------------------------------------------------------------------

    User user(String id) {
        if (id == null) return null;
        for (User u : users) if (u.id.equals(id.trim())) return u;
        return null;
    }

    User userByMobile(String mobile) {
        String m = normalizeMobile(mobile);
        if (m.isEmpty()) return null;
        for (User u : users) if (u.mobile.equals(m)) return u;
        return null;
    }

    User userByReferCode(String code) {
        if (code == null || code.trim().isEmpty()) return null;
        for (User u : users) if (u.referCode.equalsIgnoreCase(code.trim())) return u;
        return null;
    }

    static Vehicle vehicle(User u, String id) {
        for (Vehicle v : u.vehicles) if (v.id.equals(id)) return v;
        return null;
    }

    static Address address(User u, String id) {
        for (Address a : u.addresses) if (a.id.equals(id)) return a;
        return null;
    }

    Booking booking(String id) {
        if (id == null) return null;
        for (Booking b : bookings) if (b.id.equals(id.trim())) return b;
        return null;
    }

    /** Records a wallet movement and applies it to the balance. */
    static void addTransaction(User u, Txn t) {
        u.transactions.add(t);
        u.balance += "credit".equalsIgnoreCase(t.type) ? t.amount : -t.amount;
        u.balance = Math.round(u.balance * 100) / 100.0;
        u.lastModified = Math.max(u.lastModified, t.date);
    }

    Txn newTxn(String comments, double amount, String type) {
        Txn t = new Txn();
        t.reference = "TXN" + (++nextTxn);
        t.comments = comments;
        t.amount = amount;
        t.type = type;
        t.date = now();
        return t;
    }

    /** The user's private offers that have not expired. */
    List<JsonObject> liveOffers(User u) {
        List<JsonObject> out = new ArrayList<>();
        long now = now();
        for (JsonObject o : u.offers) if (o.get("expiry_epoch").getAsLong() > now) out.add(o);
        return out;
    }

    // ---- helpers ----------------------------------------------------------------------------

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int num(String id) {
        try {
            return Integer.parseInt(id.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Digits only, the last ten when a country code is in front. */
    static String normalizeMobile(String m) {
        if (m == null) return "";
        String d = m.replaceAll("[^0-9]", "");
        return d.length() > 10 ? d.substring(d.length() - 10) : d;
    }

    static long now() { return System.currentTimeMillis() / 1000; }

    static long todayStart() { return LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond(); }

    static long parseSeedDate(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(text).getTime() / 1000;
        } catch (ParseException e) {
            throw new IllegalStateException("bad date in seed: " + text, e);
        }
    }

    /** The 12-hour "yyyy-MM-dd hh:mm:ss" form the app parses back. */
    static String offerDate(long epochSeconds) {
        return new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.US).format(new java.util.Date(epochSeconds * 1000));
    }
}
