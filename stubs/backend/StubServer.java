/*
 * Stand-in for the app's REST backend, which cannot be had here: a small local HTTP server that
 * answers the calls of retrofit.API, computed from the seed data in seed.json beside it (one
 * signed-in fan, the artist's config, buckets, wardrobe, video calls, one live event). Dates in
 * the seed are day and minute offsets from the moment the server starts. Its dates and times, which
 * the app takes as IST, are those of the zone it starts in. Nothing is fetched or
 * drawn: /media/ and /pages/ addresses point back at this server, which has none of them (404).
 * Start: StubServer.start(port) from tests, or `java ... backend.StubServer [port]` (default 8089).
 */
package backend;

import com.google.gson.Gson;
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
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class StubServer {

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.US);
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("hh:mm a", Locale.US);
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.US);
    static final int REQUESTS_PER_PAGE = 5, ITEMS_PER_PAGE = 10;
    private static ZoneId zone;

    private final HttpServer http;
    private final JsonObject db;
    private final Gson gson = new Gson();

    /** An answer other than success: HTTP 200 with the error flag, or another HTTP status. */
    static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private StubServer(int port) throws IOException {
        zone = ZoneId.systemDefault();
        db = load("http://localhost:" + port + "/");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    public JsonObject db() {
        return db;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port);
        System.out.println("Stub backend listening on http://localhost:" + port + "/");
    }

    // ---- seed ----

    private static JsonObject load(String base) throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("/backend/seed.json");
        if (in == null) in = Files.newInputStream(Paths.get("stubs/backend/seed.json"));
        JsonObject db;
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            db = JsonParser.parseReader(r).getAsJsonObject();
        }
        db = (JsonObject) rebase(db, base);
        LocalDateTime now = LocalDateTime.now(zone).withSecond(0).withNano(0);
        for (JsonElement e : db.getAsJsonArray("video_calls")) {
            JsonObject c = e.getAsJsonObject();
            fill(db, c);
            place(c, c.has("start_in_minutes") ? now.plusMinutes(c.remove("start_in_minutes").getAsInt())
                    : at(c.remove("day").getAsInt(), c.remove("at").getAsString()));
        }
        for (JsonElement e : db.getAsJsonArray("events")) {
            JsonObject ev = e.getAsJsonObject();
            ev.addProperty("schedule_at", at(ev.remove("day").getAsInt(), ev.remove("at").getAsString()).format(STAMP));
        }
        for (JsonElement e : db.getAsJsonArray("wardrobe")) stocked(e.getAsJsonObject());
        return db;
    }

    /** Addresses in the seed start with "/" and are made to point at this server. */
    private static JsonElement rebase(JsonElement e, String base) {
        if (e.isJsonObject()) for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) f.setValue(rebase(f.getValue(), base));
        else if (e.isJsonArray()) for (int i = 0; i < e.getAsJsonArray().size(); i++) e.getAsJsonArray().set(i, rebase(e.getAsJsonArray().get(i), base));
        else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/")) return new JsonPrimitive(base + e.getAsString().substring(1));
        return e;
    }

    private static LocalDateTime at(int day, String time) {
        return LocalDate.now(zone).plusDays(day).atTime(LocalTime.parse(time));
    }

    private static void fill(JsonObject db, JsonObject c) {
        JsonObject fan = db.getAsJsonObject("fan").getAsJsonObject("profile");
        c.addProperty("type", "private");
        c.addProperty("customer_id", fan.get("_id").getAsString());
        c.addProperty("artist_id", db.getAsJsonObject("artist_config").get("_id").getAsString());
        c.add("artist", named(db.get("artist_name").getAsString()));
        c.add("customer", named(fan.get("first_name").getAsString() + " " + fan.get("last_name").getAsString()));
    }

    private static JsonObject named(String name) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        return o;
    }

    /** Writes a call's start and the fields the app reads it from, in the forms it parses. */
    private static void place(JsonObject c, LocalDateTime start) {
        LocalDateTime end = start.plusMinutes(c.get("duration").getAsInt());
        c.addProperty("date", start.format(DATE));
        c.addProperty("time", start.format(TIME));
        c.addProperty("scheduled_at", spoken(start));
        c.addProperty("scheduled_end_at", spoken(end));
        c.addProperty("time_slot", start.format(TIME) + " - " + end.format(TIME));
    }

    /** "16th Dec 2026, 06:30 PM". */
    private static String spoken(LocalDateTime t) {
        int d = t.getDayOfMonth();
        String th = d / 10 == 1 ? "th" : d % 10 == 1 ? "st" : d % 10 == 2 ? "nd" : d % 10 == 3 ? "rd" : "th";
        return d + th + t.format(DateTimeFormatter.ofPattern(" MMM yyyy, hh:mm a", Locale.US));
    }

    private static LocalDateTime start(JsonObject c) {
        return LocalDate.parse(c.get("date").getAsString(), DATE).atTime(LocalTime.parse(c.get("time").getAsString(), TIME));
    }

    private static void stocked(JsonObject item) {
        item.addProperty("outofstock", item.get("stock").getAsInt() > 0 ? "no" : "yes");
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JsonObject answer;
        try {
            Map<String, String> p = new HashMap<>();
            params(p, ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (body.trim().startsWith("{")) {
                for (Map.Entry<String, JsonElement> f : JsonParser.parseString(body).getAsJsonObject().entrySet())
                    p.put(f.getKey(), f.getValue().isJsonPrimitive() ? f.getValue().getAsString() : f.getValue().toString());
            } else params(p, body);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth != null) p.put("Authorization", auth);
            answer = route(ex.getRequestMethod() + " " + ex.getRequestURI().getPath(), p);
        } catch (Fail f) {
            status = f.status;
            answer = envelope(true, f.status, f.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            answer = envelope(true, 500, "Server error: " + e);
        }
        byte[] out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void params(Map<String, String> p, String raw) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private JsonObject route(String call, Map<String, String> p) {
        switch (call) {
            case "GET /v1/customer/session": return session(fan(p));
            case "GET /v1/artist/config/capture-types": return captureTypes();
            case "POST /v1/help/tickets": return helpTicket(p);
            case "GET /v1/wardrobe/products": return wardrobe(p);
            case "POST /v1/wardrobe/purchase": return purchase(fan(p), p);
            case "GET /v1/buckets/contents": return bucketContents(p);
            case "GET /v1/events/upcoming": fan(p); return upcomingEvents();
            case "GET /v1/events/block-status": return blockStatus(fan(p), p);
            case "GET /v1/artist/live-status": return liveStatus();
            case "GET /v1/videocall/requests": return requests(fan(p), p);
            case "GET /v1/videocall/slots": fan(p); return slots(p);
            case "POST /v1/videocall/book": return book(fan(p), p);
            case "POST /v1/videocall/update": return update(fan(p), p);
            case "GET /v1/videocall/keys": return keys(fan(p), p);
            case "POST /v1/videocall/join": return join(fan(p), p);
            case "POST /v1/videocall/feedback": return feedback(fan(p), p);
            default: throw new Fail(404, "No such call: " + call);
        }
    }

    private static JsonObject envelope(boolean error, int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("status_code", code);
        o.addProperty("message", message);
        JsonArray messages = new JsonArray();
        if (error) messages.add(message);
        o.add("error_messages", messages);
        return o;
    }

    private static JsonObject ok(String message, JsonElement data) {
        JsonObject o = envelope(false, 200, message);
        o.add("data", data);
        return o;
    }

    private static JsonObject data(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object v = keysAndValues[i + 1];
            o.add((String) keysAndValues[i], v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(String.valueOf(v)));
        }
        return o;
    }

    private static String need(Map<String, String> p, String key, String message) {
        String v = p.get(key);
        if (v == null || v.trim().isEmpty()) throw new Fail(200, message);
        return v.trim();
    }

    // ---- the fan ----

    /** The signed-in fan for the request's token (header or "Authorization" parameter). */
    private JsonObject fan(Map<String, String> p) {
        String token = p.getOrDefault("Authorization", "").replaceFirst("^Bearer ", "").trim();
        JsonObject fan = db.getAsJsonObject("fan");
        if (token.isEmpty()) throw new Fail(401, "Please log in to continue");
        if (!token.equals(fan.get("token").getAsString())) throw new Fail(401, "Your session has expired, please log in again");
        return fan;
    }

    private static int coins(JsonObject fan) {
        return fan.get("coins").getAsInt();
    }

    private JsonObject session(JsonObject fan) {
        return ok("", data("customer", fan.get("profile"), "coins", String.valueOf(coins(fan)),
                "artist_config", db.get("artist_config"), "buckets", db.get("buckets")));
    }

    // ---- help & support ----

    private JsonObject captureTypes() {
        return ok("", data("capture_types", db.get("capture_types")));
    }

    private JsonObject helpTicket(Map<String, String> p) {
        try {
            for (String key : new String[]{"name", "email", "description", "capture_type"}) need(p, key, "Please fill in the " + key.replace('_', ' '));
            String type = p.get("capture_type").trim();
            boolean known = false;
            for (Map.Entry<String, JsonElement> t : db.getAsJsonObject("capture_types").entrySet())
                known |= t.getKey().equals(type) || t.getValue().getAsString().equalsIgnoreCase(type);
            if (!known) throw new Fail(200, "Please select a valid subject");
        } catch (Fail f) {
            throw new Fail(422, f.getMessage());
        }
        JsonArray tickets = db.getAsJsonArray("tickets");
        String number = "HS" + (1001 + tickets.size());
        JsonObject ticket = gson.toJsonTree(p).getAsJsonObject();
        ticket.addProperty("number", number);
        tickets.add(ticket);
        JsonObject o = envelope(false, 200, "Thank you, we have received your query. Your ticket number is " + number + ".");
        o.add("data", ticket);
        return o;
    }

    // ---- wardrobe and buckets ----

    private static int page(Map<String, String> p) {
        try {
            return Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
        } catch (NumberFormatException e) {
            throw new Fail(200, "Invalid page");
        }
    }

    /** The page's slice of all, and paginate_data for it. */
    private static JsonObject paged(JsonArray all, int page, int perPage, String listKey) {
        JsonArray slice = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(all.size(), page * perPage); i++) slice.add(all.get(i));
        return data(listKey, slice, "paginate_data", data("total", all.size(), "per_page", perPage,
                "current_page", page, "last_page", Math.max(1, (all.size() + perPage - 1) / perPage)));
    }

    private JsonObject wardrobe(Map<String, String> p) {
        return ok("", paged(db.getAsJsonArray("wardrobe"), page(p), ITEMS_PER_PAGE, "lists"));
    }

    private JsonObject bucketContents(Map<String, String> p) {
        JsonElement list = db.getAsJsonObject("bucket_contents").get(p.getOrDefault("bucket_id", ""));
        boolean known = false;
        for (JsonElement b : db.getAsJsonArray("buckets")) known |= b.getAsJsonObject().get("_id").getAsString().equals(p.get("bucket_id"));
        if (!known) throw new Fail(200, "Bucket not found");
        int perPage = Math.max(1, Integer.parseInt(p.getOrDefault("per_page", "10")));
        return ok("", paged(list == null ? new JsonArray() : list.getAsJsonArray(), page(p), perPage, "list"));
    }

    private JsonObject purchase(JsonObject fan, Map<String, String> p) {
        JsonObject item = null;
        for (JsonElement e : db.getAsJsonArray("wardrobe"))
            if (e.getAsJsonObject().get("_id").getAsString().equals(p.get("product_id"))) item = e.getAsJsonObject();
        if (item == null) throw new Fail(200, "Product not found");
        for (String key : new String[]{"delivery_name", "delivery_mobile", "delivery_email"}) need(p, key, "Please fill in the delivery details");
        if (item.get("stock").getAsInt() <= 0) throw new Fail(200, "Sorry, this item is sold out");
        int price = item.get("coins").getAsInt();
        if (coins(fan) < price) throw new Fail(200, "You do not have enough coins, please recharge");
        fan.addProperty("coins", coins(fan) - price);
        item.addProperty("stock", item.get("stock").getAsInt() - 1);
        stocked(item);
        JsonArray purchases = db.getAsJsonArray("purchases");
        JsonObject order = data("_id", "order-" + (purchases.size() + 1), "product_id", item.get("_id").getAsString(),
                "coins", String.valueOf(price), "coins_after_txn", String.valueOf(coins(fan)));
        for (String key : new String[]{"delivery_name", "delivery_address", "delivery_pincode", "delivery_mobile", "delivery_email", "delivery_place"})
            order.addProperty(key, p.getOrDefault(key, ""));
        purchases.add(order);
        return ok("Your order has been placed", data("purchase", order));
    }

    // ---- live events ----

    private List<JsonObject> events(boolean liveOnly) {
        List<JsonObject> out = new ArrayList<>();
        LocalDateTime now = LocalDateTime.now(zone);
        for (JsonElement e : db.getAsJsonArray("events")) {
            JsonObject ev = e.getAsJsonObject();
            LocalDateTime start = LocalDateTime.parse(ev.get("schedule_at").getAsString(), STAMP);
            if (start.plusMinutes(ev.get("duration").getAsInt()).isAfter(now) && (!liveOnly || !start.isAfter(now))) out.add(ev);
        }
        out.sort((a, b) -> a.get("schedule_at").getAsString().compareTo(b.get("schedule_at").getAsString()));
        return out;
    }

    private JsonObject upcomingEvents() {
        JsonArray list = new JsonArray();
        for (JsonObject ev : events(false)) list.add(ev);
        return ok(list.size() == 0 ? "No upcoming event" : "Upcoming event", data("list", list));
    }

    private JsonObject blockStatus(JsonObject fan, Map<String, String> p) {
        String id = p.getOrDefault("event_id", "");
        boolean blocked = false;
        if (!id.isEmpty()) {
            JsonObject event = null;
            for (JsonElement e : db.getAsJsonArray("events")) if (e.getAsJsonObject().get("_id").getAsString().equals(id)) event = e.getAsJsonObject();
            if (event == null) throw new Fail(200, "Event not found");
            blocked = event.getAsJsonArray("blocked").contains(fan.getAsJsonObject("profile").get("_id"));
        }
        return ok(blocked ? "You have been blocked from this live event" : "", data("blocked", blocked, "live", !events(true).isEmpty()));
    }

    private JsonObject liveStatus() {
        boolean live = !events(true).isEmpty();
        return ok(live ? "The artist is live" : "The artist is not live", data("blocked", false, "live", live));
    }

    // ---- video calls ----

    private List<JsonObject> calls(JsonObject fan) {
        List<JsonObject> out = new ArrayList<>();
        String id = fan.getAsJsonObject("profile").get("_id").getAsString();
        for (JsonElement e : db.getAsJsonArray("video_calls"))
            if (e.getAsJsonObject().get("customer_id").getAsString().equals(id)) out.add(e.getAsJsonObject());
        return out;
    }

    private JsonObject own(JsonObject fan, String id) {
        for (JsonObject c : calls(fan)) if (c.get("_id").getAsString().equals(id)) return c;
        throw new Fail(200, "Video call request not found");
    }

    private static String status(JsonObject c) {
        return c.get("status").getAsString();
    }

    private static LocalDateTime end(JsonObject c) {
        return start(c).plusMinutes(c.get("duration").getAsInt());
    }

    /** "upcoming": accepted calls not yet over, soonest first; otherwise all (or one status), latest first. */
    private JsonObject requests(JsonObject fan, Map<String, String> p) {
        String filter = p.getOrDefault("status", "");
        LocalDateTime now = LocalDateTime.now(zone);
        JsonArray all = new JsonArray();
        List<JsonObject> calls = calls(fan);
        calls.sort((a, b) -> filter.equals("upcoming") ? start(a).compareTo(start(b)) : start(b).compareTo(start(a)));
        for (JsonObject c : calls) {
            if (filter.equals("upcoming") ? status(c).equals("accepted") && end(c).isAfter(now) : filter.isEmpty() || status(c).equals(filter)) all.add(c);
        }
        JsonObject data = paged(all, page(p), REQUESTS_PER_PAGE, "list");
        data.add("paginate", data.remove("paginate_data"));
        data.add("server_time", data("ist", now.format(STAMP)));
        return ok("", data);
    }

    private JsonObject ratecard(String duration) {
        for (JsonElement e : db.getAsJsonObject("artist_config").getAsJsonObject("private_video_call").getAsJsonArray("ratecard"))
            if (e.getAsJsonObject().get("duration").getAsString().equals(duration)) return e.getAsJsonObject();
        throw new Fail(200, "Please select a valid video call duration");
    }

    private static LocalDate day(String date) {
        try {
            LocalDate d = LocalDate.parse(date == null ? "" : date.trim(), DATE);
            if (d.isBefore(LocalDate.now(zone))) throw new Fail(200, "Please select today or a later date");
            return d;
        } catch (java.time.format.DateTimeParseException e) {
            throw new Fail(200, "Please select a valid date");
        }
    }

    /** Free starts on a day: the artist's hours in steps, less past times and the times of open calls. */
    private List<String> freeSlots(LocalDate day, int duration, JsonObject except) {
        JsonObject hours = db.getAsJsonObject("call_hours");
        LocalDateTime t = day.atTime(LocalTime.parse(hours.get("open").getAsString()));
        LocalDateTime close = day.atTime(LocalTime.parse(hours.get("close").getAsString()));
        List<String> out = new ArrayList<>();
        for (; !t.plusMinutes(duration).isAfter(close); t = t.plusMinutes(hours.get("step_minutes").getAsInt())) {
            boolean free = t.isAfter(LocalDateTime.now(zone));
            for (JsonElement e : db.getAsJsonArray("video_calls")) {
                JsonObject c = e.getAsJsonObject();
                free &= c == except || status(c).matches("rejected|completed")
                        || !(t.isBefore(end(c)) && start(c).isBefore(t.plusMinutes(duration)));
            }
            if (free) out.add(t.format(TIME));
        }
        return out;
    }

    private JsonObject slots(Map<String, String> p) {
        LocalDate day = day(p.get("date"));
        List<String> slots = freeSlots(day, ratecard(p.get("duration")).get("duration").getAsInt(), null);
        if (slots.isEmpty()) throw new Fail(200, "No slots are available on " + day.format(DATE) + ", please pick another date");
        return ok("", data("slots", gson.toJsonTree(slots)));
    }

    /** The requested start, if it is one of the free slots. */
    private LocalDateTime slot(Map<String, String> p, int duration, JsonObject except) {
        LocalDate day = day(p.get("date"));
        LocalTime time;
        try {
            time = LocalTime.parse(need(p, "time", "Please select a time slot").toUpperCase(Locale.US), TIME);
        } catch (java.time.format.DateTimeParseException e) {
            throw new Fail(200, "Please select a valid time slot");
        }
        if (!freeSlots(day, duration, except).contains(time.format(TIME))) throw new Fail(200, "This slot is not available, please pick another");
        return day.atTime(time);
    }

    private JsonObject book(JsonObject fan, Map<String, String> p) {
        JsonObject rate = ratecard(p.get("duration"));
        LocalDateTime start = slot(p, rate.get("duration").getAsInt(), null);
        String language = p.get("language_id");
        if (language != null && !db.getAsJsonObject("artist_config").getAsJsonArray("artist_languages").toString().contains("\"" + language + "\""))
            throw new Fail(200, "Please select a valid language");
        int price = rate.get("coins").getAsInt();
        if (coins(fan) < price) throw new Fail(200, "You do not have enough coins, please recharge");
        fan.addProperty("coins", coins(fan) - price);
        JsonObject c = data("_id", "vc-" + UUID.randomUUID().toString().substring(0, 8), "status", "pending",
                "duration", rate.get("duration").getAsString(), "coins", String.valueOf(price),
                "language_id", language == null ? "" : language, "message", p.getOrDefault("message", ""));
        fill(db, c);
        place(c, start);
        db.getAsJsonArray("video_calls").add(c);
        JsonObject o = ok("Your video call request has been sent to " + db.get("artist_name").getAsString(), c);
        o.addProperty("coins_after_txn", String.valueOf(coins(fan)));
        return o;
    }

    /** Reschedule by the fan, or acceptance of the artist's reschedule. */
    private JsonObject update(JsonObject fan, Map<String, String> p) {
        JsonObject c = own(fan, p.get("_id"));
        switch (p.getOrDefault("status", "")) {
            case "accepted":
                if (!status(c).equals("rescheduled") || !"producer".equals(c.has("rescheduled_by") ? c.get("rescheduled_by").getAsString() : ""))
                    throw new Fail(200, "Only a call rescheduled by the artist can be accepted");
                c.addProperty("status", "accepted");
                return ok("You have accepted the new time", null);
            case "rescheduled":
                if (!status(c).matches("pending|accepted|rescheduled") || !start(c).isAfter(LocalDateTime.now(zone)))
                    throw new Fail(200, "This video call can no longer be rescheduled");
                place(c, slot(p, c.get("duration").getAsInt(), c));
                c.addProperty("status", "rescheduled");
                c.addProperty("rescheduled_by", "customer");
                return ok("Your video call has been rescheduled", null);
            default:
                throw new Fail(200, "Unknown status");
        }
    }

    private JsonObject keys(JsonObject fan, Map<String, String> p) {
        JsonObject c = own(fan, p.get("id"));
        if (!status(c).equals("accepted")) throw new Fail(200, "Only an accepted video call can be joined");
        LocalDateTime now = LocalDateTime.now(zone);
        if (now.isBefore(start(c).minusMinutes(5))) throw new Fail(200, "You can join video call 5 min before the schedule time");
        if (!now.isBefore(end(c))) throw new Fail(200, "This video call is over");
        c.addProperty("channel", "vc_" + c.get("_id").getAsString());
        return ok("", data("agora_app_id", "stub-rtc-app", "access_token", UUID.randomUUID().toString(),
                "channel", c.get("channel").getAsString(), "customer_uid", fan.get("uid").getAsString()));
    }

    private JsonObject join(JsonObject fan, Map<String, String> p) {
        JsonObject c = own(fan, p.get("video_id"));
        if (!status(c).equals("accepted") || !c.has("channel")) throw new Fail(200, "Get the keys of an accepted video call first");
        if (!c.has("joins")) c.add("joins", new JsonArray());
        c.getAsJsonArray("joins").add(data("by", p.getOrDefault("join_by", ""), "at", LocalDateTime.now(zone).format(STAMP)));
        return ok("Joined", null);
    }

    private JsonObject feedback(JsonObject fan, Map<String, String> p) {
        JsonObject c = own(fan, p.get("entity_id"));
        if (!status(c).matches("accepted|completed")) throw new Fail(200, "Only a call that took place can be rated");
        double rating;
        try {
            rating = Double.parseDouble(need(p, "ratings", "Please rate the call"));
        } catch (NumberFormatException e) {
            rating = 0;
        }
        if (rating < 1 || rating > 5) throw new Fail(200, "Please rate the call from 1 to 5");
        db.getAsJsonArray("feedback").add(data("entity_id", c.get("_id").getAsString(), "ratings", rating,
                "feedback", p.getOrDefault("feedback", ""), "artist_id", p.getOrDefault("artist_id", "")));
        return ok("Thank you for your feedback", null);
    }
}
