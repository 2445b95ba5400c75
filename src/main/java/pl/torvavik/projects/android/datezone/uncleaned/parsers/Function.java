/*
 * Wraps one script function, given either as definition and body apart or as one whole text, and
 * parses the whole text on demand. The definition runs from the first "function" to the next ")",
 * the name is the trimmed text between "function" and "(", and the body lies between the first "{"
 * and the last "}". For example, "function foo(a){x}" gives "function foo(a)", "foo" and "x".
 * findFunction returns the first list entry that parses as a function and whose name matches
 * case-insensitively.
 */
package pl.torvavik.projects.android.datezone.uncleaned.parsers;

import java.util.Iterator;
import java.util.List;

public class Function {
    private String _definition;
    private String _body;
    private String _whole;

    public Function(String definition, String body) {
        this._definition = definition;
        this._body = body;
    }

    public Function(String whole) {
        this._whole = whole;
    }

    public String getBody() {
        // Given apart by the two-argument constructor, the body is returned as given.
        if (_whole == null) {
            return _body;
        }
        // Example: for "f(){a{b}}" bs is 4 and be is 8, giving "a{b}", because the last brace
        // closes the outermost block.
        int bs = _whole.indexOf("{") + 1;
        int be = _whole.lastIndexOf("}");
        if (be < bs) { // no body braces in the whole text
            return null;
        }
        return _whole.substring(bs, be);
    }

    private String getDefinition() {
        // The parsed definition is cached in _definition; when parsing fails it stays null, so
        // later calls parse again.
        if(this._definition==null) {
            int fs = _whole.indexOf("function");
            int fe = _whole.indexOf(")", fs) + 1;
            if(fs!=-1 && fe !=0) { // indexOf gave -1 (no ")") when fe is 0
                this._definition = _whole.substring(fs, fe);
            }
            else {
                this._definition = null;
            }
        }
        return this._definition;
    }

    public String getName() {
        String funName = null;
        if(isFunction()) {
            String df = getDefinition();
            int fs = df.indexOf("function");
            int fe = df.indexOf("(");
            int fc = df.indexOf(")");
            funName = df.substring(fs + "function".length(), fe);
            if(funName!=null) {
                funName=funName.trim();
            }
        }
        return funName;
    }

    public boolean isFunctionByName(String name) {
        return getName().compareToIgnoreCase(name) == 0;
    }

    public boolean isFunction() {
        return getDefinition() != null;
    }

    public static Function findFunction(List<Function> functions,String name) {
        Iterator<Function> iterator = functions.iterator();
        while (iterator.hasNext()) {
            Function f = iterator.next();
            // isFunction is checked first so that getName is not null when it is compared.
            if(f.isFunction()) {
                if(f.isFunctionByName(name)) {
                    return f;
                }
            }
        }
        return null;
    }
}
