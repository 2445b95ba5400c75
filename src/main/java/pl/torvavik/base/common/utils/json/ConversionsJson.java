/*
 * Converts org.json arrays into plain Java collections: elements as JSON objects in a list, or as
 * strings in an array.
 */
package pl.torvavik.base.common.utils.json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversionsJson {

    public static List<JSONObject> getJSONObjectListFromJSONArray(JSONArray array) throws JSONException {
        ArrayList<JSONObject> jsonObjects = new ArrayList<>();

        // A null array yields an empty list instead of failing.
        int size = array != null ? array.length() : 0;
        for (int i = 0; i < size; i++) {
            // An element that is not an object throws JSONException, which aborts the whole
            // conversion.
            jsonObjects.add(array.getJSONObject(i));
        }
        return jsonObjects;
    }

    /**
     * Each element as its string value, one entry per element (string elements without their
     * quotes), whatever the separator.
     */
    public static String[] convertArray2String(JSONArray jsonArray, String split) throws JSONException {
        String[] strings = new String[jsonArray.length()];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = jsonArray.getString(i);
        }
        return strings;
    }
}
