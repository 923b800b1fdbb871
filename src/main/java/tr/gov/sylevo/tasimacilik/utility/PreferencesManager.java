/*
 * Stores and loads a user record and several reference lists as JSON text, serialized with
 * fastjson, in two places: a private SharedPreferences file holds the 3D flag and the "userKey"
 * user copy, and Parameters holds the "user" record, object definitions, stations, extra services,
 * tariffs and parameter details. Most list setters follow one merge pattern: read the saved list
 * through the matching getter, replace entries whose id matches an incoming item at the same
 * index, append unmatched items at the end, then write the whole list back. Getters treat an empty
 * stored string as nothing saved and return an empty list or null instead of parsing.
 */
package tr.gov.sylevo.tasimacilik.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tr.gov.sylevo.tasimacilik.database.Parameters;
import tr.gov.sylevo.tasimacilik.model.EkHizmet;
import tr.gov.sylevo.tasimacilik.model.IstasyonBilgisi;
import tr.gov.sylevo.tasimacilik.model.NesneTanimWSDVO;
import tr.gov.sylevo.tasimacilik.model.ParamDetay;
import tr.gov.sylevo.tasimacilik.model.Tarife;
import tr.gov.sylevo.tasimacilik.user.User;

public class PreferencesManager {
    public static void setThreeD(Context context, boolean valThreeD) {
        // The file is opened in MODE_PRIVATE; apply() updates the in-memory value at once and
        // writes to disk in the background, so a following isThreeDPreferences call already sees
        // the new value.
        SharedPreferences.Editor editor = context.getSharedPreferences("TCDD_PREFS", Context.MODE_PRIVATE).edit();
        editor.putBoolean("isThreeD", valThreeD);
        editor.apply();
    }

    public static boolean isThreeDPreferences(Context context) {
        // Returns false when the flag has never been written.
        return context.getSharedPreferences("TCDD_PREFS", Context.MODE_PRIVATE).getBoolean("isThreeD", false);
    }

    public static void setUserPreferences(Context context, String userJson) {
        // Writes the given JSON text unchanged under "userKey" in the preferences file; it does
        // not touch the Parameters record that getUser reads.
        saveObjectToSharedPreference(context, "TCDD_PREFS", "userKey", userJson);
    }

    public static void setUser(Context context, String userJson) {
        // The JSON is parsed first so the customer number can be taken from the nested
        // crmMusteriDVO and stored beside the full record.
        User user = JSON.parseObject(userJson, User.class);
        String musteriNo = user.crmMusteriDVO.getMusteriNo();
        // The raw JSON text, not a re-serialized User, is what getUser later parses.
        Parameters.insertDataString(context, "user", userJson);
        // When musteriNo is null, any earlier "musteriNo" row is left as it was.
        if (musteriNo != null) {
            Parameters.insertDataString(context, "musteriNo", musteriNo);
        }
    }

    public static void deleteUser(Context context) {
        // Removes both rows written by setUser(Context, String); the "userKey" copy in
        // SharedPreferences is left in place.
        Parameters.deleteColumnRow(context, "user");
        Parameters.deleteColumnRow(context, "musteriNo");
    }

    /**
     * A String argument resolves to the String overload and goes to Parameters, so only non-String
     * objects reach this method, which serializes them with fastjson into the preferences file.
     */
    public static void setUser(Context context, Object userModel) {
        saveObjectToSharedPreference(context, "TCDD_PREFS", "userKey", userModel);
    }

    public static User getUserFromPreferences(Context context) {
        // Returns null when "userKey" is missing or holds an empty string.
        return getSavedObjectFromPreference(context, "TCDD_PREFS", "userKey",
                User.class);
    }

    public static User getUser(Context context) {
        // An empty string from Parameters is taken as no saved user; anything else is parsed into
        // a User.
        String userJson = Parameters.getParameterByName(context, "user");
        if (userJson.equals("")) {
            return null;
        } else {
            return JSON.parseObject(userJson, User.class);
        }
    }

    public static boolean isUserSaved(Context context) {
        // Checks only the Parameters record; isUserSavedPreferences checks the preferences copy.
        String value = Parameters.getParameterByName(context, "user");
        return !value.equals("");
    }

    public static boolean isUserSavedPreferences(Context context) {
        return isModelSaved(context, "TCDD_PREFS", "userKey");
    }

    public static void setNesneTanimList(Context context, String jsonArray) throws JSONException {
        // Text that is not a JSON array fails here with JSONException, before anything is stored.
        setNesneTanimList(context, new JSONArray(jsonArray));
    }

