/*
 * Login screen that sends the typed credentials and a set of device details to the web API. A
 * successful login saves the returned code and moves on to the loading screen. onCreate decides
 * first: when no UserCode is saved or the Reset setting is on, it shows the form; otherwise it
 * skips straight ahead. Login validates both fields and hides the button behind a progress view
 * while the request runs. Every failure path re-enables the form. Both forward routes go through
 * openNextScreen, which finishes this activity so Back does not return to it.
 */
package almebex.com.ava;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jaredrummler.android.device.DeviceName;
import com.rey.material.widget.ProgressView;

import almebex.com.ava.ABS.ABSActivity;
import almebex.com.ava.DAL.database.AppDatabaseHelper;
import almebex.com.ava.Helper.AppConstants;
import almebex.com.ava.Helper.AppUtils;
import almebex.com.ava.Services.DataCallback;
import almebex.com.ava.Services.WebApiClient;

import retrofit2.Call;
import retrofit2.Response;

public class ALogin extends ABSActivity {
    /**
     * These four views are bound only in the form branch of onCreate. They stay null when onCreate
     * skips straight to the next screen, and only Login and setFormEnabled use them.
     */
    Button loginButton;
    ProgressView loginProgress;
    EditText usernameInput;
    EditText passwordInput;

    /**
     * A true argument goes to ALoading with the Data category code and FirstTime set; false goes
     * to Splash with no extras. A fresh login always passes true, so it is always followed by a
     * loading pass.
     */
    private void openNextScreen(boolean _IsLoading)
    {
        Class cls=(_IsLoading)? ALoading.class: Splash.class;
        Intent intent = new Intent(ALogin.this, cls);
        if(_IsLoading) {
            intent.putExtra("LoadingType",
                    AppConstants.DataCategory.Data.getCode());
            intent.putExtra("FirstTime", true);
        }
        startActivity(intent);
        finish();
    }

    /**
     * This wraps the change in runOnUiThread so it can be called from the network callbacks as
     * well as from Login. Disabling swaps the button for the progress view instead of greying it
     * out, so the button cannot be tapped again while a request is pending.
     */
    private void setFormEnabled(final boolean _IsEnable)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(_IsEnable) {
                    loginButton.setVisibility(View.VISIBLE);
                    loginProgress.setVisibility(View.INVISIBLE);
                }else {
                    loginButton.setVisibility(View.INVISIBLE);
                    loginProgress.setVisibility(View.VISIBLE);
                }
                usernameInput.setEnabled(_IsEnable);
                passwordInput.setEnabled(_IsEnable);
            }
        });
    }
    /**
     * Both inputs are trimmed first, so an entry of only spaces counts as empty and sends no
     * request.
     */
    public void Login(View _View)
    {
        final String username=usernameInput.getText().toString().trim();
        final String password=passwordInput.getText().toString().trim();

        if(!username.isEmpty() && !password.isEmpty()) {
            setFormEnabled(false);
            // The device details are read once per attempt and sent with the credentials in the
            // same checkLogin call.
            DeviceName.DeviceInfo deviceInfo=DeviceName.getDeviceInfo(getBaseContext());
            WebApiClient client=new WebApiClient(getBaseContext());
            final Context ctx=getBaseContext();
            // SDK_INT is turned into a string by concatenating it with "". The device fields and
            // the two values from DeviceName.getDeviceInfo go with the credentials.
            client.checkLogin(username, password, Build.VERSION.RELEASE,"" +
                            Build.VERSION.SDK_INT, Build.SERIAL,deviceInfo.manufacturer,deviceInfo.marketName).
                    enqueue(new DataCallback<String>(){
                 @Override
                public void onFailure(Call<String> call, Throwable t) {
                // A transport failure, such as no connection, gets its own message and makes the
                // form usable again.
                AppUtils.showToast(ALogin.this, AppConstants.UserMessage.UnableToConnect);
                setFormEnabled(true);
            }
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The callback is built with no arguments, so its context field is filled in here
                // before super.onResponse runs.
                context=ctx;
                super.onResponse(call, response);
                // An error answer has no body; it takes the generic Error message
                String _res=response.body() != null ? response.body() : "";
                // Only an exact match with deviceId counts as success. It is stored as
                // UserCode, which onCreate checks to skip this form next time.
                if(_res.equals(AppUtils.deviceId)) {
                    AppUtils.setPref(getBaseContext(),
                            AppConstants.SettingName.UserCode,_res);
                    openNextScreen(true);
                }else {
                    // Error is the fallback for any body that is not the deviceId and not one of
                    // the one-character codes below. For example "1" maps to InvalidLogin, while
                    // "5", "12" or an empty body all stay Error.
                    AppConstants.UserMessage um= AppConstants.UserMessage.Error;
                    if(_res.length()==1) {
                        switch (_res) {
                            case "0":
                                um = AppConstants.UserMessage.ServerError;
                                break;
                            case "1":
                                um = AppConstants.UserMessage.InvalidLogin;
                                break;
                            case "2":
                                um = AppConstants.UserMessage.InActiveAccount;
                                break;
                            case "3":
                                um = AppConstants.UserMessage.InvalidVersion;
                                break;
                            case "4":
                                um = AppConstants.UserMessage.InvalidLicense;
                                break;
                        }
                    }
                    AppUtils.showToast(ALogin.this, um);
                    setFormEnabled(true);
                    // The raw body is logged for every rejected login, whichever message was
                    // shown.
                    Log.e("LoginErr",_res);
                }
            }
                    });
        }else {
            // The username is checked first, so with both fields empty only the Username message
            // appears. This branch is reached only when at least one field is empty, so the
            // else-if always matches when the username is filled in.
            if(username.isEmpty())
                AppUtils.showToast(ALogin.this, AppConstants.UserMessage.Username);
            else if(password.isEmpty())
                AppUtils.showToast(ALogin.this, AppConstants.UserMessage.Password);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // When the Reset setting is on, resetApp runs before the database check and before the
        // saved login is read.
        if(AppConstants.SettingKey.Reset.getBooleanValue(getBaseContext()))
            AppUtils.resetApp(getBaseContext(),false);

        // canOpen is called only for its effect here; its return value is ignored.
        new AppDatabaseHelper(getBaseContext()).canOpen();
        // The form is shown when no UserCode is stored or Reset is on. Reset is read again here,
        // after resetApp, so a reset always leads back to the form.
        if(AppUtils.getPref(getBaseContext(),
                AppConstants.SettingName.UserCode).equals("") ||
                AppConstants.SettingKey.Reset.getBooleanValue(getBaseContext())) {
            setContentView(R.layout.activity_login);
            loginButton = (Button) findViewById(R.id.bLogin);
            loginProgress = (ProgressView) findViewById(R.id.pbLogin);
            usernameInput = (EditText) findViewById(R.id.etUsername);
            passwordInput = (EditText) findViewById(R.id.etPassword);
        }else {
            boolean FirstTime;
            // FirstTime is true unless DownloadAllData is stored as exactly "true". So "true" goes
            // to Splash, and any other value, including an empty one, goes to ALoading.
            FirstTime=!AppUtils.getPref(getBaseContext(),
                    AppConstants.SettingName.DownloadAllData).equals("true");
            openNextScreen(FirstTime);
        }
    }
}
