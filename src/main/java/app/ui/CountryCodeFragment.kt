/*
 * Shows a searchable country list and hands the chosen country back to whichever activity hosts
 * it. onAttach prepares the lists, adapter and layout manager, then onCreateView wires them into
 * the RecyclerView and builds the presenter, so attach must come before view creation. Text typed
 * into the search field goes to the presenter, which reports back through notifyDataChanged. Back
 * navigation and item selection branch on the exact host class: the country picker activity or,
 * for any other host, the phone verification activity.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.ListItemAdapter
import app.helpers.CommonHelper
import app.helpers.Country
import app.presenter.CountryCodePresenter
import app.ui.listeners.NavigationClickDispatcher
import collections.CollectionUtils
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.PhoneNumberVerificationActivity
import com.dalsanix.anywhereworks.activity.ShowCountryCodeActivity
import com.dalsanix.anywhereworks.customviews.LatoEditText
import contracts.DataChangeListener

/**
 * The constructor list is the full set of countries to show, and filteredCountryCodes starts as
 * that same list until onAttach reassigns both.
 */
class CountryCodeFragment(private var countryCodes: List<Country> = emptyList()) : Fragment(),
    ListItemAdapter.ItemClickListener,
    DataChangeListener {
    private lateinit var backArrow: AppCompatImageView
    private lateinit var searchEditText: LatoEditText
    private lateinit var countryCodeRecyclerView: RecyclerView
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var adapter: ListItemAdapter
    private lateinit var context: Context
    private lateinit var presenter: CountryCodePresenter
    private var filteredCountryCodes: List<Country> = countryCodes

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = context
        // A fragment the system recreates has no list and loads every country again.
        if (countryCodes.isEmpty()) {
            countryCodes = Country.getAllCountries(context)
            filteredCountryCodes = countryCodes
        }
        // Both fields are replaced with the results of CollectionUtils.copyList before the
        // adapter, and later the presenter, receive them.
        countryCodes = CollectionUtils.copyList(countryCodes)
        filteredCountryCodes = CollectionUtils.copyList(filteredCountryCodes)
        // The fragment is hosted either by the country picker screen or by phone verification.
        if ((this.context as Activity).javaClass == ShowCountryCodeActivity::class.java) {
            adapter = ListItemAdapter(this.context as ShowCountryCodeActivity, countryCodes, this)
        } else {
            // The class test is exact, so a subclass of ShowCountryCodeActivity also lands here,
            // like any other host, and the cast throws if the host is not
            // PhoneNumberVerificationActivity.
            adapter = ListItemAdapter(
                this.context as PhoneNumberVerificationActivity,
                countryCodes,
                this,
            )
        }
        layoutManager = LinearLayoutManager(this.context)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.fragment_country_code_scrollable, container, false)
        backArrow = view.findViewById(R.id.backArrow)!!
        val cardView: CardView = view.findViewById(R.id.searchCardView)!!
        searchEditText = view.findViewById(R.id.searchField)!!
        countryCodeRecyclerView = view.findViewById(R.id.countryList)!!
        // The presenter is created here rather than in onAttach, so the search watcher below is
        // the first code that can call it.
        presenter = CountryCodePresenter(
            countryCodes,
            filteredCountryCodes,
            this,
        )
        countryCodeRecyclerView.layoutManager = layoutManager
        countryCodeRecyclerView.setHasFixedSize(true)
        countryCodeRecyclerView.adapter = adapter
        backArrow.setOnClickListener(NavigationClickDispatcher(this,21))
        searchEditText.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    charSequence: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int,
                ) = Unit

                override fun onTextChanged(
                    charSequence: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int,
                ) {
                    // Runs on every keystroke with the whole current text; a null sequence would
                    // arrive as the string "null" because toString is called on a nullable
                    // receiver.
                    presenter.filterCountries(
                        charSequence.toString(),
                    )
                }

                override fun afterTextChanged(s: Editable?) = Unit
            },
        )
        return view
    }

    fun onBackArrowClick() {
        // The keyboard is hidden only while the search field holds focus, before the screen is
        // left.
        if (searchEditText.hasFocus()) {
            if ((context as Activity).javaClass == ShowCountryCodeActivity::class.java) {
                CommonHelper.hideKeyboard(context as ShowCountryCodeActivity)
            } else {
                CommonHelper.hideKeyboard(context as PhoneNumberVerificationActivity)
            }
        }
        goBack()
    }

    override fun onItemClicked(country: Country?) {
        // The picker activity receives the selection directly, while in phone verification this
        // fragment is popped first and the flag shown afterwards; in both cases a null country
        // throws through the non-null assertion.
        if ((context as Activity).javaClass == ShowCountryCodeActivity::class.java) {
            (context as ShowCountryCodeActivity).selectCountry(country!!)
        } else {
            goBack()
            (context as PhoneNumberVerificationActivity).showCountryFlag(country!!)
        }
    }

    /**
     * Presenter callback through DataChangeListener; it redraws the whole list, not single rows.
     */
    override fun notifyDataChanged() {
        adapter.notifyDataSetChanged()
    }

    fun goBack() {
        // The picker activity handles back itself, while in phone verification this fragment sits
        // on the activity's back stack and is removed by popping it.
        if ((context as Activity).javaClass == ShowCountryCodeActivity::class.java) {
            (context as ShowCountryCodeActivity?)!!.onBackPressed()
        } else {
            (context as PhoneNumberVerificationActivity?)!!.supportFragmentManager.popBackStack()
        }
    }
}
