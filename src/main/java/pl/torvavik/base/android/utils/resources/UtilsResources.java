package pl.torvavik.base.android.utils.resources;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import java.lang.reflect.Field;

import android.support.annotation.AnyRes;
import android.support.annotation.NonNull;

/**
 * The type Utils resources.
 */
public class UtilsResources {

    /**
     * Gets res id for current package.
     *
     * @param variableName the variable name
     * @param c the class
     * @return the int res id
     * @throws Resources.NotFoundException the not found exception with reflection
     */
    public static int getResId(String variableName, Class<?> c) throws Resources.NotFoundException {
        // Reads a public int field by name, such as an entry of a generated R inner class.
        // getField sees only public fields, including inherited ones.
        try {
            Field idField = c.getField(variableName);
            idField.setAccessible(true);
            // A null receiver works only for static fields; an instance field fails here and is
            // rethrown below.
            return idField.getInt(null);
        } catch (Exception e) {
            // Every reflective failure, such as a missing field, a non-int type or a null class,
            // becomes NotFoundException carrying only the message, without the cause attached.
            throw new Resources.NotFoundException(e.getMessage());
        }
    }

    /**
     * The interface Res type.
     */
    public @interface ResType {

        /**
         * The constant DRAWABLE.
         */
        String DRAWABLE = "drawable";
        /**
         * The constant MIPMAP.
         */
        String MIPMAP = "mipmap";
        /**
         * The constant STRING.
         */
        String STRING = "string";

        /**
         * The constant BOOLEAN.
         */
        String BOOLEAN = "bool";

        /**
         * The constant INTEGER.
         */
        String INTEGER = "integer";
        /**
         * The constant ID.
         */
        String ID = "id";
        /**
         * The constant DIMENSION.
         */
        String DIMMMENSION = "dimen";
        /**
         * The constant COLOR.
         */
        String COLOR = "color";
        /**
         * The constant ARRAY.
         */
        String ARRAY = "array";
        /**
         * The constant ATTR.
         */
        String ATTR = "attr";
        /**
         * The constant LAYOUT.
         */
        String LAYOUT = "layout";
        /**
         * The constant RAW.
         */
        String RAW = "raw";
        /**
         * The Animation.
         */
        String ANIMATION = "anim";
        /**
         * The Menu.
         */
        String MENU = "menu";
        /**
         * The Transition.
         */
        String TRANSITION = "transition";
        /**
         * The values.
         */
        String VALUE = "values";

        /**
         * The xml.
         */
        String XML = "xml";
    }

    /**
     * Gets unprotected res id by name.
     *
     * @param c       the context
     * @param resName the res name
     * @param resType the res type
     * @return the unprotected res id by name
     */
    public static int getUnprotectedResIdByName(Context c, String resName, @ResType String resType) {
        // Public entry point that delegates to the protected lookup unchanged.
        return getResIdByName(c, resName, resType);
    }

    /**
     * Gets res id for current package.
     *
     * @param c       the context
     * @param resName the res name
     * @param resType the res type
     * @return the res id for current package
     */
    protected static int getResIdByName(Context c, String resName, String resType) {
        int resId;
        // getIdentifier searches only the context's own package and returns 0 when no resource
        // matches, so callers must check for 0 rather than expect an exception.
        resId = c.getResources().getIdentifier(resName, resType, c.getPackageName());
        return resId;
    }

    /**
     * Get drawable res id by name.
     *
     * @param c        the context
     * @param drawable the drawable
     * @return the drawable res id
     */
    public static int getDrawableResId(Context c, String drawable) {
        // Returns 0 when the drawable name is not found.
        return getResIdByName(c, drawable, ResType.DRAWABLE);
    }

    /**
     * Get mipmap res id by name.
     *
     * @param c      the context
     * @param mipmap the mipmap
     * @return the mipmap res id
     */
    public static int getMipmapResId(Context c, String mipmap) {
        return getResIdByName(c, mipmap, ResType.MIPMAP);
    }

    /**
     * Get string res id by name.
     *
     * @param c     the context
     * @param value the value
     * @return the string res id
     */
    public static int getStringResId(Context c, String value) {
        // Returns 0 when the string name is not found.
        return getResIdByName(c, value, ResType.STRING);
    }

