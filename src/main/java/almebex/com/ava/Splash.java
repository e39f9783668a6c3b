/*
 * Splash screen that can animate the logo and hides the system bars. After a configurable delay it
 * opens either the dashboard or, when a stored setting asks for a data update, the loading screen
 * for a first-time data load. The posted launch runs once and finishes this activity, and
 * onDestroy drops it if the activity goes away first.
 */
package almebex.com.ava;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import almebex.com.ava.Helper.AppConstants;

public class Splash extends Activity {
    Handler handler = new Handler();

    @Override
    public void onBackPressed() {
        // clicking back must not cancel splash screen
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        RelativeLayout rlBG = (RelativeLayout) findViewById(R.id.rlBG);
        LinearLayout llMA = (LinearLayout) findViewById(R.id.llMA);
        RelativeLayout rlSplashBG = (RelativeLayout) findViewById(R.id.rlSplashBG);
        ImageView ivLogo = (ImageView) findViewById(R.id.ivLogo);

        // Animations run only when the SplashAnimate boolean resource is true; otherwise the views
        // appear without motion.
        if (getResources().getBoolean(R.bool.SplashAnimate)) {
            // Start animation
            ivLogo.setAnimation(AnimationUtils.loadAnimation(this, R.anim.splash_logo));
            rlBG.setAnimation(AnimationUtils.loadAnimation(this, R.anim.splash_logo_bg));
            llMA.setAnimation(AnimationUtils.loadAnimation(this, R.anim.splash_ma));

        }

        // Immersive sticky mode keeps the bars hidden, and a swipe shows them only briefly.
        rlSplashBG.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE         // Hide UI Firstly
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        int splashTime = AppConstants.SettingKey.SplashTime.getIntValue(getBaseContext());
        // A stored value of zero or less falls back to one second.
        if (splashTime <= 0) splashTime = 1000;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                Context context = getBaseContext();
                Intent i = new Intent(Splash.this, DashBoard.class);

                // An UpdateData setting of 1 sends the user to ALoading with the Data category
                // code and a first-time flag. Any other value goes straight to DashBoard.
                if (AppConstants.SettingKey.UpdateData.getIntValue(context) == 1) {
                    i = new Intent(Splash.this, ALoading.class);

                    int loadingType = AppConstants.DataCategory.Data.getCode();
                    i.putExtra("LoadingType", loadingType);
                    i.putExtra("FirstTime", true);
                }

                startActivity(i);

                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                // Finishing removes the splash from the back stack, so pressing back on the next
                // screen does not return here.
                finish();
            }
        }, splashTime);

    }

    @Override
    protected void onDestroy() {
        // A splash destroyed before its time, e.g. on rotation, opens nothing
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
