/*
 * Models one spinner entry as display text, a string value and an optional own index, with lookups
 * over lists and a shared ANY placeholder that is built lazily. Text is either given directly or
 * read from a string resource through a Context. equals compares index, text and value. hashCode
 * uses only text and value, so items that differ only by index still hash alike.
 */
package pl.torvavik.projects.android.datezone.dao.basic;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import java.util.List;

import pl.torvavik.base.common.R;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;

/**
 * Klasa będąca pomocą dla tworzenia AdapterSpinner'ów w formatce
 *
 */

public class BaseSpinnerItem {

    /**
     * Creates the shared ANY item on the first call and reuses it afterwards, so the Context of
     * that first call fixes its text. A null Context gives ByteSymbols.EMPTY as the text. The
     * value is the empty string and the index is ANY_DEFAULT_INDEX.
     */
    public static BaseSpinnerItem getANY(Context context) {
        if(ANY == null) {
            String anyText = context !=null ?context.getResources().getString(R.string.any) : ByteSymbols.EMPTY;
            ANY = new BaseSpinnerItem(anyText, "",ANY_DEFAULT_INDEX);
        }
        return ANY;
    }

    /**
     * Public and mutable. getItemValueOrEmptyIfEqualAny changes its own index in place, and every
     * other user of ANY sees that change.
     */
    public static BaseSpinnerItem ANY;

    public static final String DONT_SHOW_VALUE_TEXT = "Nie pokazuj";
    /**
     * wartość wstawiana próbującej ustawić zawartość this lub
     * "empty" zwracanego delegatem lub this
     */
    public static final BaseSpinnerItem EMPTY_ITEM = new BaseSpinnerItem(
            "This is an empty Base Spinner Item!. It's value will be empty string!!!", "");
    /**
     * Wartość domyślna
     */
    public static final String DEFAULT_VALUE = ByteSymbols.EMPTY;
    /**
     * wartość jako brak ustawionego indeksu this item
     */
    public static final int NO_INDEX_SET = -1;
    /**
     * wartość jako nieoczekiwana wartość this item (wartość ustawiana jako domyśla indeksu)
     */
    public static final int ANY_DEFAULT_INDEX = -98;

    /**
     * Wartość jako nieoczekiwany Spiner this  item (wartość ustawiana jako domyśla indeksu)
     */
    public static final int HINT_DEFAULT_INDEX = -99;

    /**
     * Zero marks that there is no string resource; only a non-zero id lets the constructor look up
     * text.
     */
    private static final int NO_RES_ID = 0;

    public void setResId(int rs) {
        this._itemResId = rs;
    }

    public @StringRes
    int getResId() {
        return _itemResId;
    }

    private @StringRes
    int _itemResId;
    private String _itemText;
    private String _value;

    private int _ownIndex;

    /**
     * When either compared item sets this, equals skips the own-index check and matches on text
     * and value alone.
     */
    private boolean _excludeIndexFromEqual;

    public BaseSpinnerItem(Context context, int itemResId, String itemText, String value, int ownIndex) {

        //own index before text
        this._ownIndex = NO_INDEX_SET;

        _itemResId = itemResId;
        _itemText = itemText;

        // Resource text is fetched only when no explicit text was given, so explicit text wins.
        // This path needs a non-null context.
        if (itemText == null && itemResId != NO_RES_ID) {
            _itemText = context.getResources().getString(itemResId);
        }
        _value = value;
        _ownIndex = ownIndex;
    }

    public BaseSpinnerItem() {
        this(null, NO_RES_ID, null, null, NO_INDEX_SET);
    }
    public BaseSpinnerItem(String itemText,String value) {
        this(itemText,value,NO_INDEX_SET);
    }

    public BaseSpinnerItem(String itemText,String value,int indexInAdapter) {
        this(null, NO_RES_ID, itemText, value, indexInAdapter);
    }

    public BaseSpinnerItem(Context context,int itemResId,String value) {
        this(context, itemResId,value,NO_INDEX_SET);
    }

    public BaseSpinnerItem(Context context,int itemResId,String value, int indexInAdapter) {
        this(context, itemResId, null, value, indexInAdapter);
    }


    public String getItemText() {
        return _itemText;
    }

