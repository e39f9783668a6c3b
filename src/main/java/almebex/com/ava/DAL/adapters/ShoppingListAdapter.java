/*
 * Lists ShoppingItem purchases in a RecyclerView, each row showing date, total, a label built from
 * ShoppingID, the joined names of its detail lines and a pay control. Detail names are queried
 * through ShoppingDetailsHelper on every bind. An unpaid row's pay area opens a payment URL
 * through an ACTION_VIEW intent, a paid row has its pay views disabled, and tapping the
 * llShowItems area opens AShoppingDetails for that purchase. The static list is shared with the
 * static holder so its click listener can find the tapped item.
 */
package almebex.com.ava.DAL.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import almebex.com.ava.ABS.BalanceAdapter;
import almebex.com.ava.AShoppingDetails;
import almebex.com.ava.DAL.DataTypes.ShoppingItem;
import almebex.com.ava.DAL.database.ShoppingDetailsHelper;
import almebex.com.ava.Helper.AppUtils;
import almebex.com.ava.Helper.PersianDate;
import almebex.com.ava.R;

public class ShoppingListAdapter extends BalanceAdapter
{
    private static List<ShoppingItem> items;

    public ShoppingListAdapter(List<ShoppingItem> items)
    {
        this.items = items;
    }



    /**
     * Fetches the detail-line names for one purchase and joins them with a fixed separator; a
     * purchase with no detail lines yields an empty string, so the description view shows nothing.
     * A new helper is created on each call.
     */
    private String joinDescriptions(Context context, long shoppingId)
    {
        ShoppingDetailsHelper helper = new ShoppingDetailsHelper(context);
        List<String> result = helper.getNamesByShopping(shoppingId);
        return TextUtils.join("\u060c ",result);
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        return createItemViewHolder(viewGroup,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position)
    {
       bindViewHolder((ShoppingViewHolder) viewholder,position);
    }


    public void bindViewHolder(final ShoppingViewHolder holder, int position)
    {
        final ShoppingItem item = items.get(position);

        holder.dateText.setText(new PersianDate(item.MainDate)+"");
        holder.amountText.setText(AppUtils.formatNumber(item.Total) + " \u0631\u064a\u0627\u0644");
        // The label is a fixed text prefix followed by the ShoppingID number.
        holder.nameText.setText("\u062e\u0631\u06cc\u062f \u0634\u0645\u0627\u0631\u0647 " + item.ShoppingID);

        Context context = holder.descriptionsText.getContext();
        holder.descriptionsText.setText(joinDescriptions(context,item.ShoppingID));

        Resources resources = holder.payButton.getResources();
        // Copied into a final local so the anonymous click listener below can capture this row's
        // document id.
        final long documentId = item.DocumentID;
        // Payed chooses between a disabled, paid-looking pay area and an enabled one that gets a
        // payment click handler.
        if (item.Payed)
        {
            holder.payButton.setText(resources.getString(R.string.p_payed));
            holder.payStatusText.setText(resources.getString(R.string.fi_Payed));
            holder.payLayout.setEnabled(false);
            holder.payStatusText.setEnabled(false);
            holder.payButton.setEnabled(false);
        }
        else
        {
            holder.payButton.setText(resources.getString(R.string.p_pay));
            holder.payStatusText.setText(resources.getString(R.string.fi_Pay));
            holder.payLayout.setEnabled(true);
            // a recycled holder may come from a paid item
            holder.payStatusText.setEnabled(true);
            holder.payButton.setEnabled(true);
            holder.payLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The URL is the url_payment string followed by the document id, a slash and
                    // AppUtils.deviceId; for document 42 it ends in 42/ plus the device id, and
                    // ACTION_VIEW hands it to whichever app handles that link.
                    Uri uri = Uri.parse(holder.payLayout.getResources().getString(R.string.url_payment) + documentId + "/" + AppUtils.deviceId);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    view.getContext().startActivity(intent);
                }
            });
        }

        // Runs after amountText has been filled with the total, handing that view and the document
        // id to the base class's showBalance.
        showBalance(holder.amountText, item.DocumentID);
    }

    public ShoppingViewHolder createItemViewHolder(ViewGroup viewGroup, int viewType)
    {
        context = viewGroup.getContext();

        super.onCreateViewHolder(viewGroup,viewType);
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.l_shoppings, viewGroup, false);
        return new ShoppingViewHolder(view);
    }

    /* ***** ViewHolder ***** */
    public static class ShoppingViewHolder extends RecyclerView.ViewHolder
    {
        public TextView nameText;
        public TextView amountText;
        public TextView dateText;
        public TextView payButton;
        public TextView payStatusText;
        public TextView descriptionsText;
        public LinearLayout payLayout;

        public ShoppingViewHolder(View itemView)
        {
            super(itemView);

            nameText  = (TextView) itemView.findViewById(R.id.tvSCName);
            dateText  = (TextView) itemView.findViewById(R.id.tvSCDate);
            amountText= (TextView) itemView.findViewById(R.id.tvSAmount);
            payButton = (TextView) itemView.findViewById(R.id.tvPay);
            payStatusText=(TextView)itemView.findViewById(R.id.tvIPay);
            descriptionsText=(TextView)itemView.findViewById(R.id.tvDescriptions);
            payLayout   = (LinearLayout)itemView.findViewById(R.id.llPay);

            // Only the llShowItems area opens the details screen; the row view itself gets no
            // click handler.
            itemView.findViewById(R.id.llShowItems)
                    .setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // The layout position indexes the shared static list to find the
                            // tapped purchase.
                            int position = getLayoutPosition();
                            ShoppingItem item = items.get(position);

                            Intent intent = new Intent(view.getContext(), AShoppingDetails.class);
                            intent.putExtra("ShoppingID", item.ShoppingID);
                            startIntent(view, intent);
                        }
                    });

        }
    }
}
