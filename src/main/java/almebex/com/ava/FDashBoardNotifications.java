/*
 * Builds the dashboard notice list, which is emptied and refilled on every resume. Rows appear in
 * this order: today's sessions that have not started yet, classes waiting for extension, a
 * negative account balance, and a count of sent items. Each row is inflated into the notices
 * container and gets a new instance of this fragment as its click listener, carrying a target id
 * and type; onClick turns these into the matching screen. The inflater saved in onCreateView and
 * the container found in onResume are shared fields, so the add methods only work after both have
 * run.
 */
package almebex.com.ava;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import almebex.com.ava.Controls.MATextView;
import almebex.com.ava.DAL.DataTypes.SCItem;
import almebex.com.ava.DAL.DataTypes.SendItem;
import almebex.com.ava.DAL.DataTypes.Sessions;
import almebex.com.ava.DAL.database.ClassDatabase;
import almebex.com.ava.DAL.database.DocumentDatabase;
import almebex.com.ava.DAL.database.SendsHelper;
import almebex.com.ava.DAL.database.SessionsHelper;
import almebex.com.ava.Helper.AppConstants;
import almebex.com.ava.Helper.AppUtils;

public class FDashBoardNotifications extends Fragment implements View.OnClickListener {

    /**
     * Scratch references reused for each row as it is built; they only point to the most recently
     * added row.
     */
    View itemView;
    LinearLayout container;
    private TextView messageView;
    private LayoutInflater inflater;


    /**
     * Set only through the two-argument constructor; the add methods create instances with these
     * values just to act as row click listeners.
     */
    AppConstants.SyncEntity targetType;
    long targetId;


    public FDashBoardNotifications() {
    }

    @SuppressLint("ValidFragment")
    public FDashBoardNotifications(long targetId, AppConstants.SyncEntity targetType) {
        this.targetId = targetId;
        this.targetType = targetType;
    }

    @Override
    public void onClick(View v) {
        Context c = v.getContext();
        Intent intent = null;
        // Maps the target type to a screen. Classes pass the id as an int class id, Sessions pass
        // it as the accounting id, and Documents ignore it and open the list with ShowAll false.
        switch (targetType) {

            case Classes:
                intent = new Intent(c, AExtend.class);
                intent.putExtra("StudentClassID", (int) targetId);
                break;
            case Sessions:
                intent = new Intent(c, ASessionInfo.class);
                intent.putExtra("StudentAccountingID", targetId);
                break;
            case Documents:
                intent = new Intent(c, ADocuments.class);
                intent.putExtra("ShowAll", false);
                break;
            case Sends:

                // A positive id opens that single sent item, flagged as coming from the dashboard;
                // 0 opens the full list.
                if (targetId > 0) {
                    intent = new Intent(c, ASendInfo.class);
                    intent.putExtra("SendID", targetId);
                    intent.putExtra("DashBoard", true);
                } else
                    intent = new Intent(c, ASends.class);

                break;

        }
        c.startActivity(intent);
    }

    private void styleIcon(MATextView tv, int bgColor, int icon) {
        Context c = tv.getContext();
        // mutate gives this row its own drawable state, so recolouring it does not change other
        // views that use the same shape resource; the resource must be a GradientDrawable for the
        // cast.
        GradientDrawable d = (GradientDrawable) AppUtils.getDrawable(c, R.drawable.tvi_notify).mutate();
        d.setColor(AppUtils.getColor(c, bgColor));
        tv.setBackground(d);
        // The icon is a string resource id, shown as the glyph text of the MATextView.
        tv.setText(icon);
    }

