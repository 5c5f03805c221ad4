/*
 * Builds each row in code rather than inflating a layout: a vertical LinearLayout with two
 * TextViews, the larger for the title and the smaller for the number, which AccountHolder keeps so
 * binding needs no view lookups. The adapter holds its own ArrayList copy of the given accounts,
 * so later changes to the caller's list appear only after updateAccounts replaces the contents.
 */
package adapter

import android.content.Context
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalsanix.anywhereworks.`object`.AssetAccount

/**
 * The business lines (asset accounts) an invitee will reach, listed under an invite row: each
 * line's title over its number; lines that are not active are dimmed.
 */
class AssetAccountAdapter(
    private val context: Context,
    accounts: List<AssetAccount>
) : RecyclerView.Adapter<AssetAccountAdapter.AccountHolder>() {

    private val accounts = ArrayList<AssetAccount>(accounts)

    /** Shows these lines instead. */
    fun updateAccounts(list: List<AssetAccount>) {
        accounts.clear()
        accounts.addAll(list)
        // Any part of the list may have changed, so every row is redrawn.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AccountHolder {
        val row = LinearLayout(context)
        row.orientation = LinearLayout.VERTICAL
        // 8dp is converted to pixels for the screen's density, e.g. 16 px at density 2.0; toInt
        // drops any fraction.
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f,
            context.resources.displayMetrics).toInt()
        row.setPadding(padding, padding, padding, padding)
        row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
        val title = TextView(context)
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        val number = TextView(context)
        number.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        row.addView(title)
        row.addView(number)
        return AccountHolder(row, title, number)
    }

    override fun onBindViewHolder(holder: AccountHolder, position: Int) {
        val account = accounts[position]
        holder.title.text = if (account.title.isNullOrEmpty()) "Business line" else account.title
        holder.number.text = account.accountNo ?: ""
        // Alpha is set on both branches because a recycled row keeps its last value.
        holder.itemView.alpha = if (account.isActive) 1f else 0.5f
    }

    override fun getItemCount(): Int = accounts.size

    /** The views of one line. */
    class AccountHolder(
        view: LinearLayout,
        val title: TextView,
        val number: TextView
    ) : RecyclerView.ViewHolder(view)
}
