/*
 * Shared static helpers for the screens: parsing and formatting dates, numbers and text, applying
 * fonts and status bar colours, showing toasts and DialogPlus dialogs, checking the network and
 * app version, and reading and writing app preferences. None of the methods keeps state between
 * calls except lastNetworkType, which isNetworkAvailable overwrites, and deviceId, which is
 * computed once when the class loads. resetApp and checkResetAndLogout work as a pair: a soft
 * reset only raises the Reset setting, and the next checkResetAndLogout call sees it and opens the
 * login screen. A hard reset deletes the database and clears the stored user code and download
 * flag at once.
 */
package almebex.com.ava.Helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ListHolder;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import me.leolin.shortcutbadger.ShortcutBadger;
import almebex.com.ava.ALogin;
import almebex.com.ava.Controls.MAButton;
import almebex.com.ava.Controls.MAEditText;
import almebex.com.ava.Controls.MATextView;
import almebex.com.ava.FDashBoardNotifications;
import almebex.com.ava.FDatePicker;
import almebex.com.ava.FMenu;
import almebex.com.ava.FNoItem;
import almebex.com.ava.FTitleMenu;
import almebex.com.ava.Helper.AppConstants.FontType;
import almebex.com.ava.Helper.AppConstants.SettingKey;
import almebex.com.ava.Helper.AppConstants.SettingName;
import almebex.com.ava.Helper.AppConstants.SyncEntity;
import almebex.com.ava.Helper.AppConstants.UserMessage;
import almebex.com.ava.Helper.AppConstants.ViewMode;
import almebex.com.ava.R;
import almebex.com.ava.SlideShowFragment;

public class AppUtils {

    /**
     * Set by isNetworkAvailable to the type name of the active network whenever one exists, even
     * when it is not connected; it keeps its old value when there is no active network.
     */
    private static String lastNetworkType = "";
    /**
     * Computed once at class load as the md5 hex of Build.SERIAL, so it is a 32-character
     * lowercase string, or empty if MD5 is unavailable.
     */
    public final static String deviceId = AppUtils.md5(Build.SERIAL);

    public static Date parseDate(String source) {
        // Formats are tried in order and the first that parses wins; null is returned when none
        // fits. parse(String) need not consume the whole text, so a pattern listed earlier can
        // take a longer input. That is why the pattern with an offset comes before the one
        // without it.
        String[] formats = new String[]{"EEE MMM d HH:mm:ss zzz yyyy",
                "yyyy-MM-dd HH:mm:ss",
                "yyyy/MM/dd",
                "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
                "yyyy-MM-dd'T'HH:mm:ss.SSS",
                "yyyy-MM-dd'T'HH:mm:ss",
                "yyyy-MM-dd'T'HH:mm",
                "yyyy-MM-dd"};
        Date date = null;
        for (String format : formats) {
            try {
                // A new formatter is built for each attempt with the default locale, so the day
                // and month names in the first pattern must match that locale to parse.
                date = new SimpleDateFormat(format, Locale.getDefault()).parse(source);
                break;
            } catch (Exception ex) {
            }
        }

        return date;
    }

    public static String formatDateTime(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return sdf.format(date);
    }

