package app.ui;

import com.dalsanix.anywhereworks.object.EntityJDO;

import java.util.Comparator;

/**
 * Orders contacts by the string form of their presence priority, using String.compareTo.
 */
final class PresencePriorityComparator implements Comparator {

    @Override
    public final int compare(Object obj, Object obj2) {
        EntityJDO o1 = (EntityJDO) obj;
        String a1 = String.valueOf(((EntityJDO) obj2).getPresencePriority());
        String a = String.valueOf(o1.getPresencePriority());
        return a.compareTo(a1);
    }
}
