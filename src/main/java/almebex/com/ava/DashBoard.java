/*
 * Runs the main dashboard screen. On creation it shows the title menu, sets the layout, checks the
 * app version and may show an update dialog. It then starts the notification service, optionally
 * tiles the background and cancels notifications tied to the launching intent. After creation, a
 * resource flag can raise the background and menu views above the content. The back key first
 * closes an open side menu; with the menu closed, two presses within three seconds finish the
 * activity.
 */
package almebex.com.ava;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import almebex.com.ava.ABS.ABSSCActivity;
import almebex.com.ava.Helper.AppConstants;
import almebex.com.ava.Helper.AppUtils;
import almebex.com.ava.Helper.NotificationHelper;
import almebex.com.ava.Services.NotificationsService;

public class DashBoard extends ABSSCActivity {

    /**
     * Counts back presses made while the menu is hidden; each press schedules its own reset to 0
     * after 3000 ms, so only a second press inside that window reaches 2 and exits.
     */
    int backPressCount = 0;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The raise is gated by a boolean resource; the menu is raised after the background, so
        // when they share a parent the menu ends up on top.
        if (getResources().getBoolean(R.bool.DashBoardBGFront)) {
            findViewById(R.id.rlDashboardBG).bringToFront();
            findViewById(R.id.rlMenu).bringToFront();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.showTitleMenu(getFragmentManager(), getString(R.string.TitleDashboard), AppConstants.ViewMode.Dashboard);
        setContentView(R.layout.activity_dash_board);
        super.onCreate(savedInstanceState);
        checkForUpdate();

        // Start Notification Service
        Intent notificationIntent = new Intent(this, NotificationsService.class);
        // Called on every creation of this activity; starting an already running service only
        // delivers the intent again.
        startService(notificationIntent);

        // The fragment container is the view that receives the tiled background, if the resource
        // flag allows it.
        setBackGround(findViewById(R.id.fragment_container));

        // Clears any notification that the launching intent refers to, for every data type, so
        // opening the dashboard from a notification dismisses it.
        NotificationHelper.cancelFromIntent(getBaseContext(), getIntent(), AppConstants.DataType.All);

    }

    @Override
    public void onBackPressed() {

        LinearLayout menuContainer = (LinearLayout) findViewById(R.id.MenuContainer);
        // With the menu open, back only plays the hide animations and makes the menu unclickable,
        // so this press does not count toward exiting.
        if (menuContainer.getVisibility() == View.VISIBLE) {
            Animation hide = AnimationUtils.loadAnimation(getBaseContext(), R.anim.menu_hide);
            menuContainer.setAnimation(hide);
            menuContainer.setClickable(false);
            menuContainer.setVisibility(View.INVISIBLE);

            Animation hide_anim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.menu_bg_hide);
            findViewById(R.id.MenuMainBG).setVisibility(View.INVISIBLE);
            findViewById(R.id.MenuMainBG).setAnimation(hide_anim);
        } else {

            backPressCount += 1;
            // Trace: the first press sets the count to 1 and shows the exit toast; a second press
            // within 3 s makes it 2 and finishes. After a pause longer than 3 s the pending reset
            // has already zeroed the count, so the toast shows again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressCount = 0;
                }
            }, 3000);
            if (backPressCount > 1) finish();
            else
                AppUtils.showToast(this, AppConstants.UserMessage.Exit);

        }
    }

    // Shows the update dialog when the installed version is outdated; -1 forces the update
    private void checkForUpdate() {
        int versionState = AppUtils.checkVersionState(getBaseContext());
        // A positive state shows nothing; 0 gives a dialog that can be cancelled and -1 one that
        // cannot.
        if (versionState <= 0) {

            final DialogPlus d = DialogPlus.newDialog(this)
                    .setContentHolder(new ViewHolder(R.layout.dp_update))
                    .setGravity(Gravity.CENTER)
                    .setMargin(0, 0, 0, 0)
                    .setCancelable(versionState == 0)
                    .setContentBackgroundResource(R.drawable.m_background_none)
                    .create();
            View v = d.getHolderView();

            if (versionState == -1) {
                // For a forced update the cancel button is hidden and the message is swapped,
                // leaving the update button as the only way out of the dialog.
                v.findViewById(R.id.tvCancel).setVisibility(View.GONE);
                TextView tvMsg = (TextView) v.findViewById(R.id.tvMessage);
                tvMsg.setText(getResources().getString(R.string.dp_m_forceupdate));
            } else {
                v.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        d.dismiss();
                    }
                });
            }

            v.findViewById(R.id.tvForceUpdate).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    final String appPackageName = getPackageName();
                    try {
                        // Tries the store's market URI for this package first; if no activity can
                        // handle it, the update link kept in settings is opened in a viewer
                        // instead.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.SettingKey.UpdateLink.getValue(getBaseContext()))));
                    }
                }
            });
            d.show();
        }
    }

    public void setBackGround(View v) {

        // Only shows the tiled background when the boolean resource is set; otherwise the view
        // keeps its own background.
        if (v.getResources().getBoolean(R.bool.DashBoardBG)) {

            Drawable originalDrawable = AppUtils.getDrawable(getBaseContext(), R.drawable.ic_appbg);

            // The drawable is drawn into an ARGB bitmap of its intrinsic size so that it can be
            // wrapped as a BitmapDrawable, which supports tile modes; createBitmap rejects a width
            // or height of zero or less.
            Bitmap originalBitmap = Bitmap.createBitmap(originalDrawable.getIntrinsicWidth(), originalDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(originalBitmap);
            // Bounds equal to the canvas make the drawable fill the whole bitmap rather than draw
            // at an undefined size.
            originalDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            originalDrawable.draw(canvas);

            //wrap the bitmap inside a BitmapDrawable
            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), originalBitmap);


//Make the drawable mutable
            bitmapDrawable.mutate();

// enable tile mode
            bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

//set the background
            v.setBackground(bitmapDrawable);

        }
    }
}
