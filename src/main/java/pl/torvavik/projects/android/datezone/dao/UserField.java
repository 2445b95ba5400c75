/*
 * Immutable name, value and optional additional value for one user field; getFieldValue maps a
 * null value to ByteSymbols.EMPTY and getValToInt parses it.
 */
package pl.torvavik.projects.android.datezone.dao;

import android.support.annotation.NonNull;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;

public class UserField {
    @NonNull
    public String getFieldName() {
        return _fieldName;
    }

    @NonNull
    public String getFieldValue() {
        return _fieldValue != null ? _fieldValue : ByteSymbols.EMPTY;
    }

    private final String _fieldName;
    private final String _fieldValue;
    private final String _fieldAdditionalVal;

    public UserField(String name, String val) {
        this(name, val, null);
    }

    public UserField(String name, String val, String additional) {
        this._fieldName = name;
        this._fieldValue = val;
        this._fieldAdditionalVal = additional;
    }
    public Integer getValToInt() {
        // An empty value gives -1; otherwise Integer.valueOf parses it, so "12" gives 12 and
        // non-numeric text throws NumberFormatException.
        return !getFieldValue().isEmpty() ? Integer.valueOf(getFieldValue()) : -1;
    }

    public String getAddValue() {
        // Null when the object was built with the two-argument constructor.
        return _fieldAdditionalVal;
    }
}
