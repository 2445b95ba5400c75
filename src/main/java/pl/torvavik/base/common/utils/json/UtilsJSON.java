/*
 * Helpers for JSON text, mostly from HTTP response bodies. One strips brackets, splits the text
 * into separate objects and flattens them through JsonMap. Others parse a body as an array, or
 * scan an array's objects for a key with a type check. A group checks and builds dotted keys in
 * the form that JsonMap paths take when their separator is a dot. The last prints an object tree
 * to standard output for debugging.
 */
package pl.torvavik.base.common.utils.json;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.constrains.constants.JsonSeparator;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;
import pl.torvavik.monitoring.IHttpRawResponse;

public class UtilsJSON {

    /**
     * @param fromJsonArrayAsString in format - [object ...]
     */
    public static String clearFromBrackets(String fromJsonArrayAsString) {
        // Removes every bracket, including those inside nested arrays or string values, not just
        // the outer pair. Null stays null.
        return fromJsonArrayAsString != null ? fromJsonArrayAsString.replace(ByteSymbols.LBRACKET_STRING, ByteSymbols.EMPTY)
                .replace(ByteSymbols.RBRACKET_STRING, ByteSymbols.EMPTY) : null;
    }

    public static List<HashMap<String, String>> clearFromBraceAndMakeMap(String fromJsonArrayAsString) {
        List<HashMap<String, String>> asList = null;
        try {
            // Strips brackets, splits the text into objects and flattens each one. A parse failure
            // prints the stack trace and returns null.
            asList = JsonMap.getAsList(checkForPairs(clearFromBrackets(fromJsonArrayAsString)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return asList;
    }

    private static List<JSONObject> checkForPairs(String fromJsonArrayAsString) throws JSONException {
        // Text without the separator is parsed as one whole object.
        return fromJsonArrayAsString.contains(JsonSeparator.JSON_SEPARATOR) ?
                makeListOfPairs(fromJsonArrayAsString) : new ArrayList<>(Collections.singleton(new JSONObject(fromJsonArrayAsString)));
    }

    private static List<JSONObject> makeListOfPairs(String fromJsonArrayAsString) throws JSONException {
        List<JSONObject> jsonObjectList = new ArrayList<>();
        String[] split = UtilsManipulation.split(fromJsonArrayAsString, JsonSeparator.JSON_SEPARATOR);
        for (String pair : split) {
            // A piece that starts with a left brace gets a right brace appended; any other piece
            // gets a left brace prepended. No piece gets both.
            jsonObjectList.add(
                    new JSONObject(pair.startsWith(ByteSymbols.LBRACE_STRING) ? pair.concat(ByteSymbols.RBRACE_STRING) :
                            ByteSymbols.LBRACE_STRING.concat(pair) ));
        }
        return jsonObjectList;
    }

    public static JSONArray getAsArray(String fromHttpRawResponse) {
        JSONArray jsonArray =null;
        if(fromHttpRawResponse!=null) {
            try {
                // Invalid array text prints the stack trace and leaves null.
                jsonArray = new JSONArray(fromHttpRawResponse);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray;
    }

    public static JSONArray tryGetAsArrayFromHttpRawResponse(IHttpRawResponse httpRawResponse) {
        // A null response or one without a body gives null without parsing.
        return httpRawResponse != null && httpRawResponse.hasBody() ? getAsArray(httpRawResponse.getBody()) : null;
    }

    public static Object getFromArray(final JSONArray jsonArray, final String value) {
        // Object.class accepts any non-null value.
        return getFromArray(Object.class,jsonArray,value);
    }

    /**
     * The first object that holds key decides the result, even if later objects hold a value of
     * the wanted type. For example, with String.class, if the first "a" holds a nested object, the
     * result is null. A null array or no match also gives null. An element that is not an object
     * makes the conversion throw; that is caught, and the result is null.
     */
    public static <O> O getFromArray(Class<O> asClass, final JSONArray jsonArray, final String key) {
        try {
            List<JSONObject> jsonObjectListFromJSONArray = ConversionsJson.getJSONObjectListFromJSONArray(jsonArray);
            for (JSONObject jsonObject : jsonObjectListFromJSONArray) {
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String next = iterator.next();
                    if(next.equals(key)) {
                        Object objToGet = jsonObject.get(key);
                        return objToGet!=null && asClass.isAssignableFrom(objToGet.getClass()) ? (O)objToGet : null;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean hasComplexField(HashMap<String, String> map, String complexFieldName) {
        if(map!=null) {
            Set<Map.Entry<String, String>> entries = map.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                String key = entry.getKey();
                // Uses contains rather than a prefix test, so "user" matches both "user.name" and
                // "olduser.name". A null map gives false.
                if(key.contains(complexFieldName+".")) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String concatAsComplexKey(String prefix, String suffix) {
        // Joins with the same "." that hasComplexField searches for.
        return prefix + "." + suffix;
    }

    /**
     * Map.get returns null for an absent key. A null map is not checked.
     */
    public static String tryGetComplexField(HashMap<String, String> map, String prefix, String suffix) {return map.get(concatAsComplexKey(prefix,suffix));}

    private <T> Iterable<T> iteratorToIterable(final Iterator<T> iterator) {
        // Each call returns the same iterator, so the Iterable can be iterated only once.
        return new Iterable<T>() { @Override public Iterator<T> iterator() { return iterator; } };
    }

    public static void printJsonObject(JSONObject jsonObj) throws JSONException {
        Iterator<String> keys = jsonObj.keys();
        while (keys.hasNext()) {
            String keyStr = keys.next();
            Object keyvalue = jsonObj.get(keyStr);
            // Nested objects are printed whole as a value, then their own keys are printed through
            // recursion. Arrays are not descended into.
            System.out.println("key: " + keyStr + " value: " + keyvalue);
            if(keyvalue instanceof JSONObject) {
                printJsonObject((JSONObject) keyvalue);
            }

        }
    }

}
