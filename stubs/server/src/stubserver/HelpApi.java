/* Part of the stand-in server (see StubServer): help-desk applications. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/** The help desk answers {"code":"0","data":...} or {"code":..., "description":...}; "107" is an unknown member. */
final class HelpApi {

    private HelpApi() {
    }

    static void register(Map<String, StubServer.Op> ops) {
        ops.put("http:authenticateMemberForWebTicket", HelpApi::oturumAc);
        ops.put("http:getTaskForWebTicket", HelpApi::talepGetir);
        ops.put("http:insertTaskForWebForm", HelpApi::talepEkle);
    }

    /** A new web-ticket session with its own member id. */
    private static JSONObject oturumAc(JSONObject req) throws Exception {
        JSONArray oturumlar = Data.list("yardimOturumlari");
        JSONObject member = new JSONObject().put("sessionId", UUID.randomUUID().toString()).put("id", oturumlar.length() + 1);
        oturumlar.put(member);
        return new JSONObject().put("code", "0").put("data", new JSONObject().put("member", member));
    }

    /** The application with the tracking number, when the identity number is the applicant's. */
    private static JSONObject talepGetir(JSONObject req) throws Exception {
        if (!oturumVar(req.getJSONObject("SP"))) {
            return new JSONObject().put("code", "107");
        }
        JSONObject params = req.getJSONObject("params");
        JSONObject talep = Data.find("yardimTalepleri", "id", params.optString("trackingNumber"));
        if (talep == null || !talep.getString("collocutorIdentityNumber").equals(params.optString("identityNumber"))) {
            return new JSONObject().put("code", "404").put("description",
                    "en".equals(req.getJSONObject("SP").optString("language")) ? "No application was found with this identity and tracking number."
                            : "Bu kimlik ve takip numarasıyla bir başvuru bulunamadı.");
        }
        JSONObject data = new JSONObject(talep.toString());
        JSONArray dosyalar = new JSONArray();
        for (int i = 0; i < talep.getJSONArray("fileList").length(); i++) {
            JSONObject dosya = talep.getJSONArray("fileList").getJSONObject(i);
            dosyalar.put(new JSONObject().put("id", dosya.get("id")).put("insertDatetime", dosya.get("insertDatetime"))
                    .put("fileName", dosya.get("fileName")));
        }
        return new JSONObject().put("code", "0").put("data", data.put("fileList", dosyalar));
    }

    /** Stores the application with its attachments; its tracking number follows the highest one kept. */
    private static JSONObject talepEkle(JSONObject req) throws Exception {
        JSONObject sp = req.getJSONObject("SP");
        if (!oturumVar(sp)) {
            return new JSONObject().put("code", "107");
        }
        JSONObject params = req.getJSONObject("params");
        long takipNo = Data.nextId("yardimTalepleri", "id");
        String simdi = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
        JSONArray dosyalar = new JSONArray();
        JSONArray gelen = params.getJSONArray("fileList");
        for (int i = 0; i < gelen.length(); i++) {
            dosyalar.put(new JSONObject(gelen.getJSONObject(i).toString()).put("id", i + 1).put("insertDatetime", simdi));
        }
        Data.list("yardimTalepleri").put(new JSONObject()
                .put("id", takipNo)
                .put("originatorMemberId", sp.getInt("originatorMemberId"))
                .put("taskTypeGroupId", params.getInt("taskTypeGroupId"))
                .put("taskStatusDescription", Data.db.getJSONObject("yardimDurumlari").getString(sp.optString("language", "tr")))
                .put("collocutorTitle", params.getString("title"))
                .put("collocutorIdentityNumber", params.getString("identityNumber"))
                .put("collocutorBirthdate", params.getString("birthdate") + "T00:00:00")
                .put("collocutorPhoneNumber", params.getString("cellPhoneNumber"))
                .put("collocutorEmailAddress", params.getString("emailAddress"))
                .put("locationAddress", params.getString("address"))
                .put("subject", params.getString("subject"))
                .put("content", params.getString("content"))
                .put("customData", params.getJSONArray("customData"))
                .put("insertDatetime", simdi)
                .put("lastComment", "")
                .put("fileList", dosyalar));
        return new JSONObject().put("code", "0").put("data", takipNo);
    }

    /** The session id and member id of the request name a session the help desk opened. */
    private static boolean oturumVar(JSONObject sp) throws Exception {
        JSONObject oturum = Data.find("yardimOturumlari", "sessionId", sp.optString("sessionId"));
        return oturum != null && oturum.getInt("id") == sp.optInt("originatorMemberId");
    }
}
