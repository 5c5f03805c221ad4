/*
 * Builds a plain-text summary of the fragment's message interaction and opens an SMS composer with
 * it as the prefilled body. The text holds the app name, the account number and phone numbers,
 * then either the call conclusion or every title and value pair from interactionInfos, and ends
 * with a closing line. Phone numbers come from the interaction when it has one. Otherwise the
 * customer's stored contact methods are read on the IO dispatcher. After withContext the function
 * resumes in the caller's context, so startActivity runs wherever the coroutine was launched.
 */
package app.ui

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.database.ContactMethodDatabase
import com.dalsanix.anywhereworks.`object`.ContactMethod
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 대화 내용을 SMS 본문으로 만들어 SMS 앱을 연다.
 * 전화번호가 없으면 고객의 연락처 목록을 IO 디스패처에서 읽어 온다.
 */
suspend fun constructAndSendSMS(fragment: MessageDetailFragment) {
    val message = StringBuilder()
    message.append("Message From " + fragment.requireContext().getString(R.string.app_name) + " \n\n")

    message.append("Account Number\n")
    message.append(fragment.mMessageInteraction.accountNumber)
    message.append("\n\n")

    if (fragment.mMessageInteraction != null && !TextUtils.isEmpty(
            fragment.mMessageInteraction.customerPhoneNumber
        )
    ) {
        message.append("Phone Number\n")
        message.append(fragment.mMessageInteraction.customerPhoneNumber)
        message.append("\n\n")
    } else {
        val lContactPropertiesList: List<ContactMethod> =withContext(
            Dispatchers.IO) { ContactMethodDatabase(fragment.requireContext()).getContactMethods(fragment.mMessageInteraction.customerId)}
        // Each contact method whose type equals "phone", ignoring case, adds its own header and
        // trimmed value; other types are skipped, and an empty list adds no number.
        if (lContactPropertiesList.size > 0) {
            for (contactMethod in lContactPropertiesList) {
                if (contactMethod.type.equals(
                        "phone",
                        true
                    )
                ) {
                    message.append("Phone Number\n")
                    message.append(contactMethod.value.toString().trim())
                    message.append("\n")
                }
            }
        }
        // The loop ends each number with a single newline, so this line adds the blank line that
        // separates the section from the next one.
        message.append("\n")
    }

    if (fragment.mMessageInteraction.isCallConcluded) {
        message.append(fragment.getString(R.string.call_status)).append("\n")
        message.append(fragment.mMessageInteraction.callConclusionStatus).append("\n\n")
    } else {
        for (i in fragment.interactionInfos.indices) {
            message.append(fragment.interactionInfos.get(i).title).append("\n")
            message.append(fragment.interactionInfos.get(i).value).append("\n\n")
        }
    }
    message.append("\nEnd Of Conversation")
    val smsIntent = Intent(Intent.ACTION_VIEW).apply {
        type = "vnd.android-dir/mms-sms" // For generic SMS apps
        putExtra("sms_body", message.toString()) // Pre-fill message body
    }
    val packageManager = fragment.activity?.packageManager
    // The result is null both when the fragment has no activity and when no app handles the typed
    // intent; either case takes the sms: URI path.
    val name: ComponentName? = if (packageManager != null) smsIntent.resolveActivity(packageManager) else null
    if (name != null) {
        fragment.startActivity(smsIntent)
    } else {
        // Only this path checks isAdded, so a detached fragment returns without starting anything.
        if (!fragment.isAdded) {
            return
        }
        val smsIntent1 = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse("sms:") // Cannot mix data URI with vnd.android-dir/mms-sms here
            putExtra("sms_body", message.toString())
        }
        fragment.startActivity(smsIntent1)
    }
}
