/*
 * Adapts a list of BaseSpinnerItem objects to an Android spinner, with an optional hint item that
 * getItem returns for any position outside the list. Static factories build the list from a
 * string-array resource or an object array, keeping elements that are already items and turning
 * the rest into items through a SpinnerItemCreator, which instantiates the class named in its
 * generic type argument. getView inflates a shared row layout with a fixed row height, and
 * getDropDownView reuses that row and alternates two background colors. The colors come from an
 * AppConfig, or fall back to blue and gray when no config is given. Lookup helpers map an item
 * value or an item's own index to a list position, and some of them default to the last position.
 */
package pl.torvavik.base.android.adapters.spinner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ch.qos.logback.classic.Logger;

import java.lang.ref.WeakReference;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.android.utils.math.AndroidConversions;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.dao.basic.BaseSpinnerItem;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.SpinnerItemsAdapter;
import pl.torvavik.projects.android.datezone.uncleaned.settings.Settings;

/**
 * Generic over the item type so that factory-built and caller-built item subclasses share one
 * adapter.
 */
public class SpinnerItemAdapter<T extends BaseSpinnerItem> extends BaseAdapter implements SpinnerItemsAdapter<T> {

    /**
     * Row height in dip, converted to pixels in getView for every row.
     */
    public static final int MIN_ROW_HEIGHT = 25;
    public static final int ITEM_TYPE_HINT = -9;
    public static final int ITEM_TYPE_NOT_HINT = 1;
    /**
     * Sentinel arrayId telling the core factory to use the given object array instead of reading a
     * resource.
     */
    public static final int NO_RES_ARRAY = -1;
    /**
     * View-type counts; with a hint present, getItem serves the hint for out-of-range positions.
     */
    private static final int TYPE_COUNT_WITH_HINT = 2;
    private static final int TYPE_COUNT_WITHOUT_HINT = 1;

    /**
     * Declared with BaseSpinnerItem as its type argument, so the reflective createSpinnerItem
     * finds BaseSpinnerItem and instantiates it with its no-arg constructor.
     */
    public static SpinnerItemCreator DEFAULT_CREATOR =
            new SpinnerItemCreator<BaseSpinnerItem>(){
                @Override
                protected BaseSpinnerItem createSpinnerItem(Object... args) {
                    return super.createSpinnerItem(args);
                }
            };

    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    /**
     * -2 marks a color as not yet assigned; isColorSet checks both fields for it.
     */
    private int _bg1Color = -2;
    private int _bg2Color = -2;

    private List<T> _baseSpinnerItemList;

    /**
     * Held weakly so the adapter does not keep the config reachable; getSettings returns null once
     * it has been collected.
     */
    WeakReference<AppConfig> _settingsRef;

    @Override
    public List<T> getSpinnerItems() {
        return _baseSpinnerItemList;
    }

    private T _hintItem;
    private final int _viewTypeCount;

    public AppConfig getSettings() {
        return _settingsRef != null ? _settingsRef.get() : null;
    }

    /**
     * Forces the background colors to be recomputed from the new config, or reset to blue and gray
     * when it is null, and returns this so factories can chain it after construction.
     */
    public SpinnerItemAdapter<T> setSettings(AppConfig settings) {
        _settingsRef = new WeakReference<>(settings);
        ensureColorsSet(settings,true);
        return this;
    }

    /**
     * A null list is replaced by an empty ArrayList, so later calls can iterate it without a null
     * check; the view-type count is fixed here from whether a hint exists.
     */
    public SpinnerItemAdapter(List<T> spinnerItemList, T hintItem,AppConfig settings) {
        _settingsRef = new WeakReference<>(settings);
        _baseSpinnerItemList = spinnerItemList;
        _hintItem = hintItem;
        _viewTypeCount = _hintItem != null ? TYPE_COUNT_WITH_HINT :  TYPE_COUNT_WITHOUT_HINT;

        _baseSpinnerItemList = _baseSpinnerItemList != null ? _baseSpinnerItemList :
                    new ArrayList<>();
        ensureColorsSet(settings,false);
    }

    public SpinnerItemAdapter(List<T> spinnerItemList,T hintItem) {
        this(spinnerItemList,hintItem,null);
    }

    @Override
    public int getCount() {
        // Counts only list items; the hint is never included.
        return _baseSpinnerItemList != null ? _baseSpinnerItemList.size() : 0;
    }

    @Override
    public T getItem(int position) {
         return (_viewTypeCount < TYPE_COUNT_WITH_HINT ?
                 (position < getCount() && position >= 0 ?
                         _baseSpinnerItemList.get(position) : null) :
                 (position < getCount() && position >= 0 ?
                         _baseSpinnerItemList.get(position) : _hintItem));
    }

