/*
 * Enumerates gender values, each with an id, a search id and a string resource, and converts
 * between them, their ids and their string forms. A static map built at class load holds only the
 * constants with a search id of 4 or less. The id lookups, the name and id arrays and the position
 * helpers all read that map, so they share its iteration order. Each constant also carries mutable
 * state (a context, a conversion delegate and an overridden name) set through setters or
 * createFromArray, and every caller sees it, since each enum constant is a single instance.
 */
package pl.torvavik.base.common.daos.gender;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.constrains.base.R;

public enum Gender {
    
    FEMALE(0, 0,R.string.female),
    MALE(1, 1,R.string.male),
    COUPLE(2, 2,R.string.couple),
    TRANS(3, 3 ,R.string.trans),
    NONE(4, 4,R.string.any),
    COUPLE_FIRST(5, 5,R.string.gender_mine),
    COUPLE_SECOND(6, 6,R.string.gender_partner);


    /**
     * Used by to(); stays null until setConversionDelegate is called on this particular constant.
     */
    private IGenderAdapter conversionDelegate;
    /**
     * Only read by toString to choose between the localized name and the raw resource id.
     */
    private Context context;
    private final static Map<Integer, Gender> genderById = new HashMap<Integer, Gender>();
    static  {
        for (Gender g: values()) {
            // Constants with a search id above 4 (COUPLE_FIRST and COUPLE_SECOND) are skipped, so
            // they never reach the map; a repeated id among the rest throws
            // IllegalArgumentException while the class is initialized.
            if(g.getSearchId() <= 4)
            if (genderById.put(g.getId(), g) != null) {
                throw new IllegalArgumentException("duplicate id: " + g.getId());
            }
        }
    }

    public boolean hasConversionDelegate()
    {
        return getConversionDelegate() != null;
    }
    public void setConversionDelegate(IGenderAdapter conversionDelegate) {
        this.conversionDelegate = conversionDelegate;
    }


    public IGenderAdapter getConversionDelegate() {
        return conversionDelegate;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    Gender(int id,int searchValue, int resId) {
        this.id = id;
        this.searchId = searchValue;
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }

    public int getId() {
        return id;
    }

    public int getSearchId() {
        return searchId;
    }

    public String getIdAsStringUntouched()
    {
        return String.valueOf(getId());
    }
    public String getIdAsString()
    {
        // NONE yields ByteSymbols.EMPTY and every other constant its decimal id, e.g. MALE gives
        // "1"; getIdAsStringUntouched gives "4" for NONE as well.
        return getId() == Gender.NONE.getId() ? ByteSymbols.EMPTY : String.valueOf(getId());
    }

    /**
     * Only ids 0 to 4 are in the map, so getById(2) gives COUPLE while getById(5) or getById(9)
     * gives null.
     */
    public static Gender getById(int id) {return genderById != null ? genderById.get(id) : Gender.NONE;}

    public String getName(Context c) {
        return c.getResources().getString(this.getResId());
    }

    @Override
    public String toString() {
        // With no context set on this constant, prints the resource id as a number rather than the
        // localized name.
        return context != null ? this.getName(context) : String.valueOf(this.getResId());
    }

    private final int id;
    private final int resId;
    public static String[] asOverridenNames(Gender[] from)
    {
        String[] asOverridenNames = new String[from.length];
        int index = 0;
        for (Gender g:from)
        {
            asOverridenNames[index] = g.overriddenName;
            index++;
        }
        return asOverridenNames;
    }
    private int searchId;
    private String overriddenName;

    /**
     * Assigns names to constants in declaration order, so two names set FEMALE and MALE only and
     * the rest keep any earlier value; more than seven names throw. The returned array always
     * holds all seven constants.
     */
    public static Gender[] createFromArray(String[] from) {
        if(from.length <= Gender.values().length) {
            int index = 0;
            for(String name : from)
            {
               Gender g = Gender.values()[index];
                g.overriddenName = name;
                index++;
            }
            return Gender.values();
        } else throw new IllegalArgumentException(
                "Enum size don't fit given names try check size of names");
    }

    public static String getOvverridenGenderName(Gender g)
    {
        return g.overriddenName;
    }

    public static Gender getById(String genderIdAsString) {

       // Non-numeric text becomes NONE's id, so getById("x") gives NONE, while "9" parses and
       // gives null.
       int webIdAsInt = Gender.getWebIdAsInt(genderIdAsString);

       return Gender.getById(webIdAsInt);
    }

    public static String[] getAllNames(Context context)
    {
        // Holds five names, in the map's iteration order; getByPosFromAllNames and getIndexByWebId
        // rely on getAllIds walking the same order.
        String[] asArray = new String[genderById.size()];
        int index = 0;
        for(Map.Entry<Integer,Gender> item : genderById.entrySet())
        {
                asArray[index++] = item.getValue().getName(context);
        }
        return asArray;
    }

    public static int[] getAllIds()
    {
        int[] asArray = new int[genderById.size()];
        int index = 0;
        for(Map.Entry<Integer,Gender> item : genderById.entrySet())
        {
            asArray[index++] = item.getValue().getId();
        }
        return asArray;
    }

    public static Gender getByPosFromAllNames(int genderPosition)
    {
        int[] allIds = Gender.getAllIds();
        // Positions at or beyond the map size fall back to NONE.
        return allIds.length > genderPosition ? Gender.getById(allIds[genderPosition]) : Gender.NONE;
    }

    public static int getIndexByWebIdString(String webId)
    {
        int webIdAsInt = Gender.getWebIdAsInt(webId);
        return Gender.getIndexByWebId(webIdAsInt);
    }

    public static int getIndexByWebId(int webId)
    {
         int[] ids = Gender.getAllIds();
         int index = 0;
         for (int id : ids)
         {
             if (id == webId) return index;
             index++;
         }
         // Returned for ids absent from the map such as 5; getIndexByWebIdString("x") instead
         // finds NONE, because the text maps to id 4.
         return -1;
    }
    public static int getWebIdAsInt(String genderWebId) {

        int parseInt;
        try {
            parseInt = Integer.parseInt(genderWebId);
        } catch(NumberFormatException ex) {
            parseInt = Gender.NONE.getId();
        }
        return parseInt;
    }
    

    public int getSearchValue(String genderWebId) {
        int webIdAsInt = getWebIdAsInt(genderWebId);
        // For MALE, "1" gives its search id 1, while "2" or "x" gives NONE's search id 4.
        return webIdAsInt == this.getId() ? searchId : NONE.searchId;
    }

    public String getSearchValueAsString(String genderWebId) { return String.valueOf(getSearchValue(genderWebId)); }

    public <T>T to(Class<T> forClass)
    {
        // Fails with IllegalStateException until setConversionDelegate has been called on this
        // same constant.
        if (!hasConversionDelegate())
            throw new IllegalStateException("Gender delegate for conversion not set".concat(
                    "-set first delegate calling Gender.setConversionDelegate(IGenderConversionDelegate)"));
        return getConversionDelegate().to(forClass, this);
    }

    private Gender coupleFirst;
    private Gender coupleSecond;

    public Gender getCoupleFirst() {
        // Falls back to NONE while the field is null.
        return coupleFirst != null ? coupleFirst : Gender.NONE;
    }

    public Gender getCoupleSecond() {
        return coupleSecond != null ? coupleSecond : Gender.NONE;
    }
}