    /**
     * Get bool  res id by name .
     *
     * @param c     the context
     * @param value the value
     * @return the bool res id
     */
    public static int getBooleanResId(Context c, String value) {
        return getResIdByName(c, value, ResType.BOOLEAN);
    }


    /**
     * Get integer res id by name.
     *
     * @param c     the context
     * @param value the value
     * @return the integer res id
     */
    public static int getIntResId(Context c, String value) {
        return getResIdByName(c, value, ResType.INTEGER);
    }

    /**
     * Get id res id by name.
     *
     * @param c     the context
     * @param value the value
     * @return the id res id
     */
    public static int getIdResId(Context c, String value) {
        return getResIdByName(c, value, ResType.ID);
    }

    /**
     * Gets dimension res id by name.
     *
     * @param c     the context
     * @param value the value
     * @return the dimension res id
     */
    public static int getDimensionResId(Context c, String value) {
        return getResIdByName(c, value, ResType.DIMMMENSION);
    }

    /**
     * Gets color res id by name.
     *
     * @param c     the context
     * @param value the value
     * @return the color res id
     */
    public static int getColorResId(Context c, String value) {
        return getResIdByName(c, value, ResType.COLOR);
    }

    /**
     * Get array res id for current package.
     *
     * @param c     the context
     * @param value the value
     * @return the array res id
     */
    public static int getArrayResId(Context c, String value) {
        return getResIdByName(c, value, ResType.ARRAY);
    }

    /**
     * Get attr res id for current package.
     *
     * @param c     the context
     * @param value the value
     * @return the attr res id
     */
    public static int getAttrResId(Context c, String value) {
        return getResIdByName(c, value, ResType.ATTR);
    }

    /**
     * Get layout res id for current package.
     *
     * @param c    the context
     * @param name the name
     * @return the layout res id
     */
    public static int getLayoutResId(Context c, String name) {
        // Returns 0 when the layout name is not found.
        return getResIdByName(c, name, ResType.LAYOUT);
    }

    /**
     * Gets raw res id.
     *
     * @param c    the context
     * @param name the name
     * @return the raw res id
     */
    public static int getRawResId(Context c, String name) {
        return getResIdByName(c, name, ResType.RAW);
    }

    /**
     * Get menu res id for current package.
     *
     * @param c       the context
     * @param mipmap the menu name
     * @return the menu res id
     */
    public static int getMenuResId(Context c, String mipmap) {
        return getResIdByName(c, mipmap, ResType.MENU);
    }

    /**
     * Get animation res id for current package.
     *
     * @param c       the context
     * @param mipmap the animation name
     * @return the animation res id
     */
    public static int getAnimResId(Context c, String mipmap) {
        return getResIdByName(c, mipmap, ResType.ANIMATION);
    }

    /**
     * Get transition res id for current package.
     *
     * @param c     the context
     * @param transition_name the transition name
     * @return the transition res id
     */
    public static int getTransitionResId(Context c, String transition_name) {
        return getResIdByName(c, transition_name, ResType.TRANSITION);
    }

    /**
     * Gets xml res id.
     *
     * @param c the context
     * @param xml the xml
     * @return the xml res id
     */
    public static int getXmlResId(Context c, String xml) {
        return getResIdByName(c, xml, ResType.XML);
    }

    /**
     * Gets an URI to a resource identified by the specified resource id.
     *
     * @param context the context
     * @param resId the resource id
     * @return an URI to the resource
     * @throws Resources.NotFoundException if the specified resource ID is not found
     */
    public static final Uri getUriToResource(@NonNull Context context,
                                             @AnyRes int resId)
            throws Resources.NotFoundException {
        /** Return a Resources instance for your application's package. */
        Resources res = context.getResources();
        /** Builds an android.resource://package/type/entry URI. */
        Uri resUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                "://" + res.getResourcePackageName(resId)
                + '/' + res.getResourceTypeName(resId)
                + '/' + res.getResourceEntryName(resId));
        return resUri;
    }
}
