/*
 * Shows one sent item's content, date and time, marks it seen, clears its notification and starts
 * the UpdateSend sync. The item id comes from the SendID extra or, failing that, from the
 * notification intent. Leaving the screen depends on where it was opened from: from the dashboard
 * it opens the ASends list; otherwise it returns RESULT_OK with the DeliveryID it was given, which
 * ASends checks to decide whether to reload.
 */
package almebex.com.ava;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import almebex.com.ava.ABS.ABSSCActivity;
import almebex.com.ava.DAL.DataTypes.SendItem;
import almebex.com.ava.DAL.database.SendsHelper;
import almebex.com.ava.Helper.AppConstants;
import almebex.com.ava.Helper.AppUtils;
import almebex.com.ava.Helper.NotificationHelper;
import almebex.com.ava.Helper.PersianDate;
import almebex.com.ava.Helper.SyncHelper;

public class ASendInfo extends ABSSCActivity {
    boolean fromDashboard=false;

    /**
     * Both the on-screen Back button and the system back key go through this method, so the result
     * is set on either path.
     */
    private void goBack()
    {
        if(fromDashboard)
            startActivity(new Intent(ASendInfo.this, ASends.class));
        else {
            Intent i = new Intent();
            // The DeliveryID received in the intent is passed back unchanged, or -1 when there was
            // none.
            i.putExtra("DeliveryID",
                    getIntent().getIntExtra("DeliveryID", -1));
            setResult(Activity.RESULT_OK, i);
        }
        finish();
        super.onBackPressed();
    }
    @Override
    public void Back(View view) {
        goBack();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_asend_info);
        SendsHelper sendsHelper=new SendsHelper(getBaseContext());
        try {
            long id = getIntent().getLongExtra("SendID", 0);
            fromDashboard=getIntent().getBooleanExtra("DashBoard",false);
            // An id of 0 means the SendID extra was absent, so the id is recovered from the
            // notification intent, which is cancelled at the same time.
            if(id == 0)
                id = NotificationHelper.cancelFromIntent(getBaseContext(),
                        getIntent(), AppConstants.DataType.Send,true);
            else
                NotificationHelper.dismissByItem(getBaseContext(), id,
                        AppConstants.DataType.Send);
            // The item is marked seen locally first, and only then is the UpdateSend sync started.
            SendItem si = sendsHelper.markSeen(id);
            SyncHelper.syncTable(AppConstants.PageType.UpdateSend, getBaseContext());
            AppUtils.showTitleMenu(getFragmentManager(), AppUtils.shortText(si.Content));
            ((TextView) findViewById(R.id.tvTContent)).setText(si.Content);
            ((TextView) findViewById(R.id.tvDate)).setText("" + new PersianDate(si.MainDate));
            ((TextView) findViewById(R.id.tvTime)).setText(AppUtils.formatTime(si.MainDate));
        }
        catch (Exception ex)
        {
        }
        super.onCreate(savedInstanceState);

    }
}