    public List<T> getItemList() {
        return _baseSpinnerItemList;
    }


    @Override
    public long getItemId(int position) {
        // The id is simply the position, so ids are not stable if the list is reordered.
        return  position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Recycles convertView when given; otherwise inflates base_item_layout using the parent's
        // context.
        View spinnerItemView = convertView;

        Context c = parent != null ? parent.getContext() : null;
        if(spinnerItemView == null) {
            spinnerItemView = LayoutInflater.from(c).
                    inflate(R.layout.base_item_layout,parent, false);
        }
        // get the content view and set its label
        T baseItem = getItem(position);
        String contentViewText = baseItem.getItemText();
        TextView tvBaseItem =  spinnerItemView.findViewById(R.id.tvBaseItem);
        tvBaseItem.setText(contentViewText);

        // The minimum height converted from dip to pixels for the current context.
        float rowHeight = AndroidConversions.dip2px(c,MIN_ROW_HEIGHT);

        ViewGroup.LayoutParams layoutParameters =  parent != null ? parent.getLayoutParams() : null;
        // Row layout params are replaced only when the parent's own params are
        // AbsListView.LayoutParams; otherwise the inflated params stay as they are.
        if(layoutParameters != null &&
                AbsListView.LayoutParams.class.isAssignableFrom(layoutParameters.getClass())) {

            spinnerItemView.setLayoutParams(
                    new AbsListView.LayoutParams(
                            measureByTextSize() ?
                                    getTextWidth(tvBaseItem,contentViewText) :
                                    ViewGroup.LayoutParams.FILL_PARENT,(int)(rowHeight)));
        }

        return spinnerItemView;
    }


    /**
     * Returns false, so getView sizes rows to FILL_PARENT width rather than the measured text
     * width.
     */
    private boolean measureByTextSize() {
        return false;
    }
    /**
     * Measured text width plus 5 px padding, truncated to int; a measured 42.7 gives 47. Returns 0
     * for a null view.
     */
    private int getTextWidth(TextView view,String text) {
        return (int)(view != null ? view.getPaint().measureText(text)+5 : 0);
    }

    private int getTextHeight(TextView view) {
        Paint.FontMetrics fontMetrics =  view != null ? view.getPaint().getFontMetrics() : null;
        return (int)(fontMetrics != null ? fontMetrics.bottom - fontMetrics.top : 0);
    }

    /**
     * Linear scan comparing item values case-insensitively; returns the first match, or null when
     * nothing matches (including a null val).
     */
    public T getFirstItemByValue(String val) {
            for (T spinnerItem : _baseSpinnerItemList) {
                if (spinnerItem.getValue().equalsIgnoreCase(val)) {
                    return spinnerItem;
                }
            }
        return null;
    }

    /**
     * Matches the own index assigned at creation (start index plus array position), which may
     * differ from the list position.
     */
    public T getFirstItemByOwnIndex(int ownIndex) {
        for (T spinnerItem : _baseSpinnerItemList) {
            if (spinnerItem.getItemOwnIndex() == ownIndex) {
                return spinnerItem;
            }
        }
        return null;
    }

    /**
     * Uses List.indexOf, so a null item (from a failed lookup) yields -1 unless the list itself
     * holds a null.
     */
    public int getIndexOf(T baseItem) {
        return _baseSpinnerItemList.indexOf(baseItem);
    }


    /**
     * Returns the list position of the first item with this own index, or -1 when none has it.
     */
    public int getItemPositionByOwnIndex(int ownIndex) {
        int foundIndex = getIndexOf(getFirstItemByOwnIndex(ownIndex));
        if(foundIndex == -1) {
            foundIndex = -1;
        }
        return foundIndex;
    }

    public int getItemPositionByValue(String val) {
        return getIndexOf(getFirstItemByValue(val));
    }

    /**
     * With 4 items and no matching value, this returns 3; with an empty list it returns -1.
     */
    public int getItemPositionByValueOrLastAsDefault(String val) {
        int foundIndex = getIndexOf(getFirstItemByValue(val));
        // if not found, default to the last position
        if(foundIndex == -1) {
            foundIndex = getCount()-1;
        }
        return foundIndex;
    }



    @Override
    public View getDropDownView(int position,
                                View convertView,
                                ViewGroup parent) {
        // Odd positions get the first color and even positions the second: position 0 gets
        // _bg2Color, position 1 gets _bg1Color.
        View view = getView(position,convertView,parent);
        view.setBackgroundColor((position%2 == 1) ? _bg1Color : _bg2Color);
        return view;
    }

