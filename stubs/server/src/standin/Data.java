// Stand-in for the app's backend (test use only): reads the data folder's JSON files and fills in
// the templates they hold ({{base}} = this server's address as the client named it, {{date:+N}} =
// today plus N days as yyyy-MM-dd), and picks a language's text out of {"en": .., "pt": ..} objects.
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Data {
    private static final Pattern DATE = Pattern.compile("\\{\\{date:([+-]?\\d+)}}");

    final File dir;

    Data(File dir) {
        this.dir = dir;
    }

    /** The parsed file, or null when it does not exist. Read on each call, so edits show at once. */
    Object read(String relative) {
        File f = new File(dir, relative);
        if (!f.isFile()) return null;
        try {
            return Json.parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException(f + ": " + e.getMessage(), e);
        }
    }

    Map<String, Object> readObj(String relative) {
        return Json.obj(read(relative));
    }

    File appDir(int appId) {
        return new File(new File(dir, "apps"), String.valueOf(appId));
    }

    boolean hasApp(int appId) {
        return appDir(appId).isDirectory();
    }

    /** A file of an application's folder; an empty object when the file is absent. */
    Map<String, Object> app(int appId, String name) {
        return readObj("apps/" + appId + "/" + name);
    }

    List<String> appIds() {
        List<String> ids = new ArrayList<>();
        String[] names = new File(dir, "apps").list();
        if (names != null) for (String n : names) if (new File(new File(dir, "apps"), n).isDirectory()) ids.add(n);
        java.util.Collections.sort(ids);
        return ids;
    }

    /** The application's configured languages (from its configuration file). */
    List<String> languages(int appId) {
        List<String> langs = new ArrayList<>();
        Object conf = app(appId, "configuration.json").get("configuration");
        for (Object l : Json.list(Json.obj(conf).get("languages"))) langs.add(String.valueOf(l));
        return langs;
    }

    /** A copy of the value with the templates in its strings filled in. */
    static Object resolve(Object v, String base) {
        if (v instanceof String) return resolveString((String) v, base);
        if (v instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : Json.obj(v).entrySet()) m.put(e.getKey(), resolve(e.getValue(), base));
            return m;
        }
        if (v instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object o : Json.list(v)) l.add(resolve(o, base));
            return l;
        }
        return v;
    }

    private static String resolveString(String s, String base) {
        if (s.indexOf("{{") < 0) return s;
        s = s.replace("{{base}}", base);
        Matcher m = DATE.matcher(s);
        StringBuffer b = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(b, LocalDate.now().plusDays(Long.parseLong(m.group(1).replace("+", ""))).toString());
        }
        m.appendTail(b);
        return b.toString();
    }

    /**
     * Replaces each object whose keys are all among the languages (and whose values are texts) by
     * the text of the asked language, else of the first language that has one.
     */
    static Object localize(Object v, String lang, Collection<String> langs) {
        if (v instanceof Map) {
            Map<String, Object> m = Json.obj(v);
            if (isTexts(m, langs)) {
                Object t = m.get(lang);
                if (t == null) for (String l : langs) if ((t = m.get(l)) != null) break;
                return t;
            }
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : m.entrySet()) out.put(e.getKey(), localize(e.getValue(), lang, langs));
            return out;
        }
        if (v instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object o : Json.list(v)) l.add(localize(o, lang, langs));
            return l;
        }
        return v;
    }

    private static boolean isTexts(Map<String, Object> m, Collection<String> langs) {
        if (m.isEmpty()) return false;
        for (Map.Entry<String, Object> e : m.entrySet()) {
            if (!langs.contains(e.getKey()) || !(e.getValue() instanceof String)) return false;
        }
        return true;
    }

    /** The text for a language out of {"en": .., "pt": ..}, falling back to English, then any. */
    static String text(Object texts, String lang) {
        if (texts instanceof String) return (String) texts;
        Map<String, Object> m = Json.obj(texts);
        Object t = m.get(lang);
        if (t == null) t = m.get("en");
        if (t == null && !m.isEmpty()) t = m.values().iterator().next();
        return t == null ? "" : String.valueOf(t);
    }

    /** Distance in km between two points (haversine). */
    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
