package pl.torvavik.base.android.views;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import pl.torvavik.base.android.adapters.spinner.SpinnerItemAdapter;
import pl.torvavik.base.android.utils.views.UtilsViewsBase;
import pl.torvavik.base.common.R;
import pl.torvavik.projects.android.datezone.dao.basic.BaseSpinnerItem;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.SpinnerItemsAdapter;

/**
 * Spinner that dont allow set possition on default
 */
public class NoDefaultSpinner extends Spinner {
    /**
     * Generated once per class load, so every instance of this spinner without an id of its own
     * gets the same id.
     */
    public final static int NODEF_SPINNER_VIEW_DEFAULT_ID = UtilsViewsBase.generateViewId();
    /**
     * original spinner adapter
     */
    private SpinnerAdapter _orgSpinnerAdapter;


    /**
     * get original spinner adapter
     */
    public SpinnerAdapter getOrgAdapter() {
        return _orgSpinnerAdapter;
    }

    /**
     * get spinner adapter as contract adapter
     */
    public SpinnerItemsAdapter getAsISSinnerItemAdapter() {
        // Null when no adapter has been set or the original adapter is not a SpinnerItemsAdapter.
        return getOrgAdapter() != null && SpinnerItemsAdapter.class.isAssignableFrom(getOrgAdapter().getClass()) ?
                (SpinnerItemsAdapter) getOrgAdapter() : null;
    }


    public NoDefaultSpinner(Context context) {
        this(context, null);
    }

