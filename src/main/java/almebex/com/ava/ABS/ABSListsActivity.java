/*
 * Shared base for list screens: the screen kind in listType picks the local store to read, the web
 * call to sync, the filter labels and the title. On start, onCreate clears matching notifications,
 * builds the title and wires the filter switch, then onPostCreate finds the empty and pay-all
 * views and fills the list from the local database. A pull-to-refresh or a tap on the empty view
 * calls syncList, which enqueues one web call; its callback reports through handleLoadResult,
 * which reloads the list from the database. Flipping the filter goes through reloadList, which
 * clears the list, recolours the switch labels and reloads. listAdapter, filterSwitch and the
 * layout views are shared by all these steps, so onCreate and onPostCreate must run before any
 * reload.
 */
package almebex.com.ava.ABS;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.baoyz.widget.PullRefreshLayout;
import com.rey.material.widget.Switch;

import java.util.ArrayList;
import java.util.List;

import almebex.com.ava.DAL.DataTypes.Account;
import almebex.com.ava.DAL.DataTypes.Document;
import almebex.com.ava.DAL.DataTypes.MDocument;
import almebex.com.ava.DAL.DataTypes.MSCItem;
import almebex.com.ava.DAL.DataTypes.MShop;
import almebex.com.ava.DAL.DataTypes.SCItem;
import almebex.com.ava.DAL.DataTypes.SendItem;
import almebex.com.ava.DAL.DataTypes.Sessions;
import almebex.com.ava.DAL.DataTypes.ShoppingDetailsItem;
import almebex.com.ava.DAL.DataTypes.ShoppingItem;
import almebex.com.ava.DAL.adapters.AccountsAdapter;
import almebex.com.ava.DAL.adapters.ActiveStudentClassesAdapter;
import almebex.com.ava.DAL.adapters.AllStudentClassesAdapter;
import almebex.com.ava.DAL.adapters.DocumentsAdapter;
import almebex.com.ava.DAL.adapters.SendListAdapter;
import almebex.com.ava.DAL.adapters.SessionListAdapter;
import almebex.com.ava.DAL.adapters.ShoppingDetailsAdapter;
import almebex.com.ava.DAL.adapters.ShoppingListAdapter;
import almebex.com.ava.DAL.adapters.StudentClassesAdapter;
import almebex.com.ava.DAL.database.AccountStore;
import almebex.com.ava.DAL.database.ClassDatabase;
import almebex.com.ava.DAL.database.DocumentDatabase;
import almebex.com.ava.DAL.database.SendsHelper;
import almebex.com.ava.DAL.database.SessionsHelper;
import almebex.com.ava.DAL.database.ShoppingDetailsHelper;
import almebex.com.ava.DAL.database.ShoppingHelper;
import almebex.com.ava.Helper.AppConstants;
import almebex.com.ava.Helper.AppUtils;
import almebex.com.ava.Helper.NotificationHelper;
import almebex.com.ava.Helper.PersianDate;
import almebex.com.ava.R;
import almebex.com.ava.Services.DataCallback;
import almebex.com.ava.Services.WebApiClient;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Base activity for class which lists data. Every Lists activity must inherit this class
 */
abstract public class ABSListsActivity extends ABSSCActivity {

