/*
 * Sorts EntityJDO contacts in ascending presence priority, lower values first; passing any other
 * type throws ClassCastException.
 */
package app.ui;

import com.dalsanix.anywhereworks.object.EntityJDO;

import java.util.Comparator;

/**
 * Orders contacts by their presence priority, as numbers.
 */
final class PresencePriorityComparator implements Comparator {

    @Override
    public final int compare(Object obj, Object obj2) {
        EntityJDO o1 = (EntityJDO) obj;
        return Integer.compare(o1.getPresencePriority(), ((EntityJDO) obj2).getPresencePriority());
    }
}
