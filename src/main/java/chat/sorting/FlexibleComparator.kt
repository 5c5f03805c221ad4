/*
 * Orders values in one of three ways fixed at construction: Interaction objects by descending
 * time, File objects through FileSorter.compareFiles, or strings character by character past a
 * fixed prefix. Each branch casts both arguments, so a value of the wrong type for the chosen
 * kind, or a null, fails the cast.
 */
package chat.sorting

import com.dalsanix.anywhereworks.`object`.Interaction
import java.io.File
import java.util.Comparator
import files.FileSorter
import ordering.Ordering

// kind selects the comparison: 0 = interaction time (newest first), 1 = files, otherwise strings from index 4 on
 class FlexibleComparator(@JvmField val kind: Int) : Comparator<Any?> {
    public override fun compare(first: Any?, second: Any?): Int {
        return when (kind) {
            // Second is compared against first so larger times sort first; for example, a time of
            // 200 sorts before 100.
            0 -> (second as Interaction).time.toLong().compareTo((first as Interaction).time.toLong())
            1 -> FileSorter.compareFiles(first as File, second as File)
            else -> {
                var left = first as String
                var right = second as String
                val ordering = Ordering.DEFAULT
                // The first four characters are skipped
                val min = Math.min(left.length, right.length)
                var i = 4
                // Example: "abcdXY" against "abcdXZ" first differs at index 5, and 'Y' < 'Z' gives
                // -1. If either string has four or fewer characters, the loop never runs and only
                // the lengths decide.
                while (i < min) {
                    val c: Char = left.get(i)
                    val c2: Char = right.get(i)
                    if (c == c2) {
                        i++
                    } else {
                        if (c >= c2) {
                            return 1
                        }
                        return -1
                    }
                }
                // When every compared character matches, the shorter string sorts first, so
                // "abcdX" comes before "abcdXY".
                return if (left.length == right.length) {
                    0
                } else if (left.length >= right.length) 1 else -1
            }
        }
    }
}
