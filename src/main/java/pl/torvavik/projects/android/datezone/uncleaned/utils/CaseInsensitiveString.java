/*
 * Wraps a string so that equality ignores case: it equals another wrapper, or a plain String,
 * whose text matches under equalsIgnoreCase. The hash is taken from the upper-cased text, so "abc"
 * and "ABC" give the same hash code.
 */
package pl.torvavik.projects.android.datezone.uncleaned.utils;

public class CaseInsensitiveString {

    private final String value;

    public CaseInsensitiveString(String val) {
        value = val;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if(obj == this) {
            result = true;
        } else if(obj != null) {
            if(obj instanceof String) {
                result = CaseInsensitiveString.this.value.equalsIgnoreCase((String) obj);
            } else if(obj instanceof CaseInsensitiveString) {
                 result = ((CaseInsensitiveString)obj).value.equalsIgnoreCase(
                         CaseInsensitiveString.this.value);
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        return value.toUpperCase().hashCode();
    }
}
