/*
 * Lists a student's active classes, each row offering pay, sessions, transcripts and extend
 * actions. Each row's view type is the item's StatusID, so rows are recycled only among items of
 * the same status. onBindViewHolder casts the holder and bindActiveStudentClass fills it, querying
 * SCTranscriptDatabase and ClassDatabase along the way and adding the pay and sessions click
 * handlers. The list is kept in a static field so the static ActiveStudentClassHolder can reach
 * it. The holder's extend and transcripts handlers read it by layout position.
 */
package almebex.com.ava.DAL.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import almebex.com.ava.ABS.BalanceAdapter;
import almebex.com.ava.AExtend;
import almebex.com.ava.ASessions;
import almebex.com.ava.ATranscripts;
import almebex.com.ava.DAL.DataTypes.SCItem;
import almebex.com.ava.DAL.database.ClassDatabase;
import almebex.com.ava.DAL.database.SCTranscriptDatabase;
import almebex.com.ava.Helper.AppUtils;
import almebex.com.ava.Helper.PersianDate;
import almebex.com.ava.R;

public class ActiveStudentClassesAdapter extends BalanceAdapter {
    /**
     * Static so the static nested holder can reach it. Each new instance replaces the list for all
     * others.
     */
    private static List<SCItem> activeStudentClasses;

    public ActiveStudentClassesAdapter(List<SCItem> activeStudentClasses) {
        ActiveStudentClassesAdapter.activeStudentClasses = activeStudentClasses;
    }

    @Override
    public int getItemCount() {
        return activeStudentClasses.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning StatusID means RecyclerView only hands a holder to an item of the same status.
        // As a result, the disabling done for non-registered rows stays on rows of that status.
        return activeStudentClasses.get(position).StatusID;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createActiveStudentClassHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindActiveStudentClass((ActiveStudentClassHolder) holder, position);
    }

