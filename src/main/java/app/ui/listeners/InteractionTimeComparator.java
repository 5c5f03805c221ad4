package app.ui.listeners;

import com.dalsanix.anywhereworks.object.Interaction;

import java.util.Comparator;

// Orders interactions by time, latest first.
public final class InteractionTimeComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        // The arguments are swapped to get descending order.
        return Long.compare(((Interaction) obj2).getTime(), ((Interaction) obj).getTime());
    }
}
