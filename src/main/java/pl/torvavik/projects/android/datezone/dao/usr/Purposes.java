package pl.torvavik.projects.android.datezone.dao.usr;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import pl.torvavik.base.common.R;
import pl.torvavik.os.messages.MessageManager;

/**
 * Lists the search purposes a profile can state, each with a numeric id and a string resource for
 * its label. A static map keys every constant by its declaration position, 0 to 10. Lookups, the
 * label array and web-name matching all go through that position rather than through id. The
 * catch-all szukam_cel_dowolny has id 99 but position 10, and it uses MessageManager.emptyString
 * as its web name.
 */
public enum Purposes {

    szukam_cel_cyber(1, R.string.szukam_cel_cyber),
    szukam_cel_dluzasza_znajomosc(2, R.string.szukam_cel_dluzsza_znajomosc),
    szukam_cel_flirt(3, R.string.szukam_cel_flirt),
    szukam_cel_ilosc(4, R.string.szukam_cel_milosc),
    szukam_cel_przyjazn(5, R.string.szukam_cel_przyjazn),
    szukam_cel_realne_spotkania(6, R.string.szukam_cel_realne_spotkania),
    szukam_cel_romans(7, R.string.szukam_cel_romans),
    szukam_cel_seks_b_z(8, R.string.szukam_cel_seks_b_z),
    szukam_cel_sponsor(9, R.string.szukam_cel_sponsora),
    szukam_cel_zasponsoruje(10, R.string.szukam_cel_zasponsoruje),
    szukam_cel_dowolny(99, R.string.szukam_cel_dowolny);

    /**
     * Filled by the static block below, after all constants exist; it is never changed afterwards.
     */
    private static final Map<Integer, Purposes> byName = new HashMap<Integer, Purposes>();
    private final int resId;
    private final int id;

    public int getResId() {
        return this.resId;
    }

    static {
        int indx = 0;
        for (Purposes genders : Purposes.values()) {
            if (byName.put(indx, genders) != null) {
                throw new IllegalArgumentException("duplicate id: " + indx);
            }
            indx++;
        }
    }

    Purposes(int id, int resId) {
        this.id = id;
        this.resId = resId;
    }

    public int getId() {
        return this.id;
    }

    public String getWebName() {
        // Every other constant sends its own constant name, for example szukam_cel_flirt, and
        // toString returns this same value.
        return (id == szukam_cel_dowolny.getId()) ? MessageManager.emptyString : name();
    }

    public String getValue(Context context) {
        return context.getResources().getString(resId);
    }

    @Override
    public String toString() {
        return getWebName();
    }

    public static String[] getAllPurposes(Context context) {
        // Positions run from 0 with no gaps, so each key fits the array and the labels come out in
        // declaration order. For example, index 3 holds the label of szukam_cel_ilosc.
        String[] names = new String[byName.size()];
        for (Map.Entry<Integer, Purposes> integerPurposesEntry : byName.entrySet()) {
            names[integerPurposesEntry.getKey()] = integerPurposesEntry.getValue().getValue(context);
        }
        return names;
    }

    @Nullable
    public static Purposes getByIndex(int index) {
        // The index is a position: getByIndex(9) gives szukam_cel_zasponsoruje, whose id is 10,
        // and an index outside 0 to 10 gives null.
        return byName.get(index);
    }

    /**
     * Returns the map key (position) of the match. With no match, including a null webName, it
     * returns the position of szukam_cel_dowolny.
     */
    public static Integer getPurposeByWebName(String webName) {
        Set<Map.Entry<Integer, Purposes>> entries = byName.entrySet();
        for (Map.Entry<Integer, Purposes> entry : entries) {
            if (entry.getValue().getWebName().equals(webName)) {
                return entry.getKey();
            }

        }
        // Keys were assigned in values() order, so this ordinal, 10, is also the map key of the
        // catch-all constant.
        return szukam_cel_dowolny.ordinal();
    }
}