    /**
     * Animate TextView from one color to another
     *
     * @param fromColor start color
     * @param toColor   end color
     * @param textView  UI element for animation
     */
    private void animateTextColor(int fromColor, int toColor, final TextView textView) {
        // Uses an empty animator and sets integer values, so the start and end colours are fed in
        // as plain ints.
        ValueAnimator textColorAnim = new ValueAnimator();
        textColorAnim.setIntValues(fromColor, toColor);
        // ArgbEvaluator blends the alpha, red, green and blue channels one by one; a plain integer
        // blend of two packed colours would pass through unrelated colours.
        textColorAnim.setEvaluator(new ArgbEvaluator());
        textColorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // Each frame's value is already a packed ARGB int from the evaluator, so it goes
                // straight to the TextView.
                textView.setTextColor((int) animator.getAnimatedValue());
            }
        });

        // Each colour change runs for 500 ms; updateSwitchColors starts two of these at once, one
        // per label.
        textColorAnim.setDuration(500);
        textColorAnim.start();
    }

    /**
     * Show payment status, date and paid amount on item detail
     *
     * @param documentID ID of document which should be showen
     */
    private void showDocumentStatus(final long documentID, ShoppingItem shoppingItem) {

        // Reads the document row for this ID from the local database; the amount, dates and
        // description below all come from it.
        DocumentDatabase documentDatabase = new DocumentDatabase(getBaseContext());
        Document document = documentDatabase.getDocument(documentID);

        // The pay strip is shown first and hidden again below when nothing is owed, so it shows
        // only for a negative amount.
        LinearLayout llStatus = (LinearLayout) findViewById(R.id.llDocPay);
        llStatus.setVisibility(View.VISIBLE);

        // These hold resource IDs, not colour values; they are resolved through AppUtils.getColor
        // only when the status text is filled in.
        int txtColor, labelString, bgColor;

        // check if paid
        if (document.Amount >= 0) {
            // An amount of zero or above means nothing is owed, so the pay strip is hidden.
            llStatus.setVisibility(View.GONE);

            // if is creditor
            if (document.Amount > 0) {
                // A positive amount marks a creditor, e.g. Amount 3000 gives the creditor label
                // and colours.
                txtColor = R.color.CreditorText;
                labelString = R.string.ac_creditor;
                bgColor = R.color.CreditorBG;
            } else {
                // Exactly zero gives the normal label and colours.
                txtColor = R.color.NormalText;
                labelString = R.string.ac_normal;
                bgColor = R.color.NormalBG;
            }
        } else {
            // if not paid
            TextView status = (TextView) findViewById(R.id.tvDocPay);
            // Negative amount: the pay strip gets its texts and a click handler that opens the
            // payment page for this one document.
            TextView payText = (TextView) findViewById(R.id.tvIDocPay);
            status.setText(this.getString(R.string.p_pay));
            payText.setText(this.getString(R.string.fi_Pay));
            llStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Builds the link from the url_payment string, the document ID, a slash and
                    // the device ID, e.g. ID 57 gives url_payment + "57/" + deviceId; the page
                    // opens in whatever app handles ACTION_VIEW for that link.
                    Uri uri = Uri.parse(getString(R.string.url_payment) + documentID + "/" + AppUtils.deviceId);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    view.getContext().startActivity(intent);
                }
            });
            // A negative amount gets the debtor label and colours; the status text below shows its
            // absolute value.
            labelString = R.string.ac_deptor;
            txtColor = R.color.DeptorText;
            bgColor = R.color.DeptorBG;
        }
        // The date view is filled in both branches below, from the document or from the shopping
        // item.
        TextView date = (TextView) findViewById(R.id.tvIDate);
        // With no shopping item (the Accounts list), the full document panel is filled: status,
        // discount, date, amount and description.
        if (shoppingItem == null) {
            TextView txtDoc = (TextView) findViewById(R.id.tvDocStatus);
            // Shows the absolute amount, a fixed unit suffix and the chosen label, e.g. Amount
            // -5000 shows 5000 with the debtor label.
            txtDoc.setText(AppUtils.formatNumber(Math.abs(document.Amount)) + " \u0631\u064a\u0627\u0644 | " + this.getString(labelString));
            txtDoc.setBackgroundColor(AppUtils.getColor(getBaseContext(), bgColor));
            txtDoc.setTextColor(AppUtils.getColor(getBaseContext(), txtColor));
            txtDoc.setVisibility(View.VISIBLE);

            // if discount is applied
            TableRow trDiscount = (TableRow) findViewById(R.id.trIDiscount);
            AccountStore accountStore = new AccountStore(getBaseContext());
            // Adds up the discounts recorded against this document; the discount row is hidden
            // when the total is zero or less.
            long discount = accountStore.sumDiscounts(documentID);

            if (discount > 0) {
                TextView txtDiscount = (TextView) findViewById(R.id.tvIDiscount);
                txtDiscount.setText(AppUtils.formatNumber(discount) + " \u0631\u064a\u0627\u0644");
            } else
                trDiscount.setVisibility(View.GONE);

            // PersianDate is turned into text by string concatenation, so its toString decides the
            // shown format.
            date.setText(new PersianDate(document.MainDate) + "");
            TextView amount = (TextView) findViewById(R.id.tvIAmount);
            // This row shows the document's Negative field, not Amount, which fills the status
            // text above.
            amount.setText(AppUtils.formatNumber(document.Negative) + " \u0631\u064a\u0627\u0644");
            TextView tvDesc = (TextView) findViewById(R.id.tvIDesc);
            tvDesc.setText(document.Descriptions);

        } else {
            // With a shopping item (the ShopDetails list), only the total and the purchase date
            // are shown; the document still supplies the pay strip and its colours above.
            TextView amount = (TextView) findViewById(R.id.tvIAmount);
            amount.setText(AppUtils.formatNumber(shoppingItem.Total) + " \u0631\u064a\u0627\u0644");
            date.setText(new PersianDate(shoppingItem.MainDate) + "");
        }
    }

    /**
     * Show pay all button if there is more than one item tobe paid
     *
     * @param documentIDs list of IDs of Documents which should be paid
     */
    private void showPayAllButton(final List<Long> documentIDs) {
        // The pay-all button shows only when two or more documents are unpaid; with one, that
        // item's own pay option is enough.
        payAllLayout.setVisibility(documentIDs.size() > 1 ? View.VISIBLE : View.GONE);
        // Joins the IDs with a pipe, e.g. [12, 15] gives "12|15"; an empty list gives "".
        final String ids = TextUtils.join("|", documentIDs);

        if (documentIDs.size() > 1) {
            // keep the list above the pay all button
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) refreshLayout.getLayoutParams();
            // Keeps the list above the pay-all bar so the bar does not cover its last rows; the
            // rule is only added, never removed, in this code.
            lp.addRule(RelativeLayout.ABOVE, R.id.llPayAll);
            refreshLayout.setLayoutParams(lp);

            payAllLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same link form as a single payment, with the joined IDs in place of one ID,
                    // e.g. url_payment + "12|15/" + deviceId.
                    Uri uri = Uri.parse(getResources().getString(R.string.url_payment) + ids + "/" + AppUtils.deviceId);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Light up text views on switch filter in Lists activity
     */
    private void updateSwitchColors() {

        // ShopDetails and Accounts lists never find the switch, so filterSwitch stays null for
        // them and this does nothing.
        if (filterSwitch != null) {
            TextView tvRight, tvLeft;

            tvRight = (TextView) findViewById(R.id.tvSwitchRight);
            tvLeft = (TextView) findViewById(R.id.tvSwitchLeft);

            int activeColor = AppUtils.getColor(getBaseContext(), R.color.TVSwitchColor);
            int disableColor = AppUtils.getColor(getBaseContext(), R.color.TVSwitchColorDis);

            // Checked: the right label fades from the disabled colour to the active one and the
            // left label does the reverse; unchecked swaps both directions.
            int from = disableColor, to = activeColor;

            if (!filterSwitch.isChecked()) {
                from = activeColor;
                to = disableColor;
            }

            // The left label gets the reversed pair, so at any time exactly one label ends in the
            // active colour.
            animateTextColor(from, to, tvRight);
            animateTextColor(to, from, tvLeft);
        }
    }

    /**
     * Reload list data on filter have changed
     */
    private void reloadList() {
        // Removes the old adapter first so stale rows are not shown while the loading view is up.
        recyclerView.setAdapter(null);
        showLoading();
        updateSwitchColors();
        // -1 means keep the scroll position unchanged after the reload.
        populateAdapter(-1);
    }

    /**
     * Clear notifications related to the intent which opened this list
     */
    private void readIntentExtras() {
        // Accounts screens are about one document, so only that document's notification is
        // dismissed; other lists clear whatever notification opened them.
        switch (listType) {
            case Accounts:
                // Zero means the intent carries no DocumentID extra, which is the case when the
                // screen was opened from a notification.
                long documentId = getIntent().getLongExtra("DocumentID", 0);

                // if intent is from notification then pass id of Document from parsed notification content
                if (documentId == 0) {
                    // Takes the document ID from the notification's content and cancels that
                    // notification.
                    documentId = NotificationHelper.cancelFromIntent(getBaseContext(), getIntent(), AppConstants.DataType.Account, true);
                    // Writes the ID back into the intent so resolveTitle, syncList and
                    // populateAdapter, which read this extra later, see the same ID.
                    getIntent().putExtra("DocumentID", documentId);
                } else
                    // clear current notification if intent have DocumentID
                    NotificationHelper.dismissByItem(getBaseContext(), documentId, AppConstants.DataType.Account);
                break;
            default:
                // clear notification from intent if it is not null and it is an notification intent
                NotificationHelper.cancelFromIntent(getBaseContext(), getIntent());
                break;
        }
    }

    /**
     * Resolve title of current activity based on list type
     *
     * @return title of the activity set in string resource
     */
    private String resolveTitle() {
        // Lists with no case below get an empty title; Sessions passes the Title extra as given,
        // which may be null.
        String activityTitle = "";
        switch (listType) {
            case Classes:
                // Sub-class lists are opened with a Title extra; the root student-classes list has
                // none and falls back to the fixed title.
                activityTitle = getIntent().getStringExtra("Title");
                if (activityTitle == null || activityTitle.isEmpty()) //Just for student classes
                    activityTitle = getString(R.string.TitleStudentsClasses);
                break;
            case Sends:
                activityTitle = getString(R.string.TitleTickets);
                break;
            case Sessions:
                activityTitle = getIntent().getStringExtra("Title");
                break;
            case Documents:
                activityTitle = getString(R.string.TitleDocuments);
                break;
            case Shop:
                activityTitle = getString(R.string.TitleShoppings);
                break;
            case ShopDetails:
                // Appends the shopping ID to the title, e.g. ID 42 gives the details title, a
                // space and 42; a missing extra shows 0.
                activityTitle = getString(R.string.TitleShoppingDetails) + " " + getIntent().getLongExtra("ShoppingID", 0);
                break;
            case Accounts:
                activityTitle = getString(R.string.TitleAccounts) + " " + getIntent().getLongExtra("DocumentID", 0);
                break;
            default:
                break;
        }
        return activityTitle;
    }

    /**
     * Hook on filter clicks
     */
    View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Tapping either label flips the switch, so the label works like the switch itself,
            // and the list is reloaded.
            filterSwitch.setChecked(!filterSwitch.isChecked());
            reloadList();
        }
    };

    /**
     * Apply filter on items based on current list type
     */
    private void configureFilter() {
        // Each list type picks where the list sits: below the filter bar when a filter applies, or
        // below the title menu when none does.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) refreshLayout.getLayoutParams();
        RelativeLayout rlFilter = (RelativeLayout) findViewById(R.id.rlFilter);
        TextView tvLeft = (TextView) findViewById(R.id.tvSwitchLeft);
        TextView tvRight = (TextView) findViewById(R.id.tvSwitchRight);

        switch (listType) {
            case Sends:
                lp.addRule(RelativeLayout.BELOW, R.id.rlFilter);
                tvRight.setOnClickListener(filterClickListener);
                tvLeft.setOnClickListener(filterClickListener);
                tvRight.setText(getString(R.string.c_sw_Sends_all));
                tvLeft.setText(getString(R.string.c_sw_sends));
                break;
            case Classes:
                // Classes filter is only for Student Classes lists
                if (getIntent().getIntExtra("StudentClassID", 0) > 0) {
                    // A sub-class tree (StudentClassID above zero) has no filter, so the filter
                    // bar is hidden and the list sits directly under the title menu.
                    rlFilter.setVisibility(View.INVISIBLE);
                    lp.addRule(RelativeLayout.BELOW, R.id.fTitleMenu);
                    break;
                }

                lp.addRule(RelativeLayout.BELOW, R.id.rlFilter);
                tvRight.setOnClickListener(filterClickListener);
                tvLeft.setOnClickListener(filterClickListener);
                tvRight.setText(getString(R.string.c_sw_classes_all));
                tvLeft.setText(getString(R.string.c_sw_classes));
                break;
            case Documents:
                lp.addRule(RelativeLayout.BELOW, R.id.rlFilter);
                tvRight.setOnClickListener(filterClickListener);
                tvLeft.setOnClickListener(filterClickListener);
                tvRight.setText(getString(R.string.c_sw_documents_all));
                tvLeft.setText(getString(R.string.c_sw_documents));
                break;
            case Shop:
                lp.addRule(RelativeLayout.BELOW, R.id.rlFilter);
                tvRight.setOnClickListener(filterClickListener);
                tvLeft.setOnClickListener(filterClickListener);
                tvRight.setText(getString(R.string.c_sw_shops_all));
                tvLeft.setText(getString(R.string.c_sw_shops));
                break;
            default:
                rlFilter.setVisibility(View.INVISIBLE);
                lp.addRule(RelativeLayout.BELOW, R.id.fTitleMenu);
                break;
        }
        // The rules above only edit the params object; setting it back makes the layout apply
        // them.
        refreshLayout.setLayoutParams(lp);
    }

    /**
     * Start sync operation based on current list type. On every sync operation return result is called that indicates about success of operation.
     */
    public void syncList() {
        // Hides the empty message while a sync is running; populateAdapter decides again once a
        // result arrives.
        emptyView.setVisibility(View.INVISIBLE);

        // Turns the pull-to-refresh spinner on even when the sync was started from the empty view;
        // handleLoadResult turns it off.
        refreshLayout.setRefreshing(true);

        try {
            // Kept final so the callbacks below can hand it to the DataCallback fields.
            final Context ctx = getBaseContext();
            WebApiClient webAPI = new WebApiClient(ctx, true);

            switch (listType) {
                case Accounts:
                    // Uses the DocumentID that readIntentExtras may have put back into the intent.
                    long documentID = getIntent().getLongExtra("DocumentID", 0);
                    Call<MDocument> callAccount = webAPI.getDocument(documentID);

                    callAccount.enqueue(new DataCallback<MDocument>() {
                        @Override
                        public void onFailure(Call<MDocument> call, Throwable t) {
                            handleLoadResult(AppConstants.ResultCode.Error);
                        }
                        @Override
                        public void onResponse(Call<MDocument> call, Response<MDocument> response) {
                            // Each callback sets its entity, database operation and context on the
                            // DataCallback before calling its base onResponse, then passes the
                            // resultState that call left behind to handleLoadResult; list syncs
                            // use Insert, single-item syncs and Sends use Update.
                            requestType = AppConstants.SyncEntity.Accounts;
                            dataSource = AppConstants.DbOperation.Update;
                            context = ctx;
                            super.onResponse(call, response);
                            // Any network failure goes through onFailure as Error; both paths end
                            // in handleLoadResult, which stops the spinner.
                            handleLoadResult(resultState);
                        }
                    });
                    break;
                case Classes:
                    Call<List<MSCItem>> callClasses = webAPI.getStudentClasses();

                    callClasses.enqueue(new DataCallback<List<MSCItem>>() {
                        @Override
                        public void onFailure(Call<List<MSCItem>> call, Throwable t) {
                            handleLoadResult(AppConstants.ResultCode.Error);
                        }

                        @Override
                        public void onResponse(Call<List<MSCItem>> call, Response<List<MSCItem>> response) {
                            requestType = AppConstants.SyncEntity.Classes;
                            dataSource = AppConstants.DbOperation.Insert;
                            context = ctx;
                            super.onResponse(call, response);
                            handleLoadResult(resultState);
                        }
                    });
                    break;
                case ShopDetails:
                    long shoppingID = getIntent().getLongExtra("ShoppingID", 0);
                    Call<MShop> call = webAPI.getShopping(shoppingID);
                    call.enqueue(new DataCallback<MShop>() {
                        @Override
                        public void onFailure(Call<MShop> call, Throwable t) {

                            handleLoadResult(AppConstants.ResultCode.Error);
                        }
                        @Override
                        public void onResponse(Call<MShop> call, Response<MShop> response) {
                            requestType = AppConstants.SyncEntity.ShopDetails;
                            dataSource = AppConstants.DbOperation.Update;
                            context = ctx;
                            super.onResponse(call, response);
                            handleLoadResult(resultState);
                        }
                    });
                    break;
                case Shop:
                    Call<List<MShop>> callShopping = webAPI.getShoppings();

                    callShopping.enqueue(new DataCallback<List<MShop>>() {
                        @Override
                        public void onFailure(Call<List<MShop>> call, Throwable t) {

                            handleLoadResult(AppConstants.ResultCode.Error);
                        }

                        @Override
                        public void onResponse(Call<List<MShop>> call, Response<List<MShop>> response) {
                            requestType = AppConstants.SyncEntity.Shop;
                            dataSource = AppConstants.DbOperation.Insert;
                            context = ctx;
                            super.onResponse(call, response);
                            handleLoadResult(resultState);
                        }
                    });
                    break;
                case Documents:
                    Call<List<MDocument>> callDocuments = webAPI.getDocuments();

                    callDocuments.enqueue(new DataCallback<List<MDocument>>() {
                        @Override
                        public void onFailure(Call<List<MDocument>> call, Throwable t) {

                            handleLoadResult(AppConstants.ResultCode.Error);
                        }
                        @Override
                        public void onResponse(Call<List<MDocument>> call, Response<List<MDocument>> response) {
                            requestType = AppConstants.SyncEntity.Documents;
                            dataSource = AppConstants.DbOperation.Insert;
                            context = ctx;
                            super.onResponse(call, response);
                            handleLoadResult(resultState);
                        }
                    });
                    break;
                case Sends:
                    Call<List<SendItem>> callSends = webAPI.getSends();

                    callSends.enqueue(new DataCallback<List<SendItem>>() {
                        @Override
                        public void onFailure(Call<List<SendItem>> call, Throwable t) {

                            handleLoadResult(AppConstants.ResultCode.Error);
                        }
                        @Override
                        public void onResponse(Call<List<SendItem>> call, Response<List<SendItem>> response) {
                            requestType = AppConstants.SyncEntity.Sends;
                            dataSource = AppConstants.DbOperation.Update;
                            context = ctx;
                            super.onResponse(call, response);
                            handleLoadResult(resultState);
                        }
                    });
                    break;
                case Sessions:
                    int studentClassID = getIntent().getIntExtra("StudentClassID", 0);
                    Call<MSCItem> callSessions = webAPI.getStudentClass(studentClassID);

                    callSessions.enqueue(new DataCallback<MSCItem>() {
                        @Override
                        public void onFailure(Call<MSCItem> call, Throwable t) {

                            handleLoadResult(AppConstants.ResultCode.Error);
                        }
                        @Override
                        public void onResponse(Call<MSCItem> call, Response<MSCItem> response) {
                            requestType = AppConstants.SyncEntity.Sessions;
                            dataSource = AppConstants.DbOperation.Update;
                            context = ctx;
                            super.onResponse(call, response);
                            handleLoadResult(resultState);
                        }
                    });
                    break;
            }
        } catch (Exception ex) {
            // Catches only errors thrown while building the client or enqueuing; the spinner and
            // loading view are cleared here because no callback will run to do it.
            AppUtils.showToast(this, AppConstants.UserMessage.Error);
            hideLoading();
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Load data from database based on list type
     *
     * @param locationToScroll position which list should be scroll to
     */
    public void populateAdapter(int locationToScroll) {
        // Each case builds a fresh adapter from the local database, reads the filter switch where
        // the list has one and, for payable lists, passes on the IDs of unpaid documents.
        switch (listType) {
            case Classes:
                ClassDatabase classDatabase = new ClassDatabase(getBaseContext());
                int studentClassID = getIntent().getIntExtra("StudentClassID", 0);
                // Safe to read here because configureFilter runs for every type except ShopDetails
                // and Accounts, where filterSwitch is null.
                boolean active = filterSwitch.isChecked();

                List<SCItem> items;

                // if Student Classes root shoud be load
                if (studentClassID == 0)
                    items = classDatabase.getClasses(active);
                else
                    // if sub classes of current class should be load
                    items = classDatabase.getClassTree(studentClassID);

                // The switch picks the adapter only at the root; sub-class trees always use
                // StudentClassesAdapter and ignore the filter.
                if (studentClassID == 0)
                    listAdapter = active ? new AllStudentClassesAdapter(items) : new ActiveStudentClassesAdapter(items);
                else
                    listAdapter = new StudentClassesAdapter(items);

                // Every item not marked as paid adds its DocumentID; two or more such items turn
                // on the pay-all bar.
                List<Long> documentToPay = new ArrayList<Long>();
                for (SCItem item : items)
                    if (!item.Payed)
                        documentToPay.add(item.DocumentID);

                showPayAllButton(documentToPay);
                break;
            case Sends:
                SendsHelper sendsHelper = new SendsHelper(getBaseContext());
                // The switch state is passed to the helper as the filter flag for the query.
                List<SendItem> sends = sendsHelper.getSendItems(filterSwitch.isChecked());

                listAdapter = new SendListAdapter(sends);
                break;
            case Sessions:
                SessionsHelper sessionsHelper = new SessionsHelper(getBaseContext());
                List<Sessions> sessions = sessionsHelper.getSessionsByClass(getIntent().getIntExtra("StudentClassID", 0));

                listAdapter = new SessionListAdapter(sessions);
                break;
            case Documents:
                // Clears all notifications tied to the opening intent every time the documents
                // list is filled, including reloads.
                NotificationHelper.cancelFromIntent(getBaseContext(), getIntent(), AppConstants.DataType.All);
                int classID = getIntent().getIntExtra("StudentClassID", 0); //0 for all documents request without class id
                DocumentDatabase documentDatabase = new DocumentDatabase(getBaseContext());
                List<Document> documents = documentDatabase.getDocuments(filterSwitch.isChecked(), classID);

                listAdapter = new DocumentsAdapter(documents, getBaseContext());

                // A negative Amount means the document is owed, matching showDocumentStatus, so
                // only those go to the pay-all link.
                List<Long> docIDs = new ArrayList<Long>();
                for (Document document : documents)
                    if (document.Amount < 0)
                        docIDs.add(document.DocumentID);

                showPayAllButton(docIDs);
                break;
            case Shop:
                // The checked state is passed to the query as the paid flag.
                boolean paidItems = filterSwitch.isChecked();

                ShoppingHelper shoppingHelper = new ShoppingHelper(getBaseContext());
                List<ShoppingItem> shoppingItems = shoppingHelper.getShoppings(paidItems);

                listAdapter = new ShoppingListAdapter(shoppingItems);

                // collect unpaid documents for showPayAllButton
                List<Long> shopDocIDs = new ArrayList<>();

                for (ShoppingItem item : shoppingItems)
                    if (!item.Payed)
                        shopDocIDs.add(item.DocumentID);

                showPayAllButton(shopDocIDs);
                break;
            case ShopDetails:
                ShoppingDetailsHelper shopDetailHelper = new ShoppingDetailsHelper(getBaseContext());
                long shoppingId = getIntent().getLongExtra("ShoppingID", 0);
                List<ShoppingDetailsItem> shopDetails = shopDetailHelper.getDetailsByShopping(shoppingId);

                ShoppingHelper shopHelper = new ShoppingHelper(getBaseContext());
                // Loads the parent shopping record; its DocumentID drives the pay strip and status
                // shown above the details.
                final ShoppingItem shopItem = shopHelper.getShopping(shoppingId);
                showDocumentStatus(shopItem.DocumentID, shopItem);
                listAdapter = new ShoppingDetailsAdapter(shopDetails);
                break;
            case Accounts:
                long documentID = getIntent().getLongExtra("DocumentID", 0);

                AccountStore accountStore = new AccountStore(getBaseContext());

                // Passing null selects the full document panel in showDocumentStatus rather than
                // the shopping total.
                showDocumentStatus(documentID, null);

                List<Account> accounts = accountStore.getAccounts(documentID);
                listAdapter = new AccountsAdapter(accounts);
                break;
        }

        // listAdapter keeps its old value if no case above matched, so the last adapter is set
        // again.
        recyclerView.setAdapter(listAdapter);

        // Starts from the empty state with pull-to-refresh off; both flip back only when the
        // adapter has rows, so an empty list is refreshed by tapping the empty view.
        emptyView.setVisibility(View.VISIBLE);
        refreshLayout.setEnabled(false);

        hideLoading();

        if (listAdapter != null) {
            if (listAdapter.getItemCount() > 0) {
                refreshLayout.setEnabled(true);
                emptyView.setVisibility(View.INVISIBLE);
            }

            // A negative position skips scrolling; every call in this class passes -1.
            if (locationToScroll >= 0)
                recyclerView.scrollToPosition(locationToScroll);
        }
    }

    /**
     * Handle result of sync operation based on requestType
     *
     * @param resultState result state of sync operation
     */
    public void handleLoadResult(AppConstants.ResultCode resultState) {
        // Reset goes to login only, without clearing the spinner or reloading, since the screen is
        // being left.
        if (resultState == AppConstants.ResultCode.Reset) {
            // go back to login
            AppUtils.goToLogin(this);
        } else {
            // Error and any other code each show a toast; everything but Reset then reloads the
            // list.
            if (resultState == AppConstants.ResultCode.Error)
                AppUtils.showToast(activity, AppConstants.UserMessage.WSError);
            else
                AppUtils.showToast(activity, AppConstants.UserMessage.Succeed);

            hideLoading();
            refreshLayout.setRefreshing(false);

            // Reloads from the database even after an error, so rows stored earlier are still
            // shown.
            populateAdapter(-1);

            // populateAdapter has just set a fresh adapter, so this call only refreshes the one
            // already in place.
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * {@link android.support.v7.widget.RecyclerView.Adapter} that represent records in database.
     */
    RecyclerView.Adapter listAdapter;

    /**
     * {@link android.support.v7.widget.RecyclerView.LayoutManager} which is LinearLayoutManager in this application.
     */
    RecyclerView.LayoutManager layoutManager;

    /**
     * {@link com.rey.material.widget.Switch} for filtering items of lists.
     */
    Switch filterSwitch;

    /**
     * {@link android.support.v7.widget.RecyclerView} which show scrollable list of items.
     */
    RecyclerView recyclerView;

    /**
     * {@link com.baoyz.widget.PullRefreshLayout} which handle on refresh operations.
     */
    PullRefreshLayout refreshLayout;

    /**
     * {@link android.widget.LinearLayout} which show message when record in database is empty.
     */
    LinearLayout emptyView;

    /**
     * {@link android.widget.LinearLayout} which show pay all button.
     */
    LinearLayout payAllLayout;

    /**
     * Current type of items.
     */
    public AppConstants.SyncEntity listType;

    /**
     * Instance of this activity.
     */
    final Activity activity = this;


    /**
     * Subclasses must give listType a value by the time this runs, since readIntentExtras and
     * resolveTitle switch on it and a switch on a null enum throws.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the title is built so an Accounts screen opened from a notification has its
        // DocumentID in the intent first.
        readIntentExtras();

        // Show title of activity
        AppUtils.showTitleMenu(getFragmentManager(), resolveTitle(), AppConstants.ViewMode.Lists, listType);

        // These lookups come after super.onCreate, so the layout must be in place by then;
        // emptyView and payAllLayout are only found in onPostCreate.
        recyclerView = (RecyclerView) findViewById(R.id.rcItems);
        refreshLayout = (PullRefreshLayout) findViewById(R.id.swipeContainer);

        layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // Only filtered lists get the switch and filter layout; ShopDetails and Accounts keep
        // filterSwitch null and the list layout unchanged.
        if (listType != AppConstants.SyncEntity.ShopDetails && listType != AppConstants.SyncEntity.Accounts) {
            filterSwitch = (Switch) findViewById(R.id.sFilter);
            filterSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(Switch switchView, boolean isChecked) {
                    reloadList();
                }
            });

            // Called after the switch listener is attached; configureFilter itself does not change
            // the switch, so no reload starts here.
            configureFilter();
        }
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Found here, before populateAdapter below, which uses both through the empty-state logic
        // and showPayAllButton.
        emptyView = (LinearLayout) findViewById(R.id.llNoItem);
        payAllLayout = (LinearLayout) findViewById(R.id.llPayAll);

        refreshLayout.setRefreshStyle(0);
        // Pull-to-refresh and a tap on the empty view both start the same sync for the current
        // list type.
        refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                syncList();
            }
        });

        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                syncList();
            }
        });

        // The first fill reads only the local database; nothing is fetched from the web until the
        // user refreshes.
        populateAdapter(-1);
    }
}
