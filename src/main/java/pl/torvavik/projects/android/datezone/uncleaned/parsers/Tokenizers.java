/*
 * Cuts a cleaned script text into consecutive chunks and wraps each chunk as a Function whole
 * text. Each chunk ends at the brace that closes the first "{" after the previous chunk. Text
 * after the last balanced block is dropped, and an empty string gives an empty list.
 */
package pl.torvavik.projects.android.datezone.uncleaned.parsers;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import android.support.annotation.NonNull;

public class Tokenizers {

    String pre = "(\\([^()]*)*(\\s*\\([^()]*\\)\\s*)+([^()]*\\))*";
    String regex = "(function)" + pre;

    String block = "(\\{[^}]+?|\\G[^{]*)\\{([^}]+)\\}";

    Pattern p = Pattern.compile(regex);


    String regex2 = "(?<=\\{)(?:'[^']*'|[,\\s]+|\\d+)+(?=\\})";
    Pattern p2 = Pattern.compile(regex2);

    @NonNull
    public List<Function> getFunctions(@NonNull String cleaned) {
        List<Function> functions = new ArrayList<>();
        int offetStart = 0;
        int offetEnd = 0;
        int x;
        int length = cleaned.length();
        // curl stays negative until the first "{" of a chunk, so depth 0 is only reached by
        // closing a block and a chunk cannot end before its first "{".
        int curl = -1;
        String fn = null;
        while (offetStart < length) {
            curl = -1;
            offetEnd = length;
            // Example: "function a(){b{c}} function d(){e}" gives "function a(){b{c}}" and "
            // function d(){e}", the second keeping its leading space.
            for (x = offetStart; x < offetEnd; x++) {
                char currentChar = cleaned.charAt(x);
                if (currentChar == '{') {
                    if (curl == -1) {
                        curl = 1;
                    } else {
                        curl += 1;
                    }
                }
                if (currentChar == '}') {
                    curl -= 1;
                }
                if (curl == 0) {
                    offetEnd = x + 1;
                    fn = getFunctionString(cleaned, offetStart, offetEnd);
                    functions.add(new Function(fn));
                    offetStart = offetEnd;
                    break;
                } else if (x == length - 1){
                    offetStart = length;
                }
            }
        }
        return functions;

    }

    private String getFunctionString(String cleaned, int offetStart, int offetEnd) {
        return cleaned.substring(offetStart, offetEnd);
    }
}
