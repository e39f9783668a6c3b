/*
 * Gives each screen a shared loading overlay, a no-connection overlay and an animated slide-in
 * menu. Static methods switch these, so callers need no activity reference. onCreate inflates both
 * overlays into fragment_container. onCreate and onResume point the static fields at this
 * activity's own views, so static calls act on the screen in front. checkConnectivity resets to
 * the loading state, then shows or hides the no-connection view from the network check. A back
 * press closes an open menu first; otherwise an intent with a positive AlarmID goes to the
 * dashboard.
 */
package almebex.com.ava.ABS;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.List;

import almebex.com.ava.DashBoard;
import almebex.com.ava.Helper.AppUtils;
import almebex.com.ava.R;

/**
 * Abstract base activity with a slide-in menu and loading / no connection views
 */
public abstract class ABSSCActivity extends Activity {

    /**
     * Shared by every subclass and pointed at an activity's own views in its onCreate and again in
     * its onResume, so they belong to the screen in front. Views added to contentViews are hidden
     * while the loading or no-connection view is shown.
     */
    public static List<View> contentViews;
    /**
     * Static pointers to the front activity's overlays and to the activity itself.
     * showNoConnection and hideNoConnection post through currentActivity, so onCreate must have
     * run before they are called.
     */
    static View loadingView;
    static View noConnectionView;
    static Activity currentActivity;
    /**
     * Per-instance copies that let onResume restore the static fields after another activity's
     * onCreate has replaced them.
     */
    private List<View> ownContentViews;
    private View ownLoadingView, ownNoConnectionView;

    /**
     * The background is made VISIBLE before its fade starts so the animation is seen, then the
     * container slides in and becomes clickable.
     */
    private void animateMenuIn() {
        LinearLayout menuContainer = (LinearLayout) findViewById(R.id.MenuContainer);
        AppUtils.hideKeyboard(menuContainer);
        Animation v = AnimationUtils.loadAnimation(getBaseContext(), R.anim.menu_bg_show);
        findViewById(R.id.MenuMainBG).setVisibility(View.VISIBLE);
        findViewById(R.id.MenuMainBG).startAnimation(v);
        Animation a = AnimationUtils.loadAnimation(getBaseContext(), R.anim.menu_show);
        menuContainer.setClickable(true);
        menuContainer.setVisibility(View.VISIBLE);
        menuContainer.startAnimation(a);
    }

    /**
     * Runs on the calling thread, unlike the no-connection methods. It restarts the PVLoading
     * spinner each time and expects loadingView and contentViews to be set by onCreate.
     */
    public static void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        ProgressView pv = (ProgressView) loadingView.findViewById(R.id.PVLoading);
        pv.start();
        AppUtils.hideKeyboard(loadingView);
        for (View v : contentViews) {
            v.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets every content view back to VISIBLE, including those hidden by showNoConnection; the
     * spinner is not stopped here.
     */
    public static void hideLoading() {
        loadingView.setVisibility(View.INVISIBLE);
        for (View v : contentViews) {
            v.setVisibility(View.VISIBLE);
        }
    }

    public static void showNoConnection() {
        // Posted through runOnUiThread so network code on a worker thread can call it. Loading is
        // hidden first so only one overlay shows at a time.
        currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                hideLoading();
                noConnectionView.setVisibility(View.VISIBLE);
                for (View v : contentViews) {
                    v.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    public static void hideNoConnection() {
        // The hideLoading inside this runnable is what makes the content views visible again.
        currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                hideLoading();
                noConnectionView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * On the UI thread, runOnUiThread runs hideNoConnection at once, so the end state is loading
     * shown, no-connection hidden and content invisible.
     */
    public static void resetToLoading() {
        hideNoConnection();
        showLoading();
    }

    /**
     * Back button logic
     */
    public void Back(View v) {
        onBackPressed();
    }

    /**
     * Show menu options
     */
    public void ShowMenu(View v) {
        // Clears focus so editing ends before the menu covers the screen.
        v.getRootView().clearFocus();
        LinearLayout menuContainer = (LinearLayout) findViewById(R.id.MenuContainer);
        menuContainer.setClickable(true);
        animateMenuIn();
    }

    /**
     * Check for network connectivity status
     */
    public boolean checkConnectivity() {
        // First start loading and animate it
        resetToLoading();
        // Example on the UI thread with no network: the loading view shows, then showNoConnection
        // hides it, shows the no-connection view and false is returned. With a network,
        // hideNoConnection hides loading and restores content, so loading only flashes.
        boolean isConnected = AppUtils.isNetworkAvailable(getBaseContext());
        if (!isConnected) {
            showNoConnection();
        } else {
            hideNoConnection();
        }
        return isConnected;
    }

    @Override
    public void onBackPressed() {
        LinearLayout menuContainer = (LinearLayout) findViewById(R.id.MenuContainer);
        // An open menu is closed instead of leaving the screen. It is made INVISIBLE at once with
        // the hide animation attached, and clickable is cleared so taps pass through.
        if (menuContainer.getVisibility() == View.VISIBLE) {
            Animation anim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.menu_hide);
            menuContainer.setAnimation(anim);
            menuContainer.setClickable(false);
            menuContainer.setVisibility(View.INVISIBLE);
            Animation a = AnimationUtils.loadAnimation(getBaseContext(), R.anim.menu_bg_hide);
            findViewById(R.id.MenuMainBG).setVisibility(View.INVISIBLE);
            findViewById(R.id.MenuMainBG).setAnimation(a);
        } else {
            // A missing AlarmID extra reads as 0 and takes the normal back path. A positive one
            // starts DashBoard and finishes this activity instead.
            int alarmId = getIntent().getIntExtra("AlarmID", 0);
            if (alarmId > 0) {
                startActivity(new Intent(this, DashBoard.class));
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set Activity Status Bar color
        currentActivity = this;
        // The static field and the own field refer to the same list, so views added through
        // contentViews after super.onCreate also fill ownContentViews.
        contentViews = ownContentViews = new ArrayList<>();
        AppUtils.applyStatusBar(this.getBaseContext(), this);

        // Attach loading and no internet views to activity
        RelativeLayout fragmentContainer = (RelativeLayout) findViewById(R.id.fragment_container);
        // Inflated with attachToRoot false and then added by hand after the layout's existing
        // children, so both overlays draw on top of them.
        loadingView = ownLoadingView = getLayoutInflater().inflate(R.layout.l_loading, fragmentContainer, false);
        fragmentContainer.addView(loadingView);

        noConnectionView = ownNoConnectionView = getLayoutInflater().inflate(R.layout.l_no_connection, fragmentContainer, false);
        fragmentContainer.addView(noConnectionView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-points the statics on return to this activity, since another activity's onCreate or
        // onResume will have replaced them.
        currentActivity = this;
        contentViews = ownContentViews;
        loadingView = ownLoadingView;
        noConnectionView = ownNoConnectionView;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }
}