    private void addSessionNotices(Context c) {
        try {
            SessionsHelper helper = new SessionsHelper(c);
            // Fetches today's sessions; a null result adds no rows.
            List<Sessions> list = helper.getSessionsByDate(new Date());
            if (list != null) {
                for (Sessions item : list) {
                    // Keeps sessions starting now or later, with both values in minutes; with now
                    // at 590, a session at 600 is listed and one at 580 is skipped.
                    if (item.TFrom >= AppUtils.currentMinutes()) {
                        int iconColor = R.color.DashBoardSession;
                        // Strips that literal word from the class name before it is placed into
                        // the message.
                        String className = item.ClassName.replace("کلاس", "");
                        String msg = getResources().getString(R.string.d_n_sessions, AppUtils.formatMinutes(item.TFrom), className);
                        // The remaining-session count picks the colour and text: 0 is the last
                        // session, 1 is the one before last, and a negative count uses the holiday
                        // text without a time. Any other value keeps the default session text.
                        if (item.SessionRemain == 0) {
                            iconColor = R.color.DashBoardSessionLast;
                            msg = getResources().getString(R.string.d_n_sessions_last, AppUtils.formatMinutes(item.TFrom), className);
                        } else if (item.SessionRemain == 1) {
                            iconColor = R.color.DashBoardSessionBeforeLast;
                            msg = getResources().getString(R.string.d_n_sessions_before, AppUtils.formatMinutes(item.TFrom), className);
                        } else if (item.SessionRemain < 0) {
                            iconColor = R.color.DashBoardSessionUnCounted;
                            msg = getResources().getString(R.string.d_n_sessions_holiday, className);
                        }


                        itemView = inflater.inflate(R.layout.l_dashboard_messages, container, false);
                        styleIcon((MATextView) itemView.findViewById(R.id.tvIcon), iconColor, R.string.fi_sessions);
                        messageView = (TextView) itemView.findViewById(R.id.tvMessage);
                        messageView.setText(msg);
                        container.addView(itemView);
                        itemView.setOnClickListener(new FDashBoardNotifications(item.StudentAccountingID, AppConstants.SyncEntity.Sessions));

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void addPaymentNotices(Context c) {
        // If reading the total fails, amount stays 0 and no payment row is added.
        long amount = 0;
        String accountType = "";
        DocumentDatabase helper = null;
        try {
            helper = new DocumentDatabase(c);
            amount = helper.getTotalAmount();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The label depends on the sign of the amount, but only the negative case reaches the
            // message below.
            accountType = amount > 0 ? "بستانکار" : amount < 0 ? "بدهکار" : "تسویه";
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Only a debt produces a row, and the amount is formatted as the signed total.
        if (amount < 0) {
            itemView = inflater.inflate(R.layout.l_dashboard_messages, container, false);
            messageView = (TextView) itemView.findViewById(R.id.tvMessage);
            messageView.setText("شما مبلغ " + AppUtils.formatNumber(amount) + " ريال " + accountType + " هستید");
            styleIcon((MATextView) itemView.findViewById(R.id.tvIcon), R.color.DashBoardDeptor, R.string.fi_Pay);
            container.addView(itemView);
            // Id 0 is passed because onClick ignores the id for documents.
            itemView.setOnClickListener(new FDashBoardNotifications(0, AppConstants.SyncEntity.Documents));
        }
    }

    private void addClassNotices(Context c) {
        try {
            ClassDatabase helper = new ClassDatabase(c);

            // The list is not checked for null; a null result raises an exception that is caught
            // below and adds no rows.
            List<SCItem> list = helper.getClassesPendingSessions();


            for (SCItem item : list) {
                itemView = inflater.inflate(R.layout.l_dashboard_messages, container, false);
                styleIcon((MATextView) itemView.findViewById(R.id.tvIcon), R.color.DashBoardExtend, R.string.fi_extend);
                String className = item.Name.replace("کلاس", "");
                messageView = (TextView) itemView.findViewById(R.id.tvMessage);
                messageView.setText("کلاس " + className + " در انتظار تمدید است.");
                container.addView(itemView);
                // Links to the parent class when one is set: ParentID 12 with StudentClassID 40
                // gives 12, and ParentID 0 gives 40.
                int cID = item.ParentID > 0 ? item.ParentID : item.StudentClassID;
                itemView.setOnClickListener(new FDashBoardNotifications(cID, AppConstants.SyncEntity.Classes));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void addMessageNotices(Context c) {

        try {
            SendsHelper helper = new SendsHelper(c);
            List<SendItem> list = helper.getSentItems();
            // All sent items collapse into one row showing their count; an empty list adds
            // nothing.
            int messageCount = list.size();
            if (messageCount > 0) {
                itemView = inflater.inflate(R.layout.l_dashboard_messages, container, false);
                messageView = (TextView) itemView.findViewById(R.id.tvMessage);
                styleIcon((MATextView) itemView.findViewById(R.id.tvIcon), R.color.DashBoardMessage, R.string.fi_message);
                messageView.setText("شما " + messageCount + " پیام مشاهده نشده دارید");
                container.addView(itemView);
                // Exactly one item links straight to its SendID; with, say, 3 items the id is 0,
                // so onClick opens the list instead.
                itemView.setOnClickListener(new FDashBoardNotifications(messageCount == 1 ? list.get(0).SendID : 0, AppConstants.SyncEntity.Sends));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_dash_board_notifications, container, false);
        // Saved for the add methods, which inflate rows later during onResume.
        this.inflater = inflater;

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        View v = getView();
        Context c = v.getContext();

        // When this check returns true, the list is not rebuilt.
        if (AppUtils.checkResetAndLogout(getActivity())) return;


        container = (LinearLayout) v.findViewById(R.id.llNotifications);
        // Removes rows from the previous resume so that the sections are not duplicated.
        if (container.getChildCount() > 0)
            container.removeAllViews();
        //Show Session left;
        addSessionNotices(c);

        //To Extend Classes
        addClassNotices(c);

        //Show Payment Accounts
        addPaymentNotices(c);

        //Show Message
        addMessageNotices(c);
    }


}
