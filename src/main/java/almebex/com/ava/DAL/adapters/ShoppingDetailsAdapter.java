/*
 * Shows one line-item row per ShoppingDetailsItem with its count, name, unit amount and line
 * total; these rows have no click handling. The list is held in a static field like the other
 * adapters, so a new instance replaces it for all instances.
 */
package almebex.com.ava.DAL.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import almebex.com.ava.ABS.BalanceAdapter;
import almebex.com.ava.DAL.DataTypes.ShoppingDetailsItem;
import almebex.com.ava.Helper.AppUtils;
import almebex.com.ava.R;

public class ShoppingDetailsAdapter extends BalanceAdapter
{
    private static List<ShoppingDetailsItem> items;

    public ShoppingDetailsAdapter(List<ShoppingDetailsItem> items)
    {
        this.items = items;
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        return createItemViewHolder(viewGroup,i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position)
    {
       bindViewHolder((ShoppingDetailsViewHolder) viewholder,position);
    }


    public void bindViewHolder(ShoppingDetailsViewHolder holder, int position)
    {
        ShoppingDetailsItem item = items.get(position);

        // Appending an empty string makes Count text; passing the raw int would make setText look
        // up a string resource with that id.
        holder.countText.setText(item.Count+"");
        holder.nameText.setText(item.Name);
        // The unit amount and the total both go through AppUtils.formatNumber and get the same
        // fixed suffix string.
        holder.amountText.setText(AppUtils.formatNumber(item.Amount)+" \u0631\u064a\u0627\u0644");
        // The line total is computed here rather than stored: Amount 2500 with Count 3 shows
        // formatNumber(7500).
        holder.totalText.setText(AppUtils.formatNumber(item.Amount * item.Count)+" \u0631\u064a\u0627\u0644");
    }

    /**
     * Always inflates l_shoppingdetails whatever the view type, after setting the inherited
     * context field.
     */
    public ShoppingDetailsViewHolder createItemViewHolder(ViewGroup viewGroup, int viewType)
    {
        context = viewGroup.getContext();

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.l_shoppingdetails, viewGroup, false);
        return new ShoppingDetailsViewHolder(view);
    }

    /* ***** ViewHolder ***** */
    public static class ShoppingDetailsViewHolder extends RecyclerView.ViewHolder
    {
        public TextView countText;
        public TextView nameText;
        public TextView amountText;
        public TextView descText;
        public TextView totalText;

        public ShoppingDetailsViewHolder(View itemView)
        {
            super(itemView);

            countText   = (TextView) itemView.findViewById(R.id.tvSCCount);
            descText    = (TextView) itemView.findViewById(R.id.tvDDesc);
            nameText    = (TextView) itemView.findViewById(R.id.tvSCName);
            amountText  = (TextView) itemView.findViewById(R.id.tvAmount);
            totalText   = (TextView) itemView.findViewById(R.id.tvSCTotalPrice);
        }
    }
}
