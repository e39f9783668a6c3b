/*
 * Lists Sessions rows in a RecyclerView from a single layout, each showing day name, date and time
 * span, a color bar chosen from SessionRemain, and an absence label and color chosen from
 * AbsentType; tapping a row opens ASessionInfo with its StudentAccountingID. Binding reads
 * resources through the row views' own contexts, and the static list lets the static holder's
 * click listener look up the tapped item.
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
import almebex.com.ava.ASessionInfo;
import almebex.com.ava.DAL.DataTypes.Sessions;
import almebex.com.ava.Helper.AppUtils;
import almebex.com.ava.Helper.PersianDate;
import almebex.com.ava.R;

public class SessionListAdapter extends BalanceAdapter
{
    private static List<Sessions> items;

    public SessionListAdapter(List<Sessions> items)
    {
        this.items = items;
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
       bindViewHolder((SessionViewHolder) viewholder,position);
    }


    public void bindViewHolder(SessionViewHolder holder, int position)
    {
        Sessions item = items.get(position);

        // Builds one line as day | date | from - to, with TFrom and TTo each passed through
        // AppUtils.formatMinutes.
        holder.dateText.setText(
                item.DayName +  " | " +
                new PersianDate(item.MainDate) +  " | " +
                AppUtils.formatMinutes(item.TFrom) +  " - " +
                AppUtils.formatMinutes(item.TTo));

        int statusBarColor;
        // The default branch written before case -1 does not hide it, since Java matches -1 to its
        // own case wherever default stands. For example SessionRemain 1 gives SessionBeforeLast, 0
        // gives SessionLast, -1 gives SessionUnCounted, and 3 falls to SessionNormal.
        switch (item.SessionRemain)
        {
            case  1: statusBarColor = R.color.SessionBeforeLast   ; break;
            case  0: statusBarColor = R.color.SessionLast         ; break;
            default: statusBarColor = R.color.SessionNormal       ; break;
            case -1: statusBarColor = R.color.SessionUnCounted    ; break;

        }
        // statusBarColor holds a color resource id, so it is resolved to an actual color value
        // before being applied.
        holder.statusBar.setBackgroundColor(holder.statusBar.getContext().getResources().getColor(statusBarColor));


        // AbsentType indexes both fi_AbsentTypes and AbsentTypesColor, so the two arrays must line
        // up entry for entry and every AbsentType must be below their length, or the lookup throws
        // ArrayIndexOutOfBoundsException.
        holder.absentTypeText.setText(holder.absentTypeText.getContext().getResources().getStringArray(R.array.fi_AbsentTypes)[item.AbsentType]);
        int absentColor = holder.absentTypeText.getContext().getResources().getIntArray(R.array.AbsentTypesColor)[item.AbsentType];
        holder.absentTypeText.setTextColor(absentColor);
    }

    public SessionViewHolder createItemViewHolder(ViewGroup viewGroup, int viewType)
    {
        context = viewGroup.getContext();

        super.onCreateViewHolder(viewGroup,viewType);
        // Unlike the send list, viewType is ignored here and l_sessions is always inflated.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.l_sessions, viewGroup, false);
        return new SessionViewHolder(view);
    }

    /* ***** ViewHolder ***** */
    public static class SessionViewHolder extends RecyclerView.ViewHolder
    {
        public TextView dateText;
        public TextView absentTypeText;
        public View statusBar;

        public SessionViewHolder(View itemView)
        {
            super(itemView);

            dateText      = (TextView)itemView.findViewById(R.id.tvSDate);
            statusBar     = itemView.findViewById(R.id.vStatusBar);
            absentTypeText= (TextView)itemView.findViewById(R.id.tvAbsentType);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getLayoutPosition();
                    Sessions item = items.get(position);

                    Intent intent = new Intent(view.getContext(), ASessionInfo.class);
                    intent.putExtra("StudentAccountingID", item.StudentAccountingID);

                    startIntent(view, intent);
                }
            });
        }
    }
}