    public void setItemText(String itemText) {
        _itemText = itemText;
    }

    public void setItemValue(String value) {
        _value = value;
    }

    public String getValue() {
        return _value;
    }

    public static @Nullable BaseSpinnerItem getFirstByOwnIndex(List<BaseSpinnerItem> base, int fOwnIndex) {
        for (BaseSpinnerItem item : base) {
            if (item.getItemOwnIndex() == fOwnIndex) return item;
        }
        return null;
    }

    public static @Nullable BaseSpinnerItem getFirstByValue(List<BaseSpinnerItem> base, String fVal) {
        for (BaseSpinnerItem item : base) {
            // Calls equals on each item's value, so every item in the list needs a non-null value;
            // a null fVal never matches.
            if (item.getValue().equals(fVal)) return item;
        }
        return null;
    }

    public static @Nullable BaseSpinnerItem getFirstByText(List<BaseSpinnerItem> base, String fVal) {
        for (BaseSpinnerItem item : base) {
            if (item.getItemText().equals(fVal)) return item;
        }
        return null;
    }

    public int indexInList(List<BaseSpinnerItem> base) {
        // Relies on equals, so it can return the position of a different but equal item. It
        // returns -1 when nothing matches.
        return base.indexOf(this);
    }

    public void setItemOwnIndex(int itemIndex) {
        this._ownIndex = itemIndex;
    }

    public int getItemOwnIndex() {
        return this._ownIndex;
    }

    public String getItemOwnIndexAsStringOrDefault() {
        // Example: an index of 3 gives "3", while NO_INDEX_SET (-1) gives DEFAULT_VALUE.
        return this._ownIndex != NO_INDEX_SET ? String.valueOf(this._ownIndex) : DEFAULT_VALUE;
    }

    /**
     * Get this item Value or empty if equals to ANY object {@link BaseSpinnerItem#ANY}
     *
     * @param context Context if ANY object equals null
     * @param setOwnIndex index compared to ANY object
     * @return Empty or item value.
     */
    public String getItemValueOrEmptyIfEqualAny(Context context,int setOwnIndex) {
        // Sets the shared ANY item's index to setOwnIndex before comparing. ANY's empty value is
        // returned only when this item's text, value and index (unless excluded) all match.
        // Otherwise the own value goes through String.valueOf, which turns null into "null".
        BaseSpinnerItem any = getANY(context);
        any.setItemOwnIndex(setOwnIndex);
        return this.equals(any)? any.getValue():String.valueOf(this._value);
    }

    public String getItemOwnIndexOrEmptyCompareToAnyValue(Context context) {
        BaseSpinnerItem any = getANY(context);

        // Compares only display text with ANY. On a match it returns ANY's empty value; otherwise
        // it returns the own index as text, for example "-1" for an item without an index.
        return any.getItemText().equals(getItemText()) ?
                any.getValue() :
                String.valueOf(getItemOwnIndex());
    }
    public boolean isIndexed() {
        return this._ownIndex != NO_INDEX_SET;
    }

    public boolean excludeIndexFromEqual() {
        return _excludeIndexFromEqual;
    }

    public void setExcludeIndexFromEqual(boolean excludeIndexFromEqual) {
        this._excludeIndexFromEqual = excludeIndexFromEqual;
    }

    @Override
    public boolean equals(Object object) {
        boolean ret = false;

        if (this == object) ret = true;
        else if (!(object instanceof BaseSpinnerItem)) ret = false;
        else {
            BaseSpinnerItem item = (BaseSpinnerItem) object;
            // An index mismatch makes the items unequal only when neither side excludes the index.
            // After that, text and value must both be equal, and a null text or value on this side
            // throws NullPointerException.
            if (!_excludeIndexFromEqual && !item._excludeIndexFromEqual
                    && _ownIndex != item._ownIndex) ret = false;
            else if (!_itemText.equals(item._itemText)) ret = false;
            else if (!_value.equals(item._value)) ret = false;
            else ret = true;
        }
        return ret;
    }

    @Override
    public int hashCode() {
        // Leaving out the own index keeps equal items hashing alike whether or not the index is
        // excluded from equals.
        int result = _itemText.hashCode();
        result = 31 * result + _value.hashCode();
        return result;
    }

}