    /**
     * Merges by nesneTanimId: with saved ids [1, 2] and incoming [2, 5], entry 2 is replaced at
     * its index and 5 is appended, giving [1, 2, 5]; an empty array writes nothing.
     */
    public static void setNesneTanimList(Context context, JSONArray jsonArray) throws JSONException {
        if (jsonArray.length() > 0) {
            List<NesneTanimWSDVO> nesneTanimList = new ArrayList<>();
            List<NesneTanimWSDVO> list = getNesneTanimList(context);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Image data is not stored when a bundled drawable exists for this item
                String drawableID = "c" + jsonObject.getLong("nesneTanimId");
                // For an id of 42 the looked-up drawable name is "c42".
                if (Util.isDrawableExist(context, drawableID))
                    jsonObject.remove("resimDosyasi");

                // Conversion happens after the removal, so the resulting object carries no image
                // data in that case.
                NesneTanimWSDVO nesneTanimWSDVO = NesneTanimWSDVO.jsonToObject(jsonObject);

                // Replace a saved entry with the same id, otherwise append it later
                boolean found = false;
                // Only saved entries are searched, not items collected earlier in this batch, so
                // two incoming items with the same new id are both appended.
                int size = list != null ? list.size() : 0;
                for (int k = 0; k < size; k++) {
                    NesneTanimWSDVO nesneTanim = list.get(k);
                    if (nesneTanimWSDVO.getNesneTanimId() == nesneTanim.getNesneTanimId()) {
                        // Removing and re-adding at the same index keeps every other saved entry
                        // in its position.
                        list.remove(k);
                        list.add(k, nesneTanimWSDVO);

                        found = true;
                        break;
                    }
                }

                if (!found) {
                    nesneTanimList.add(nesneTanimWSDVO);
                }
            }
            // New items go after all saved ones, in the order they arrived.
            list.addAll(nesneTanimList);
            // The whole merged list is re-serialized and replaces the earlier value under
            // "nesnelerKey".
            Parameters.insertDataString(context, "nesnelerKey", JSON.toJSONString(list));
        }
    }

    public static List<NesneTanimWSDVO> getNesneTanimList(Context context) {
        List<NesneTanimWSDVO> list = new ArrayList<>();
        String nesneJSON = Parameters.getParameterByName(context, "nesnelerKey");
        if (!nesneJSON.equals("")) {
            // The TypeReference carries the generic List<NesneTanimWSDVO> type so fastjson builds
            // NesneTanimWSDVO elements rather than plain maps.
            list = JSON.parseObject(nesneJSON, new TypeReference<List<NesneTanimWSDVO>>() {
            }.getType());
        }
        return list;
    }

    public static void setIstasyonList(Context context, String jsonArray) throws JSONException {
        setIstasyonList(context, new JSONArray(jsonArray));
    }

    public static void setIstasyonList(Context context, JSONArray jsonArray) throws JSONException {
        // Delegates to the merging variant; setIstasyonListAddAll is the one that replaces the
        // stored list outright.
        setIstasyonListCompare(context, jsonArray);
    }

    public static void setIstasyonListCompare(Context context, JSONArray jsonArray) throws JSONException {
        if (jsonArray.length() > 0) {
            List<IstasyonBilgisi> istasyonlarInsert = new ArrayList<>();

            // getIstasyonList returns only entries with isSatisSorgudaGelsin set, so stored
            // stations without that flag are not in this list and are not in what is written back
            // below.
            List<IstasyonBilgisi> list = getIstasyonList(context);

            for (int i = 0; i < jsonArray.length(); i++) {
                // An element that is not a JSON object fails this cast with ClassCastException.
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);

                IstasyonBilgisi istasyon = IstasyonBilgisi.jsonToObject(jsonObject);

                boolean found = false;
                for (int j = 0; j < list.size(); j++) {
                    IstasyonBilgisi istasyonSaved = list.get(j);
                    // Matching is by istasyonId; a match is replaced at its index, keeping the
                    // saved order.
                    if (istasyon.getIstasyonId() == istasyonSaved.getIstasyonId()) {
                        list.remove(j);
                        list.add(j, istasyon);

                        found = true;
                        break;
                    }
                }

                if (!found) {
                    istasyonlarInsert.add(istasyon);
                }
            }

            // Unmatched stations are appended before sorting, so their final place depends only on
            // the name order.
            list.addAll(istasyonlarInsert);

            // Turkish collation at PRIMARY strength compares base letters, so names differing only
            // in letter case compare equal; Collections.sort is stable, so such ties keep their
            // merged order.
            final Collator coll = Collator.getInstance(new Locale("tr", "TR"));
            coll.setStrength(Collator.PRIMARY);

            Collections.sort(list, new Comparator<IstasyonBilgisi>() {
                @Override
                public int compare(IstasyonBilgisi o1, IstasyonBilgisi o2) {
                    return coll.compare(o1.getIstasyonAdi(), o2.getIstasyonAdi());
                }
            });

            Parameters.insertDataString(context, "istasyonlarKey", JSON.toJSONString(list));
        }
    }

    public static void setIstasyonListAddAll(Context context, JSONArray jsonArray) throws JSONException {
        if (jsonArray.length() > 0) {
            // Uses only the incoming array: no saved entries are kept and no isSatisSorgudaGelsin
            // filtering happens on write, though getIstasyonList still filters on read.
            List<IstasyonBilgisi> list = IstasyonBilgisi.jsonArrayToList(jsonArray);

            final Collator coll = Collator.getInstance(new Locale("tr", "TR"));
            coll.setStrength(Collator.PRIMARY);

            Collections.sort(list, new Comparator<IstasyonBilgisi>() {
                @Override
                public int compare(IstasyonBilgisi o1, IstasyonBilgisi o2) {
                    return coll.compare(o1.getIstasyonAdi(), o2.getIstasyonAdi());
                }
            });

            Parameters.insertDataString(context, "istasyonlarKey", JSON.toJSONString(list));
        }
    }

    public static List<IstasyonBilgisi> getIstasyonList(Context context) {
        List<IstasyonBilgisi> list = new ArrayList<>();
        List<IstasyonBilgisi> list2 = new ArrayList<>();
        String jsonArray = Parameters.getParameterByName(context, "istasyonlarKey");
        // An empty stored string gives an empty list without parsing.
        if (!jsonArray.equals("")) {
            list = JSON.parseObject(jsonArray, new TypeReference<List<IstasyonBilgisi>>() {
            }.getType());

            // Only stations with isSatisSorgudaGelsin true are returned; stored entries A(true)
            // and B(false) yield [A].
            for (IstasyonBilgisi item : list) {
                if (item.isSatisSorgudaGelsin())
                    list2.add(item);
            }
        }
        return list2;
    }

    public static void setEkHizmetList(Context context, String jsonArray) throws JSONException {
        setEkHizmetList(context, new JSONArray(jsonArray));
    }

    public static void setEkHizmetList(Context context, JSONArray jsonArray) throws JSONException {
        if (jsonArray.length() > 0) {
            List<EkHizmet> ekHizmetlerInsert = new ArrayList<>();

            // Same merge as the other list setters, keyed by ekHizmetId, with no image handling.
            List<EkHizmet> list = getEkHizmetList(context);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);

                EkHizmet ekHizmet = EkHizmet.jsonToObject(jsonObject);

                boolean found = false;

                for (int j = 0; j < list.size(); j++) {
                    EkHizmet ekHizmetSaved = list.get(j);
                    if (ekHizmet.getEkHizmetId() == ekHizmetSaved.getEkHizmetId()) {
                        list.remove(j);
                        list.add(j, ekHizmet);

                        found = true;
                        break;
                    }
                }

                if (!found)
                    ekHizmetlerInsert.add(ekHizmet);
            }

            // Unmatched services are appended after all saved ones, in arrival order.
            list.addAll(ekHizmetlerInsert);

            // The merged list replaces the earlier value under "ek_hizmetlerKey".
            Parameters.insertDataString(context, "ek_hizmetlerKey", JSON.toJSONString(list));
        }
    }

    public static List<EkHizmet> getEkHizmetList(Context context) {
        List<EkHizmet> list = new ArrayList<>();
        String jsonArray = Parameters.getParameterByName(context, "ek_hizmetlerKey");
        if (!jsonArray.equals("")) {
            list = JSON.parseObject(jsonArray, new TypeReference<List<EkHizmet>>() {
            }.getType());
        }
        return list;
    }

    public static void setTarifeList(Context context, String jsonArray) throws JSONException {
        setTarifeList(context, new JSONArray(jsonArray));
    }

    /**
     * Builds a fresh list from the array and replaces the value under "tarifelerKeyYUKLE"; unlike
     * setTarifeList it does not merge with saved entries.
     */
    public static void setTarifeListYUKLE(Context context, JSONArray jsonArray) throws JSONException {
        if (jsonArray.length() > 0) {
            List<Tarife> list = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);

                // Each element is round-tripped through its JSON text so fastjson can map it onto
                // Tarife.
                Tarife tarife = JSON.parseObject(jsonObject.toString(), Tarife.class);

                // Entries whose tariffId equals 1 are left out of this list only; setTarifeList
                // keeps them.
                if (tarife.getTariffId() != 1)
                    list.add(tarife);
            }
            Parameters.insertDataString(context, "tarifelerKeyYUKLE", JSON.toJSONString(list));
        }
    }

    public static void setTarifeList(Context context, JSONArray jsonArray) throws JSONException {
        if (jsonArray.length() > 0) {
            List<Tarife> tarifelerInsert = new ArrayList<>();

            // Merges by tariffId with the list stored under "tarifelerKey", replacing matches in
            // place and appending the rest.
            List<Tarife> list = getTarifeList(context);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);

                Tarife tarife = JSON.parseObject(jsonObject.toString(), Tarife.class);

                boolean found = false;

                for (int j = 0; j < list.size(); j++) {
                    Tarife tarifeSaved = list.get(j);
                    if (tarife.getTariffId() == tarifeSaved.getTariffId()) {
                        list.remove(j);
                        list.add(j, tarife);

                        found = true;
                        break;
                    }
                }

                if (!found)
                    tarifelerInsert.add(tarife);
            }

            // New tariffs go after all saved ones, in arrival order.
            list.addAll(tarifelerInsert);

            Parameters.insertDataString(context, "tarifelerKey", JSON.toJSONString(list));
        }
    }

    public static List<Tarife> getTarifeListYUKLE(Context context) {
        List<Tarife> list = new ArrayList<>();
        String jsonArray = Parameters.getParameterByName(context, "tarifelerKeyYUKLE");
        // An empty stored string gives an empty list without parsing.
        if (!jsonArray.equals("")) {
            list = JSON.parseObject(jsonArray, new TypeReference<List<Tarife>>() {
            }.getType());
        }
        return list;
    }

    public static List<Tarife> getTarifeList(Context context) {
        List<Tarife> list = new ArrayList<>();
        String jsonArray = Parameters.getParameterByName(context, "tarifelerKey");
        if (!jsonArray.equals("")) {
            list = JSON.parseObject(jsonArray, new TypeReference<List<Tarife>>() {
            }.getType());
        }
        return list;
    }

    public static void setParamList(Context context, String jsonArray) throws JSONException {
        // The text is stored verbatim without parsing, so malformed JSON is only noticed when
        // getParamList parses it.
        Parameters.insertDataString(context, "paramDegersKey", jsonArray);
    }

    public static void setParamList(Context context, JSONArray jsonArray) throws JSONException {
        // The array is turned back into its JSON text and stored the same way as the String form.
        setParamList(context, jsonArray.toString());
    }

    public static List<ParamDetay> getParamList(Context context) {
        List<ParamDetay> list = new ArrayList<>();
        String jsonArray = Parameters.getParameterByName(context, "paramDegersKey");
        if (!jsonArray.equals("")) {
            // Parsing into ParamDetay happens on every read, since the stored value is the raw
            // text.
            list = JSON.parseObject(jsonArray, new TypeReference<List<ParamDetay>>() {
            }.getType());
        }
        return list;
    }

    private static void saveObjectToSharedPreference(Context context, String preferenceFileName, String serializedObjectKey, Object object) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        // fastjson serializes any object; the String overload below skips this step and stores
        // text as given.
        final String serializedObject = JSON.toJSONString(object);
        sharedPreferencesEditor.putString(serializedObjectKey, serializedObject);
        sharedPreferencesEditor.apply();
    }

    private static void saveObjectToSharedPreference(Context context, String preferenceFileName, String serializedObjectKey, String json) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        // The text is stored unchanged, with no check that it is valid JSON.
        sharedPreferencesEditor.putString(serializedObjectKey, json);
        sharedPreferencesEditor.apply();
    }

    private static <GenericClass> GenericClass getSavedObjectFromPreference(Context context, String preferenceFileName, String preferenceKey, Class<GenericClass> classType) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceFileName, Context.MODE_PRIVATE);
        // Returns null both when the key is missing and when it holds an empty string.
        if (sharedPreferences.contains(preferenceKey)) {
            final String json = sharedPreferences.getString(preferenceKey, "");
            if (json.equals(""))
                return null;
            else {
                // The stored text is parsed into the requested class.
                final GenericClass savedObject = JSON.parseObject(json, classType);
                return savedObject;
            }
        }

        return null;
    }

    /**
     * Never returns null for a missing or empty key: both yield an empty list, otherwise each
     * array element is parsed into classType.
     */
    public static <GenericClass> List<GenericClass> getSavedObjectFromPreferenceList(Context context, String preferenceFileName, String preferenceKey, Class<GenericClass> classType) {
        List<GenericClass> list = new ArrayList<>();
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceFileName, Context.MODE_PRIVATE);
        if (sharedPreferences.contains(preferenceKey)) {
            final String json = sharedPreferences.getString(preferenceKey, "");
            if (json.equals(""))
                return list;
            else if (!json.equals(""))
                list = JSON.parseArray(json, classType);
        }

        return list;
    }

    public static boolean isModelSaved(Context context, String preferenceFileName, String preferenceKey) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceFileName, Context.MODE_PRIVATE);

        // A key that exists but holds an empty string counts as not saved.
        return sharedPreferences.contains(preferenceKey) && !sharedPreferences.getString(preferenceKey, "").equals("");
    }
}
