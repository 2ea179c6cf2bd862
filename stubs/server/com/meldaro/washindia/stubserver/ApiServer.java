// Stands in for the app's HTTP API server (Constants.SERVER_PATH + "/mobile/..."), which can't be had.
// It keeps its state in memory and starts from the tables in the class path resource /server-data.json.
package com.meldaro.washindia.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

public class ApiServer {

    private static class Refused extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Refused(String message) {
            super(message);
        }
    }

    private static class Place {
        String id, parentId, name;
    }

    private static class Item {
        int id;
        String name;
        BigDecimal price;
    }

    private static class User {
        String id, name, email, mobile, password, otp;
        boolean verified;
        String gender = "", birthDate = "";
        List<Address> addresses = new ArrayList<>();
        Booking pending;
    }

    private static class Address {
        String id, address1, address2, pincode;
        Place state, city;
    }

    private static class Line {
        Item item;
        int quantity;
    }

    /** A user's pending booking, or an order once it has an id. */
    private static class Booking {
        String id, userId, scheduleDate, timeFrom, timeTo, address, paymentMethod, paymentStatus, created;
        String promoCode = "";
        List<Line> lines;
        BigDecimal totalAmount, tax, discount, payable;
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final Map<String, Function<Map<String, String>, JsonObject>> calls = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private JsonArray washServices;
    private final Map<String, Item> items = new LinkedHashMap<>();
    private Map<String, Place> countries, zones, cities, localities;
    private BigDecimal taxPercent;
    private final Map<String, BigDecimal> promoPercents = new LinkedHashMap<>();
    private JsonObject contact;
    private String note, merchantId, merchantKey;

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Booking> orders = new LinkedHashMap<>();
    private int nextUserId = 1, nextAddressId = 1, nextOrderId = 1001;
    private String lastOtp = "";

    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port);
    }

    private ApiServer(int port) throws IOException {
        loadData();
        defineCalls();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Stands in for the SMS that carries an OTP: the last OTP sent to the mobile, as its owner reads it. */
    public synchronized String smsTo(String mobile) {
        User user = userByMobile(mobile);
        return user == null ? null : user.otp;
    }

    private void loadData() throws IOException {
        InputStream in = ApiServer.class.getResourceAsStream("/server-data.json");
        if (in == null) {
            throw new IOException("server-data.json is not on the class path");
        }
        JsonObject data;
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(reader).getAsJsonObject();
        }
        washServices = data.getAsJsonArray("wash_services");
        for (JsonElement element : data.getAsJsonArray("items")) {
            JsonObject row = element.getAsJsonObject();
            Item item = new Item();
            item.id = row.get("id").getAsInt();
            item.name = row.get("name").getAsString();
            item.price = row.get("price").getAsBigDecimal();
            items.put(String.valueOf(item.id), item);
        }
        note = data.get("note").getAsString();
        countries = loadPlaces(data.getAsJsonArray("countries"), null);
        zones = loadPlaces(data.getAsJsonArray("zones"), "country_id");
        cities = loadPlaces(data.getAsJsonArray("cities"), "zone_id");
        localities = loadPlaces(data.getAsJsonArray("localities"), "city_id");
        taxPercent = data.get("tax_percent").getAsBigDecimal();
        for (JsonElement element : data.getAsJsonArray("promo_codes")) {
            JsonObject row = element.getAsJsonObject();
            promoPercents.put(row.get("code").getAsString().toUpperCase(Locale.ROOT),
                    row.get("discount_percent").getAsBigDecimal());
        }
        contact = data.getAsJsonObject("contact");
        merchantId = data.getAsJsonObject("merchant").get("mid").getAsString();
        merchantKey = data.getAsJsonObject("merchant").get("key").getAsString();
    }

    private static Map<String, Place> loadPlaces(JsonArray rows, String parentKey) {
        Map<String, Place> places = new LinkedHashMap<>();
        for (JsonElement element : rows) {
            JsonObject row = element.getAsJsonObject();
            Place place = new Place();
            place.id = row.get("id").getAsString();
            place.parentId = parentKey == null ? "" : row.get(parentKey).getAsString();
            place.name = row.get("name").getAsString();
            places.put(place.id, place);
        }
        return places;
    }

    private void defineCalls() {
        calls.put("POST /mobile/userRegister", this::userRegister);
        calls.put("POST /mobile/otpVerifyMobile", this::otpVerifyMobile);
        calls.put("POST /mobile/loginUser", this::loginUser);
        calls.put("POST /mobile/forgotPassword", this::forgotPassword);
        calls.put("POST /mobile/changePassword", this::changePassword);
        calls.put("POST /mobile/userProfile", this::userProfile);
        calls.put("POST /mobile/changeProfile", this::changeProfile);
        calls.put("POST /mobile/logoutUser", this::logoutUser);
        calls.put("GET /mobile/countryList", p -> placeList(countries, null, "country", "country_id", "country"));
        calls.put("POST /mobile/zoneList",
                p -> placeList(zones, required(p, "country_id"), "zone", "zone_id", "state"));
        calls.put("POST /mobile/cityList", p -> placeList(cities, required(p, "zone_id"), "city", "city_id", "city"));
        calls.put("POST /mobile/localityList",
                p -> placeList(localities, required(p, "city_id"), "locality", "locality_id", "locality"));
        calls.put("POST /mobile/userAddressInsert", this::userAddressInsert);
        calls.put("POST /mobile/userAddress", this::userAddress);
        calls.put("GET /mobile/laundryServiceList", p -> laundryServiceList());
        calls.put("GET /mobile/adminSetting", p -> adminSetting());
        calls.put("POST /mobile/orderInsert", this::orderInsert);
        calls.put("POST /mobile/orderBookingInfo", this::orderBookingInfo);
        calls.put("POST /mobile/userCoupon", this::userCoupon);
        calls.put("POST /mobile/orderBookingInsert", this::orderBookingInsert);
        calls.put("POST /mobile/serviceBookHistory", this::serviceBookHistory);
        calls.put("POST /mobile/serviceBookDetail", this::serviceBookDetail);
        calls.put("POST /mobile/getPaymentCheckSum", this::getPaymentCheckSum);
        calls.put("POST /mobile/confirmPaymentCheckSum", this::confirmPaymentCheckSum);
    }

    private void serve(HttpExchange exchange) throws IOException {
        int httpStatus = 200;
        JsonObject answer;
        try {
            String method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
            String path = exchange.getRequestURI().getPath();
            Function<Map<String, String>, JsonObject> call = calls.get(method + " " + path);
            if (call != null) {
                Map<String, String> params = "POST".equals(method)
                        ? readForm(exchange.getRequestBody()) : new HashMap<String, String>();
                answer = answer(call, params);
            } else if (calls.containsKey("GET " + path) || calls.containsKey("POST " + path)) {
                httpStatus = 405;
                answer = refusal("Method " + method + " not allowed for " + path);
            } else {
                httpStatus = 404;
                answer = refusal("No such API: " + path);
            }
        } catch (RuntimeException e) {
            httpStatus = 500;
            answer = refusal("Server error: " + e);
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(httpStatus, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JsonObject answer(Function<Map<String, String>, JsonObject> call, Map<String, String> params) {
        try {
            return call.apply(params);
        } catch (Refused refused) {
            return refusal(refused.getMessage());
        }
    }

    private static Map<String, String> readForm(InputStream in) {
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        Map<String, String> params = new HashMap<>();
        for (String pair : (scanner.hasNext() ? scanner.next() : "").split("&")) {
            String[] parts = pair.split("=", 2);
            if (!parts[0].isEmpty()) {
                params.put(decode(parts[0]), parts.length > 1 ? decode(parts[1]) : "");
            }
        }
        return params;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject done(String message) {
        return obj("status_code", "1", "message", message);
    }

    private static JsonObject done(String message, String key, JsonElement value) {
        JsonObject answer = done(message);
        answer.add(key, value);
        return answer;
    }

    private static JsonObject obj(String... keysAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            object.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        return object;
    }

    private static JsonObject obj(String key, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(key, value);
        return object;
    }

    private static JsonObject refusal(String message) {
        return obj("status_code", "0", "message", message);
    }

    private static void refuseIf(boolean refused, String message) {
        if (refused) {
            throw new Refused(message);
        }
    }

    private static String required(Map<String, String> params, String name) {
        String value = params.get(name);
        refuseIf(value == null || value.trim().isEmpty(), name + " is required");
        return value.trim();
    }

    private static String optional(Map<String, String> params, String name) {
        String value = params.get(name);
        return value == null ? "" : value.trim();
    }

    private User user(Map<String, String> params) {
        User user = users.get(required(params, "user_id"));
        refuseIf(user == null, "User not found");
        return user;
    }

    private User userByMobile(String mobile) {
        for (User user : users.values()) {
            if (user.mobile.equals(mobile)) {
                return user;
            }
        }
        return null;
    }

    private User registeredMobile(Map<String, String> params) {
        User user = userByMobile(required(params, "mobile"));
        refuseIf(user == null, "Mobile number is not registered");
        return user;
    }

    private String newOtp() {
        String otp;
        do {
            otp = String.valueOf(1000 + random.nextInt(9000));
        } while (otp.equals(lastOtp));
        lastOtp = otp;
        return otp;
    }

    private static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static BigDecimal percentOf(BigDecimal amount, BigDecimal percent) {
        return amount.multiply(percent).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
    }

    // --- users

    private JsonObject userRegister(Map<String, String> p) {
        User user = new User();
        user.name = required(p, "firstname");
        user.email = required(p, "email");
        user.mobile = required(p, "mobile");
        user.password = required(p, "user_password");
        refuseIf(userByMobile(user.mobile) != null, "Mobile number " + user.mobile + " is already registered");
        user.id = String.valueOf(nextUserId++);
        user.otp = newOtp();
        users.put(user.id, user);
        JsonObject answer = done("Registered, OTP sent to " + user.mobile);
        answer.addProperty("userId", user.id);
        answer.add("data", obj("userRequest", obj("mobile_otp", user.otp, "mobile", user.mobile)));
        return answer;
    }

    private JsonObject otpVerifyMobile(Map<String, String> p) {
        User user = registeredMobile(p);
        refuseIf(!required(p, "user_otp").equals(user.otp), "Invalid OTP");
        user.verified = true;
        return done("Mobile number verified");
    }

    private JsonObject loginUser(Map<String, String> p) {
        User user = userByMobile(required(p, "mobile"));
        String password = required(p, "password");
        refuseIf(user == null || !user.password.equals(password), "Invalid mobile number or password");
        refuseIf(!user.verified, "Please verify your mobile number first");
        return done("Login successful", "login", obj("userData",
                obj("user_id", user.id, "fullname", user.name, "email", user.email, "mobile", user.mobile)));
    }

    private JsonObject forgotPassword(Map<String, String> p) {
        User user = registeredMobile(p);
        user.otp = newOtp();
        return done("OTP sent to " + user.mobile, "sendOTP", obj("message", user.otp));
    }

    private JsonObject changePassword(Map<String, String> p) {
        User user = registeredMobile(p);
        user.password = required(p, "password");
        return done("Password changed");
    }

    private JsonObject userProfile(Map<String, String> p) {
        return done("User profile", "userData", userData(user(p)));
    }

    private JsonObject changeProfile(Map<String, String> p) {
        User user = user(p);
        user.name = required(p, "firstname");
        user.email = required(p, "email");
        user.gender = optional(p, "gender");
        user.birthDate = optional(p, "dob");
        return done("Profile updated", "userData", userData(user));
    }

    private static JsonObject userData(User user) {
        return obj("fullname", user.name, "email", user.email, "birth_date", user.birthDate,
                "gender", user.gender, "mobile", user.mobile);
    }

    private JsonObject logoutUser(Map<String, String> p) {
        user(p);
        return done("Logged out");
    }

    // --- places and addresses

    private static JsonObject placeList(Map<String, Place> places, String parentId, String arrayName, String idName,
                                        String what) {
        JsonArray list = new JsonArray();
        for (Place place : places.values()) {
            if (parentId == null || place.parentId.equals(parentId)) {
                list.add(obj(idName, place.id, "name", place.name));
            }
        }
        refuseIf(list.size() == 0, "No " + what + " found");
        return done(what + " list", arrayName, list);
    }

    private JsonObject userAddressInsert(Map<String, String> p) {
        User user = user(p);
        Address address = new Address();
        address.state = zones.get(required(p, "state_id"));
        address.city = cities.get(required(p, "city_id"));
        address.address1 = required(p, "address1");
        address.address2 = required(p, "address2");
        address.pincode = required(p, "pincode");
        refuseIf(address.state == null, "Unknown state_id " + p.get("state_id"));
        refuseIf(address.city == null, "Unknown city_id " + p.get("city_id"));
        refuseIf(!address.city.parentId.equals(address.state.id),
                address.city.name + " is not in " + address.state.name);
        address.id = String.valueOf(nextAddressId++);
        user.addresses.add(address);
        return done("Address added", "address_id", new JsonPrimitive(address.id));
    }

    private JsonObject userAddress(Map<String, String> p) {
        User user = user(p);
        refuseIf(user.addresses.isEmpty(), "No address found");
        JsonArray list = new JsonArray();
        for (Address a : user.addresses) {
            list.add(obj("address_id", a.id, "address", a.address1, "locality", a.address2,
                    "city", a.city.name, "state", a.state.name, "pincode", a.pincode));
        }
        return done("Your addresses", "address", list);
    }

    // --- laundry and contact

    private JsonObject laundryServiceList() {
        JsonArray wash = new JsonArray();
        for (JsonElement element : washServices) {
            JsonObject service = element.getAsJsonObject();
            wash.add(obj("category_name", service.get("category_name").getAsString(),
                    "name", service.get("name").getAsString(),
                    "price", money(service.get("price").getAsBigDecimal()),
                    "service_minpickup", service.get("service_minpickup").getAsString()));
        }
        JsonArray priced = new JsonArray();
        for (Item item : items.values()) {
            JsonObject row = new JsonObject();
            row.addProperty("id", item.id);
            row.addProperty("name", item.name);
            row.addProperty("price", money(item.price));
            priced.add(row);
        }
        JsonArray notes = new JsonArray();
        notes.add(obj("note", note));
        JsonObject laundry = new JsonObject();
        laundry.add("0", wash);
        laundry.add("1", priced);
        laundry.add("11", notes);
        return done("Laundry services", "laundry", laundry);
    }

    private JsonObject adminSetting() {
        return done("Contact details", "adminSetting", obj("email", contact.get("email").getAsString(),
                "mobile", contact.get("mobile").getAsString(), "address", contact.get("address").getAsString()));
    }

    // --- bookings

    private Booking booking(User user, Map<String, String> p) {
        Booking booking = new Booking();
        booking.userId = user.id;
        booking.scheduleDate = required(p, "schedule_date");
        booking.timeFrom = required(p, "order_timefrom");
        booking.timeTo = required(p, "order_timeto");
        booking.address = required(p, "customer_address");
        booking.lines = lines(required(p, "service_id"), required(p, "service_quantity"));
        return booking;
    }

    private List<Line> lines(String serviceIds, String quantities) {
        String[] ids = serviceIds.split(",", -1);
        String[] counts = quantities.split(",", -1);
        refuseIf(ids.length != counts.length,
                "service_id has " + ids.length + " entries but service_quantity has " + counts.length);
        List<Line> lines = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            Line line = new Line();
            line.item = items.get(ids[i].trim());
            refuseIf(line.item == null, "Unknown item id " + ids[i].trim());
            String count = counts[i].trim();
            refuseIf(!count.matches("0*[1-9][0-9]{0,5}"), "Invalid quantity " + count + " for " + line.item.name);
            line.quantity = Integer.parseInt(count);
            lines.add(line);
        }
        return lines;
    }

    private String promoCode(String code) {
        String key = code.trim().toUpperCase(Locale.ROOT);
        refuseIf(!promoPercents.containsKey(key), "Invalid promo code");
        return key;
    }

    // The promo discount is its percent of totalAmount (before tax); total_payment = totalAmount + tax - discount.
    private void price(Booking booking) {
        BigDecimal total = BigDecimal.ZERO;
        for (Line line : booking.lines) {
            total = total.add(lineTotal(line));
        }
        booking.totalAmount = total;
        booking.tax = percentOf(total, taxPercent);
        booking.discount = booking.promoCode.isEmpty()
                ? BigDecimal.ZERO : percentOf(total, promoPercents.get(booking.promoCode));
        booking.payable = total.add(booking.tax).subtract(booking.discount);
    }

    private static BigDecimal lineTotal(Line line) {
        return line.item.price.multiply(BigDecimal.valueOf(line.quantity));
    }

    private JsonObject orderInsert(Map<String, String> p) {
        User user = user(p);
        Booking booking = booking(user, p);
        price(booking);
        user.pending = booking;
        return done("Pickup scheduled, please confirm your order");
    }

    private JsonObject orderBookingInfo(Map<String, String> p) {
        User user = user(p);
        Booking b = user.pending;
        refuseIf(b == null, "No pending booking");
        JsonObject data = obj("user_id", user.id, "totalAmount", money(b.totalAmount),
                "totalAmountLabel", money(b.tax), "total_payment", money(b.payable),
                "schedule_date", b.scheduleDate, "order_timefrom", b.timeFrom, "order_timeto", b.timeTo,
                "customer_address", b.address, "promo_code", b.promoCode);
        JsonArray serviceData = new JsonArray();
        for (Line line : b.lines) {
            serviceData.add(obj("user_service_name", line.item.name, "user_service_price", money(line.item.price),
                    "user_service_quantity", String.valueOf(line.quantity),
                    "user_service_id", String.valueOf(line.item.id)));
        }
        data.add("serviceData", serviceData);
        return done("Booking details", "book_service_data", data);
    }

    private JsonObject userCoupon(Map<String, String> p) {
        User user = user(p);
        String code = promoCode(required(p, "coupon_code"));
        Booking b = user.pending;
        refuseIf(b == null, "No pending booking");
        b.promoCode = code;
        price(b);
        String percent = promoPercents.get(code).stripTrailingZeros().toPlainString();
        JsonObject answer = done("Promo code " + code + " applied: " + percent + "% off");
        answer.addProperty("status", "1");
        answer.add("book_service_data", obj("totalAmount", money(b.totalAmount), "promo_code", b.promoCode,
                "totalAmountLabel", money(b.tax), "total_payment", money(b.payable), "totalPromo", money(b.discount)));
        return answer;
    }

    private JsonObject orderBookingInsert(Map<String, String> p) {
        User user = user(p);
        Booking order = booking(user, p);
        order.paymentMethod = required(p, "payment_method");
        String code = optional(p, "promo_code");
        order.promoCode = code.isEmpty() ? "" : promoCode(code);
        price(order);
        order.id = String.valueOf(nextOrderId++);
        order.created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        order.paymentStatus = "UNPAID";
        orders.put(order.id, order);
        user.pending = null;
        return done("Order placed", "book_service_id", new JsonPrimitive(order.id));
    }

    private Booking order(String id) {
        Booking order = orders.get(id);
        refuseIf(order == null, "Order " + id + " not found");
        return order;
    }

    private Booking usersOrder(User user, Map<String, String> p) {
        Booking order = order(required(p, "book_service_id"));
        refuseIf(!order.userId.equals(user.id), "Order " + order.id + " not found");
        return order;
    }

    private JsonObject serviceBookHistory(Map<String, String> p) {
        User user = user(p);
        JsonArray list = new JsonArray();
        List<Booking> newestFirst = new ArrayList<>(orders.values());
        Collections.reverse(newestFirst);
        for (Booking order : newestFirst) {
            if (order.userId.equals(user.id)) {
                list.add(obj("book_service_id", order.id, "total_payment", money(order.payable),
                        "created", order.created, "payment_method", order.paymentMethod,
                        "payment_status", order.paymentStatus));
            }
        }
        refuseIf(list.size() == 0, "No orders found");
        return done("Your orders", "serviceBook", obj("service", list));
    }

    private static String deliveryDate(String scheduleDate) {
        SimpleDateFormat format = new SimpleDateFormat("d-M-yyyy", Locale.US);
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        Date date = format.parse(scheduleDate, position);
        if (date == null || position.getIndex() != scheduleDate.length()) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, 2);
        return format.format(calendar.getTime());
    }

    private JsonObject serviceBookDetail(Map<String, String> p) {
        Booking o = usersOrder(user(p), p);
        JsonObject service = obj("book_service_id", o.id, "totalAmount", money(o.totalAmount),
                "totalAmountLabel", money(o.tax), "total_payment", money(o.payable), "created", o.created,
                "complete_date", deliveryDate(o.scheduleDate), "schedule_date", o.scheduleDate,
                "order_timefrom", o.timeFrom, "order_timeto", o.timeTo, "customer_address", o.address,
                "promo_code", o.promoCode, "totalPromo", money(o.discount),
                "payment_method", o.paymentMethod, "payment_status", o.paymentStatus);
        JsonArray detail = new JsonArray();
        for (Line line : o.lines) {
            detail.add(obj("user_service_id", String.valueOf(line.item.id), "user_service_name", line.item.name,
                    "user_service_quantity", String.valueOf(line.quantity),
                    "user_service_price", money(lineTotal(line)), "created", o.created));
        }
        service.add("detail", detail);
        return done("Order details", "service", service);
    }

    // --- payment

    private JsonObject getPaymentCheckSum(Map<String, String> p) {
        User user = user(p);
        Booking order = usersOrder(user, p);
        JsonObject response = obj("MID", merchantId, "ORDER_ID", "ORDER" + order.id, "CUST_ID", "CUST" + user.id,
                "INDUSTRY_TYPE_ID", "Retail", "CHANNEL_ID", "WAP", "TXN_AMOUNT", money(order.payable),
                "WEBSITE", "APPSTAGING", "CALLBACK_URL", getUrl() + "/mobile/paymentCallback",
                "EMAIL", user.email, "MOBILE_NO", user.mobile);
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, JsonElement> field : response.entrySet()) {
            signed.append(field.getValue().getAsString()).append('|');
        }
        signed.append(merchantKey);
        response.addProperty("CHECKSUMHASH", sha256Hex(signed.toString()));
        response.addProperty("book_service_id", order.id);
        return done("Checksum generated", "response", response);
    }

    private static String sha256Hex(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%064x", new BigInteger(1, hash));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject confirmPaymentCheckSum(Map<String, String> p) {
        Booking order = order(required(p, "book_service_id"));
        order.paymentStatus = "PAID";
        return done("Payment confirmed", "output", obj("book_service_id", order.id,
                "payment_status", order.paymentStatus, "total_payment", money(order.payable)));
    }
}
