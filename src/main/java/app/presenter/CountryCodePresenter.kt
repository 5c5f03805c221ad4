package app.presenter

import app.helpers.Country
import contracts.DataChangeListener
import java.util.Locale

/**
 * Filters the country picker. [shownCountries] is the list the picker's adapter shows and is
 * refilled in place (it must be mutable); [allCountries] is the full list it is filled from.
 * Each pass ends with [listener].notifyDataChanged().
 */
class CountryCodePresenter(
    private val shownCountries: List<Country>,
    private val allCountries: List<Country>,
    private val listener: DataChangeListener
) {

    /**
     * Keeps the countries whose name or dial code contains [query] (case-insensitive, trimmed);
     * an empty query shows them all.
     */
    fun filterCountries(query: String) {
        val needle = query.trim().lowercase(Locale.getDefault())
        val matches = if (needle.isEmpty()) {
            allCountries
        } else {
            allCountries.filter { country ->
                (country.name ?: "").lowercase(Locale.getDefault()).contains(needle) ||
                    (country.dialCode ?: "").contains(needle)
            }
        }
        val shown = shownCountries as MutableList<Country>
        shown.clear()
        shown.addAll(matches)
        listener.notifyDataChanged()
    }
}
