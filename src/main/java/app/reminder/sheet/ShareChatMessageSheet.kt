/*
 * A bottom sheet that forwards one chat message, with an optional note, to people or groups the
 * user picks. It shows the sender's name and either the message text or the file name with a small
 * image preview. It starts InitMentionsCoroutine to fill the entity lists. Selection is held in
 * allEntities and selectedEntities and kept in step by list taps and by results from the contact
 * picker. Typing "@" in the note opens a filtered mention list. Picking an entry inserts "@Name"
 * and records its tag in copiedUserMap, which shareMessage uses to turn names back into tags
 * before sending.
 */
package app.reminder.sheet

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ListView
import androidx.appcompat.widget.AppCompatImageView
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.GlideException
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.ContactListActivity
import com.dalsanix.anywhereworks.customviews.LatoEditText
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.`object`.ChatMessageJDO
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import app.adapter.EntityAdapter
import app.adapter.EntityListAdapter
import helpers.AppConstants
import app.helpers.CommonHelper
import app.helpers.PreferenceHelper
import app.helpers.DialogHelper.showToast
import app.ui.binding.MentionLayoutBinding
import app.ui.binding.ShareChatMessageBinding
import app.listeners.ItemClickListener
import app.viewmodel.ShareChatViewModel
import utils.GlideRequestListener
import images.ImageUrlBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import java.util.regex.Pattern

/**
 * Both arguments may be null. init copies whichever are given and stores the message in the
 * arguments, and onAttach fills in whatever is still unset.
 */
