/*
 * Matches working-hour entries whose key equals the empty string; an entry with a null key does
 * not match.
 */
package app.ui;

import com.dalsanix.anywhereworks.fragment.WorkingHoursFragment;
import com.dalsanix.anywhereworks.object.WorkingHourJDO;

import java.util.function.Predicate;

public final class EmptyKeyPredicate implements Predicate {
    @Override
    public final boolean test(Object obj) {
        WorkingHourJDO jdo = (WorkingHourJDO) obj;
        int i = WorkingHoursFragment.DEFAULT_FLAG;
        return "".equals(jdo.getKey());
    }
}
