/*
 * Shows a list of Account records as RecyclerView rows. The constructor stores the list in a
 * static field. onCreateViewHolder inflates one l_accounts row through createAccountHolder, and
 * onBindViewHolder casts the holder and fills its four text views from the item at that position.
 * Because the list is static, every instance reads the list passed to the most recent constructor.
 */
package almebex.com.ava.DAL.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import almebex.com.ava.ABS.BalanceAdapter;
import almebex.com.ava.DAL.DataTypes.Account;
import almebex.com.ava.Helper.AppUtils;
import almebex.com.ava.Helper.PersianDate;
import almebex.com.ava.R;

public class AccountsAdapter extends BalanceAdapter {
    /**
     * Static, so all instances share it. getItemCount and bindAccount both read it, so it must be
     * set before the RecyclerView asks for rows.
     */
    private static List<Account> accounts;

    public AccountsAdapter(List<Account> accounts) {
        AccountsAdapter.accounts = accounts;
    }

    @Override
    public int getItemCount() {
        return accounts.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAccountHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAccount((AccountHolder) holder, position);
    }

    public void bindAccount(final AccountHolder holder, final int position) {
        Account item = accounts.get(position);

        // Concatenating with an empty string turns the PersianDate into text through its toString.
        holder.date.setText("" + new PersianDate(item.MainDate));
        holder.description.setText(item.Descriptions);
        // The label comes from resources and is joined to the id by a single space.
        holder.accountId.setText(holder.accountId.getResources().getString(R.string.TitleAccountDetails) + " " + item.AccountID);
        holder.amount.setText(AppUtils.formatNumber(item.Amount) + " ریال");
    }

    public AccountHolder createAccountHolder(ViewGroup parent, int viewType) {
        // Stores the parent's context in the inherited context field before the row is inflated.
        context = parent.getContext();

        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.l_accounts, parent, false);
        return new AccountHolder(v);
    }

    public static class AccountHolder extends RecyclerView.ViewHolder {
        public TextView date, description, accountId, amount;

        public AccountHolder (View v) {
            super(v);
            date = (TextView) v.findViewById(R.id.tvDDate);
            description = (TextView) v.findViewById(R.id.tvDDesc);
            accountId = (TextView) v.findViewById(R.id.tvAAccountID);
            amount = (TextView) v.findViewById(R.id.tvAmount);
        }
    }

}
