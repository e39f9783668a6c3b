/*
 * Lists all of a student's classes, including archived ones, with extend, archive and documents
 * actions per row. bindAllStudentClass picks the row's look from the Archive flag and StatusID,
 * then passes the total financial value to the inherited bindBalance. getItemViewType is not
 * overridden, so every row shares one recycled pool. The three click handlers are set once per
 * holder in its constructor and read the static list at the current layout position, which is why
 * the list is static.
 */
package almebex.com.ava.DAL.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import almebex.com.ava.ABS.BalanceAdapter;
import almebex.com.ava.AClasses;
import almebex.com.ava.ADocuments;
import almebex.com.ava.AExtend;
import almebex.com.ava.DAL.DataTypes.SCItem;
import almebex.com.ava.Helper.AppUtils;
import almebex.com.ava.R;

public class AllStudentClassesAdapter extends BalanceAdapter {
    /**
     * Shared by all instances. Each constructor call replaces the list the holders read.
     */
    private static List<SCItem> allStudentClasses;

    public AllStudentClassesAdapter(List<SCItem> allStudentClasses) {
        AllStudentClassesAdapter.allStudentClasses = allStudentClasses;
    }

    @Override
    public int getItemCount() {
        return allStudentClasses.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAllStudentClassHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAllStudentClass((AllStudentClassHolder) holder, position);
    }

    public void bindAllStudentClass(final AllStudentClassHolder holder, final int position) {
        SCItem item = allStudentClasses.get(position);

        holder.master.setText(item.Master);
        holder.name.setText(item.Name);
        holder.status.setText(item.Status);

        // Only status 9 counts as registered.
        boolean isRegistered = item.StatusID == 9;
        // The totals are printed as they come, end first and start second.
        holder.dates.setText(item.TotalEnd + " - " + item.TotalStart);
        holder.time.setText(item.Time);

        // Both hold resource ids. Each branch fills them, and the archive check below may override
        // them.
        int backgroundDrawable;
        int textColor;
        // The normal colours set here are replaced by the archive block below. Only the hiding and
        // disabling take effect. A reused row shows again what an earlier item hid.
        if (item.Archive) {
            holder.status.setVisibility(View.VISIBLE);
            holder.extendLayout.setVisibility(View.GONE);
            holder.mainLayout.setEnabled(false);
            backgroundDrawable = R.drawable.tv_normal;
            textColor = R.color.NormalText;
        } else if (isRegistered) {
            holder.status.setVisibility(View.GONE);
            holder.extendLayout.setVisibility(View.VISIBLE);

            holder.mainLayout.setEnabled(true);
            backgroundDrawable = R.drawable.tv_normal;
            textColor = R.color.NormalText;
        } else {
            // Unregistered rows replace dates and time with dashes.
            holder.dates.setText("- - - - - - ");
            holder.time.setText("- - - - - - ");
            backgroundDrawable = R.drawable.ll_notregister;

            holder.status.setVisibility(View.VISIBLE);
            holder.extendLayout.setVisibility(View.GONE);
            holder.mainLayout.setEnabled(false);
            textColor = R.color.NotRegisterText;
        }

        if (item.Archive) {
            textColor = R.color.CreditorText;
            backgroundDrawable = R.drawable.tv_creditor;
        }

        Context context = holder.status.getContext();
        // AppUtils resolves both ids against the status view's context.
        holder.status.setBackground(AppUtils.getDrawable(context, backgroundDrawable));
        holder.status.setTextColor(AppUtils.getColor(context, textColor));

        // The balance here is bound from TotalFinancial, keyed by StudentClassID, with a final
        // argument of true.
        bindBalance(holder.financial, item.TotalFinancial, item.StudentClassID, true);
    }

    public AllStudentClassHolder createAllStudentClassHolder(ViewGroup parent, int viewType) {
        this.context = parent.getContext();
        // The base onCreateViewHolder is called after the context is stored; its return value is
        // discarded.
        super.onCreateViewHolder(parent, viewType);

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.l_studentclassesall, parent, false);

        return new AllStudentClassHolder(v);
    }

    public static class AllStudentClassHolder extends RecyclerView.ViewHolder {
        TextView time, dates, master, status, name, financial, showDocumentsLabel;
        LinearLayout mainLayout, extendLayout;

        public AllStudentClassHolder(View v) {
            super(v);

            mainLayout = (LinearLayout) v.findViewById(R.id.llSCMain);
            name = (TextView) v.findViewById(R.id.tvSCName);
            time = (TextView) v.findViewById(R.id.tvSCTime);
            dates = (TextView) v.findViewById(R.id.tvSCDate);
            status = (TextView) v.findViewById(R.id.tvSCStatus);
            master = (TextView) v.findViewById(R.id.tvSCMaster);
            showDocumentsLabel = (TextView) v.findViewById(R.id.tvShowDocuments);
            financial = (TextView) v.findViewById(R.id.tvSCFinancial);
            extendLayout = (LinearLayout) v.findViewById(R.id.llExtend);

            extendLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getLayoutPosition();

                    SCItem item = allStudentClasses.get(position);

                    Intent intent = new Intent(v.getContext(), AExtend.class);
                    // The extend screen receives ParentID when it is non-zero, otherwise the
                    // class's own id.
                    intent.putExtra("StudentClassID", item.ParentID == 0 ? item.StudentClassID : item.ParentID);
                    startIntent(v, intent);
                }
            });

            v.findViewById(R.id.llClassesArchive).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getLayoutPosition();

                    SCItem item = allStudentClasses.get(position);

                    // The archive link opens AClasses with the class id and its name as the title.
                    Intent intent = new Intent(v.getContext(), AClasses.class);
                    intent.putExtra("StudentClassID", item.StudentClassID);
                    intent.putExtra("Title", item.Name);
                    startIntent(v, intent);
                }
            });

            v.findViewById(R.id.llShowItems).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getLayoutPosition();

                    SCItem item = allStudentClasses.get(position);

                    // The items link opens ADocuments for this class, titled with its name.
                    Intent intent = new Intent(v.getContext(), ADocuments.class);
                    intent.putExtra("StudentClassID", item.StudentClassID);
                    intent.putExtra("Title", item.Name);
                    startIntent(v, intent);
                }
            });

        }
    }

}
