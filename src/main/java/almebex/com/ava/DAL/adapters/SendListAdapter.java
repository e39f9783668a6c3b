/*
 * Feeds a RecyclerView with SendItem rows, picking one of two row layouts per item from its
 * DeliveryID, showing each item's date and a shortened Content, and opening ASendInfo for a tapped
 * row. The view type from getItemViewType is itself the layout id that createItemViewHolder
 * inflates, so both layouts must hold the tvTTitle and tvTDate views. The list sits in a static
 * field so the static SendViewHolder's click listener can index it by layout position;
 * constructing another SendListAdapter replaces the list every instance reads.
 */
package almebex.com.ava.DAL.adapters;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import almebex.com.ava.ABS.BalanceAdapter;
import almebex.com.ava.ASendInfo;
import almebex.com.ava.DAL.DataTypes.SendItem;
import almebex.com.ava.Helper.AppConstants;
import almebex.com.ava.Helper.AppUtils;
import almebex.com.ava.Helper.PersianDate;
import almebex.com.ava.R;

public class SendListAdapter extends BalanceAdapter
{
    private static List<SendItem> items;

    public SendListAdapter(List<SendItem> items)
    {
        this.items = items;
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        // The view type is a layout resource id that createItemViewHolder inflates directly. Only the
        // Sent status gets l_tickets; every other DeliveryID gets l_tickets_read.
        if (items.get(position).DeliveryID == AppConstants.MessageStatus.Sent.getCode())
            return R.layout.l_tickets;
        else
            return R.layout.l_tickets_read;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        return createItemViewHolder(viewGroup,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position)
    {
       bindViewHolder((SendViewHolder) viewholder,position);
    }


    public void bindViewHolder(SendViewHolder holder, int position)
    {
        SendItem item = items.get(position);

        // Concatenating with an empty string turns the PersianDate into text through its toString,
        // so setText receives a CharSequence.
        holder.dateText.setText(new PersianDate(item.MainDate, true)+"");
        // AppUtils.truncate is given 55 as the length limit for the preview text.
        holder.titleText.setText(AppUtils.truncate(item.Content, 55));
    }

    public SendViewHolder createItemViewHolder(ViewGroup viewGroup, int viewType)
    {
        // The parent's context is stored in the inherited context field before the base class's
        // onCreateViewHolder runs.
        context = viewGroup.getContext();

        super.onCreateViewHolder(viewGroup,viewType);
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(viewType, viewGroup, false);
        return new SendViewHolder(view);
    }

    /* ***** ViewHolder ***** */
    public static class SendViewHolder extends RecyclerView.ViewHolder
    {
        public TextView titleText;
        public TextView dateText;

        public SendViewHolder(View itemView)
        {
            super(itemView);

            titleText = (TextView) itemView.findViewById(R.id.tvTTitle);
            dateText = (TextView) itemView.findViewById(R.id.tvTDate);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getLayoutPosition is the row's index in the latest layout pass, used to pick
                    // the tapped item from the shared static list.
                    int position = getLayoutPosition();
                    SendItem item = items.get(position);

                    Intent intent = new Intent(view.getContext(), ASendInfo.class);
                    intent.putExtra("SendID", item.SendID);
                    intent.putExtra("DeliveryID", item.DeliveryID);

                    // The position goes to the inherited startIntentForResult along with the
                    // intent carrying the SendID and DeliveryID extras.
                    startIntentForResult(view, intent, position);
                }
            });
        }
    }
}
