/*
 * Lists student classes. Registered rows show discount, payment and balance details; the rest show
 * a status strip. StatusID doubles as the view type, so registered and unregistered rows recycle
 * apart. bindStudentClass queries SCTranscriptDatabase on every bind to decide whether the
 * transcripts link shows. The static list serves the static StudentClassHolder, whose sessions and
 * transcripts handlers look items up by layout position when clicked.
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
import almebex.com.ava.ASessions;
import almebex.com.ava.ATranscripts;
import almebex.com.ava.DAL.DataTypes.SCItem;
import almebex.com.ava.DAL.database.SCTranscriptDatabase;
import almebex.com.ava.Helper.AppUtils;
import almebex.com.ava.Helper.PersianDate;
import almebex.com.ava.R;

public class StudentClassesAdapter extends BalanceAdapter {
    /**
     * Static so the nested holder can reach it. Each new instance replaces the list for all
     * others.
     */
    private static List<SCItem> studentClasses;

    public StudentClassesAdapter(List<SCItem> studentClasses) {
        StudentClassesAdapter.studentClasses = studentClasses;
    }

    @Override
    public int getItemCount() {
        return studentClasses.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With StatusID as the view type, each pool holds one status. So an unregistered row's
        // visible status strip and disabled sessions controls are never handed to a registered
        // item.
        return studentClasses.get(position).StatusID;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createStudentClassHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindStudentClass((StudentClassHolder) holder, position);
    }

    public void bindStudentClass(final StudentClassHolder holder, final int position) {
        SCItem item = studentClasses.get(position);

        Context context = holder.payLabel.getContext();

        // One query per bind. The link is hidden when the class has no transcripts.
        if (new SCTranscriptDatabase(context).getTranscriptsByClass(item.StudentClassID).size() > 0)
            holder.transcriptsLabel.setVisibility(View.VISIBLE);
        else
            holder.transcriptsLabel.setVisibility(View.GONE);

        // Only status 9 is registered; any other value takes the status-strip branch.
        boolean isRegistered = item.StatusID == 9;

        holder.time.setText(item.Time);

        holder.master.setText(item.Master);

        if (isRegistered) {
            // End is printed first and Start second.
            holder.dates.setText((new PersianDate(item.End)) + " - " + (new PersianDate(item.Start)));

            Resources res = holder.payLabel.getResources();

            holder.showItemsLayout.setEnabled(isRegistered);

            // Discount, payment and balance are filled only for registered rows.
            holder.discount.setText(AppUtils.formatNumber(item.Discount) + " ریال");

            // Paid rows switch to the paid labels and disable every pay control.
            if (item.Payed) {
                holder.payLabel.setText(res.getString(R.string.p_payed));
                holder.payInstallmentLabel.setText(res.getString(R.string.fi_Payed));
                holder.payInstallmentLabel.setEnabled(false);
                holder.payLayout.setEnabled(false);
                holder.payLabel.setEnabled(false);
            } else {
                holder.payLabel.setText(res.getString(R.string.p_pay));
                holder.payInstallmentLabel.setText(res.getString(R.string.fi_Pay));
                // Unlike the active list, no status 8 check exists here. Every unpaid registered
                // row gets an enabled pay area and a link.
                holder.payInstallmentLabel.setEnabled(true);
                holder.payLayout.setEnabled(true);
                holder.payLabel.setEnabled(true);

                final long documentId = item.DocumentID;
                holder.payLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // For document 1234 the URL is url_payment followed by "1234/" and the
                        // device id.
                        Uri webpage = Uri.parse(holder.payLayout.getResources().getString(R.string.url_payment) + documentId + "/" + AppUtils.deviceId);
                        Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
                        ((Activity) v.getContext()).startActivity(webIntent);
                    }
                });
            }

            // The balance uses the item's Financial value and its document id.
            showBalanceAction(holder.financial, item.Financial, item.DocumentID);
        } else {
            // Non-registered rows reveal the status strip, show dashes for dates and disable the
            // sessions controls.
            holder.statusLayout.setVisibility(View.VISIBLE);
            holder.status.setText(item.Status);
            holder.dates.setText("- - - - - - ");
            holder.showItemsLayout.setEnabled(false);
            holder.showSessionsLabel.setEnabled(false);
            holder.showSessionsIcon.setEnabled(false);
        }
    }

    public StudentClassHolder createStudentClassHolder(ViewGroup parent, int viewType) {
        // The context is stored before the base onCreateViewHolder runs; its return value is
        // discarded.
        this.context = parent.getContext();

        super.onCreateViewHolder(parent, viewType);

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.l_studentclasses, parent, false);

        return new StudentClassHolder(v);
    }

    public static class StudentClassHolder extends RecyclerView.ViewHolder {
        public TextView discount, time, dates, master, status,
                showSessionsLabel, showSessionsIcon, transcriptsLabel,
                payLabel, payInstallmentLabel, financial;
        public LinearLayout statusLayout, controlsLayout, showItemsLayout, payLayout;

        public StudentClassHolder(View v) {
            super(v);

            discount = (TextView) v.findViewById(R.id.tvSCDiscount);
            time = (TextView) v.findViewById(R.id.tvSCTime);
            dates = (TextView) v.findViewById(R.id.tvSCDate);
            master = (TextView) v.findViewById(R.id.tvSCMaster);
            statusLayout = (LinearLayout) v.findViewById(R.id.llStatus);
            status = (TextView) v.findViewById(R.id.tvSCStatus);
            payLabel = (TextView) v.findViewById(R.id.tvPay);
            payInstallmentLabel = (TextView) v.findViewById(R.id.tvIPay);
            financial = (TextView) v.findViewById(R.id.tvSCFinancial);
            showSessionsLabel = (TextView) v.findViewById(R.id.tvShowSessions);
            showSessionsIcon = (TextView) v.findViewById(R.id.tvIShowSessions);
            transcriptsLabel = (TextView) v.findViewById(R.id.tvITranscripts);
            payLayout = (LinearLayout) v.findViewById(R.id.llPay);
            showItemsLayout = (LinearLayout) v.findViewById(R.id.llShowItems);
            controlsLayout = (LinearLayout) v.findViewById(R.id.llControls);

            // Opens the sessions screen with the class id and name. Unregistered rows have this
            // layout disabled in bind, so a disabled view does not deliver the click.
            showItemsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getLayoutPosition();

                    SCItem item = studentClasses.get(position);

                    Intent intent = new Intent(v.getContext(), ASessions.class);
                    intent.putExtra("StudentClassID", item.StudentClassID);
                    intent.putExtra("Title", item.Name);
                    startIntent(v, intent);
                }
            });

            transcriptsLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getLayoutPosition();

                    SCItem item = studentClasses.get(position);

                    // The transcripts screen receives only the class id.
                    Intent intent = new Intent(v.getContext(), ATranscripts.class);
                    intent.putExtra("StudentClassID", item.StudentClassID);
                    startIntent(v, intent);
                }
            });
        }
    }

}