    public NoDefaultSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.spinnerStyle);
    }

    public NoDefaultSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (this.getId() == View.NO_ID) {
            this.setId(NODEF_SPINNER_VIEW_DEFAULT_ID);
        }
    }

    @Override
    public void setAdapter(SpinnerAdapter origAdapter) {
        // The unwrapped adapter is kept for getOrgAdapter, while the spinner itself only ever sees
        // the proxy.
        _orgSpinnerAdapter = origAdapter;
        SpinnerAdapter newAdapter = origAdapter != null ? newSpinnerItemAdapterProxy(origAdapter) : null;
        super.setAdapter(newAdapter);
        try {
            // Resets the selection made by super.setAdapter to -1 through private AdapterView
            // methods. Nothing is then selected, so the proxy is asked for the prompt view at a
            // negative position. Any reflection failure is rethrown unchecked.
            Method m = AdapterView.class.getDeclaredMethod("setNextSelectedPositionInt", int.class);
            m.setAccessible(true);
            m.invoke(this, AdapterView.INVALID_POSITION);

            m = AdapterView.class.getDeclaredMethod("setSelectedPositionInt", int.class);
            m.setAccessible(true);
            m.invoke(this, AdapterView.INVALID_POSITION);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * generate spinner item adapter proxy
     */
    protected SpinnerItemsAdapter newSpinnerItemAdapterProxy(SpinnerAdapter adapter) {
        // adapter must not be null. Calls are forwarded to adapter by reflection, so a method declared
        // only on SpinnerItemsAdapter fails unless adapter implements it too.
        return (SpinnerItemsAdapter) Proxy.newProxyInstance(
                adapter.getClass().getClassLoader(),
                new Class[]{SpinnerItemsAdapter.class},
                new SpinnerAdapterProxy(adapter));
    }


    /**
     * invocation handler that shows the prompt view for negative positions
     */
    protected class SpinnerAdapterProxy implements InvocationHandler {
        protected Method getView;
        protected Method getSpinnerItems;
        protected SpinnerAdapter adapter;

        protected SpinnerAdapterProxy(SpinnerAdapter adapter) {
            this.adapter = adapter;
            try {
                // The proxy cannot be built if either method lookup fails.
                this.getView = SpinnerAdapter.class.getMethod("getView", int.class, View.class, ViewGroup.class);
                this.getSpinnerItems = SpinnerItemAdapter.class.getDeclaredMethod("getSpinnerItems");
                getSpinnerItems.setAccessible(true);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * prepared proxy on pre getView and invoke
         */
        public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
            Object result;
            try {
                // Only getView with a negative position is answered here. Every other call,
                // including drop-down views, goes to the wrapped adapter.
                if (m.equals(getView) && (Integer) (args[0]) < 0) {
                    return getView((Integer) args[0], (View) args[1], (ViewGroup) args[2]);
                }
                result = m.invoke(adapter, args);
            } catch (InvocationTargetException e) {
                // Unwrapped so the adapter's own exception reaches the caller unchanged.
                throw e.getTargetException();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }

            return result;
        }

        /**
         * get informative view on first option in spinner if it is not selected
         */
        protected View getView(int position, View convertView, ViewGroup parent) throws IllegalAccessException {
            View view;
            if (position < 0) {
                LayoutInflater inflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // A new view is inflated on every call; convertView is not reused for the prompt.
                TextView v = (TextView) inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
                view = v;
                // get first text from provider
                Object item;
                try {
                    item = adapter.getItem(position);
                } catch (IndexOutOfBoundsException e) {
                    item = null;
                }

                // The wrapped adapter is asked for the item at the negative position; an adapter
                // that rejects it gives no item. The prompt text comes from that item if it is a
                // BaseSpinnerItem, else from the spinner's prompt, else it is null.
                BaseSpinnerItem spinnerItem = item != null && BaseSpinnerItem.class.isAssignableFrom(item.getClass()) ? (BaseSpinnerItem) item : null;
                String prompt = spinnerItem != null ? spinnerItem.getItemText() : NoDefaultSpinner.this.getPrompt() != null ? NoDefaultSpinner.this.getPrompt().toString() : null;
                v.setText(prompt);
                int width = getTextWidth(v, prompt);
                if(parent!=null){
                    ViewGroup.LayoutParams params = parent.getLayoutParams();
                    if(params !=null && AbsListView.LayoutParams.class.isAssignableFrom(params.getClass())){
                        // measureByTextSize returns false, so the width here is always
                        // WRAP_CONTENT.
                        width = measureByTextSize() && width != 0 ? width : AbsListView.LayoutParams.WRAP_CONTENT;
                        v.setLayoutParams(new AbsListView.LayoutParams(width,AbsListView.LayoutParams.WRAP_CONTENT));
                    }
                }
            } else {
                // otherwise the default spinner adapter is used
                view = adapter.getView(position, convertView, parent);
            }
            return view;
        }

        /**
         * whether the prompt view width is taken from its text width
         */
        private boolean measureByTextSize() {
            return false;
        }
    }

    private int getTextWidth(TextView view,String text) {
        // Measured text width plus 5 px, truncated, and 0 when the view or text is null. E.g.
        // 100.4 measured gives 105.
        return (int)(text!=null && view!=null ? view.getPaint().measureText(text) +5f: 0);
    }

    private int getTextHeight(TextView view) {
        Paint.FontMetrics fm = view!=null ? view.getPaint().getFontMetrics() : null;
        return (int)( fm !=null ? fm.bottom - fm.top : 0);
    }

    /**
     * set first default selection
     */
    private boolean forceSelection(Spinner spinner, int preSelection, boolean delay) {
        // Unlike setAdapter, a reflection failure here is reported as false instead of being
        // thrown.
        boolean result = true;
        try {
            Field f = AdapterView.class.getDeclaredField("mOldSelectedPosition");
            f.setAccessible(true);
            // a position below INVALID_POSITION so the selection always counts as changed
            f.set(spinner, -2);
            Method m = AbsSpinner.class.getDeclaredMethod("setSelectionInt",new Class[]{int.class,boolean.class});
            m.setAccessible(true);
            m.invoke(spinner, preSelection,delay);
        } catch (Exception e) {
            result = false;
		}
        return result;
    }
}
