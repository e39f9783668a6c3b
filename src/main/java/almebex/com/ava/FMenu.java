/*
 * Runs the side menu. Each resume rebuilds one row per MenuItem value, with a colour, an icon
 * glyph and, for accounts, classes and messages, a badge count read from the databases; it then
 * loads the avatar and name from settings. A tap on a row maps its title text back to a target
 * activity. The loading target first asks for confirmation in a dialog, while every other target
 * goes through openScreen. openScreen hides the menu, waits a configured delay and then starts the
 * screen, going to login instead when the reset setting is on. Tapping the background or the back
 * label only hides the menu.
 */
package almebex.com.ava;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.dialogplus.DialogPlus;
import com.squareup.picasso.Picasso;

import almebex.com.ava.Controls.MATextView;
import almebex.com.ava.DAL.database.ClassDatabase;
import almebex.com.ava.DAL.database.DocumentDatabase;
import almebex.com.ava.DAL.database.SendsHelper;
import almebex.com.ava.Helper.AppConstants;
import almebex.com.ava.Helper.AppUtils;
import almebex.com.ava.Helper.CircleTransform;

public class FMenu extends Fragment {
    TextView nameView;
    ImageView avatarView;

    /**
     * Shared by the name and the avatar, so tapping either one opens the profile edit screen.
     */
    private View.OnClickListener profileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openScreen(AEditeInfo.class);
        }
    };

    private View.OnClickListener menuItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            final Activity activity = getActivity();
            // The target is looked up from the row's displayed title, which buildMenuItems sets
            // from item.toString().
            TextView label = (TextView) v.findViewById(R.id.tvFMTitle);
            CharSequence title = label.getText();
            final Class target = AppConstants.MenuItem.activityFor(title.toString());

            final Intent intent = new Intent(activity, target);

            // The loading target needs confirmation: the dialog button starts it with the Data
            // loading type, and because target is ALoading in this branch, the host activity is
            // always finished.
            if (target == ALoading.class) {
                DialogPlus dialog = AppUtils.showMessageDialog(activity);
                View view = dialog.getHolderView();
                view.findViewById(R.id.tvDButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intent.putExtra("LoadingType", AppConstants.DataCategory.Data.getCode());
                        startActivity(intent);
                        if (activity.getClass() != DashBoard.class || target == ALoading.class) {
                            activity.finish();
                        }
                    }
                });
                dialog.show();
            } else {
                if (target == ALogin.class) {
                    // Before opening login, the app data is reset; openScreen then also finishes
                    // the host because the class is ALogin.
                    AppUtils.resetAppData(v.getContext());
                }
                openScreen(target);
            }
        }
    };


    private void buildMenuItems() {
        Activity activity = getActivity();
        LayoutInflater li = activity.getLayoutInflater();
        Context c = activity.getBaseContext();

        LinearLayout itemsContainer = (LinearLayout) activity.findViewById(R.id.llMenuContainer);
        // Old rows are removed so that each resume rebuilds the list instead of adding to it.
        if (itemsContainer.getChildCount() > 0) itemsContainer.removeAllViews();

        int notifyCount, backgroundColor;
        int menuIcon;
        View v;
        TextView iconLabel;
        TextView titleLabel;
        TextView countLabel;

        // Rows follow the enum's declaration order; notifyCount is reset for each item, so only
        // the three items that query a database can show a badge.
        for (AppConstants.MenuItem item : AppConstants.MenuItem.values()) {
            notifyCount = 0;

            switch (item) {
                case Academy:
                    backgroundColor = R.color.FMenuBGAcademy;
                    menuIcon = R.string.fi_academy;
                    break;
                case Accounts:
                    backgroundColor = R.color.FMenuBGAccounts;
                    menuIcon = R.string.fi_Pay;
                    DocumentDatabase dHelper = new DocumentDatabase(c);
                    notifyCount = dHelper.getNegativeDocuments().size();
                    break;
                case Classes:
                    backgroundColor = R.color.FMenuBGClasses;
                    menuIcon = R.string.fi_Class;
                    ClassDatabase cHelper = new ClassDatabase(c);
                    notifyCount = cHelper.getClassesPendingSessions().size();
                    break;
                case Messages:
                    backgroundColor = R.color.FMenuBGMessages;
                    menuIcon = R.string.fi_Ticket;
                    SendsHelper sHelper = new SendsHelper(c);
                    notifyCount = sHelper.getSentItems().size();
                    break;
                case Edit:
                    backgroundColor = R.color.FMenuBGEdit;
                    menuIcon = R.string.fi_edit;
                    break;
                case Password:
                    backgroundColor = R.color.FMenuBGPassword;
                    menuIcon = R.string.fi_password;
                    break;
                case Update:
                    backgroundColor = R.color.FMenuBGUpdate;
                    menuIcon = R.string.fi_Update;
                    break;
                case Exit:
                    backgroundColor = R.color.FMenuBGExit;
                    menuIcon = R.string.fi_exit;
                    break;
                case Shop:
                    backgroundColor = R.color.FMenuBGShop;
                    menuIcon = R.string.fi_Shop;
                    break;
                default:
                    // Any unlisted value gets 0 for both the colour and the icon.
                    backgroundColor = 0;
                    menuIcon = 0;

            }
            v = li.inflate(R.layout.l_fmenu, itemsContainer, false);

            LinearLayout mBG = (LinearLayout) v.findViewById(R.id.llFMBG);
            styleMenuBackground(mBG, backgroundColor);

            iconLabel = ((MATextView) v.findViewById(R.id.tvFMIcon));
            iconLabel.setText(getString(menuIcon));

            titleLabel = ((MATextView) v.findViewById(R.id.tvFMTitle));
            titleLabel.setText(item.toString());

            // Rows are freshly inflated each time, so a count of 0 leaves the counter at its
            // layout default.
            if (notifyCount > 0) {
                countLabel = (MATextView) v.findViewById(R.id.tvFMCounter);
                countLabel.setVisibility(View.VISIBLE);
                countLabel.setText("" + notifyCount);
            }
            v.setOnClickListener(menuItemClickListener);
            itemsContainer.addView(v);
        }
    }

    private void styleMenuBackground(View v, int bgColor) {
        Context c = v.getContext();
        // mutate gives each row its own copy of the layered drawable before recolouring. The layer
        // index comes from an integer resource, and that layer must be a GradientDrawable.
        LayerDrawable d = (LayerDrawable) AppUtils.getDrawable(c, R.drawable.l_f_menu).mutate();
        GradientDrawable g = (GradientDrawable) d.getDrawable(c.getResources().getInteger(R.integer.MenuLayoutBGIndex));
        g.setColor(AppUtils.getColor(c, bgColor));
        v.setBackground(d);
    }

    private void openScreen(final Class intentClass) {
        hideMenu();

        // Runs after the MenuDelay resource in milliseconds, while the hide animation started by
        // hideMenu plays.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                // Gone when the screen was left during the delay
                if (activity == null)
                    return;
                // When the reset setting is on, login replaces whatever screen was requested.
                Class aClass = AppConstants.SettingKey.Reset.getBooleanValue(activity) ? ALogin.class : intentClass;
                Intent intent = new Intent(activity, aClass);
                startActivity(intent);
                // A host other than the dashboard always finishes; the dashboard only finishes
                // when going to loading or login, so it stays underneath other screens.
                if (activity.getClass() != DashBoard.class || aClass == ALoading.class || aClass == ALogin.class) {
                    activity.finish();
                }
            }
        }, getResources().getInteger(R.integer.MenuDelay));
    }

    private void hideMenu() {
        // The menu views are found from the root view, so the fragment's view must exist when this
        // runs.
        View v = getView().getRootView();
        LinearLayout menuContainer = (LinearLayout) v.findViewById(R.id.MenuContainer);
        Animation hide = AnimationUtils.loadAnimation(v.getContext(), R.anim.menu_hide);
        menuContainer.setAnimation(hide);
        menuContainer.setClickable(false);
        menuContainer.setVisibility(View.INVISIBLE);


        Animation hide_anim = AnimationUtils.loadAnimation(v.getContext(), R.anim.menu_bg_hide);
        v.findViewById(R.id.MenuMainBG).setVisibility(View.INVISIBLE);
        v.findViewById(R.id.MenuMainBG).setAnimation(hide_anim);


        // Starts the menu hide animation at once instead of waiting for the next draw.
        hide.startNow();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_menu, container, false);

        nameView = (TextView) view.findViewById(R.id.tvMenuStudentName);
        avatarView = (ImageView) view.findViewById(R.id.ivMember);


        RelativeLayout mainView = (RelativeLayout) view.findViewById(R.id.MenuMainBG);
        LinearLayout menuContainer = (LinearLayout) view.findViewById(R.id.MenuContainer);
        TextView vBack = (TextView) view.findViewById(R.id.tvMenuBack);


        vBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideMenu();
            }
        });

        // The menu width is a percentage of the screen width: 1080 px with MenuWidth 80 gives 1080
        // * 80 / 100 = 864 px, multiplying first so that the integer division only truncates the
        // final result.
        DisplayMetrics met = AppUtils.getDisplayMetrics(getActivity());
        //noinspection ResourceType
        ViewGroup.LayoutParams lp = menuContainer.getLayoutParams();
        //noinspection ResourceType
        lp.width = met.widthPixels * getResources().getInteger(R.integer.MenuWidth) / 100;
        menuContainer.setLayoutParams(lp);


        nameView.setOnClickListener(profileClickListener);
        avatarView.setOnClickListener(profileClickListener);

        mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideMenu();
            }
        });


        return view;
    }


    @Override
    public void onResume() {

        super.onResume();
        // Rebuilt on every resume so that the badge counts reflect the current database contents.
        buildMenuItems();

        Context c = getActivity().getBaseContext();

        String imageUrl = AppConstants.SettingKey.Image.getValue(c);
        // A non-empty image URL is loaded with Picasso, cropped to a circle and fitted to the
        // view. Otherwise a bundled picture is used, the female one when the gender setting is
        // true.
        if (!imageUrl.equals("")) {
            Picasso.with(c).load(imageUrl).transform(new CircleTransform()).fit().into(avatarView);
        } else {
            avatarView.setImageResource(AppConstants.SettingKey.Gender.getBooleanValue(c) ? R.drawable.iv_profile_female_munu : R.drawable.iv_profile_male_munu);
        }

        // The displayed name is the name and family settings joined by a space.
        nameView.setText(AppConstants.SettingKey.Name.getValue(c) + " " + AppConstants.SettingKey.Family.getValue(c));
    }

}
