// Stand-in for the app's backend (test use only): answers /handlers/JsonProtocolHandler.ashx
// calls and the views' contents links from the data folder, and keeps in memory what the app
// sends (messaging users, messages, push tokens, requests, device locations).
package standin;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class Backend {

    /** An answer: HTTP status and JSON body (null for an empty body). */
    static final class Answer {
        final int status;
        final Object body;
        final boolean empty;

        Answer(int status, Object body) {
            this(status, body, false);
        }

        private Answer(int status, Object body, boolean empty) {
            this.status = status;
            this.body = body;
            this.empty = empty;
        }

        static Answer ok(Object body) {
            return new Answer(200, body);
        }

        static Answer noBody() {
            return new Answer(200, null, true);
        }

        static Answer error(int status, String message) {
            return new Answer(status, Json.map("error", message));
        }
    }

    /** A messaging (concierge) user, as messagingregisteruser made it. */
    private static final class User {
        int id;
        String userCode, name, phone, email, device, language;
        int appId, entityId;
    }

    private static final class Message {
        long id;
        int userId;
        String text, userName, device, date;
        int entityId;
        boolean fromUser, bot;

        Map<String, Object> json() {
            return Json.map("id", id, "message", text, "messageState", 1, "messageUserId", userId,
                    "messageUserName", userName, "messagingType", 1, "messagingUserState", 1,
                    "deviceIdentifier", device, "entityId", entityId, "isFromUser", fromUser,
                    "hasClarice", bot, "messageDate", date);
        }
    }

    private final Data data;
    private final SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
    private final List<User> users = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();
    private final Map<Integer, String> tokens = new LinkedHashMap<>();
    private final List<Object> requests = new ArrayList<>();
    private final Map<String, String> locations = new LinkedHashMap<>();
    private long nextMessageId = 5001;
    private int nextUserId = 101, nextTokenId = 1, nextRequestId = 1;
    private long lastMessageMillis;

    Backend(Data data) {
        this.data = data;
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private static void kept(String line) {
        StandInServer.note("kept " + line);
    }

    /**
     * Splits "Request=%5Ba=1;b=x%20y;applicationId=998;customerId=C;" into its parameters: keys in
     * lower case, values URL-decoded (the app encodes names and messages itself).
     */
    static Map<String, String> parameters(String rawQuery) {
        Map<String, String> p = new LinkedHashMap<>();
        if (rawQuery == null) return p;
        String q = rawQuery;
        int at = q.indexOf("Request=");
        if (at >= 0) q = q.substring(at + "Request=".length());
        if (q.startsWith("%5B") || q.startsWith("%5b")) q = q.substring(3);
        else if (q.startsWith("[")) q = q.substring(1);
        if (q.endsWith("%5D") || q.endsWith("%5d")) q = q.substring(0, q.length() - 3);
        else if (q.endsWith("]")) q = q.substring(0, q.length() - 1);
        for (String part : q.split(";")) {
            int eq = part.indexOf('=');
            if (part.isEmpty() || eq <= 0) continue;
            p.put(part.substring(0, eq).toLowerCase(Locale.US), decode(part.substring(eq + 1)));
        }
        return p;
    }

    private static String decode(String v) {
        try {
            return URLDecoder.decode(v, "UTF-8");
        } catch (Exception e) {
            return v;
        }
    }

    /** The call's name: the first known parameter set to true. */
    static String callName(Map<String, String> p) {
        for (String call : new String[]{"appbaseconfig", "entities", "points", "events", "translationlabels",
                "routelisting", "routedescription", "pinvalidation", "registertoken", "removetoken",
                "messagingregisteruser", "messagingsendmessage", "messagingnewmessages", "messagingoldmessages",
                "apprequest", "appusagegeolocation"}) {
            if ("true".equalsIgnoreCase(p.get(call))) return call;
        }
        return null;
    }

    private static String given(Map<String, String> p, String key) {
        String v = p.get(key.toLowerCase(Locale.US));
        return v == null || v.isEmpty() || "null".equals(v) ? null : v;
    }

    private static Integer intOf(String v) {
        try {
            return v == null ? null : Integer.valueOf(v.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String lang(Map<String, String> p) {
        String l = given(p, "language");
        return l == null ? "en" : l.toLowerCase(Locale.US).substring(0, Math.min(2, l.length()));
    }

    synchronized Answer call(String call, Map<String, String> p, String method, String body, String base) {
        Integer appId = intOf(given(p, "applicationid"));
        switch (call) {
            case "translationlabels": {
                Map<String, Object> labels = data.readObj("labels.json");
                return Answer.ok(Json.map("translations", Json.obj(labels.get("translations"))));
            }
            case "pinvalidation": {
                Object app = data.readObj("pins.json").get(String.valueOf(given(p, "pin")));
                return Answer.ok(Json.map("applicationid", app instanceof Number ? ((Number) app).intValue() : -1));
            }
            case "removetoken": {
                Integer id = intOf(given(p, "tokenid"));
                boolean removed = id != null && tokens.remove(id) != null;
                if (removed) kept("token #" + id + " removed");
                return Answer.ok(removed);
            }
            case "messagingsendmessage":
                return sendMessage(p);
            case "messagingnewmessages":
            case "messagingoldmessages":
                return messagesSince(p);
            case "messagingregisteruser":
                return registerUser(p, appId);
            default:
                break;
        }
        // The rest belong to one application.
        if (appId == null || !data.hasApp(appId)) return Answer.error(404, "No application " + appId);
        switch (call) {
            case "appbaseconfig":
                return Answer.ok(withTranslations(data.app(appId, "configuration.json"), "configuration"));
            case "entities":
                return Answer.ok(withTranslations(data.app(appId, "entity.json"), "entity"));
            case "points":
                return Answer.ok(listWithTranslations(data.app(appId, "points.json"), "points"));
            case "events":
                return Answer.ok(listWithTranslations(data.app(appId, "events.json"), "events"));
            case "routelisting": {
                Map<String, Object> file = listWithTranslations(data.app(appId, "routes.json"), "routes");
                for (Object r : Json.list(file.get("routes"))) Json.obj(r).remove("description");
                return Answer.ok(file);
            }
            case "routedescription":
                return routeDescription(appId, intOf(given(p, "routeid")));
            case "registertoken":
                return registerToken(p, appId);
            case "apprequest":
                return appRequest(appId, body, base);
            case "appusagegeolocation": {
                String device = given(p, "deviceid");
                String where = given(p, "reflat") + "," + given(p, "reflong");
                locations.put(device, where);
                kept("location of device " + device + " (app " + appId + ", group app " + given(p, "groupappid") + "): " + where);
                return Answer.noBody();
            }
            default:
                return Answer.error(400, "Unknown call " + call);
        }
    }

    private static Map<String, Object> withTranslations(Map<String, Object> file, String key) {
        if (!file.containsKey(key)) return Json.map(key, null, "translations", Json.obj(file.get("translations")));
        if (!(file.get("translations") instanceof Map)) file.put("translations", new LinkedHashMap<>());
        return file;
    }

    private static Map<String, Object> listWithTranslations(Map<String, Object> file, String key) {
        return Json.map(key, Json.list(file.get(key)), "translations", Json.obj(file.get("translations")));
    }

    private Answer routeDescription(int appId, Integer routeId) {
        for (Object r : Json.list(data.app(appId, "routes.json").get("routes"))) {
            Map<String, Object> route = Json.obj(r);
            if (routeId != null && routeId == Json.num(route.get("id_route"), -1)) {
                Map<String, Object> d = Json.obj(route.get("description"));
                return Answer.ok(Json.map(
                        "routePoints", Json.list(d.get("routePoints")),
                        "pois", Json.list(d.get("pois")),
                        "mapPoint", d.get("mapPoint") instanceof String ? d.get("mapPoint") : "",
                        "baseMultimediaUrl", d.get("baseMultimediaUrl"),
                        "translations", Json.obj(d.get("translations"))));
            }
        }
        return Answer.error(404, "No route " + routeId + " in application " + appId);
    }

    /** Contents of a view, for a "/api/apps/{app}/views/{view}/contents?language=xx" link. */
    synchronized Answer viewContents(int appId, int viewId, String language) {
        if (!data.hasApp(appId)) return Answer.error(404, "No application " + appId);
        Object list = Json.obj(data.app(appId, "contents.json").get("views")).get(String.valueOf(viewId));
        if (list == null) return Answer.error(404, "No contents for view " + viewId);
        List<String> langs = data.languages(appId);
        String lang = language == null || "null".equals(language) || !langs.contains(language)
                ? (langs.isEmpty() ? "en" : langs.get(0)) : language;
        return Answer.ok(Json.map("contents", Data.localize(list, lang, langs)));
    }

    private Answer registerToken(Map<String, String> p, int appId) {
        String token = given(p, "token");
        if (token == null) return Answer.error(400, "No token");
        String record = "app " + appId + ", device " + given(p, "deviceidentifier") + ", language " + given(p, "language")
                + ", entity " + given(p, "hospitalityid") + "/" + given(p, "accommodationid") + ", user " + given(p, "userid");
        for (Map.Entry<Integer, String> e : tokens.entrySet()) {
            if (e.getValue().startsWith(token + " ")) {
                e.setValue(token + " " + record);
                kept("token #" + e.getKey() + " again (" + record + ")");
                return Answer.ok(e.getKey());
            }
        }
        int id = nextTokenId++;
        tokens.put(id, token + " " + record);
        kept("token #" + id + " " + token + " (" + record + ")");
        return Answer.ok(id);
    }

    private Answer registerUser(Map<String, String> p, Integer appId) {
        String code = given(p, "usercode");
        User u = null;
        for (User x : users) if (code != null && code.equals(x.userCode)) u = x;
        boolean isNew = u == null;
        if (isNew) {
            u = new User();
            u.id = nextUserId++;
            u.userCode = code != null ? code : "user-" + u.id;
            users.add(u);
        }
        u.name = given(p, "username");
        u.phone = given(p, "telephone");
        u.email = given(p, "email");
        u.device = given(p, "deviceidentifier");
        u.language = lang(p);
        u.appId = appId == null ? 0 : appId;
        Integer entity = intOf(given(p, "hospitalityid"));
        u.entityId = entity == null ? 0 : entity;
        kept("messaging user #" + u.id + (isNew ? " new" : " updated") + ": name=" + u.name + " phone=" + u.phone
                + " email=" + u.email + " code=" + u.userCode + " entity=" + u.entityId + " app=" + u.appId);
        if (isNew) {
            Map<String, Object> c = data.readObj("concierge.json");
            addServerMessage(u, fill(Data.text(c.get("welcome"), u.language), u), false);
        }
        return Answer.ok(Json.map("userCode", u.userCode, "id", u.id));
    }

    private User user(Map<String, String> p) {
        Integer id = intOf(given(p, "messaginguserid"));
        for (User u : users) if (id != null && u.id == id) return u;
        return null;
    }

    private Answer sendMessage(Map<String, String> p) {
        User u = user(p);
        if (u == null) return Answer.error(404, "No messaging user " + p.get("messaginguserid"));
        String text = given(p, "message");
        if (text == null) return Answer.error(400, "No message");
        u.language = lang(p);
        Message m = newMessage(u, text, true, false);
        m.userName = u.name;
        m.device = given(p, "deviceidentifier");
        kept("message #" + m.id + " from user #" + u.id + ": " + text);
        addServerMessage(u, reply(u, text), true);
        return Answer.ok(m.json());
    }

    /** The assistant's answer: the first reply whose keyword the message holds, else the default. */
    private String reply(User u, String text) {
        Map<String, Object> c = data.readObj("concierge.json");
        String lower = text.toLowerCase(Locale.ROOT);
        for (Object r : Json.list(c.get("replies"))) {
            for (Object k : Json.list(Json.obj(r).get("keywords"))) {
                if (lower.contains(String.valueOf(k).toLowerCase(Locale.ROOT))) return fill(Data.text(Json.obj(r).get("text"), u.language), u);
            }
        }
        return fill(Data.text(c.get("defaultReply"), u.language), u);
    }

    private static String fill(String text, User u) {
        return text.replace("{name}", u.name == null ? "" : u.name);
    }

    private Answer messagesSince(Map<String, String> p) {
        User u = user(p);
        // Before registering, the chat polls as user 0: no messages, only the concierge's state.
        if (u == null && Integer.valueOf(0).equals(intOf(given(p, "messaginguserid")))) {
            return Answer.ok(Json.map("messages", new ArrayList<>(), "conciergeServiceState", conciergeState(lang(p))));
        }
        if (u == null) return Answer.error(404, "No messaging user " + p.get("messaginguserid"));
        String since = given(p, "lastmessagedate");
        List<Object> out = new ArrayList<>();
        for (Message m : messages) {
            if (m.userId == u.id && (since == null || m.date.compareTo(since) > 0)) out.add(m.json());
        }
        return Answer.ok(Json.map("messages", out, "conciergeServiceState", conciergeState(u.language)));
    }

    /** Online within the concierge's hours (in its time zone), offline outside them. */
    private Map<String, Object> conciergeState(String lang) {
        Map<String, Object> c = data.readObj("concierge.json");
        String hours = c.get("hours") instanceof String ? (String) c.get("hours") : "00:00-24:00";
        String zone = c.get("zone") instanceof String ? (String) c.get("zone") : "UTC";
        String[] h = hours.split("-");
        LocalTime now = LocalTime.now(ZoneId.of(zone));
        boolean open = !now.isBefore(LocalTime.parse(h[0])) && ("24:00".equals(h[1]) || now.isBefore(LocalTime.parse(h[1])));
        Map<String, Object> s = Json.obj(Json.copy(c.get(open ? "online" : "offline")));
        s.put("message", Data.text(s.get("message"), lang));
        return s;
    }

    private Message newMessage(User u, String text, boolean fromUser, boolean bot) {
        Message m = new Message();
        m.id = nextMessageId++;
        m.userId = u.id;
        m.text = text;
        m.entityId = u.entityId;
        m.fromUser = fromUser;
        m.bot = bot;
        long now = Math.max(System.currentTimeMillis(), lastMessageMillis + 1);
        lastMessageMillis = now;
        m.date = iso.format(new Date(now));
        messages.add(m);
        return m;
    }

    private void addServerMessage(User u, String text, boolean bot) {
        Map<String, Object> c = data.readObj("concierge.json");
        Message m = newMessage(u, text, false, bot);
        m.userName = String.valueOf(c.get(bot ? "assistantName" : "staffName"));
        kept("message #" + m.id + " to user #" + u.id + " from " + m.userName + ": " + text);
    }

    private Answer appRequest(int appId, String body, String base) {
        Map<String, Object> r;
        try {
            r = Json.obj(Json.parse(body == null ? "" : body));
        } catch (RuntimeException e) {
            return Answer.error(400, "Bad request body: " + e.getMessage());
        }
        Map<String, Object> type = null;
        Map<String, Object> conf = Json.obj(data.app(appId, "configuration.json").get("configuration"));
        for (Object t : Json.list(conf.get("requestTypes"))) {
            if (Json.num(Json.obj(t).get("id"), -1) == Json.num(r.get("type"), -2)) type = Json.obj(t);
        }
        if (type == null) return Answer.error(400, "No request type " + r.get("type") + " in application " + appId);
        int id = nextRequestId++;
        requests.add(r);
        kept("request #" + id + " app=" + appId + " type=" + r.get("type") + " (" + type.get("formCode") + ") user="
                + r.get("userId") + " content=" + r.get("contentType") + "/" + r.get("contentId") + " " + Json.write(r.get("requestInformation")));
        for (User u : users) {
            if (u.id == Json.num(r.get("userId"), -1)) {
                Map<String, Object> c = data.readObj("concierge.json");
                Map<String, Object> labels = Json.obj(Json.obj(Json.obj(data.app(appId, "configuration.json").get("translations"))).get(u.language));
                Object name = labels.get(String.valueOf(type.get("nameCode")));
                String text = Data.text(c.get("requestReceived"), u.language).replace("{request}", name == null ? "" : String.valueOf(name));
                addServerMessage(u, fill(text, u), false);
            }
        }
        return Answer.ok(r);
    }
}
