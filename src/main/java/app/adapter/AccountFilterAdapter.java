package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.object.AssetAccount;

import java.util.ArrayList;

/**
 * The business lines of the inbox's account filter: each line's title and number, with a check
 * on the chosen one. The entry whose account number is " " stands for all accounts (and has no
 * number shown). The list is kept by reference.
 */
public final class AccountFilterAdapter extends BaseAdapter {

    private static final String ALL_ACCOUNTS = " ";

    private final Context context;
    private final ArrayList<AssetAccount> accounts;
    private String selectedAccountNo = ALL_ACCOUNTS;

    public AccountFilterAdapter(Context context, ArrayList<AssetAccount> accounts) {
        this.context = context;
        this.accounts = accounts;
    }

    /** Shows the line with this account number as the chosen one (" " for all accounts). */
    public void filter(String accountNo) {
        addAccount(accountNo);
    }

    /** Marks the line with this account number as chosen; the caller notifies the list. */
    public void addAccount(String accountNo) {
        selectedAccountNo = accountNo != null ? accountNo : ALL_ACCOUNTS;
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public AssetAccount getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.row_account_filter, parent, false);
        AssetAccount account = accounts.get(position);
        TextView title = view.findViewById(R.id.account_filter_title);
        TextView number = view.findViewById(R.id.account_filter_number);
        ImageView check = view.findViewById(R.id.account_filter_check);
        String accountNo = account.getAccountNo() != null ? account.getAccountNo() : "";
        String accountTitle = account.getTitle();
        title.setText(accountTitle != null && !accountTitle.isEmpty() ? accountTitle : accountNo);
        number.setText(accountNo.trim());
        number.setVisibility(accountNo.trim().isEmpty() ? View.GONE : View.VISIBLE);
        check.setVisibility(selectedAccountNo.equals(account.getAccountNo()) ? View.VISIBLE : View.INVISIBLE);
        return view;
    }
}