    /**
     * Without forceSet, colors are filled only while still unset. The constructor calls it
     * unforced on fresh fields, so it sets them; setSettings forces an overwrite.
     */
    private void ensureColorsSet(AppConfig settings, boolean forceSet) {
        if(settings != null) {
            if (!isColorSet() || forceSet) {
                _bg1Color = settings.getPrimColor().getBoundedTransExDrawable().
                        getColorOfDrawable();
                _bg2Color = settings.getSecColor().getBoundedTransExDrawable().
                        getColorOfDrawable();
            }
        } else if(!isColorSet() || forceSet){
            _bg1Color = Color.BLUE;
            _bg2Color = Color.GRAY;
        }
    }

    /**
     * Both colors must have left the -2 sentinel to count as set.
     */
    private boolean isColorSet() {
        return _bg1Color != -2 && _bg2Color != -2;
    }

    /**
     * Array elements that are already BaseSpinnerItem instances are used as they are, and so is
     * the hint item.
     */
    public static <T extends BaseSpinnerItem> SpinnerItemAdapter<T> getAdapterForItemArray(Context context,
                                                                           T[] itemsArray,T hintItem) {
        return getAdapterForBaseItemArray(context,DEFAULT_CREATOR,NO_RES_ARRAY,itemsArray,hintItem,0);

    }

    public static <T extends BaseSpinnerItem> SpinnerItemAdapter<T> getAdapterForItemArray(Context context,
                                                                           T[] itemsArray,T hintItem,
                                                                           int startingIndex) {
        return getAdapterForBaseItemArray(context,DEFAULT_CREATOR,NO_RES_ARRAY,itemsArray,hintItem,
                startingIndex);

    }

    /**
     * Elements are converted according to the class of the first element; own indexes start at 0.
     */
    public static SpinnerItemAdapter<BaseSpinnerItem> getAdapterForBaseItemArray(Context context,
                                                                          Object[] itemsText) {
        return getAdapterForBaseItemArray(context,DEFAULT_CREATOR,NO_RES_ARRAY,itemsText,null,
                0);

    }


    public static SpinnerItemAdapter<BaseSpinnerItem> getAdapterForBaseItemArray(Context context,
                                                                          Object[] itemsText,
                                                                          int startingIndex) {
        return getAdapterForBaseItemArray(context,DEFAULT_CREATOR,NO_RES_ARRAY,itemsText,null,
                startingIndex);

    }

    /**
     * Reads a string-array resource, so each item's text and value are the same string.
     */
    public static SpinnerItemAdapter<BaseSpinnerItem> getAdapterForBaseItemArray(Context context,
                                                                      int  arrayId) {
        return getAdapterForBaseItemArray(context,DEFAULT_CREATOR,arrayId,null,null,0);
    }

    /**
     * indexStartVal becomes the own index of the first item, and each later item's own index is
     * one higher.
     */
    public static SpinnerItemAdapter<BaseSpinnerItem> getAdapterForBaseItemArray(Context context,
                                                                                 int  arrayId,
                                                                                 int indexStartVal) {
        return getAdapterForBaseItemArray(context,DEFAULT_CREATOR,arrayId,null,
                null,indexStartVal);
    }

    /**
     * A subclass must give a concrete type argument, for example an anonymous subclass of
     * SpinnerItemCreator<MyItem>, so that getGenericSuperclass returns a ParameterizedType; the
     * item class needs an accessible no-arg constructor.
     */
    public static  abstract  class SpinnerItemCreator<T extends BaseSpinnerItem>{

        /**
         * Passed by the core factory to setSettings on the new adapter, which determines the row
         * colors.
         */
        private Settings _settings;
        @SuppressWarnings("unchecked")
        protected T createSpinnerItem(final Object... args) {
            // The args are ignored; the first type argument that is a BaseSpinnerItem class is
            // instantiated, and instantiation errors are rethrown as RuntimeException. Returns
            // null if no type argument qualifies.
            ParameterizedType superClass = (ParameterizedType) getClass().getGenericSuperclass();
            for(Type type : superClass.getActualTypeArguments()) {
                Class cls = Class.class
                        .cast(type instanceof Class ? type : null);
                if(cls != null && BaseSpinnerItem.class.isAssignableFrom(cls)) {
                    try {
                        return (T) cls.newInstance();
                    } catch (InstantiationException exc) {
                        throw  new RuntimeException(exc);
                    } catch (IllegalAccessException access) {
                        throw  new RuntimeException(access);
                    }
                }
            }
            return null;
        }
        public Settings getSettings() {
            return _settings;
        }
    }

    public static <T extends BaseSpinnerItem> SpinnerItemAdapter<T> getAdapterForBaseItemArray(Context context,
                                                                                               SpinnerItemCreator<T> spinnerItemCreator,
                                                                           String[] itemTextArray) {
        return getAdapterForBaseItemArray(context,spinnerItemCreator,NO_RES_ARRAY,itemTextArray,
                null,0);

    }