class ShareChatMessageSheet(mContext: Context? = null, mMessageJDO: ChatMessageJDO? = null) :
    BottomSheetDialogFragment() {

    /**
     * Inflated in onCreateView. Every method that touches a view needs it set first.
     */
    private lateinit var binding: ShareChatMessageBinding

    private lateinit var mentionLayoutBinding: MentionLayoutBinding
    private lateinit var mentionListView: ListView
    /**
     * Created on the first non-empty filter result over matchedEntities and reused afterwards,
     * since that list is refilled in place.
     */
    private var mentionAdapter: EntityAdapter? = null
    private lateinit var preferences: SharedPreferences
    private lateinit var mentionHeader: LatoTextView
    /**
     * Built by setupRecyclerAdapter. toggleSelection and onActivityResult dereference it with !!,
     * so it must exist before any tap or picker result arrives.
     */
    private var recyclerAdapter: EntityListAdapter? = null
    private lateinit var nameTv: LatoTextView
    private lateinit var noteTv: LatoEditText
    private lateinit var imagePreview: AppCompatImageView
    /**
     * Assigned in onViewCreated. setupRecyclerAdapter reads it, so that call must come later.
     */
    private lateinit var recyclerClickListener: ItemClickListener
    private lateinit var commonHelper: CommonHelper
    lateinit var viewModel: ShareChatViewModel

    /**
     * Comes from the constructor or, failing that, from onAttach.
     */
    private lateinit var context: Context
    private lateinit var chatMessage: ChatMessageJDO
    /**
     * Offsets in the note text: mentionStart is the "@" of the word being typed and mentionEnd is
     * the cursor. insertMention replaces the range between them. Both stay -1 until the watcher
     * first sets them.
     */
    private var mentionStart = -1
    private var mentionEnd = -1

    @SuppressLint("CheckResult")
    fun setupRecyclerAdapter() {
        // The first call wraps allEntities itself, so later changes to that list only need a
        // refresh on later calls.
        if (recyclerAdapter == null) {
            recyclerAdapter =
                EntityListAdapter(context, allEntities, recyclerClickListener, false)
            binding.recyclerView.adapter = recyclerAdapter
        } else {
            recyclerAdapter!!.notifyDataSetChanged()
        }
    }

    private fun filterMentions(text: String) {
        // Reset the filtered list
        matchedEntities.clear()

        // Keep the entities whose name contains the typed text
        for (jdo in allEntities) {
            // Case-insensitive substring match. "an" keeps both "Dana" and "Anne", and an empty
            // query keeps every entity.
            if (jdo.name.lowercase().contains(text.lowercase(), false)) {
                matchedEntities.add(jdo)
            }
        }

        // Update UI visibility & adapter
        if (matchedEntities.size == allEntities.size) {
            mentionHeader.text = "Recents"
        } else {
            mentionHeader.text = "Matches"
        }

        if (matchedEntities.isNotEmpty()) {
            // The existing adapter already holds matchedEntities, so updating the highlight text
            // and notifying is enough.
            if (mentionAdapter != null) {
                mentionAdapter!!.setFilterText(text)
                mentionAdapter!!.notifyDataSetChanged()
            } else {
                mentionAdapter = EntityAdapter(context, matchedEntities)
                mentionAdapter!!.setFilterText(text)
                mentionListView.adapter = mentionAdapter
            }
            binding.mentionListContainer.visibility = View.VISIBLE
            binding.emptyView.visibility = View.GONE
        } else hideMentionList()
    }

    /**
     * Swaps the mention list for the empty view. Both insertMention and the watcher use it.
     */
    private fun hideMentionList() {
        binding.mentionListContainer.visibility = View.GONE
        binding.emptyView.visibility = View.VISIBLE
    }

    /**
     * Joins first names, falling back to the full name when firstName is null, in selection order.
     * For Ann (first name Ann) and Dev Team (no first name) the result is "Ann, Dev Team". An
     * empty selection clears the text.
     */
    private fun updateSelectedNames() {
        val builder = StringBuilder()
        when {
            selectedEntities.size > 1 -> selectedEntities.forEachIndexed { index, message ->
                builder.append(
                    if (message.firstName == null) (if (index == 0) "" + (message.name) else ", " + (message.name)) else (if (index == 0) "" + (message.firstName) else ", " + (message.firstName))
                )
            }

            selectedEntities.size == 1 -> builder.append(
                if (selectedEntities[0].firstName == null) selectedEntities[0].name else selectedEntities[0].firstName
            )
        }
        binding.namesTv.text = builder.toString()
    }

    private val scope = CoroutineScope(Dispatchers.IO)

    private fun hideKeyboard() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(noteTv.windowToken, 0)
    }

    /**
     * Saves the note, checks connectivity, then sends. A file transfer goes through one coroutine
     * for all recipients. A plain message is sent to each recipient, followed by the note with its
     * mentions turned into tags.
     */
    private fun shareMessage() {
        chatMessage.note = noteTv.text.toString()
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network this is null and the else branch only shows a toast, leaving the
        // sheet open.
        val net = cm.activeNetworkInfo
        if (net != null && net.isConnected) {
            if (chatMessage.type == "file-transfer") {
                // For file transfers the message holds JSON. JSONObject and getString throw
                // JSONException if it is not JSON or lacks fileName or fileId.
                val fileLink = JSONObject(chatMessage.message)
                // Sender name from preferences. Missing names default to "", so "from" can be a
                // lone space.
                fileLink.put(
                    "from",
                    preferences.getString("first_name", "")+ " "+
                    preferences.getString("last_name", "")
                )
                // Builds the preview line, for example "Ann Lee has sent a file : report.pdf".
                fileLink.put(
                    "chatMessageObjStr",
                    fileLink.getString(
                        "from"
                    ) + " has sent a file : " + fileLink.getString("fileName")
                )
                val message = fileLink.toString()
                val fileId = fileLink.getString("fileId")
                // Hands fileId, every selected entity and the rewritten JSON to
                // ShareMessageCoroutine on an IO dispatcher. The toast below does not wait for it.
                CoroutineScope(Dispatchers.IO).launch(block = ShareMessageCoroutine(this, fileId, selectedEntities, message, null, null, null, true))
            }
            for (jdo in selectedEntities) {
                // Plain text is sent once per recipient. File transfers skip this because the
                // coroutine above covers them, and blank messages are skipped.
                if ((chatMessage.type != "file-transfer" && !chatMessage.message.isNullOrEmpty() && !chatMessage.message.isBlank())) commonHelper.createChatMessage(
                    context, chatMessage.message, jdo, "chat", null, null, null
                )
                if (!chatMessage.note.isNullOrEmpty() && !chatMessage.note.isBlank()) {
                    var chatMessageStr = chatMessage.note
                    // Longest names are replaced first, so "@Ann" cannot rewrite part of "@Ann
                    // Lee". Pattern.quote makes names with regex symbols match literally. Example:
                    // "hi @Ann Lee" becomes "hi <@42|Ann Lee>" when the map holds that entry.
                    for (userName in copiedUserMap.keys.sortedByDescending { it.length }) {
                        val m = Regex(Pattern.quote(userName))
                        chatMessageStr = m.replace(chatMessageStr!!, copiedUserMap[userName]!!)
                    }
                    commonHelper.createChatMessage(
                        context, chatMessageStr, jdo, "chat", null, null, null
                    )
                }
            }
            showToast(context, "Shared Successfully")
            dismiss()
        } else showToast(context, "There is no internet connection")
    }

    /**
     * position indexes allEntities. The flag is flipped on the shared object, and selectedEntities
     * keeps tap order, with new picks appended.
     */
    fun toggleSelection(position: Int) {
        // Get the selected item
        val selectedItem = allEntities[position]

        // Toggle its selection state
        selectedItem.isSelected = !selectedItem.isSelected

        // Update `allEntities` at the correct position
        allEntities[position] = selectedItem

        // Add or remove from `selectedEntities`
        if (selectedItem.isSelected) {
            selectedEntities.add(selectedItem)
        } else {
            // Removal uses equals on EntityJDO and takes the first match.
            selectedEntities.remove(selectedItem)
        }

        // Notify adapter to update UI
        recyclerAdapter!!.notifyItemChanged(position)

        updateSelectedNames()

        // Reassigning the layout variable lets the data-bound views show the new selection.
        binding.selectedUsers = selectedEntities

    }

    private fun openContactPicker() {
        val myIntent = Intent(context, ContactListActivity::class.java)
        val bundle = Bundle()
        // The picker receives the current selection so it opens with those entries checked.
        bundle.putParcelableArrayList("selected_user_list", selectedEntities)
        myIntent.putExtra("bundle_detail", bundle)
        // Started from the fragment, so the result returns to this sheet's onActivityResult,
        // matched by requestCode.
        startActivityForResult(myIntent, requestCode)
    }

    @SuppressLint("SetTextI18n")
    private fun insertMention(position: Int) {
        // List positions match matchedEntities because the mention adapter wraps that list.
        val mention = matchedEntities[position]
        hideMentionList()
        val mainString = noteTv.text.toString()
        val mentionText = "@${mention.name.trim { it <= ' ' }}"
        // Replaces the typed "@query" with the full mention. For "hi @an" with the cursor at 6 and
        // mentionStart 3, the text becomes "hi @Anne " and the cursor moves to 3+5+1=9. The map
        // entry added below uses the form "<@id|name>", with "c:" before the id for COLLAB
        // entities.
        val firstHalf = mainString.substring(0, mentionStart)
        val secondHalf = mainString.substring(mentionEnd)

        val finalString = firstHalf + mentionText + secondHalf

        //adding copied user to map
        copiedUserMap[mentionText] =
            "<@" + (if (mention.type === EntityJDO.EntityType.COLLAB) "c:" else "") + (mention.id) + "|" + (mention.name.trim { it <= ' ' }) + ">"

        // The trailing space ends the mention word, so further typing no longer counts as part of
        // it.
        noteTv.setText("$finalString ")
        noteTv.setSelection(mentionStart + mentionText.length + 1)
    }

    /**
     * Returns the context set by the constructor or onAttach.
     */
    fun getSheetContext(): Context {
        return context
    }

    private var requestCode: Int = 1001
    /**
     * Merges the picker's returned states into allEntities by id. Entities switched off leave
     * selectedEntities, and newly picked ones are appended without duplicates.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == this.requestCode) {
                val bundle = data!!.getBundleExtra("bundle_detail")
                val mEntities =
                    bundle!!.getSerializable("selected_user_list") as java.util.ArrayList<EntityJDO>
                if (mEntities.isNotEmpty()) {
                    // Each returned id must already exist in allEntities, because the lookup
                    // result is dereferenced with !!.
                    for (i in mEntities.indices.reversed()) {

                        // Find the entity in allEntities using id
                        val chatEntity = allEntities.find {
                            it.id == mEntities[i].id
                        }

                        // Update selection state
                        chatEntity!!.isSelected = mEntities[i].isSelected

                        // Update the corresponding item in selectedEntities
                        if (selectedEntities.contains(chatEntity)) {
                            val existingIndex = selectedEntities.indexOf(chatEntity)
                            selectedEntities[existingIndex].isSelected =
                                chatEntity.isSelected
                        }

                        if (chatEntity.isSelected) {
                            // The contains check stops an entity that was already selected from
                            // being added twice.
                            if (!selectedEntities.contains(chatEntity)) selectedEntities.add(chatEntity)
                        } else {
                            selectedEntities.remove(chatEntity)
                        }

                        // Notify adapter
                        recyclerAdapter!!.notifyItemChanged(allEntities.indexOf(chatEntity))
                    }
                    // Update selected names
                    updateSelectedNames()

                    binding.selectedUsers = selectedEntities
                }
            }
        }
    }

    //entities for mentions
    val allEntities = ArrayList<EntityJDO>()
    /**
     * Refilled in place by filterMentions and read by the mention adapter and insertMention.
     */
    private val matchedEntities = ArrayList<EntityJDO>()
    /**
     * Holds the same objects as allEntities, in selection order. The picker, the names line and
     * shareMessage all read it.
     */
    private val selectedEntities = ArrayList<EntityJDO>()

    //Copied User Map
    private val copiedUserMap = HashMap<String, String>()

    /**
     * Needs context and chatMessage, which onAttach guarantees before the view is created.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.share_chat_message, container, false)
        mentionLayoutBinding  =  MentionLayoutBinding.bind(layoutInflater.inflate(R.layout.mention_layout,null,false))
        mentionListView = mentionLayoutBinding.mentionListview
        mentionHeader = mentionLayoutBinding.mentionHeader
        nameTv = binding.nameTv
        noteTv = binding.noteTv
        imagePreview = binding.imagePreview
        commonHelper = CommonHelper(context)
        preferences = PreferenceHelper(context).getPreferences()
        // Scoped to this fragment, so it lasts as long as the sheet does.
        viewModel = ViewModelProvider(this).get(ShareChatViewModel::class.java)
        binding.namesTv.setMovementMethod(ScrollingMovementMethod())

        // The sender is looked up synchronously to build the header name from the first and last
        // names.
        val chatSender = viewModel.getUserById(chatMessage.senderId)
        binding.executePendingBindings()
        binding.setChatMessage(chatMessage)
        val name = chatSender.firstName + " " + chatSender.lastName
        nameTv.text = name
        // Only image files get a preview. Other files show just their name.
        if (chatMessage.type == resources.getString(R.string.file_transfer)) {
            if (chatMessage.fileJDO != null) {
                if (chatMessage.fileJDO.fileType == resources.getString(R.string.image)) {
                    imagePreview.visibility = View.VISIBLE
                    // Loads a 100x100 preview. The listener sets the drawable on the view itself
                    // and logs failures.
                    Glide.with(
                        context
                    ).load(
                        ImageUrlBuilder.getImageUrl(
                            context, chatMessage.fileJDO.fileLink, 2
                        )
                    ).listener(object : GlideRequestListener<Drawable?>() {
                        override fun onLoadFailed(e: GlideException?): Boolean {
                            Log.d("ShareChatMessageSheet", "onLoadFailed $e")
                            return true
                        }

                        override fun onResourceReady(model: Any?): Boolean {
                            imagePreview.setImageDrawable(model as Drawable?)
                            return true
                        }
                    }).override(100,100).into(imagePreview)
                } else {
                    imagePreview.visibility = View.GONE
                }
                binding.messageTv.text = chatMessage.fileJDO.fileName
            }
        } else {
            imagePreview.visibility = View.GONE
            // Non-file messages show the text produced by AppConstants.buildMessageText.
            binding.messageTv.text = AppConstants.buildMessageText(context, chatMessage.message, null)
        }
        binding.shareButton.setOnClickListener { shareMessage() }
        binding.contactButton.setOnClickListener { openContactPicker() }

        binding.keyboardButton.setOnClickListener { hideKeyboard() }
        // Watches the note for "@" mentions and for pasted text that already carries tags.
        noteTv.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?, start: Int, before: Int, count: Int
            ) {}

            override fun onTextChanged(
                charSequence: CharSequence?, start: Int, before: Int, count: Int
            ) {
                // Only the text before the cursor is examined.
                mentionEnd = noteTv.selectionEnd
                val strText = noteTv.text.toString().substring(0, mentionEnd)
                val spaceIndex: Int = strText.lastIndexOf(" ")
                // Text containing "<" is treated as tagged. The parsed user map replaces
                // copiedUserMap, and no mention lookup runs.
                if (strText.contains("<")) {
                    val fileObj = AppConstants.parseTaggedMessage(
                        (strText)
                    )
                    try {
                        val userMap = fileObj["copied_user_map"] as HashMap<String, String>
                        copiedUserMap.clear()
                        copiedUserMap.putAll(userMap)
                        fileObj.getString("copied_string")
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else {
                    var filterStr = ""
                    if (spaceIndex >= 0 || !strText.contains(" ")) {
                        // filterStr is the last word before the cursor. For "hi @an" it is "@an".
                        filterStr = if (spaceIndex >= 0) strText.substring(spaceIndex + 1) else strText
                        if (if (!filterStr.contains("@")) false else
                                filterStr
                                .startsWith("@")) {
                            // Uses the last "@" before the cursor. "hi @an" gives mentionStart 3
                            // and the query "an".
                            mentionStart = strText.lastIndexOf("@")
                            val enumMent = mentionEnd
                            val addPosition = mentionStart
                            if (addPosition >= 0 && addPosition <= enumMent) {
                                val mentionString =
                                    noteTv.text.toString().substring(mentionStart + 1, mentionEnd)
                                filterMentions(mentionString.trim { it <= ' ' })
                            }
                        } else {
                            // When the last word does not start with "@", the list closes.
                            hideMentionList()
                        }
                    }
                }
            }

            override fun afterTextChanged(editable: Editable?) {}
        })
        mentionListView.setOnItemClickListener { _, _, position, _ -> insertMention(position) }
        // Keeps scroll gestures on the mention list instead of letting the sheet drag.
        mentionListView.setOnTouchListener(TouchListener())

        // Starts InitMentionsCoroutine with this sheet on the IO scope declared above.
        scope.launch(block = InitMentionsCoroutine(this))

        return binding.root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // BottomSheetDialogFragment supplies a BottomSheetDialog. Opening expanded shows the whole
        // form at once.
        val bottomSheet = dialog as BottomSheetDialog
        val behavior = bottomSheet.behavior
        behavior.isHideable = true
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        // Must be set before setupRecyclerAdapter passes it to the adapter.
        this.recyclerClickListener = ItemClickListener { position, _ -> toggleSelection(position) }
        binding.cancelButton.setOnClickListener { dismiss() }
    }



    // Keeps touch events on the mention list so it can scroll inside the sheet
    private class TouchListener : View.OnTouchListener {
        /**
         * Stops the parent from intercepting the gesture, feeds the event to the list directly,
         * and consumes it.
         */
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            v!!.parent.requestDisallowInterceptTouchEvent(true)
            v.onTouchEvent(event)
            return true
        }

    }

    init {
        // The message also goes in the arguments, which the system hands back when it recreates
        // the sheet; the context is then the host's, from onAttach.
        if (mContext != null) this.context = mContext
        if (mMessageJDO != null) this.chatMessage = mMessageJDO
        // The message is stored even when null, under the key onAttach reads.
        arguments = Bundle().apply { putParcelable("chat_message", mMessageJDO) }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context replaces any context from the constructor.
        this.context = context
        // The message is read from the arguments only when the constructor did not supply it.
        if (!this::chatMessage.isInitialized) chatMessage = requireArguments().getParcelable("chat_message")!!
    }

    companion object {
        const val INITIAL_VALUE = 0

        /** The share button's click: shares the message with the selected people. */
        @JvmStatic
        fun `setUpChatShareButton$lambda$0`(sheet: ShareChatMessageSheet) = sheet.shareMessage()
    }

}
