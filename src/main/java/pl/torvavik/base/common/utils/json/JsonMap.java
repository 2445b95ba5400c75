/*
 * Flattens a nested JSONObject into a HashMap from separator-joined key paths to leaf string
 * values. A stack of keys is shared down the recursion and tracks the current path. Entry points
 * accept a JSONObject, a JSON string, an HTTP response body or a list of objects. Each of them
 * flattens through a fresh instance, which holds the separator.
 */
package pl.torvavik.base.common.utils.json;

import ch.qos.logback.classic.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.monitoring.IHttpRawResponse;

public class JsonMap  {

    private  String PATH_SEPARATOR = ByteSymbols.DOT_STRING;
    
    protected static Logger getRootLogger(){return RootLogger.get().getRootLogger();}

    public static HashMap<String, String> get(JSONObject json) throws JSONException {
        return new JsonMap().getJSONMap(json);
    }

    private HashMap<String, String> getJSONMap (JSONObject json) throws JSONException {
        HashMap<String, String> myKeyValues = new HashMap<>();
        Stack<String> keyPath = new Stack<>();
        return loadJson(json, myKeyValues, keyPath);
    }

    /**
     * Pushes each key and tries to recurse into its value as an object. When getJSONObject throws,
     * the value is a leaf: the stack, read root first, gives the path, the key is popped and the
     * string is stored. For example, {"a":{"b":"x"},"c":"y"} yields "a.b"->"x" and "c"->"y". An
     * empty nested object adds no entry.
     */
    private HashMap<String, String> loadJson (JSONObject json, HashMap<String, String> myKeyValues, Stack<String> keyPath) throws JSONException {
        Iterator<?> jsonKeys = json.keys();
        while( jsonKeys.hasNext() ) {
            String jsonKey = (String) jsonKeys.next();
            try{
                keyPath.push(jsonKey);
                loadJson(json.getJSONObject(jsonKey), myKeyValues, keyPath);
            } catch (JSONException ex){
                String key = ByteSymbols.EMPTY;
                for (String str : keyPath){
                    key += (str + PATH_SEPARATOR);
                }

                key = key.substring(0, key.length()-1);
                keyPath.pop();
                myKeyValues.put(key, json.getString(jsonKey));
            }
        }

        // Pops the key of the nested object just finished so the parent continues with its own
        // path. At the top level the stack is empty and nothing is popped.
        if(keyPath.size() > 0)
            keyPath.pop();
        return myKeyValues;
    }


    public static HashMap<String, String> tryGetFromHttpRawResponse(IHttpRawResponse httpRawResponse) {
        // A null response or one without a body gives null.
        return httpRawResponse != null && httpRawResponse.hasBody() ? tryGetFromHttpRawResponseInternal(httpRawResponse) : null;
    }

    private static HashMap<String, String> tryGetFromHttpRawResponseInternal(IHttpRawResponse httpRawResponse) {
        String body = httpRawResponse.getBody();
        HashMap<String, String> map=null;
        try {
            JSONObject jsonObject = new JSONObject(body);
            map = JsonMap.get(jsonObject);
        } catch (JSONException e) {
            // A malformed body is logged with the raw text, and the method returns null.
            getRootLogger().error(e.getMessage());
            getRootLogger().warn("Original passed string to tokenizer: {}",body);
        }
        return map;
    }

    public static List<HashMap<String, String>> getAsList(List<JSONObject> jsonObjectList) throws JSONException {
        List<HashMap<String, String>> asList = new ArrayList<>();
        for (JSONObject jObj : jsonObjectList) {
            // Each object is flattened separately, so paths never cross between list entries.
            asList.add(get(jObj));
        }
        return asList;
    }

    public static HashMap<String, String> get(String fromStr) {
        HashMap<String, String> map=null;
        try {
            // A parse failure is swallowed and gives null.
            map = JsonMap.get(new JSONObject(fromStr));
        }
        catch (JSONException e) {

        }
        return map;
    }

    public static Map<String, String> get(String key, IHttpRawResponse iRawResponse) {
        HashMap<String, String> map = null;
        try {
            JSONObject jsonObject = new JSONObject(iRawResponse.getBody());

            // A missing key throws JSONException and gives null. A value that is not an object
            // raises ClassCastException, which this catch does not handle.
            map = JsonMap.get(jsonObject!=null ? (JSONObject)jsonObject.get(key) : null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;

    }
}