    /**
     * Digits are not pattern letters in SimpleDateFormat, so 00:00:00 is copied literally: the
     * output carries the date with a fixed midnight time, whatever the time of day in the input.
     */
    public static String formatDateOnly(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.getDefault());
        return sdf.format(date);
    }

    /**
     * No locale is passed here, so the default locale is used as in the other formatters.
     */
    public static String formatTime(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(date);
    }

    public static String shortText(String message) {
        // With max 36 the kept text is at most 32 characters before the " ..." suffix.
        return AppUtils.truncate(message, 36);
    }

    /**
     * Newlines become spaces before measuring. Text longer than max is cut to max - 4 characters
     * and then back to the last space so no word is split, and " ..." is appended. Example with
     * max 10: "hello world foo" has 15 characters, the first 6 are "hello ", the last space is at
     * index 5, and the result is "hello ...". max below 4 makes substring throw, and a null text
     * throws.
     */
    public static String truncate(String text, int max) {
        String str = text.replaceAll("\n", " ");
        if (str.length() > max) {
            String shortened = str.substring(0, max - 4);
            int lastSpace = shortened.lastIndexOf(" ");
            // With no space in the first max - 4 characters the cut falls mid-word rather than
            // leaving an empty string.
            if (lastSpace >= 0)
                shortened = shortened.substring(0, lastSpace);
            return shortened + " ...";
        }
        return str;
    }

    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return metrics;
    }

    /**
     * The sign is dropped before formatting, so -1500 and 1500 both give "1,500" (grouping symbol
     * from the default locale).
     */
    public static String formatNumber(long number) {
        DecimalFormat formatter = new DecimalFormat("#,###");
        return formatter.format(Math.abs(number));
    }

    public static String toStringOrEmpty(Object object) {
        // Lets callers put possibly null values into text fields without a null check.
        return object == null ? "" : object.toString();
    }

    /**
     * index selects a FontType by ordinal, and an index outside the enum throws. Only MATextView,
     * MAEditText and MAButton get the font; any other view is left unchanged.
     */
    public static void applyFont(int index, Context context, View view) {
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/" + FontType.values()[index].toString() + ".ttf");
        if (view instanceof MATextView) {
            MATextView tv = (MATextView) view;
            tv.setTypeface(font);
        } else if (view instanceof MAEditText) {
            MAEditText tv = (MAEditText) view;
            tv.setTypeface(font);
        } else if (view instanceof MAButton) {
            MAButton tv = (MAButton) view;
            tv.setTypeface(font);
        }
    }

    public static void applyDefaultFont(View view, AssetManager am) {
        AppUtils.applyFontRecursive(view, am, FontType.IranSans);
    }

    /**
     * Walks the view tree depth first, giving the font to plain EditTexts always and to Buttons
     * and TextViews only when they have no typeface yet. The Typeface is loaded again from assets
     * on every recursive call.
     */
    public static void applyFontRecursive(View v, AssetManager am, FontType font) {
        Typeface tf = Typeface.createFromAsset(am, "fonts/" + font.toString() + ".ttf");
        // This branch must come before EditText because MAEditText is tested first here; moving it
        // would let EditText handling overwrite its font.
        if (v instanceof MAEditText) {
            // MAEditText is left untouched
        } else if (v instanceof EditText) {
            EditText e = (EditText) v;
            e.setTypeface(tf);
        } else if (v instanceof Button) {
            Button b = (Button) v;
            if (b.getTypeface() == null)
                b.setTypeface(tf);
        } else if (v instanceof TextView) {
            TextView tv = (TextView) v;
            if (tv.getTypeface() == null)
                tv.setTypeface(tf);
        } else if (v instanceof TableRow) {
            TableRow tr = (TableRow) v;
            for (int row = 0; row < tr.getChildCount(); row++) {
                View child = tr.getChildAt(row);
                applyFontRecursive(child, am, font);
            }
        } else if (v instanceof TableLayout) {
            TableLayout l = (TableLayout) v;
            for (int row = 0; row < l.getChildCount(); row++) {
                View child = l.getChildAt(row);
                applyFontRecursive(child, am, font);
            }
        } else if (v instanceof LinearLayout) {
            LinearLayout l = (LinearLayout) v;
            for (int row = 0; row < l.getChildCount(); row++) {
                View child = l.getChildAt(row);
                applyFontRecursive(child, am, font);

            }
        } else if (v instanceof RelativeLayout) {
            RelativeLayout l = (RelativeLayout) v;
            for (int row = 0; row < l.getChildCount(); row++) {
                View child = l.getChildAt(row);
                applyFontRecursive(child, am, font);

            }
        } else if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int row = 0; row < vg.getChildCount(); row++) {
                View child = vg.getChildAt(row);
                applyFontRecursive(child, am, font);
            }
        }

    }

    @SuppressLint("NewApi")
    public static void setStatusBarColor(Activity activity, int color) {
        // setStatusBarColor and the system bar flags exist from API 21; on older devices the call
        // does nothing.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(color);
        }
    }

    public static void showToast(final Activity activity,
                                 final UserMessage message) {
        // -1 keeps the toast layout's default background.
        showToastOnUi(activity, message, -1);
    }

    /**
     * Can be called from any thread; the toast is built and shown inside runOnUiThread. Exceptions
     * thrown while posting are swallowed, so a failed toast is silent.
     */
    public static void showToastOnUi(final Activity activity,
                                     final UserMessage message, final int backgroundMode) {

        try {
            final Context context = activity.getBaseContext();

            // Inflating views and creating a Toast must happen on the UI thread, so all view work
            // stays inside this Runnable.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LayoutInflater inflater = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View layout = inflater.inflate(R.layout.toast_layout,
                            (ViewGroup) activity.findViewById(R.id.toast_layout_root));
                    // Any backgroundMode of zero or more switches to the alternate background.
                    // showToast passes -1 to keep the default.
                    if (backgroundMode >= 0)
                        layout.setBackgroundColor(context.getResources().getColor(R.color.ToastText));

                    AssetManager am = context.getAssets();
                    TextView toast = (TextView) layout.findViewById(R.id.tvToast);
                    toast.setText(message.toString());
                    // The default font only applies when the TextView has no typeface yet.
                    applyDefaultFont(toast, am);

                    // A custom-view toast with the inflated layout replaces the standard text
                    // toast.
                    Toast toastApp = new Toast(context);
                    toastApp.setDuration(Toast.LENGTH_SHORT);
                    toastApp.setView(layout);
                    toastApp.show();
                }
            });
        } catch (Exception ex) {
        }
    }

    public static int getColor(Context context, int color) {
        return ContextCompat.getColor(context, color);
    }

    /**
     * @param context
     * @return true if a reset was required and the login screen was opened
     */
    public static boolean checkResetAndLogout(Context context) {
        // The cast below requires an Activity; any other Context throws ClassCastException when
        // the Reset flag is set.
        if (SettingKey.Reset.getBooleanValue(context)) {
            goToLogin((Activity) context);
            return true;
        } else {
            return false;
        }
    }

    public static void goToLogin(Activity context) {
        Intent i = new Intent(context, ALogin.class);
        context.startActivity(i);
        // Finishing the caller removes it from the back stack, so Back from the login screen does
        // not return to it.
        context.finish();
    }

    public static void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) view
                .getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Returns the digest as lowercase hex of the string's bytes in the platform default charset,
     * or an empty string if MD5 is not available.
     */
    public static String md5(String str) {
        String digest = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(str.getBytes());
            byte[] bytes = md.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                // Adding 0x100 forces three hex digits, and dropping the first keeps a leading
                // zero: byte 0x0a gives 266, "10a", then "0a".
                sb.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16)
                        .substring(1));
            }
            Log.i("Ssss", sb.toString());
            digest = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return digest;
    }

    public static void applyStatusBar(Context context, Activity activity) {
        int color = getColor(context, R.color.StatusBarColor);
        AppUtils.setStatusBarColor(activity, color);
    }

    /**
     * Returns the active network's type name only when it is connected and available; otherwise,
     * including when there is no ConnectivityManager, it returns an empty string.
     */
    public static String getNetworkTypeName(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            NetworkInfo ni = cm.getActiveNetworkInfo();

            if (ni != null && ni.isConnected()
                    && ni.isConnectedOrConnecting() && ni.isAvailable()) {
                return ni.getTypeName();
            }
        }
        return "";
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            NetworkInfo ni = cm.getActiveNetworkInfo();

            if (ni != null) {
                // Recorded before the connection check, so a network that exists but is down still
                // updates lastNetworkType.
                lastNetworkType = ni.getTypeName();

                if (ni.isConnected() && ni.isConnectedOrConnecting()
                        && ni.isAvailable()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Minutes since local midnight: at 14:30 this is 14 * 60 + 30 = 870.
     */
    public static int currentMinutes() {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
    }

    /**
     * Inverse of currentMinutes for display: 125 gives "02" and "05", so "02:05". Values of 1440
     * or more give hours above 23.
     */
    public static String formatMinutes(int minutes) {
        DecimalFormat formatter = new DecimalFormat("00");
        return formatter.format(minutes / 60) + ":"
                + formatter.format(minutes % 60);
    }

    public static Drawable getDrawable(Context context, int resource) {
        return ContextCompat.getDrawable(context, resource);
    }

    public static void showTitleMenu(FragmentManager fm, String title) {
        showTitleMenu(fm, title, ViewMode.All, null);
    }

    public static void showTitleMenu(FragmentManager fm, String title, ViewMode viewMode) {
        showTitleMenu(fm, title, viewMode, null);
    }

    /**
     * Builds the screen's fragment stack in one transaction: title bar first, optional dashboard
     * or empty-list fragments, then the menu last. itemType is read only in Lists mode.
     */
    public static void showTitleMenu(FragmentManager fm, String title, ViewMode viewMode, SyncEntity itemType) {
        // Skipped when the container already holds a fragment, so repeated calls, for example
        // after recreation, do not stack duplicate title bars and menus.
        if (fm.findFragmentById(R.id.fragment_container) == null) {
            FragmentTransaction ft = fm.beginTransaction();
            FTitleMenu title_menu = new FTitleMenu();
            title_menu.title = title;

            ft.add(R.id.fragment_container, title_menu);
            if (viewMode == ViewMode.Dashboard) {
                ft.add(R.id.fragment_container, new FDashBoardNotifications());
                ft.add(R.id.fragment_container, new SlideShowFragment());
                // The dashboard is the top screen, so its title bar shows no back button.
                title_menu.showBack = false;
            }
            if (viewMode == ViewMode.Lists) {
                FNoItem noItem = new FNoItem();
                noItem.itemType = itemType;
                ft.add(R.id.fragment_container, noItem);
            }
            ft.add(R.id.fragment_container, new FMenu());
            ft.commit();
        }
    }

    /**
     * Builds, but does not show, a centred list dialog from a string-array resource; the caller
     * must call show. Picking an item dismisses the dialog and writes the item text into
     * spinnerTextView.
     */
    public static DialogPlus showSpinnerDialog(Context context, final TextView spinnerTextView, int arrayOfItems) {
        Resources res = context.getResources();
        String[] items = res.getStringArray(arrayOfItems);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.l_spinner, items);

        DialogPlus dialog = DialogPlus.newDialog(context).setContentHolder(new ListHolder())
                .setAdapter(adapter)
                .setGravity(Gravity.CENTER)
                .setMargin(10, 10, 10, 10)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus spinnerDialog, Object o,
                                                    View view, int position) {
                        spinnerDialog.dismiss();
                        spinnerTextView.setText(o.toString());
                    }
                })
                .setContentBackgroundResource(R.drawable.m_background_none)
                .create();
        return dialog;
    }

    /**
     * @return 1 if the installed version is the current one, -1 if an update is forced, otherwise 0
     */
    public static int checkVersionState(Context context) {
        // A matching version gives 1 even when ForceUpdate is set; ForceUpdate only decides
        // between -1 and 0 for a mismatch.
        return getVersionName(context).equals(SettingKey.Version.getValue(context)) ? 1
                : SettingKey.ForceUpdate.getBooleanValue(context) ? -1 : 0;
    }

    /**
     * Returns an empty string when the package lookup fails, which never equals a non-empty stored
     * version in checkVersionState.
     */
    public static String getVersionName(Context context) {
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return "";

        }
        return pInfo.versionName;
    }

    /**
     * commit writes synchronously, so a getPref call right after sees the new value.
     */
    public static void setPref(Context context, SettingName settingName, String value) {
        SharedPreferences sharedPref = context.getSharedPreferences("almebex.com.ava.MA4", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(settingName.toString(), value);
        editor.commit();
    }

    public static String getPref(Context context, SettingName settingName) {
        SharedPreferences sharedPref = context.getSharedPreferences("almebex.com.ava.MA4", Context.MODE_PRIVATE);
        // A setting never written reads as an empty string, the same as one cleared by setPref
        // with "".
        return sharedPref.getString(settingName.toString(), "");
    }

    /**
     * Both modes first cancel notifications and clear the launcher badge. A soft reset only raises
     * the Reset setting for checkResetAndLogout to act on; a hard reset deletes the database and
     * clears the stored user code and download flag. Any exception stops the remaining steps
     * silently.
     */
    public static void resetApp(Context context, boolean soft) {
        try {
            NotificationHelper.cancelAll(context);
            ShortcutBadger.applyCount(context, 0);
            if (soft)
                SettingKey.Reset.setValue("True", context);
            else {
                context.deleteDatabase(context.getString(R.string.DBName));
                setPref(context, SettingName.UserCode, "");
                setPref(context, SettingName.DownloadAllData, "");
            }
        } catch (Exception ex) {
        }
    }

    public static void resetAppData(Context context) {
        resetApp(context, true);
    }

    /**
     * Returns the dialog unshown. date must hold three slash-separated integers, passed in that
     * order to FDatePicker; fewer parts throw ArrayIndexOutOfBoundsException and non-numeric parts
     * throw NumberFormatException.
     */
    public static DialogPlus showDatePicker(Context c, FragmentManager fm, String date) {
        DialogPlus dateDialog = DialogPlus.newDialog(c)
                .setContentHolder(new ViewHolder(R.layout.dp_date_picker))
                .setGravity(Gravity.CENTER)
                .setMargin(0, 0, 0, 0)
                .setContentHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
                .setContentBackgroundResource(R.drawable.m_background_none)
                .create();

        // The picker fragment is added only once, so calling this again keeps the existing
        // fragment and ignores the new date.
        if (fm.findFragmentById(R.id.rlDatePicker) == null) {
            FragmentTransaction ft = fm.beginTransaction();
            String[] strings = date.split("/");
            ft.add(R.id.rlDatePicker, new FDatePicker(Integer.parseInt(strings[0]), Integer.parseInt(strings[1]), Integer.parseInt(strings[2])));
            ft.commit();
        }

        return dateDialog;
    }

    public static DialogPlus showMessageDialog(Context c) {
        DialogPlus messageDialog = DialogPlus.newDialog(c)
                .setContentHolder(new ViewHolder(R.layout.dp_message))
                .setGravity(Gravity.CENTER)
                .setMargin(0, 0, 0, 0)
                .setContentBackgroundResource(R.drawable.m_background_none)
                .create();

        // Fonts are applied to the holder view before the dialog is returned, so callers fill in
        // text that already has the default font.
        AppUtils.applyDefaultFont(messageDialog.getHolderView(), c.getAssets());
        return messageDialog;
    }

    /**
     * Checks a 10-digit id with a mod-11 check digit. Example 0012345679: the first nine digits
     * weighted 10 down to 2 sum to 0+0+8+14+18+20+20+18+14 = 112, 112 % 11 = 2, and the check
     * digit must be 11 - 2 = 9, so it passes.
     */
    public static boolean isValidNationalId(String nationalId) {
        // An empty id counts as valid, so optional fields pass.
        if (nationalId.length() == 0)
            return true;

        ArrayList repeatedDigits = new ArrayList<String>(Arrays.asList("0000000000",
                "1111111111", "2222222222", "3333333333", "4444444444",
                "5555555555", "6666666666", "7777777777", "8888888888",
                "9999999999"));
        // Ten equal digits would satisfy the checksum arithmetic for some values, so they are
        // rejected explicitly.
        if (repeatedDigits.contains(nationalId))
            return false;

        if (nationalId.length() != 10)
            return false;
        // A non-digit character makes Integer.parseInt throw NumberFormatException instead of
        // returning false.
        int checkDigit = Integer.parseInt(nationalId.charAt(9) + "");
        int sum = 0;
        for (int i = 0; i <= 8; i++) {
            int digit = Integer.parseInt(nationalId.charAt(i) + "");
            sum += digit * (10 - i);
        }
        int divisionRemainder = sum % 11;
        // A remainder of 0 or 1 must equal the check digit itself; any larger remainder r needs
        // check digit 11 - r.
        if ((divisionRemainder == 0 && divisionRemainder == checkDigit)
                || (divisionRemainder == 1 && 1 == checkDigit)
                || (divisionRemainder > 1 && checkDigit == 11 - divisionRemainder))
            return true;
        return false;
    }

}
