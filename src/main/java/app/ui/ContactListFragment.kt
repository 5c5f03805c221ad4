/*
 * Shows a searchable list of contacts, lets the user toggle selections, passes the selection to
 * the hosting ContactListActivity, and asks that activity to go back on Done or the back key.
 * Contacts arrive through addContacts, which fills both allContacts and displayedContacts and
 * creates the adapter on its first call. The search watcher then rebuilds displayedContacts from
 * allContacts on each edit. addContacts uses recyclerView and listener, so it must be called after
 * onViewCreated has run.
 */
package app.ui

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.adapter.EntityListAdapter
import app.helpers.PreferenceHelper
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.ContactListActivity
import com.dalsanix.anywhereworks.customviews.LatoEditText
import com.dalsanix.anywhereworks.`object`.EntityJDO
import java.util.Locale

class ContactListFragment(): Fragment() {
  
  /**
   * Stores the given context at once so it can be used before attachment; onAttach later replaces
   * it with the attached context.
   */
  constructor(mContext: Context) : this() {
    context = mContext
  }
  
  private lateinit var context: Context
  
  override fun onAttach(context: Context) {
    super.onAttach(context)
    this.context = context
  }
  /**
   * displayedContacts is the list handed to the adapter and is always refilled in place, so the
   * adapter's reference stays valid; allContacts keeps every contact added so far and is the
   * source for each search.
   */
  private val displayedContacts: ArrayList<EntityJDO> by lazy { arrayListOf() }
  private val allContacts: ArrayList<EntityJDO> by lazy { arrayListOf() }
  /**
   * An entity is added on its first click and never taken out, so an entity here can have
   * isSelected false after a second click.
   */
  private val selectedContacts: ArrayList<EntityJDO> = arrayListOf()
  private lateinit var selectedEntity: EntityJDO
  private var adapter: EntityListAdapter? = null
  private lateinit var recyclerView: RecyclerView
  private lateinit var searchEditText: LatoEditText
  private lateinit var doneView: TextView
  private lateinit var searchString: String
  lateinit var listener: ContactListListener
  
  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return LayoutInflater.from(context).inflate(R.layout.fragment_message_list, container, false)
  }
  
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    recyclerView = view.findViewById(R.id.recyclerView)!!
    searchEditText = view.findViewById(R.id.search_edit_text)!!
    doneView = view.findViewById(R.id.doneView)!!
    // Only the Done action is consumed; other actions return false so the keyboard handles them as
    // usual.
    searchEditText.setOnEditorActionListener { _, actionId, _ ->
      when(actionId) {
        EditorInfo.IME_ACTION_DONE -> {
          (activity as ContactListActivity).onBackPressed()
          return@setOnEditorActionListener true
        }
      }
      false
    }
    doneView.setOnClickListener {
      (activity as ContactListActivity).onBackPressed()
    }
    searchEditText.addTextChangedListener(object: TextWatcher {
      override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
      
      }
      
      override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        // Example: typing "  Ann " gives the query "ann", which matches a first name "Joanna" or a
        // last name "Hann".
        searchString = p0.toString().trim().lowercase(Locale.getDefault())
        val newList = arrayListOf<EntityJDO>()
        // No loaded contacts leaves the shown list as it was; an empty query shows them all again.
        if (allContacts.isNotEmpty()) {
          if(!searchString.isEmpty()) {
            allContacts.forEach {
              // A contact matches when firstName is non-null and either firstName or lastName
              // contains the query, or when name is non-null and contains it; lastName is read
              // only when firstName is non-null.
              if (it.firstName != null && (it.firstName.lowercase(Locale.getDefault()).contains(searchString) ||
                    it.lastName.lowercase(Locale.getDefault()).contains(searchString)) ||
                    it.name != null && it.name.lowercase(Locale.getDefault()).contains(searchString))
                newList.add(it)
            }
            displayedContacts.clear()
            displayedContacts.addAll(newList)
            // Hide collaborations the current user is not linked to
            displayedContacts.removeAll(displayedContacts.filter {
              it.type == EntityJDO.EntityType.COLLAB && !(it.linkedContacts.contains(PreferenceHelper(context).prefs.getString("id", "")))
            })
            // adapter is non-null here because allContacts only gets entries through addContacts,
            // which creates it.
            adapter!!.setEntities(displayedContacts)
          } else {
            // An empty query restores every loaded contact, with no filtering of collaborations.
            displayedContacts.clear()
            displayedContacts.addAll(allContacts)
            adapter!!.setEntities(displayedContacts)
          }
        }
      }
      
      override fun afterTextChanged(p0: Editable?) {
      
      }
    })
    
    // The listener is replaced each time the view is created; the adapter keeps whichever listener
    // existed when addContacts first built it.
    listener = object: ContactListListener {
      override fun onUserClicked(i: Int) {
        // i indexes displayedContacts, so it refers to the list currently shown, which may be
        // filtered.
        displayedContacts[i].also {
          selectedEntity = it
          it.isSelected = !(it.isSelected)
          displayedContacts[displayedContacts.indexOf(it)] = it
          if(!(selectedContacts.contains(it))) selectedContacts.add(it)
          (activity as ContactListActivity).updateSelection(selectedContacts)
          adapter!!.notifyItemChanged(i)
        }
      }
    }
    // Returning true for the back key stops any further handling of that event.
    requireView().setOnKeyListener { _, p1, _ ->
      if (p1 == KeyEvent.KEYCODE_BACK) {
        (activity as ContactListActivity).onBackPressed()
        return@setOnKeyListener true
      }
      false
    }
  }
  
  /**
   * Returns the live list, not a copy, so changes made by the caller change this fragment's
   * selection.
   */
  fun getSelectedContacts(): ArrayList<EntityJDO> {
    return selectedContacts
  }
  
  fun addContacts(pList: ArrayList<EntityJDO>) {
    displayedContacts.addAll(pList)
    allContacts.addAll(pList)
    // The first call builds the adapter around displayedContacts; later calls only notify it,
    // because it already shares that list.
    if (adapter == null) {
      adapter = EntityListAdapter(context, displayedContacts, listener, false)
      recyclerView.adapter = adapter
    } else {
      adapter!!.notifyDataSetChanged()
    }
  }
  
  companion object {
    const val INITIAL_POSITION = 0
  }
}
