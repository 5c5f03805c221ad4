/*
 * Builds a two-tab directory screen ("All" and "My Teams") on a ViewPager and sends search text to
 * whichever tab is showing. Each tab is a map with "fragment" and "title" keys, collected in mTabs
 * and handed to TabPagerAdapter by setupViewPager, which is posted half a second after onCreate. A
 * page listener keeps mCurrentFragment in step with the selected position and resets both filters
 * on every page change. A text watcher sends every edit to the matching fragment's filter method.
 */
package com.dalsanix.anywhereworks.activity

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import app.adapter.TabPagerAdapter
import app.ui.TeamsFragment
import app.ui.listeners.MiscClickListener
import app.ui.listeners.ToolbarClickListener
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.customviews.LatoEditText
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.fragment.AllContactFragment
import com.google.android.material.tabs.TabLayout

class DirectoryActivity : FragmentActivity() {

    lateinit var mOption: AppCompatImageView
    lateinit var mSearch: AppCompatImageView
    lateinit var mBackArrowSearch: AppCompatImageView
    lateinit var mBackArrow: AppCompatImageView
    lateinit var mHeaderText: LatoTextView
    lateinit var mSearchText: LatoEditText
    lateinit var mTabLayout: TabLayout
    lateinit var mViewPager: ViewPager
    lateinit var mTeamFragment: TeamsFragment
    lateinit var mAllContactFragment: AllContactFragment
    lateinit var mCustomersFragment: AllContactFragment
    /**
     * Set to ALL_TEAM in onCreate and changed only by the page listener. The text watcher reads it
     * to choose which fragment to filter.
     */
    lateinit var mCurrentFragment: DirectoryTab
    lateinit var mSearchLayout :View
    lateinit var mHeaderLayout :View
    /**
     * Entries stay in the order onCreate adds them (All, then My Teams), which matches positions 0
     * and 1 in onPageSelected.
     */
    private val mTabs: ArrayList<HashMap<String, Any?>> =
        ArrayList<HashMap<String, Any?>>()
    lateinit var mContext: Context
    /**
     * Holds the last full text seen by the watcher. It becomes empty when a page change clears the
     * field.
     */
    private var mSearchQuery = ""


    companion object {
        val DEFAULT_VALUE = 0
        /**
         * Lives in the companion, so it takes the activity as a parameter. It must run after
         * onCreate has filled mTabs and looked up the pager and tab layout. An offscreenPageLimit
         * of 3 is more than the two tabs, so both pages stay attached while the user swipes.
         */
        fun setupViewPager(mActivity: DirectoryActivity) {
            val adapter =
                TabPagerAdapter(mActivity.supportFragmentManager, mActivity.mTabs)
            mActivity.mViewPager.adapter = adapter
            mActivity.mViewPager.offscreenPageLimit = 3
            mActivity.mTabLayout.setupWithViewPager(mActivity.mViewPager)
        }
    }
    enum class DirectoryTab {
        ALL_TEAM, MY_TEAM, CONTACTS
    }

    /**
     * Calls finish after super, then replaces the exit transition with the
     * leave_from_left/to_right animations.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        overridePendingTransition(R.anim.leave_from_left,R.anim.to_right)
    }
   override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.directory_layout)
       mContext= this@DirectoryActivity
       // Every lookup is forced with !!, so a layout missing any of these ids throws here.
       mOption = findViewById<AppCompatImageView>(R.id.ab)!!
       mSearch = findViewById<AppCompatImageView>(R.id.ms_import)!!
       mBackArrowSearch = findViewById<AppCompatImageView>(R.id.u)!!
       mBackArrow = findViewById<AppCompatImageView>(R.id.s)!!
       mSearchText = findViewById<LatoEditText>(R.id.ae)!!
       mHeaderText = findViewById<LatoTextView>(R.id.d)!!
       mTabLayout = findViewById<TabLayout>(R.id.c)!!
       mViewPager = findViewById<ViewPager>(R.id.stream_details)!!
       mSearchLayout = findViewById<View>(R.id.ac)!!
       mHeaderLayout = findViewById<View>(R.id.b)!!
        mHeaderText.text = "Directory"
       mOption.visibility = View.GONE
       mSearch.visibility = View.VISIBLE
       mAllContactFragment = AllContactFragment(mContext)
       mTeamFragment = TeamsFragment(mContext)
       mCurrentFragment = DirectoryTab.ALL_TEAM

       // A fresh map is created for each tab; reusing one map would make both list entries the
       // same object.
       var mFragmentSettingsMap = HashMap<String, Any?>()
       mFragmentSettingsMap["fragment"] = mAllContactFragment
       mFragmentSettingsMap["title"] = "All"
       mTabs.add(mFragmentSettingsMap)

       mFragmentSettingsMap = HashMap<String, Any?>()
       mFragmentSettingsMap["fragment"] = mTeamFragment
       mFragmentSettingsMap["title"] = "My Teams"
       mTabs.add(mFragmentSettingsMap)



       // Handler() binds to the main thread's looper here. For the first 500 ms the pager has no
       // adapter, so no pages or tabs appear until the callback runs.
       Handler().postDelayed({ setupViewPager(this) }, 500)

       mBackArrowSearch.setOnClickListener(ToolbarClickListener(this, 6))
       mBackArrow.setOnClickListener(ActivityClickHandler(this, 5))
       mSearch.setOnClickListener(MiscClickListener(this, 4))
       mViewPager.addOnPageChangeListener(
           object : ViewPager.OnPageChangeListener {
               override fun onPageScrolled(
                   position: Int,
                   positionOffset: Float,
                   positionOffsetPixels: Int
               ) {
               }

               // Position 0 maps to ALL_TEAM, 1 to MY_TEAM, and anything else to CONTACTS.
               // Clearing the field and calling both filters with "" returns each tab to its
               // unfiltered list, so a query never carries over to another tab.
               override fun onPageSelected(position: Int) {
                   mCurrentFragment = when (position) {
                       0 -> DirectoryTab.ALL_TEAM
                       1 -> DirectoryTab.MY_TEAM
                       else -> DirectoryTab.CONTACTS
                   }
                   mSearchText.text?.clear()
                   mAllContactFragment.filterContacts("")
                   mTeamFragment.filterTeams("")
               }

               override fun onPageScrollStateChanged(state: Int) {}
           }
       )
       mSearchText.addTextChangedListener(object :
           TextWatcher {
           override fun afterTextChanged(s: Editable?) {
           }

           override fun beforeTextChanged(
               s: CharSequence?,
               start: Int,
               count: Int,
               after: Int
           ) {
           }

           // Filters on every change with the whole current text, not just the edit. For example,
           // typing "an" on the All tab calls filterContacts("a") and then filterContacts("an").
           override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
               mSearchQuery = s.toString()
               when (mCurrentFragment) {
                   DirectoryTab.ALL_TEAM -> mAllContactFragment.filterContacts(
                       mSearchQuery
                   )
                   DirectoryTab.MY_TEAM -> mTeamFragment.filterTeams(
                       mSearchQuery
                   )
                   DirectoryTab.CONTACTS -> mCustomersFragment.filterContacts(
                       mSearchQuery
                   )
               }
           }
       })
    }
}
