/*
 * Orders ActionType values by their priority through ValueComparisons.compareValues;
 * LayerEditCache.addAction uses it to keep each working action list sorted.
 */
package melleza.cache;

import com.calnonex.component.base.component.static_edit.ActionType;

import comparisons.ValueComparisons;

import java.util.Comparator;

public final class ActionPriorityComparator<T> implements Comparator<ActionType> {
    @Override
    public final int compare(ActionType a, ActionType b) {
        return ValueComparisons.compareValues(a.getPriority(), b.getPriority());
    }
}
