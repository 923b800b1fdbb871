/* Part of the stand-in server (see StubServer): its data, loaded from data/*.json, and the answer envelope. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public final class Data {

    /** The whole state: the data files as loaded, plus what the app created since. */
    static JSONObject db = load();

    private Data() {
    }

    /** Every data/*.json file, one area each; their top-level keys together make the state. */
    private static JSONObject load() {
        try {
            JSONObject all = new JSONObject();
            File[] files = new File(StubServer.DIR, "data").listFiles((dir, name) -> name.endsWith(".json"));
            Arrays.sort(files);
            for (File f : files) {
                JSONObject part = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
                for (Iterator<String> k = part.keys(); k.hasNext(); ) {
                    String key = k.next();
                    all.put(key, part.get(key));
                }
            }
            return all;
        } catch (Exception e) {
            throw new IllegalStateException("stub data", e);
        }
    }

    static void reset() {
        db = load();
    }

    static JSONArray list(String name) throws JSONException {
        JSONArray list = db.optJSONArray(name);
        if (list == null) {
            list = new JSONArray();
            db.put(name, list);
        }
        return list;
    }

    /** The first element of a list whose key has the value (compared as text), or null. */
    static JSONObject find(String name, String key, Object value) throws JSONException {
        JSONArray list = list(name);
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            if (String.valueOf(value).equals(o.opt(key) == null ? null : String.valueOf(o.opt(key)))) {
                return o;
            }
        }
        return null;
    }

    /** One more than the highest value of the key in a list (1 for an empty list): the id of a new element. */
    static long nextId(String name, String key) throws JSONException {
        JSONArray list = list(name);
        long max = 0;
        for (int i = 0; i < list.length(); i++) {
            max = Math.max(max, list.getJSONObject(i).getLong(key));
        }
        return max + 1;
    }

    /** Adds cevapBilgileri with code "000" to an answer. */
    static JSONObject ok(JSONObject answer) throws JSONException {
        return answer.put("cevapBilgileri", new JSONObject().put("cevapKodu", "000").put("cevapMsj", "İşlem başarılı."));
    }

    static JSONObject ok() throws JSONException {
        return ok(new JSONObject());
    }

    /** An answer that refuses, with the code the app branches on and a message. */
    static JSONObject fail(String code, String message) throws JSONException {
        return new JSONObject().put("cevapBilgileri", new JSONObject().put("cevapKodu", code).put("cevapMsj", message));
    }

    /** The name of the station (istasyonlar) with this id. */
    static String istasyonAdi(long istasyonId) throws JSONException {
        return find("istasyonlar", "istasyonId", istasyonId).getString("istasyonAdi");
    }

    /** Whether the run (seferler) runs on that day (gunler: days of the week, 1 = Monday ... 7 = Sunday). */
    static boolean calisir(JSONObject sefer, Date gun) throws JSONException {
        Calendar c = Calendar.getInstance();
        c.setTime(gun);
        return sefer.getString("gunler").contains(String.valueOf((c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1));
    }

    /** Dates travel as "MMM dd, yyyy hh:mm:ss a" in US English. */
    private static SimpleDateFormat format() {
        return new SimpleDateFormat("MMM dd, yyyy hh:mm:ss a", Locale.US);
    }

    static String date(Date d) {
        return format().format(d);
    }

    static Date date(String s) throws ParseException {
        return format().parse(s);
    }
}
