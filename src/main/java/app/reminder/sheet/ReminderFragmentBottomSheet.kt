package app.reminder.sheet

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.helpers.CommonHelper
import app.helpers.DialogHelper
import app.helpers.PreferenceHelper
import app.helpers.SentryLogger
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.`object`.ReminderJDO
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The reminders of a conversation in a bottom sheet. It fetches the signed-in user's reminders of
 * [mReminderContext] with [mReminderStatus] when it is shown, filters them by All, Due or
 * Upcoming, and a tap on a reminder opens a sheet that deletes it.
 */
class ReminderFragmentBottomSheet(
    pContext: Context? = null,
    mReminderStatus: Int = 0,
    mReminderContext: String? = null
) : BottomSheetDialogFragment() {

    /** The reminders shown: all of them, the due ones, or the upcoming ones. */
    enum class ReminderType { ALL, DUE, UPCOMMING }

    val mReminderStatus: Int get() = requireArguments().getInt("reminder_status")
    val mReminderContext: String? get() = requireArguments().getString("reminder_context")
    lateinit var mContext: Context
    val preferences: SharedPreferences by lazy { PreferenceHelper(mContext).preferences }
    val currentUser: EntityJDO by lazy { CommonHelper().readCurrentUser(preferences) }

    // The status and conversation are kept in the arguments, which the system hands back when it
    // recreates the sheet; the context is then the host's, from onAttach.
    init {
        arguments = Bundle().apply { putInt("reminder_status", mReminderStatus); putString("reminder_context", mReminderContext) }
        if (pContext != null) mContext = pContext
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    /** Every reminder fetched. */
    val allReminders = ArrayList<ReminderJDO>()
    /** The reminders the filters pick from. */
    val reminders = ArrayList<ReminderJDO>()
    /** The reminders the list shows. */
    val filteredReminders = ArrayList<ReminderJDO>()

    /** The reminder whose action sheet is open. */
    lateinit var mFutureReminderJdoSelected: ReminderJDO
    /** The "Please wait" dialog of the fetch. */
    lateinit var mProgressDialog: Dialog
    /** The spinner of the action sheet, shown while a reminder is deleted. */
    lateinit var mReminderProgress: View
    /** The action sheet of the selected reminder. */
    lateinit var mReminderEditBottomSheet: BottomSheetDialog
    /** The label of the filter shown: "All", "Due" or "Upcoming". */
    lateinit var mReminderType: TextView

    private var mReminderData: HashMap<String, Any>? = null
    private lateinit var mEmptyView: TextView
    private val mAdapter = ReminderListAdapter()
    private val mTimeFormat = SimpleDateFormat("EEE, MMM dd 'at' hh:mm a", Locale.getDefault())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.sheet_reminder_list, container, false)
        mReminderType = view.findViewById(R.id.reminder_list_type_tv)
        mEmptyView = view.findViewById(R.id.reminder_list_empty_tv)
        val list = view.findViewById<RecyclerView>(R.id.reminder_list_rv)
        list.layoutManager = LinearLayoutManager(mContext)
        list.adapter = mAdapter
        view.findViewById<View>(R.id.reminder_list_close_iv).setOnClickListener(ClickDispatcher(this, 0))
        mReminderType.setOnClickListener { showTypeMenu() }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lifecycleScope.launch {
            try {
                FetchRemindersContinuation(this@ReminderFragmentBottomSheet).run()
            } catch (e: Exception) {
                SentryLogger.captureException(e)
                if (::mProgressDialog.isInitialized) mProgressDialog.dismiss()
            }
        }
    }

    /** Shows the reminders of [type] and names the filter in [mReminderType]. */
    fun setReminderType(type: ReminderType) {
        val now = System.currentTimeMillis()
        filteredReminders.clear()
        when (type) {
            ReminderType.ALL -> filteredReminders.addAll(reminders)
            ReminderType.DUE -> filteredReminders.addAll(reminders.filter { (it.time ?: 0L) <= now })
            ReminderType.UPCOMMING -> filteredReminders.addAll(reminders.filter { (it.time ?: 0L) > now })
        }
        mReminderType.text = when (type) {
            ReminderType.ALL -> "All"
            ReminderType.DUE -> "Due"
            ReminderType.UPCOMMING -> "Upcoming"
        }
        mAdapter.notifyDataSetChanged()
        mEmptyView.visibility = if (filteredReminders.isEmpty()) View.VISIBLE else View.GONE
    }

    /** Keeps the "data" of the meta of the reminder being deleted. */
    fun setReminderData(data: HashMap<String, Any>) {
        mReminderData = data
    }

    private fun showTypeMenu() {
        val menu = PopupMenu(mContext, mReminderType)
        ReminderType.values().forEach { menu.menu.add(0, it.ordinal, it.ordinal, labelOf(it)) }
        menu.setOnMenuItemClickListener { item ->
            setReminderType(ReminderType.values()[item.itemId])
            true
        }
        menu.show()
    }

    private fun labelOf(type: ReminderType): String = when (type) {
        ReminderType.ALL -> "All"
        ReminderType.DUE -> "Due"
        ReminderType.UPCOMMING -> "Upcoming"
    }

    /** Opens the action sheet of [reminder]: its note and time, and Remove. */
    private fun openReminderActions(reminder: ReminderJDO) {
        mFutureReminderJdoSelected = reminder
        val sheet = BottomSheetDialog(mContext)
        val view = LayoutInflater.from(mContext).inflate(R.layout.sheet_reminder_edit, null)
        sheet.setContentView(view)
        view.findViewById<TextView>(R.id.reminder_notes_tv).text = reminder.note ?: ""
        view.findViewById<TextView>(R.id.reminder_time_edit_del_tv).text = timeOf(reminder)
        // Only removing is offered here.
        view.findViewById<View>(R.id.reminder_edit_tv).visibility = View.GONE
        mReminderProgress = view.findViewById(R.id.reminder_progress)
        mReminderProgress.visibility = View.GONE
        view.findViewById<View>(R.id.reminder_remove_tv).setOnClickListener { deleteSelectedReminder() }
        mReminderEditBottomSheet = sheet
        sheet.show()
    }

    private fun deleteSelectedReminder() {
        lifecycleScope.launch {
            try {
                DeleteRemindersContinuation(this@ReminderFragmentBottomSheet).run()
            } catch (e: Exception) {
                SentryLogger.captureException(e)
                mReminderProgress.visibility = View.GONE
                DialogHelper.showToast(mContext, "Something went wrong")
            }
        }
    }

    private fun timeOf(reminder: ReminderJDO): String =
        reminder.time?.let { mTimeFormat.format(Date(it)) } ?: ""

    /** A row of [filteredReminders]: the note above the time; a tap opens its action sheet. */
    private inner class ReminderListAdapter : RecyclerView.Adapter<ReminderListAdapter.Holder>() {

        inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val note: TextView = itemView.findViewById(android.R.id.text1)
            val time: TextView = itemView.findViewById(android.R.id.text2)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false))

        override fun getItemCount(): Int = filteredReminders.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val reminder = filteredReminders[position]
            holder.note.text = reminder.note ?: ""
            holder.time.text = timeOf(reminder)
            holder.itemView.setOnClickListener { openReminderActions(reminder) }
        }
    }
}
