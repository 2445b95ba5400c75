/*
 * Spinner item for a distance choice that keeps its display text and value in BaseSpinnerItem and
 * adds an input name, with helpers to find an item by value or by position in a list.
 */
package pl.torvavik.projects.android.datezone.dao;

import android.support.annotation.Nullable;

import java.util.List;

import pl.torvavik.projects.android.datezone.dao.basic.BaseSpinnerItem;

public class Distance extends BaseSpinnerItem {

    private final String _distanceInputName;

    public Distance(
            String distanceName,
            String distanceValue,
            String distanceInputName) {
        super(distanceName, distanceValue);
        _distanceInputName = distanceInputName;
    }


    public String getDistanceText() {
        return getItemText();
    }

    public String getDistanceValue() {
        return getValue();
    }

    @Nullable
    public static Distance getDistanceByValue(
            List<Distance> distances,
            String value) {
        // Linear scan that returns the first item whose value equals the argument, or null when
        // none match.
        for (Distance dist : distances) {
            if (dist.getDistanceValue().equals(value)) {
                return dist;
            }
        }
        return null;
    }

    public int indexInDistanceList(
            List<Distance> distances) {
        // Relies on List.indexOf, so the result is -1 when the item is absent, and matching
        // follows the item's equals.
        return distances.indexOf(this);
    }
}
