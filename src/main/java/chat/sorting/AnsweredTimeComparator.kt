/*
 * Sorts Interaction objects newest first by comparing the second argument's answeredTime, as a
 * long, against the first's.
 */
package chat.sorting

import com.dalsanix.anywhereworks.`object`.Interaction
import java.util.Comparator

class AnsweredTimeComparator : Comparator<Interaction> {
    public override fun compare(interaction: Interaction, interaction2: Interaction): Int {
        return interaction2.answeredTime.toLong().compareTo(interaction.answeredTime.toLong())
    }
}