    public static <T extends BaseSpinnerItem> SpinnerItemAdapter<T> getAdapterForBaseItemArray(Context context,
                                                                           SpinnerItemCreator<T> spinnerItemCreator,
                                                                           int  arrayId) {
        return getAdapterForBaseItemArray(context,spinnerItemCreator,arrayId,null,
                null,0);
    }

    /**
     * The class of the first element decides how every element is handled. Elements that are
     * already items are cast; the rest are built by getSpinnerItem. For example, startIndex 1 with
     * {"a","b"} gives own indexes 1 and 2 and values "a" and "b". A non-item hint is built through
     * the creator.
     */
    private
    static <T extends BaseSpinnerItem> SpinnerItemAdapter<T> getAdapterForBaseItemArray(Context context,
                                                                   SpinnerItemCreator<T> spinnerItemCreator,
                                                                   int  arrayId,
                                                                    Object[] itemTextArray,
                                                                             Object hintString,
                                                                             int startIndex) {
        Object[] arrayElementsLabels  =  (arrayId == NO_RES_ARRAY ? itemTextArray :
                context.getResources().getStringArray(arrayId));
        // An empty array leaves this null, but the loop then never runs, so the result is an empty
        // list.
        Class clsLabels =  (arrayElementsLabels.length > 0 ?
                arrayElementsLabels[0].getClass() : null);
        List<T> result = new ArrayList<>();
        int adapterPositionIndex = startIndex;

        for(Object objElement : arrayElementsLabels) {
            T item;
            if(BaseSpinnerItem.class.isAssignableFrom(clsLabels)) {
                item =  (T)objElement;
            } else {
                item = getSpinnerItem(context,spinnerItemCreator,objElement,clsLabels,adapterPositionIndex);
            }
            result.add(item);
           adapterPositionIndex++;
        }
        T hintItem = null;
        if(hintString != null) {
            if(BaseSpinnerItem.class.isAssignableFrom(hintString.getClass())) {
                hintItem = (T)hintString;
            } else {
                hintItem = getHintItem(spinnerItemCreator,hintString);
            }
        }
        // create an adapter
        return new SpinnerItemAdapter<>(result,hintItem).
                setSettings(spinnerItemCreator.getSettings());
    }

    /**
     * An Integer is treated as a string resource id: the text comes from the resource and the
     * value is the own index as text, so the third element with start 0 gets value "2". A String
     * becomes both text and value; anything else uses toString for both.
     */
    private static
    <T extends BaseSpinnerItem> T getSpinnerItem(Context context,
                                                 SpinnerItemCreator<T> spinnerItemCreator,
                                                 Object objElement, Class clsLabels,
                                                 int adapterPositionIndex) {
        T item = spinnerItemCreator.createSpinnerItem();
        if(clsLabels != null && Integer.class.isAssignableFrom(clsLabels)) {
            Integer intVal  =  (Integer)objElement;
            item.setResId(intVal);
            item.setItemText(context.getResources().getString(intVal.intValue()));
            item.setItemValue(String.valueOf(adapterPositionIndex));
        } else if(clsLabels != null && String.class.isAssignableFrom(clsLabels)) {
            String stringValue = (String) objElement;
            item.setItemText(stringValue);
            item.setItemValue(stringValue);
        } else {
            item.setItemText(objElement.toString());
            item.setItemValue(objElement.toString());
        }
        item.setItemOwnIndex(adapterPositionIndex);
        return item;
    }

    /**
     * The hint gets own index -99, which keeps it distinct from own indexes derived from
     * non-negative start indexes.
     */
    private static
    <T extends BaseSpinnerItem> T getHintItem(SpinnerItemCreator<T> spinnerItemCreator,
                                                 Object objElement) {
        T item = spinnerItemCreator.createSpinnerItem();
        item.setItemText(objElement.toString());
        item.setItemValue(objElement.toString());
        item.setItemOwnIndex(-99);
        return item;
    }

    /**
     * Parses val as an own index; "2" returns the position of the item whose own index is 2.
     * Non-numeric text is logged as a warning and yields -1.
     */
    public int getItemPositionByOwnString2Index(String val) {
        try {
            int ownIndex = Integer.parseInt(val);
            return getItemPositionByOwnIndex(ownIndex);
        } catch (NumberFormatException exc) {
            getLogger().warn("Can't convert base spinner item string index to int  index ");
        }
        return -1;
    }

    /**
     * Falls back to the last position when parsing or lookup fails; with an empty list this is
     * still -1.
     */
    public int getItemPositionByOwnString2IndexOrLastAsDefault(String val) {
        int foundIndex = getItemPositionByOwnString2Index(val);
        // if not found, default to the last position
        if(foundIndex == -1) {
            foundIndex = getCount()-1;
        }
        return foundIndex;
    }

}
