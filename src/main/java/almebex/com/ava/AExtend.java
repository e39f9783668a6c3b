/*
 * Shows the details of a student class to be extended, fetched from the web API, and lets the user
 * open that class. onCreate binds the views and calls checkConnectivity, which on a connection
 * resets to the loading state and calls loadExtendClass. loadExtendClass resolves the class id
 * from the launch intent, then fills the views in an asynchronous callback. A retry text reruns
 * checkConnectivity, and a tap on the class panel hands the resolved id to ALoading.
 */
package almebex.com.ava;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import almebex.com.ava.ABS.ABSSCActivity;
import almebex.com.ava.DAL.DataTypes.ExtendItem;
import almebex.com.ava.Helper.AppConstants;
import almebex.com.ava.Helper.AppUtils;
import almebex.com.ava.Helper.NotificationHelper;
import almebex.com.ava.Services.DataCallback;
import almebex.com.ava.Services.WebApiClient;

import retrofit2.Call;
import retrofit2.Response;

public class AExtend extends ABSSCActivity {
    View sessionsLayout;
    View classLayout;
    View discountRow;
    TextView classText;
    TextView masterText;
    TextView dateText;
    TextView timeText;
    TextView sessionCountText;
    TextView sessionCostText;
    TextView totalText;
    TextView discountText;
    /**
     * Set at the start of each loadExtendClass call; it stays 0 until the first connected load,
     * and the class-panel click sends whatever value it holds then.
     */
    private int studentClassId;
    private AExtend activityContext;
    private Intent launchIntent;

    public void loadExtendClass() {
        // An extra of 0 or a missing extra means the id is taken from
        // NotificationHelper.cancelFromIntent's result, cast to int; otherwise the matching Extend
        // notification is dismissed by that id.
        studentClassId = launchIntent.getIntExtra("StudentClassID", 0);
        if (studentClassId == 0)
            studentClassId = (int) NotificationHelper.cancelFromIntent(activityContext, launchIntent, AppConstants.DataType.Extend, true);
        else
            NotificationHelper.dismissByItem(activityContext, studentClassId, AppConstants.DataType.Extend);

        final Activity activity = this;
        WebApiClient webService = new WebApiClient(getBaseContext());
        webService.getExtendClass(studentClassId).enqueue(new DataCallback<ExtendItem>() {
            @Override
            public void onFailure(Call<ExtendItem> call, Throwable t) {
                ABSSCActivity.showNoConnection();
            }

            @Override
            public void onResponse(Call<ExtendItem> call, Response<ExtendItem> response) {
                // context is assigned before super.onResponse runs, and resultState is read only
                // after that call.
                context = activityContext;
                super.onResponse(call, response);
                // A Reset result sends the user to login; a success with a null body falls through
                // to the no-connection screen, like any other result.
                if (resultState == AppConstants.ResultCode.Reset) {
                    AppUtils.goToLogin(activity);
                } else if (resultState == AppConstants.ResultCode.Succeed && response.body() != null) {
                    ExtendItem item = response.body();

                    Animation sessionsLayoutAnimation = AnimationUtils.loadAnimation(activityContext, R.anim.extend_slide_in_top);
                    sessionsLayout.startAnimation(sessionsLayoutAnimation);
                    sessionsLayout.setVisibility(View.VISIBLE);

                    Animation classLayoutAnimation = AnimationUtils.loadAnimation(activityContext, R.anim.extend_slide_in_bottom);
                    classLayout.startAnimation(classLayoutAnimation);
                    classLayout.setVisibility(View.VISIBLE);

                    classText.setText(item.Class);
                    masterText.setText(item.Master);
                    dateText.setText(item.Date);
                    timeText.setText(item.Time);

                    String sessionCountValue;
                    // A Months value of 0 still takes the first branch, so only a negative value
                    // shows the bare session count.
                    if (item.Months >= 0) {
                        sessionCountValue = item.Months + " \u0645\u0627\u0647 | " + item.SessionCount + " \u062c\u0644\u0633\u0647";
                    } else {
                        sessionCountValue = "" + item.SessionCount;
                    }
                    sessionCountText.setText(sessionCountValue);
                    sessionCostText.setText(AppUtils.formatNumber(item.SessionCost) + " \u0631\u064a\u0627\u0644");
                    // The hidden discount row is never made visible again, so it stays gone on
                    // later reloads in this activity.
                    if (item.Discount > 0L) {
                        discountText.setText(AppUtils.formatNumber(item.Discount) + " \u0631\u064a\u0627\u0644");
                    } else {
                        discountRow.setVisibility(View.GONE);
                    }
                    // The discount is taken off each session before multiplying by the count. For
                    // example, cost 50000, discount 5000 and 8 sessions give (50000 - 5000) * 8 =
                    // 360000.
                    totalText.setText("\u0642\u0627\u0628\u0644 \u067e\u0631\u062f\u0627\u062e\u062a : " + AppUtils.formatNumber((item.SessionCost - item.Discount) * item.SessionCount) + " \u0631\u064a\u0627\u0644");

                    // The loading state ends only on this success path; both failure paths show
                    // the no-connection view instead.
                    ABSSCActivity.hideLoading();
                } else {
                    ABSSCActivity.showNoConnection();
                }
            }
        });
    }

    @Override
    public boolean checkConnectivity() {
        // Only a connected check starts a reload; the result is returned unchanged for callers.
        boolean isConnected = super.checkConnectivity();
        if (isConnected) {
            resetToLoading();
            loadExtendClass();
        }
        return isConnected;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and title menu are set before super.onCreate, and the two content panels are
        // added to contentViews before the first checkConnectivity call.
        setContentView(R.layout.activity_aextend);
        AppUtils.showTitleMenu(getFragmentManager(), "\u062a\u0645\u062f\u06cc\u062f \u062f\u0648\u0631\u0647");
        super.onCreate(savedInstanceState);

        sessionsLayout = findViewById(R.id.llSessions);
        classLayout = findViewById(R.id.llExtendClass);
        contentViews.add(sessionsLayout);
        contentViews.add(classLayout);

        // These fields must be set before checkConnectivity below, because loadExtendClass reads
        // both of them.
        activityContext = this;
        launchIntent = getIntent();
        classLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent launchClassDetailsIntent = new Intent(AExtend.this, ALoading.class);
                launchClassDetailsIntent.putExtra("LoadingType", AppConstants.DataCategory.StudentClass.getCode());
                launchClassDetailsIntent.putExtra("StudentClassID", studentClassId);
                // This activity finishes before ALoading starts, so going back does not return to
                // this screen.
                finish();
                startActivity(launchClassDetailsIntent);
            }
        });

        totalText = (TextView) findViewById(R.id.tvTotal);
        classText = (TextView) findViewById(R.id.tvClass);
        masterText = (TextView) findViewById(R.id.tvMaster);
        dateText = (TextView) findViewById(R.id.tvDate);
        timeText = (TextView) findViewById(R.id.tvTime);
        sessionCountText = (TextView) findViewById(R.id.tvSessionCount);
        sessionCostText = (TextView) findViewById(R.id.tvSessionCost);
        discountText = (TextView) findViewById(R.id.tvDiscount);
        discountRow = findViewById(R.id.trDiscount);

        TextView checkConnection = (TextView) findViewById(R.id.tvCheckAgain);
        checkConnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkConnectivity();
            }
        });
        // The first load runs here, after every view field is bound, because the callback writes
        // to those fields.
        checkConnectivity();
    }

}
