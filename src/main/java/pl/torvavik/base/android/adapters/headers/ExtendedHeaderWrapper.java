/*
 * Wraps a PreferenceActivity.Header together with an enabled flag and an optional title color
 * resource, and turns header lists into wrapper lists. The static to() methods mark a header
 * enabled when it is the restart header or when its id matches an entry of the AppConfig enabled
 * list. Without settings, only the restart header is enabled. The color and the wanted position
 * are read from the header's extras Bundle under the public keys, with sentinel defaults when
 * extras are null or lack the key.
 */
package pl.torvavik.base.android.adapters.headers;

import android.preference.PreferenceActivity;
import android.support.annotation.ColorRes;

import ch.qos.logback.classic.Logger;

import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.common.R;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.os.settings.AppConfig;

public class ExtendedHeaderWrapper {
    public static final String HEADER_POSITION_KEY = "position_key";
    public static final String HEADER_TITLE_COLOR_KEY = "title_color_key";
    private boolean _enabled;
    private PreferenceActivity.Header _header;
    @ColorRes
    private int _titleColorRes = 0;
    /**
     * Sentinel that separates a missing color key from a stored value. getHeaderColorRes turns it
     * back into 0, meaning no color.
     */
    private static final int NO_EXTRAS_VALUE = -99;
    public static final int POSITION_FIRST = 0;
    public static final int POSITION_LAST = -1;
    /**
     * Returned by getHeaderWantedPositionFromExtras when the header has no extras or no
     * position_key entry.
     */
    public static final int POSITION_UNDEFINED = -2;

    public ExtendedHeaderWrapper(PreferenceActivity.Header ph,boolean enabled) {
        this._header =ph;
        this._enabled = enabled;
    }
    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    public ExtendedHeaderWrapper(PreferenceActivity.Header ph) {
        this(ph,false);
    }

    public PreferenceActivity.Header getHeader() {
        return _header;
    }

    public boolean isHeaderEnabled() {
        return _enabled;
    }

    public boolean hasHeaderTitleColor() {
        return getHeaderColorRes() != 0 ;
    }

    public @ColorRes int getHeaderColorRes() {
        // Extras are consulted only while the cached value is 0. If extras hold title_color_key,
        // its value is cached on the first call. If the key is missing, -99 maps to 0, so every
        // later call looks again.
        if(_titleColorRes==0){
            int headerColorRes = tryUnpackFromHeaderIntExtras(HEADER_TITLE_COLOR_KEY);
            headerColorRes =  headerColorRes==NO_EXTRAS_VALUE ? _titleColorRes : headerColorRes;
            _titleColorRes = headerColorRes;
        };
        return _titleColorRes;
    }

    public int getHeaderWantedPositionFromExtras(){
        int position = tryUnpackFromHeaderIntExtras(HEADER_POSITION_KEY,POSITION_UNDEFINED);
        return position;
    }

    private int tryUnpackFromHeaderIntExtras(String headerExtrasIntKey){
        return tryUnpackFromHeaderIntExtras(headerExtrasIntKey,NO_EXTRAS_VALUE);
    }

    private int tryUnpackFromHeaderIntExtras(String headerExtrasIntKey, int defaultValue) {
       // Bundle.getInt returns defaultValue when the key is absent, so null extras and a missing
       // key give the same result.
       return this._header.extras!=null ?  this._header.extras.getInt(headerExtrasIntKey,defaultValue) : defaultValue;
    }

    /**
     * Returns this for chaining. Passing 0 lets the next getHeaderColorRes fall back to the extras
     * again.
     */
    public ExtendedHeaderWrapper setHeaderColorRes(@ColorRes int titleColorRes) {
        this._titleColorRes = titleColorRes;
        return this;
    }

    public static List<ExtendedHeaderWrapper> to(List<PreferenceActivity.Header> target){
        return to(target,null);
    }

    public static List<ExtendedHeaderWrapper> to(List<PreferenceActivity.Header> target,AppConfig settings){
        List<ExtendedHeaderWrapper> extendedHeaderWrappers = new ArrayList<>();
        if(target!=null){
            boolean enabled;
            // With null settings an empty array is used, so isAllowed alone decides which headers
            // are enabled.
            Integer[] permHedList = settings == null ? new Integer[]{} : settings.getSafeEnabledPreferenceHeaderList();
            for (PreferenceActivity.Header ph : target) {
                enabled = isAllowed(ph);
                // no loop if allowed
                if(!enabled) {
                    // Linear scan that stops at the first matching id. Null entries never match,
                    // because isSameId rejects them.
                    for (Integer permH : permHedList) {
                        getLogger().debug("ph: {}, eh.long: {}",ph!=null ? ph.id : "null",permH!=null ? permH.longValue() : "null");
                        if (isSameId(ph, permH)) {
                            enabled = true;
                            break;
                        }
                    }
                }
                // A null header still gets a wrapper, marked disabled, so the output keeps the
                // input's size and order.
                ExtendedHeaderWrapper extendedHeaderWrapper = new ExtendedHeaderWrapper(ph,enabled);
                extendedHeaderWrappers.add(extendedHeaderWrapper);
            }
        }
        applyRepositioning(extendedHeaderWrappers);
        return extendedHeaderWrappers;
    }

    private static boolean isAllowed(PreferenceActivity.Header ph) {
        // The restart header counts as enabled whatever the settings list contains.
        return ph!=null && ph.id == R.id.restart;
    }

    private static boolean isSameId(PreferenceActivity.Header ph, Integer permH) {
        // Header.id is a long, so the Integer is widened with longValue before comparing.
        return ph!=null && permH!=null && permH.longValue()==ph.id;
    }

    private static void applyRepositioning(List<ExtendedHeaderWrapper> headerWrappers) {
        getLogger().error("method not implemented yet: {}", StackTraceInfo.getCurrentMethodName());
    }
}
