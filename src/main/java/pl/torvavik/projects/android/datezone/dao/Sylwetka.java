/*
 * Fixed body-type choices, each pairing a numeric id with a string resource, plus a display name
 * per constant that createFromArray can overwrite. A static map keyed by id, filled in declaration
 * order, backs getById and getAllNames. Enum constants are single shared instances, so the context
 * from setContext and the overridden names are shared by every caller.
 */
package pl.torvavik.projects.android.datezone.dao;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import pl.torvavik.base.common.R;
import pl.torvavik.base.common.constrains.constants.CommonValues;

public enum Sylwetka {

    PUSZYSTA(1, R.string.sylwetka_puszysta),
    PRZECIETNA(2, R.string.sylwetka_przecietna),
    SZCZUPLA(3, R.string.sylwetka_szczupla),
    UMIESNIONA(4, R.string.sylwetka_umiesniona),
    WYSPORTOWANA(5, R.string.sylwetka_wysportowana),
    KILKA_KILO_ZA_DUZO(6, R.string.sylwetka_kilka_kilo_za_duzo),
    NONE(7, R.string.any);

    /**
     * LinkedHashMap keeps declaration order, so getAllNames lists PUSZYSTA first and NONE last; a
     * duplicate id makes class initialization fail.
     */
    private static final Map<Integer, Sylwetka> byId = new LinkedHashMap<>();

    static {
        for (Sylwetka race : Sylwetka.values()) {
            if (byId.put(race.getId(), race) != null) {
                throw new IllegalArgumentException("duplicate id: " + race.getId());
            }
        }
    }

    private final int _id, _rId;

    private String overridenName;

    private Context _context;

    Sylwetka(int _id, int rId) {
        this._id = _id;
        this._rId = rId;
    }

    public int getResId() {
        return _rId;
    }

    public int getId() {
        return _id;
    }

    public String getIdAsString() {
        // NONE yields CommonValues.EMPTY, so choosing any adds no id; other constants give their
        // number, e.g. SZCZUPLA gives "3".
        return _id == NONE._id ? CommonValues.EMPTY : String.valueOf(_id);
    }

    public static Sylwetka getById(int id) {
        // Unknown ids such as 0 return null.
        return byId.get(id);
    }

    public String getName(Context context) {
        return context.getResources().getString(_rId);
    }

    public static String[] getAllNames(Context context) {
        String[] names = new String[byId.size()];
        int index = 0;
        for (Map.Entry<Integer, Sylwetka> entry : byId.entrySet()) {
            names[index++] = entry.getValue().getName(context);
        }
        return names;
    }

    public void setContext(Context context) {
        this._context = context;
    }

    @Override
    public String toString() {
        // Uses the context set by setContext; before that call, getName receives null and throws
        // NullPointerException.
        return this.getName(_context);
    }

    public static Sylwetka[] createFromArray(String[] values) {
        // Needs at least seven names; the first seven are assigned in declaration order, any extra
        // names are ignored, and the shared constants are changed for all callers.
        if (Sylwetka.values().length > values.length) {
            throw new IllegalArgumentException("Enum size don't fit given names try check size of names");
        } else {
            int counter = 0;
            for (Sylwetka sylwetka : Sylwetka.values()) {
                sylwetka.overridenName = values[counter++];
            }
            return Sylwetka.values();

        }
    }

    public static String[] asOverridenNames(Sylwetka[] values) {
        String[] asShowable = new String[values.length];
        int counter = 0;
        for (Sylwetka sylwetka : values) {
            // An entry is null for any constant whose name createFromArray never set.
            asShowable[counter++] = sylwetka.overridenName;
        }
        return asShowable;
    }

    public static String getOvverridenZodiacName(Sylwetka value) {
        return Sylwetka.getById(value.getId()).overridenName;
    }
}
