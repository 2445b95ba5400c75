package pl.torvavik.base.common.utils.json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversionsJson {

    /**
     * A null array gives an empty list. Any element that is not an object throws JSONException.
     */
    public static List<JSONObject> getJSONObjectListFromJSONArray(JSONArray array) throws JSONException {
        ArrayList<JSONObject> jsonObjects = new ArrayList<>();

        int size = array != null ? array.length() : 0;
        for (int i = 0; i < size; i++) {
            jsonObjects.add(array.getJSONObject(i));
        }
        return jsonObjects;
    }

    /**
     * split takes a regular expression, so separators such as "." or "|" act as regex. Elements
     * that contain the separator come back as several entries, and string elements keep the quotes
     * that join adds.
     */
    public static String[] convertArray2String(JSONArray jsonArray, String split) throws JSONException {
        return jsonArray.join(split).split(split);
    }
}
