/*
 * Lists financial documents with their debt status and a payment link. bindDocument sorts each
 * document by the sign of Amount into debtor, settled or creditor. It then sets the pay controls
 * and a coloured status label to match, and attaches a browser link for debtors. Colours and
 * drawables are resolved through the context given to the constructor. The static list lets the
 * static DocumentHolder's items link find its document by layout position.
 */
package almebex.com.ava.DAL.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

import almebex.com.ava.AAccounts;
import almebex.com.ava.ABS.BalanceAdapter;
import almebex.com.ava.Controls.MATextView;
import almebex.com.ava.DAL.DataTypes.Document;
import almebex.com.ava.Helper.AppUtils;
import almebex.com.ava.Helper.PersianDate;
import almebex.com.ava.R;

public class DocumentsAdapter extends BalanceAdapter {
    private static List<Document> documents;
    /**
     * Used only to resolve status colours and drawables in bindDocument.
     */
    private Context adapterContext;

    public DocumentsAdapter(List<Document> documents, Context context) {
        DocumentsAdapter.documents = documents;
        this.adapterContext = context;
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDocumentHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDocument((DocumentHolder) holder, position);
    }

    public void bindDocument(final DocumentHolder holder, final int position) {
        Document item = documents.get(position);

        // Empty-string concatenation gives the PersianDate's text form.
        holder.date.setText("" + new PersianDate(item.MainDate));

        holder.description.setText(item.Descriptions);

        holder.documentId.setText("" + item.DocumentID);

        holder.negative.setText(AppUtils.formatNumber(item.Negative) + " ریال");

        Resources res = holder.payLayout.getResources();
        // The defaults describe a settled document. An Amount of exactly zero keeps them.
        boolean inactive = false;
        int statusResourceId = R.string.ac_normal;
        int statusColorId = R.color.NormalText;
        int statusDrawable = R.drawable.tv_normal;

        // A negative Amount means money is owed. For -25000 the row gets the pay labels, an
        // enabled pay area with a browser link, and the debtor style.
        if (item.Amount < 0) {
            holder.payLabel.setText(res.getString(R.string.p_pay));
            holder.payInstallmentLabel.setText(res.getString(R.string.fi_Pay));

            // Final local so the listener can capture the id.
            final long documentId = item.DocumentID;
            holder.payLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URL is the url_payment resource, then the document id, a slash and the
                    // device id.
                    Uri webpage = Uri.parse(holder.payLayout.getResources().getString(R.string.url_payment) + documentId + "/" + AppUtils.deviceId);
                    Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
                    v.getContext().startActivity(webIntent);
                }
            });

            statusResourceId = R.string.ac_deptor;
            statusColorId = R.color.DeptorText;
            statusDrawable = R.drawable.tv_deptor;
        } else {
            // Zero and positive amounts both show as paid with the pay controls disabled. Only
            // positive amounts take the creditor style.
            holder.payLabel.setText(res.getString(R.string.p_payed));
            holder.payInstallmentLabel.setText(res.getString(R.string.fi_Payed));
            inactive = true;
            if (item.Amount > 0) {
                statusResourceId = R.string.ac_creditor;
                statusColorId = R.color.CreditorText;
                statusDrawable = R.drawable.tv_creditor;
            }
        }

        holder.payLayout.setEnabled(!inactive);
        holder.payInstallmentLabel.setEnabled(!inactive);
        holder.payLabel.setEnabled(!inactive);

        // Zero shows just the status word. Otherwise the absolute amount comes first, so -25000
        // reads as formatted 25000, the currency suffix, a bar and the debtor word.
        holder.status.setText(item.Amount == 0 ?
                res.getString(statusResourceId) :
                (AppUtils.formatNumber(Math.abs(item.Amount)) + " ریال | " + res.getString(statusResourceId)));
        holder.status.setBackground(AppUtils.getDrawable(adapterContext, statusDrawable));
        holder.status.setTextColor(AppUtils.getColor(adapterContext, statusColorId));

    }

    public DocumentHolder createDocumentHolder(ViewGroup parent, int viewType) {
        // The context is stored before the base onCreateViewHolder is called; that call's result
        // is discarded.
        this.context = parent.getContext();

        super.onCreateViewHolder(parent, viewType);

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.l_documents, parent, false);

        return new DocumentHolder(v);
    }

    public static class DocumentHolder extends RecyclerView.ViewHolder {
        MATextView date, description, negative, payLabel, payInstallmentLabel, status, documentId;
        LinearLayout payLayout;

        public DocumentHolder(View v) {
            super(v);

            date = (MATextView) v.findViewById(R.id.tvDDate);
            description = (MATextView) v.findViewById(R.id.tvDDesc);
            documentId = (MATextView) v.findViewById(R.id.tvDDocID);
            negative = (MATextView) v.findViewById(R.id.tvDNegative);
            payLayout = (LinearLayout) v.findViewById(R.id.llPay);
            payLabel = (MATextView) v.findViewById(R.id.tvPay);
            payInstallmentLabel = (MATextView) v.findViewById(R.id.tvIPay);
            status = (MATextView) v.findViewById(R.id.tvDStatus);

            v.findViewById(R.id.llShowItems).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at click time, so the link follows whichever document the row is
                    // currently bound to.
                    int position = getLayoutPosition();

                    Document item = documents.get(position);

                    Intent intent = new Intent(v.getContext(), AAccounts.class);
                    // The accounts screen receives only the DocumentID.
                    intent.putExtra("DocumentID", item.DocumentID);
                    startIntent(v, intent);
                }
            });
        }
    }

}
