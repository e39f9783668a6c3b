/*
 * Base activity that tints the status bar on creation and gives back presses two roles. A back
 * press first closes an open slide-in menu if the layout has one. Otherwise one press only shows
 * an exit hint, and a second press within three seconds finishes the activity.
 */
package almebex.com.ava.ABS;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import almebex.com.ava.Helper.AppConstants;
import almebex.com.ava.Helper.AppUtils;
import almebex.com.ava.R;

public abstract class ABSActivity  extends Activity {

    /**
     * Counts presses since the last reset; each press schedules its own reset to zero three
     * seconds later.
     */
    int backPressCount = 0;

    @Override
    public void onBackPressed() {
        LinearLayout llMenuContainer;
        llMenuContainer = (LinearLayout) this.findViewById(R.id.MenuContainer);
        if (llMenuContainer != null && llMenuContainer.getVisibility() == View.VISIBLE) {
            Animation animMenu = AnimationUtils.loadAnimation(this.getBaseContext(), R.anim.menu_hide);
            llMenuContainer.setAnimation(animMenu);
            llMenuContainer.setClickable(false);
            llMenuContainer.setVisibility(View.INVISIBLE);

            Animation anim = AnimationUtils.loadAnimation(this.getBaseContext(), R.anim.menu_bg_hide);
            this.findViewById(R.id.MenuMainBG).setVisibility(View.INVISIBLE);
            this.findViewById(R.id.MenuMainBG).setAnimation(anim);

        } else {

            // Example: a press at 0 s makes the count 1 and shows the hint, and a press at 2 s
            // makes it 2 and finishes. If the next press comes at 4 s instead, the reset from 3 s
            // has already run, so it counts as 1 again.
            backPressCount++;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressCount = 0;
                }
            }, 3000);

            if (backPressCount > 1) {
                finish();
            } else {
                AppUtils.showToast(this, AppConstants.UserMessage.Exit);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.setStatusBarColor(this, AppUtils.getColor(getBaseContext(), R.color.LoginStatusBarColor));
    }
}