    public void bindActiveStudentClass(final ActiveStudentClassHolder holder, final int position) {
        SCItem item = activeStudentClasses.get(position);

        // Status 9 is the only value treated as registered. Any other status takes the greyed-out
        // branch further down.
        boolean isRegistered = item.StatusID == 9;

        holder.time.setText(item.Time);
        holder.master.setText(item.Master);
        holder.name.setText(item.Name);

        Resources res = holder.payLabel.getResources();
        Context context = holder.payLabel.getContext();

        // A database lookup runs on every bind. The transcripts link shows only when at least one
        // transcript exists for this class.
        if (new SCTranscriptDatabase(context).getTranscriptsByClass(item.StudentClassID).size() > 0)
            holder.transcriptsLabel.setVisibility(View.VISIBLE);
        else
            holder.transcriptsLabel.setVisibility(View.GONE);

        // Paid classes show the paid labels and disable the whole pay area.
        if (item.Payed) {
            holder.payLabel.setText(res.getString(R.string.p_payed));
            holder.payInstallmentLabel.setText(res.getString(R.string.fi_Payed));
            holder.payInstallmentLabel.setEnabled(false);
            holder.payLayout.setEnabled(false);
            holder.payLabel.setEnabled(false);
        } else {
            holder.payLabel.setText(res.getString(R.string.p_pay));
            holder.payInstallmentLabel.setText(res.getString(R.string.fi_Pay));

            // Status 8 keeps the unpaid labels but disables the pay controls. No click handler is
            // attached in that case.
            if (item.StatusID == 8) {
                holder.payInstallmentLabel.setEnabled(false);
                holder.payLayout.setEnabled(false);
                holder.payLabel.setEnabled(false);
            } else {
                holder.payInstallmentLabel.setEnabled(true);
                holder.payLayout.setEnabled(true);
                holder.payLabel.setEnabled(true);

                // Copied to a final local so the anonymous listener can capture it.
                final long documentId = item.DocumentID;
                holder.payLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The URL is the url_payment resource followed by the document id, a slash
                        // and the device id. For document 1234 it ends in "1234/" followed by the
                        // device id.
                        Uri webpage = Uri.parse(holder.payLayout.getResources().getString(R.string.url_payment) + documentId + "/" + AppUtils.deviceId);
                        Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
                        ((Activity) v.getContext()).startActivity(webIntent);
                    }
                });
            }
        }

        // Runs for every row whatever its status, with the item's Financial value and document id.
        showBalanceAction(holder.financial, item.Financial, item.DocumentID);

        if (isRegistered) {
            // End is printed first and Start second, joined by " - ".
            holder.dates.setText((new PersianDate(item.End)) + " - " + (new PersianDate(item.Start)));

            holder.showItemsLayout.setEnabled(isRegistered);

            holder.status.setVisibility(View.GONE);

            holder.showItemsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the item at the position captured when the row was bound, not the
                    // current layout position.
                    SCItem item = activeStudentClasses.get(position);

                    Intent intent = new Intent(v.getContext(), ASessions.class);
                    intent.putExtra("StudentClassID", item.StudentClassID);
                    intent.putExtra("Title", item.Name);
                    startIntent(v, intent);
                }
            });

            // The extend option is only offered for the latest class in the chain
            int parentID = (item.ParentID == 0 ? item.StudentClassID : item.ParentID);
            ClassDatabase classDatabase = new ClassDatabase(context);
            // getTotalEnd is compared as text with this class's End formatted through PersianDate,
            // so both must produce the same string form for the extend row to appear.
            if (!classDatabase.getTotalEnd(parentID).equals(new PersianDate(item.End).toString()))
                holder.extendLayout.setVisibility(View.GONE);
            else
                holder.extendLayout.setVisibility(View.VISIBLE);
        } else {
            // Non-registered rows show their status text and dashes in place of dates. Their main,
            // sessions and extend controls are disabled or hidden.
            holder.status.setText(item.Status);
            holder.dates.setText("- - - - - - ");
            holder.mainLayout.setEnabled(false);
            holder.extendLayout.setVisibility(View.GONE);
            // The status label switches to the not-registered background and text colour.
            holder.status.setBackground(res.getDrawable(R.drawable.ll_notregister));
            holder.status.setTextColor(res.getColor(R.color.NotRegisterText));
            holder.showItemsLayout.setEnabled(false);
            holder.showSessionsLabel.setEnabled(false);
            holder.showSessionsIcon.setEnabled(false);
        }
    }

    public ActiveStudentClassHolder createActiveStudentClassHolder(ViewGroup parent, int viewType) {
        // The context is stored in the inherited field, then the base onCreateViewHolder is called
        // and its return value discarded. The row itself comes from l_studentclassesactive.
        this.context = parent.getContext();

        super.onCreateViewHolder(parent, viewType);

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.l_studentclassesactive, parent, false);

        return new ActiveStudentClassHolder(v);
    }

    /**
     * The extend and transcripts handlers are attached once per holder. At click time they read
     * the item at getLayoutPosition, so they follow whichever item the row is currently bound to.
     */
    public static class ActiveStudentClassHolder extends RecyclerView.ViewHolder {

        public TextView time, transcriptsLabel, financial,
                dates, master, name,
                payLabel, payInstallmentLabel, status,
                showSessionsLabel, showSessionsIcon;
        public LinearLayout controlsLayout, showItemsLayout, extendLayout,
                payLayout, mainLayout;

        public ActiveStudentClassHolder(View v) {
            super(v);

            time = (TextView) v.findViewById(R.id.tvSCTime);
            transcriptsLabel = (TextView) v.findViewById(R.id.tvITranscripts);
            dates = (TextView) v.findViewById(R.id.tvSCDate);
            master = (TextView) v.findViewById(R.id.tvSCMaster);
            name = (TextView) v.findViewById(R.id.tvSCName);
            payLabel = (TextView) v.findViewById(R.id.tvPay);
            payInstallmentLabel = (TextView) v.findViewById(R.id.tvIPay);
            financial = (TextView) v.findViewById(R.id.tvSCFinancial);
            extendLayout = (LinearLayout) v.findViewById(R.id.llExtend);
            payLayout = (LinearLayout) v.findViewById(R.id.llPay);
            showItemsLayout = (LinearLayout) v.findViewById(R.id.llShowItems);
            controlsLayout = (LinearLayout) v.findViewById(R.id.llControls);
            mainLayout = (LinearLayout) v.findViewById(R.id.llSCMain);
            showSessionsLabel = (TextView) v.findViewById(R.id.tvShowSessions);
            showSessionsIcon = (TextView) v.findViewById(R.id.tvIShowSessions);

            extendLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getLayoutPosition();

                    SCItem item = activeStudentClasses.get(position);

                    Intent intent = new Intent(v.getContext(), AExtend.class);
                    // The extend screen gets the chain's root id: ParentID when it is non-zero,
                    // otherwise the class's own id. With ParentID 0 and StudentClassID 57 it sends
                    // 57; with ParentID 12 it sends 12.
                    intent.putExtra("StudentClassID", item.ParentID == 0 ? item.StudentClassID : item.ParentID);
                    startIntent(v, intent);
                }
            });

            status = (TextView) v.findViewById(R.id.tvSCStatus);

            transcriptsLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getLayoutPosition();

                    SCItem item = activeStudentClasses.get(position);

                    Intent intent = new Intent(v.getContext(), ATranscripts.class);
                    // The transcripts screen receives only the class id, with no title.
                    intent.putExtra("StudentClassID", item.StudentClassID);
                    startIntent(v, intent);
                }
            });
        }
    }

}
