/*
 * Gives callers one Comparator type for several element kinds. The kind field is fixed at
 * construction and each branch casts its arguments, so mixing element types under one kind throws
 * ClassCastException.
 */
package chat.sorting

import com.dalsanix.anywhereworks.`object`.Interaction
import constants.SortConstants
import java.util.Comparator
import records.Records

// kind selects the comparison: 0 = answered time (newest first), 1 = integers (always equal), otherwise record sort keys
class KeyedComparator(@JvmField val kind: Int) : Comparator<Any?> {
    public override fun compare(first: Any?, second: Any?): Int {
        return when (kind) {
            0 -> (second as Interaction).answeredTime.toLong().compareTo((first as Interaction).answeredTime.toLong())
            1 -> {
                // These casts only check the types. Because every pair returns 0, a stable sort
                // with kind 1 keeps the input order unchanged.
                first as Int
                second as Int
                val defaultOrder = SortConstants.DEFAULT_ORDER
                0
            }
            else -> (first as Records.Entry).sortKey().compareTo((second as Records.Entry).sortKey())
        }
    }
}
