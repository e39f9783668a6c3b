/*
 * Change-password form with three fields whose floating labels fade in and out as they become
 * filled or empty. A shared TextWatcher enables the submit control only when all fields are filled
 * and the new password matches its confirmation. Submitting, or tapping the check-again view,
 * calls ChangePassword, which passes the old and new passwords through AppUtils.md5 to
 * WebApiClient and handles the integer reply in a callback. The base class's loading and
 * no-connection helpers frame each request.
 */
package almebex.com.ava;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import almebex.com.ava.ABS.ABSSCActivity;
import almebex.com.ava.Helper.AppConstants;
import almebex.com.ava.Helper.AppConstants.UserMessage;
import almebex.com.ava.Helper.AppUtils;
import almebex.com.ava.Services.DataCallback;
import almebex.com.ava.Services.WebApiClient;

import retrofit2.Call;
import retrofit2.Response;

public class AChangePassword extends ABSSCActivity {
    EditText oldPassword, newPassword, confirmPassword;
    TextView oldPasswordLabel, newPasswordLabel, confirmPasswordLabel;
    LinearLayout submitLayout;

    /**
     * Shows or hides a field label with a 200 ms fade plus a 10-pixel vertical slide: showing
     * moves it from 10 to 0 and alpha from 0 to 1, and hiding does the reverse. The label is made
     * VISIBLE before the animation so the fade-in can be seen, and set INVISIBLE only when the
     * fade-out ends.
     */
    private void animateLabel(final TextView label, final Boolean toVisible)
    {
        if(toVisible)
            label.setVisibility(View.VISIBLE);

        float fromY = toVisible ? 10 : 0;
        float toY = toVisible ? 0 : 10;

        float fromAlpha = toVisible ? 0f : 1f;
        float toAlpha = toVisible ? 1f : 0f;

        ObjectAnimator translationY = ObjectAnimator.ofFloat(label, View.TRANSLATION_Y, fromY, toY);
        ObjectAnimator fadeInOut = ObjectAnimator.ofFloat(label, View.ALPHA, fromAlpha, toAlpha);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(fadeInOut, translationY);
        animatorSet.setDuration(200);
        animatorSet.start();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                if(!toVisible)
                    label.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Called from the submit layout and the retry view; the confirm field is not sent, since the
     * watcher already required it to match. Both passwords are trimmed, as in the watcher, before
     * hashing.
     */
    public void ChangePassword(View view) {
        resetToLoading();

        final String oldPass = oldPassword.getText().toString().trim();
        final String newPass = newPassword.getText().toString().trim();
        final Context context = getBaseContext();

        WebApiClient apiClient = new WebApiClient(getBaseContext());
        Call<Integer> call = apiClient.changePassword(AppUtils.md5(oldPass), AppUtils.md5(newPass));

        final AChangePassword activity = this;
        call.enqueue(new DataCallback<Integer>() {
            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                showNoConnection();
            }

            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                context = getBaseContext();
                // super.onResponse runs first and resultState is read after it: Reset sends the
                // user to login, Error shows the no-connection view, and any other state reads the
                // integer body.
                super.onResponse(call, response);

                if (resultState == AppConstants.ResultCode.Reset) {
                    AppUtils.goToLogin(activity);
                } else if (resultState == AppConstants.ResultCode.Error) {
                    showNoConnection();
                } else {
                    int code = response.body();

                    // Code 1 means changed: a toast is shown and all three fields are cleared,
                    // which fires the watcher and disables submit again. Code 2 shows an
                    // invalid-password toast; 0 and other codes show nothing.
                    switch (code) {
                        case 0:
                            break;
                        case 1:
                            AppUtils.showToast(AChangePassword.this, UserMessage.Changed);
                            newPassword.setText("");
                            confirmPassword.setText("");
                            oldPassword.setText("");
                            break;
                        case 2:
                            AppUtils.showToast(AChangePassword.this, UserMessage.InvalidPassword);
                            break;
                        default:
                            break;
                    }

                    // Any non-negative code, 0 included, hides the no-connection view; a negative
                    // code leaves it as it is.
                    if (code >= 0) {
                        hideNoConnection();
                    }
                }
            }
        });
    }

    /**
     * One watcher serves all three fields. afterTextChanged rechecks them on every edit: with old
     * "a", new "b" and confirm "c", the confirm field is activated to flag the mismatch and submit
     * stays disabled; with new and confirm both "b", submit is enabled.
     */
    TextWatcher textWatcher = new TextWatcher() {
        public void afterTextChanged(Editable editable) {
            String currentOldPass = oldPassword.getText().toString().trim();
            String currentNewPass = newPassword.getText().toString().trim();
            String currentConfirmPass = confirmPassword.getText().toString().trim();
            boolean filled = !currentOldPass.equals("") && !currentNewPass.equals("") && !currentConfirmPass.equals("");
            boolean matched = currentNewPass.equals(currentConfirmPass);

            confirmPassword.setActivated(filled && !matched);
            submitLayout.setEnabled(filled && matched);
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        public void onTextChanged(final CharSequence charSequence, int start, int before, int count) {
            // && binds tighter than ||, so the label animates in when an empty field gets its
            // first typed character (length 1, nothing replaced) and out when a field becomes
            // empty; other edits leave it alone.
            if (charSequence.length() == 1 && before == 0 || charSequence.length() == 0) {

                boolean animate = charSequence.length() == 0 ? false : true;

                // The changed text is matched by identity against each field's Editable to find
                // which label to animate.
                if (charSequence == oldPassword.getEditableText()) {
                    animateLabel(oldPasswordLabel, animate);
                } else if (charSequence == newPassword.getEditableText()) {
                    animateLabel(newPasswordLabel, animate);
                } else if (charSequence == confirmPassword.getEditableText()) {
                    animateLabel(confirmPasswordLabel, animate);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.showTitleMenu(getFragmentManager(), getString(R.string.TitleChangePassword));
        setContentView(R.layout.activity_achange_password);
        super.onCreate(savedInstanceState);
        // Registers the main layout in the base class's contentViews list.
        contentViews.add(findViewById(R.id.rlMain));

        submitLayout = (LinearLayout) findViewById(R.id.llChangePassword);
        submitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                ChangePassword(view);
            }
        });

        // Disabled until the watcher finds all fields filled and matching.
        submitLayout.setEnabled(false);

        oldPassword = (EditText) findViewById(R.id.edOldPass);
        newPassword = (EditText) findViewById(R.id.edNewPass);
        confirmPassword = (EditText) findViewById(R.id.edNewPassRe);
        oldPasswordLabel = (TextView) findViewById(R.id.tvOldPass);
        newPasswordLabel = (TextView) findViewById(R.id.tvNewPass);
        confirmPasswordLabel = (TextView) findViewById(R.id.tvNewPassRe);

        oldPassword.addTextChangedListener(textWatcher);
        newPassword.addTextChangedListener(textWatcher);
        confirmPassword.addTextChangedListener(textWatcher);

        TextView btn = (TextView) findViewById(R.id.tvCheckAgain);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                ChangePassword(view);
            }
        });

        // Runs last, after all views and listeners are in place.
        checkConnectivity();
    }
}
