/*
 * Makeup state kept as one item per makeup type in a concurrent map, with makeupType as the
 * current selection. The setters create items on demand, and getSelectedItems widens the selection
 * to a whole group for two sets of types. markDirty turns every item back on along with the base
 * flag.
 */
package app.sticker.state;

import android.graphics.Rect;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ParamMakeup extends ParamBase {
    /**
     * Shared static table giving a fixed rectangle per type, read when an item is created. A type
     * missing from it gives the new item a null rect, because HashMap.get returns null.
     */
    public static final HashMap<Integer, Rect> rectTable = new HashMap<>(20);

    static {
        rectTable.put(-1, new Rect(0, 0, 0, 0));
        rectTable.put(0, new Rect(0, 0, 0, 0));
        rectTable.put(1, new Rect(252, 370, 752, 490));
        rectTable.put(2, new Rect(222, 445, 752, 835));
        rectTable.put(3, new Rect(220, 300, 750, 900));
        rectTable.put(4, new Rect(246, 319, 758, 575));
        rectTable.put(5, new Rect(246, 319, 758, 575));
        rectTable.put(6, new Rect(246, 319, 758, 575));
        rectTable.put(7, new Rect(0, 0, 0, 0));
        rectTable.put(8, new Rect(0, 0, 0, 0));
        rectTable.put(9, new Rect(0, 0, 0, 0));
        rectTable.put(10, new Rect(0, 0, 0, 0));
        rectTable.put(11, new Rect(0, 0, 0, 0));
        rectTable.put(12, new Rect(0, 0, 0, 0));
        rectTable.put(13, new Rect(0, 0, 0, 0));
        rectTable.put(14, new Rect(246, 319, 758, 575));
    }

    /**
     * Current selection; -1 means none, and then getSelectedItems returns an empty set.
     */
    public int makeupType = -1;
    /**
     * Item map keyed by type. A ConcurrentHashMap holds no null values.
     */
    public ConcurrentHashMap<Integer, MakeupItem> items = new ConcurrentHashMap<>();

    /**
     * Records type as the selection even when it is -1, but for -1 it returns before it creates or
     * changes any item. An existing item keeps its resPath and only its strength changes.
     */
    public void setStrength(int type, float strength) {
        makeupType = type;
        if (type == -1) {
            return;
        }
        MakeupItem makeupItem = items.get(type);
        if (null == makeupItem) {
            makeupItem = new MakeupItem(type, rectTable.get(type));
            items.put(type, makeupItem);
        }
        makeupItem.strength = strength;
    }

    /**
     * Works like setStrength, but it stores the path and enables the item, so an item switched off
     * elsewhere comes back on.
     */
    public void setResource(int type, String resPath) {
        makeupType = type;
        if (type == -1) {
            return;
        }
        MakeupItem makeupItem = items.get(type);
        if (null == makeupItem) {
            makeupItem = new MakeupItem(type, rectTable.get(type));
            items.put(type, makeupItem);
        }
        makeupItem.resPath = resPath;
        makeupItem.enabled = true;
    }

    /**
     * Re-enables every existing item, so everything is sent again after a refresh.
     */
    @Override
    public void markDirty() {
        super.markDirty();
        for (ConcurrentHashMap.Entry<Integer, MakeupItem> entry : items.entrySet()) {
            entry.getValue().enabled = true;
        }
    }

    /**
     * Interface fields are implicitly static and final. These two lists name the type groups that
     * are selected together.
     */
    public interface MakeupGroups {
        List<Integer> firstGroup = Arrays.asList(4, 5, 6);
        List<Integer> secondGroup = Arrays.asList(7, 8, 9);

    }

    /**
     * One set reused by every call to getSelectedItems.
     */
    public final Set<MakeupItem> selected = new HashSet<>();

    /**
     * Clears and refills the shared field, so a set from an earlier call changes under its holder.
     * For example, a selection of 5 gives whichever of items 4, 5 and 6 exist, and a selection of
     * 2 gives only item 2 if it exists.
     */
    public Set<MakeupItem> getSelectedItems() {
        selected.clear();

        if (MakeupGroups.firstGroup.contains(makeupType)) {
            MakeupItem item4 = items.get(4);
            MakeupItem item5 = items.get(5);
            MakeupItem item6 = items.get(6);

            if (null != item4) {
                selected.add(item4);
            }
            if (null != item5) {
                selected.add(item5);
            }
            if (null != item6) {
                selected.add(item6);
            }
        } else if (MakeupGroups.secondGroup.contains(makeupType)) {
            MakeupItem item7 = items.get(7);
            MakeupItem item8 = items.get(8);
            MakeupItem item9 = items.get(9);
            if (null != item7) {
                selected.add(item7);
            }
            if (null != item8) {
                selected.add(item8);
            }
            if (null != item9) {
                selected.add(item9);
            }
        } else if (makeupType != -1) {
            MakeupItem item = items.get(makeupType);
            if (null != item) {
                selected.add(item);
            }
        }
        return selected;
    }

    public Set<MakeupItem> getAllItems() {
        // Copies a snapshot into a new set, so later map changes do not show in it.
        MakeupItem[] itemArray = items.values().toArray(new MakeupItem[]{});
        return new HashSet(Arrays.asList(itemArray));
    }

    /**
     * The map holds no nulls, so this is true only when it has no entries at all.
     */
    public boolean isEmpty() {
        for (ConcurrentHashMap.Entry<Integer, MakeupItem> entry : items.entrySet()) {
            if (null != entry.getValue()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return "ParamMakeup{" +
                '}';
    }

    /**
     * One makeup layer. Equality and hash use type alone, so a set keeps at most one item per type
     * whatever its path, strength or rect.
     */
    public static final class MakeupItem {
        public int type;
        public Rect rect;
        public String resPath;
        public boolean enabled = true;
        public float strength = 0.5f;

        public MakeupItem(int type, Rect rect) {
            this.type = type;
            this.rect = rect;
        }

        @Override
        public final boolean equals(Object other) {
            // Exact class match, so a subclass instance is never equal to this one.
            if (other == null) {
                return false;
            }
            if (MakeupItem.class == other.getClass()) {
                return this.type == ((MakeupItem) other).type;
            }
            return false;
        }

        /**
         * Hashes the same single field that equals compares, which keeps both consistent.
         */
        @Override
        public final int hashCode() {
            return Arrays.hashCode(new int[]{type});
        }
    }

}
