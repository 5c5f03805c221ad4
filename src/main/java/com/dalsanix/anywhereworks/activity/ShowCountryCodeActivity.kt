/*
 * Lets the user pick a country and hands its dial code back to the calling screen. onCreate stores
 * the position the caller sent and, on first creation only, adds a fragment holding every country.
 * selectCountry returns that position with the chosen dial code and flag resource, then closes
 * with a slide animation.
 */
package com.dalsanix.anywhereworks.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentTransaction
import com.dalsanix.anywhereworks.R
import app.helpers.Country
import app.ui.CountryCodeFragment

class ShowCountryCodeActivity : AppCompatActivity() {
    // Kept boxed so the position goes back in the result as a Serializable extra
    private lateinit var mPosition: Integer

    fun selectCountry(pCountryGeoInfo: Country) {
        val intent = Intent()
        intent.putExtra("selected_position", mPosition)
        intent.putExtra("country_code", pCountryGeoInfo.getDialCode())
        intent.putExtra("country_flag", pCountryGeoInfo.getFlagResource())
        // -1 is the value of Activity.RESULT_OK, so the caller reads this as a successful pick.
        setResult(-1, intent)
        finish()
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
    }

    override fun onBackPressed() {
        // No result is set on this path, so the caller gets a cancelled result.
        super.onBackPressed()
        finish()
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.aww_activity_show_country_code)
        // Falls back to 0 when the caller sent no position, and selectCountry sends the value back
        // unchanged.
        mPosition = intent.getIntExtra("selected_position", 0) as Integer
        // A recreated screen has its country list back already.
        if (savedInstanceState != null) return
        val mFragmentFransaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        val countries: List<Country> = Country.getAllCountries(this)
        mFragmentFransaction.add(R.id.layout_container, CountryCodeFragment(countries))
        mFragmentFransaction.commit()
    }
}
