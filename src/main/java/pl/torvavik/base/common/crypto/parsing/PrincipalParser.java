/*
 * Splits a string into attributes: it cuts pairs on one regex delimiter and each pair into a name
 * and a value on another, then stores them in a map that getValue reads. parsePrincipal uses ","
 * and "=".
 */
package pl.torvavik.base.common.crypto.parsing;

import java.util.HashMap;
import java.util.Map;

public class PrincipalParser {

    private Map<String,String> attributes = new HashMap<>();

    public PrincipalParser(String toParse, String delPairs, String delNamVal) {
        parse(toParse, delPairs, delNamVal);
    }

    public String getValue(String attrName) {
        return attributes.get(attrName);
    }

    private void parse(String toParse,String delPairs, String delNamVal) {

        String[] parseDel = toParse != null ? toParse.split(delPairs) : null;
        if(parseDel != null) {
            for (String attr : parseDel) {
                String[] split = attr.split(delNamVal);
                String name = split != null && split.length > 0 ? split[0] : null;
                // Only the first two pieces count, and nothing is trimmed. For example, "CN=a=b,
                // O" gives CN→a and " O"→null; a later duplicate name overwrites an earlier one.
                String value = split != null && split.length > 1
                        ? split[1] : null;
                if (name != null) {
                    attributes.put(name, value);
                }
            }
        }
    }

    public static PrincipalParser parsePrincipal(String principalString) {
        return new PrincipalParser(principalString,",","=");
    }
}
