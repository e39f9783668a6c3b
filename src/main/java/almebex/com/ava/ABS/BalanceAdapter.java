/*
 * Base RecyclerView adapter that fades in each row the first time its position is bound and fills
 * a balance TextView with an amount, colours and a tap action. showBalance reads the amount from
 * DocumentDatabase, while showBalanceAction takes it from the caller. Both end in bindBalance with
 * isDocument false. The static startIntent helpers launch an activity from any cell's context.
 * Subclasses supply the item count and view holders, since the base versions return 0 and null.
 */
package almebex.com.ava.ABS;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import java.util.List;

import almebex.com.ava.AAccounts;
import almebex.com.ava.ADocuments;
import almebex.com.ava.DAL.database.DocumentDatabase;
import almebex.com.ava.Helper.AppUtils;
import almebex.com.ava.R;

/**
 * Abstract balance adapter to provide navigation logic to related student balance and documents
 */
public abstract class BalanceAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Static, so one context serves every adapter. animateNewItem loads its animation from it, so
     * it must be set before rows are bound.
     */
    public static Context context;
    /**
     * Highest position animated so far; reset to -1 whenever a view holder is created.
     */
    int lastPosition;

    public static void startIntent(View cell, Intent intent) {
        startIntentForResult(cell, intent, -1);
    }

    /**
     * A negative requestCode means no result is wanted. The cell's context must be an Activity or
     * the cast throws ClassCastException.
     */
    public static void startIntentForResult(View cell, Intent intent, int requestCode) {
        Activity activity = (Activity) cell.getContext();

        if (requestCode >= 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Resetting here means rows bound after new holders are created fade in again.
        lastPosition = -1;
        return null;
    }

    @Override
    public void onViewRecycled(VH viewHolder) {
        super.onViewRecycled(viewHolder);
    }

    @Override
    public void onBindViewHolder(VH viewHolder, int position, List<Object> payloads) {
        super.onBindViewHolder(viewHolder, position, payloads);
        animateNewItem(viewHolder, position);
        // Updated after animating, and only upwards, so a position is animated the first time it
        // is shown.
        lastPosition = Math.max(lastPosition, position);
    }

    public void showBalance(final TextView tvBalance, long studentClassId) {

        // Get appropriate balance
        final DocumentDatabase documentDatabase = new DocumentDatabase(tvBalance.getContext());
        Long balance = documentDatabase.getAmount(studentClassId);

        // Show student class balance
        bindBalance(tvBalance, balance, studentClassId, false);
    }

    public void showBalanceAction(final TextView tvBalance, long balance, long studentClassId) {
        bindBalance(tvBalance, balance, studentClassId, false);
    }

    /**
     * A positive balance is shown as creditor, a negative one as debtor, and zero as normal. For
     * example, -25000 picks the debtor string, colour and background, and shows the formatted
     * absolute value 25000 with the currency suffix.
     */
    public void bindBalance(final TextView tvBalance, long balance, final long id, final boolean isDocument) {
        int name = R.string.ac_normal;
        int textColor = R.color.NormalText;
        int bg = R.drawable.tv_normal;

        if (balance > 0) {
            name = R.string.ac_creditor;
            textColor = R.color.CreditorText;
            bg = R.drawable.tv_creditor;
        } else if (balance < 0) {
            name = R.string.ac_deptor;
            textColor = R.color.DeptorText;
            bg = R.drawable.tv_deptor;
        }

        final Resources res = tvBalance.getResources();
        final Context context = tvBalance.getContext();
        // Only non-zero balances show an amount; a zero balance shows the state name alone.
        tvBalance.setText((name != R.string.ac_normal ? AppUtils.formatNumber(Math.abs(balance)) + " ریال | " : "") + res.getString(name));
        tvBalance.setBackground(AppUtils.getDrawable(context, bg));
        tvBalance.setTextColor(AppUtils.getColor(context, textColor));
        tvBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isDocument picks the target. True opens ADocuments with the id narrowed to an
                // int StudentClassID; false opens AAccounts with it as a long DocumentID.
                Intent intent = new Intent(v.getContext(), isDocument ? ADocuments.class : AAccounts.class);
                if (isDocument) {
                    intent.putExtra("StudentClassID", (int) id);
                } else {
                    intent.putExtra("DocumentID", id);
                }
                context.startActivity(intent);
            }
        });
    }

    public void animateNewItem(RecyclerView.ViewHolder viewHolder, int position) {
        // Example: with lastPosition 4, binding position 5 fades in, while scrolling back to
        // position 3 does not.
        if (position > lastPosition) {
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.fade_in);
            viewHolder.itemView.setAnimation(anim);
        }
    }

    @Override
    public void onViewDetachedFromWindow(VH viewHolder) {
        super.onViewDetachedFromWindow(viewHolder);
        // Clears any running fade so a detached view that gets reused does not keep animating.
        viewHolder.itemView.clearAnimation();
    }
}
