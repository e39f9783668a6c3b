/*
 * Builds an academy info screen with four tabs, each showing one of four scroll views, and fills
 * it from stored setting values read through AppConstants.SettingKey. onCreate wires the tab
 * clicks to updateTabColors and animateViews, and sets the about, address, map and web texts. It
 * then calls loadSocials and addPhoneRows to inflate rows into the layouts it has looked up.
 * Social icons open links through openLink, which can target a specific app package and falls back
 * to any handler. Phone rows dial or start an SMS through dialPhone or sendSms, and applyStyle
 * colors the social and map icons.
 */
package almebex.com.ava;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import almebex.com.ava.ABS.ABSSCActivity;
import almebex.com.ava.Controls.MATextView;
import almebex.com.ava.Helper.AppConstants;
import almebex.com.ava.Helper.AppUtils;

public class AAcademy extends ABSSCActivity {
    /**
     * Tab label colors, resolved once in onCreate; updateTabColors gives the normal color to all
     * four tabs and the selected color to the tapped tab.
     */
    int selectedTextColor;
    int normalTextColor;

    /**
     * Content panels, one per tab: scrollView1 belongs to tab1 and so on, and a tab tap animates
     * only its own panel to VISIBLE.
     */
    ScrollView scrollView1;
    ScrollView scrollView2;
    ScrollView scrollView3;
    ScrollView scrollView4;

    MATextView tab1;
    MATextView tab2;
    MATextView tab3;
    MATextView tab4;

    /**
     * Two rows for social icons; loadSocials adds views to them, so both must be looked up before
     * it runs.
     */
    LinearLayout socialsLayout1;
    LinearLayout socialsLayout2;

    /**
     * Makes one icon view per SocialLink value, in enum order, choosing its link, color, icon text
     * and optional app package in the switch. An empty or blank link gives a grey, disabled icon
     * with no click listener; any other link opens through openLink.
     */
    private void loadSocials(final Context context) {
        AppConstants.SocialLink[] items = AppConstants.SocialLink.values();
        int color = 0;
        int icon = 0;
        String link = "";
        String packageName = "";

        int counter = 0;
        for (AppConstants.SocialLink socialLink : items) {
            // Reset on each pass so that links without a case-specific package open with any
            // handler; link, color and icon are set again by each case.
            packageName = "";
            switch (socialLink) {
                case FaceBook:
                    link = AppConstants.SettingKey.FaceBook.getValue(context);

                    if (!link.equals("")) {
                        try {
                            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
                            link = "fb://facewebmodal/f?href=" + AppConstants.SettingKey.FaceBook.getValue(context);
                        } catch (PackageManager.NameNotFoundException e) {
                            link = AppConstants.SettingKey.FaceBook.getValue(context);
                        }
                    }

                    color = R.color.AcademySocialFaceBook;
                    packageName = "com.facebook.katana";
                    icon = R.string.fi_facebook;
                    break;
                case GooglePlus:
                    link = AppConstants.SettingKey.GooglePlus.getValue(context);

                    color = R.color.AcademySocialGooglePlus;
                    packageName = "com.google.android.apps.plus";
                    icon = R.string.fi_googleplus;
                    break;
                case Twitter:
                    link = AppConstants.SettingKey.Twitter.getValue(context);

                    color = R.color.AcademySocialTwitter;
                    icon = R.string.fi_twitter;
                    break;
                case LinkedIn:
                    link = AppConstants.SettingKey.LinkedIn.getValue(context);

                    color = R.color.AcademySocialLinkedIn;
                    icon = R.string.fi_linkedin;
                    break;
                case Instagram:
                    link = AppConstants.SettingKey.Instagram.getValue(context);

                    if (!link.contains("/_u/"))
                        link = link.replace("instagram.com/", "instagram.com/_u/");

                    color = R.color.AcademySocialInstagram;
                    packageName = "com.instagram.android";
                    icon = R.string.fi_instagram;
                    break;
                case Telegram:
                    link = AppConstants.SettingKey.Telegram.getValue(context);

                    color = R.color.AcademySocialTelegram;
                    icon = R.string.fi_telegram;
                    break;
                case WebSite:
                    link = AppConstants.SettingKey.WebSite.getValue(context);

                    color = R.color.AcademySocialWeb;
                    icon = R.string.fi_web;
                    break;
                case SoundCloud:
                    link = AppConstants.SettingKey.SoundCloud.getValue(context);

                    color = R.color.AcademySocialSoundCloud;
                    icon = R.string.fi_soundcloud;
                    break;
                case Aparat:
                    link = AppConstants.SettingKey.Aparat.getValue(context);

                    color = R.color.AcademySocialAparat;
                    icon = R.string.fi_aparat;
                    break;
                case YouTube:
                    link = AppConstants.SettingKey.YouTube.getValue(context);

                    color = R.color.AcademySocialYouTube;
                    icon = R.string.fi_youtube;
                    break;
            }

            // The first row is passed as parent only for layout parameters; attachToRoot is false,
            // so the view is added to a row further down.
            MATextView tvSocial = (MATextView) (getLayoutInflater().inflate(R.layout.l_social, socialsLayout1, false));

            boolean disabled = false;
            // Whitespace counts as empty, so a stored value of a single space still gives a
            // disabled icon.
            if (link.trim().length() == 0) {
                disabled = true;
            } else {
                // Copied into final locals because the anonymous listener must capture values that
                // later loop passes do not change.
                final String finalLink = link;
                final String finalPackageName = packageName;
                tvSocial.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        openLink(finalLink, finalPackageName);
                    }
                });
            }

            // Styling runs after the listener is chosen; disabled icons get the disabled
            // background and text color instead of the network color.
            applyStyle(context, tvSocial, color, R.drawable.tvi_social, disabled);
            tvSocial.setText(icon);

            // The first five icons go to the first row, the rest to the second
            if (counter < 5)
                socialsLayout1.addView(tvSocial);
            else
                socialsLayout2.addView(tvSocial);

            // Incremented for every link, disabled ones included, so empty links still take a
            // place in the first row.
            counter++;
        }
    }

    /**
     * Colors a social or map icon by tinting its background GradientDrawable. mutate() gives this
     * view its own drawable state, so setting the color does not change other views that load the
     * same drawable resource. When disable is true, colorId is ignored and both background and
     * text switch to the disabled colors; otherwise the text color is left as the layout set it.
     */
    private void applyStyle(Context context, MATextView tvSocial, int colorId, int drawable, boolean disable) {
        GradientDrawable bgShape = (GradientDrawable) AppUtils.getDrawable(context, drawable).mutate();
        int color = colorId;

        if (disable) {
            color = R.color.AcademySocialDisBG;
            tvSocial.setTextColor(AppUtils.getColor(context, R.color.AcademySocialDis));
        }

        bgShape.setColor(AppUtils.getColor(context, color));

        tvSocial.setBackground(bgShape);
    }

    /**
     * Opens the dialer with the tapped row's number after removing spaces and dashes, so "021
     * 555-1234" becomes tel:0215551234. ACTION_DIAL only fills in the number and does not place
     * the call.
     */
    private void dialPhone(View v) {
        String mobile = ((TextView) v).getText().toString();
        mobile = mobile.replace(" ", "");
        mobile = mobile.replace("-", "");
        String url = "tel:" + mobile;
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Appends one row per line of phoneLine to layout, with the icon and background chosen by
     * contactType; the phone icon is the default when the type is neither Mobile nor SMS. A blank
     * or whitespace-only phoneLine adds nothing.
     */
    private void addPhoneRows(String phoneLine, LinearLayout layout, AppConstants.ContactType contactType) {

        if (phoneLine.trim().length() != 0) {

            int iconText = R.string.fi_phone;
            int iconBackground = R.drawable.tvi_phones_phone;
            Context context = getBaseContext();

            if (contactType == AppConstants.ContactType.Mobile) {
                iconText = R.string.fi_mobile;
                iconBackground = R.drawable.tvi_phones_mobile;
            } else if (contactType == AppConstants.ContactType.SMS) {
                iconText = R.string.fi_message;
                iconBackground = R.drawable.tvi_phones_sms;
            }

            // Loaded once and set as the background of every row made from this phoneLine.
            Drawable phoneIcon = AppUtils.getDrawable(context, iconBackground);
            String icon = getString(iconText);

            // Several numbers are stored one per line, so a value of 111, a newline and 222 gives
            // two rows.
            String[] phones = phoneLine.split("\n");
            for (final String phone : phones) {
                View rowView = getLayoutInflater().inflate(R.layout.l_phone, layout, false);
                MATextView tvIcon = (MATextView) rowView.findViewById(R.id.tvIcon);
                tvIcon.setBackground(phoneIcon);
                tvIcon.setText(icon);

                MATextView tvPhone = (MATextView) rowView.findViewById(R.id.tvPhone);
                tvPhone.setText(phone);

                // The contact type decides the action: SMS rows open a message to the number, and
                // all others open the dialer.
                tvPhone.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (contactType == AppConstants.ContactType.SMS)
                            sendSms(v);
                        else
                            dialPhone(v);
                    }
                });

                layout.addView(rowView);
            }
        }
    }

    /**
     * With a packageName, the intent is limited to that app; if no activity in it matches,
     * ActivityNotFoundException triggers a second call with an empty package so any app that
     * handles the URL can open it. Without a package, the intent goes straight to startActivity.
     */
    private void openLink(String url, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        if (!packageName.equals("")) {
            intent.setPackage(packageName);
            try {
                startActivity(intent);
            } catch (android.content.ActivityNotFoundException anfe) {
                openLink(url, "");
            }
        } else
            startActivity(intent);
    }

    /**
     * Slides in each view of toShow that is INVISIBLE and slides out each view of toHide that is
     * VISIBLE. The visibility checks keep a tap on the already selected tab from replaying
     * animations, and GONE views are left untouched. Hidden views become INVISIBLE rather than
     * GONE, so a later call finds them in the state it checks for.
     */
    private void animateViews(final ArrayList<View> toShow, final ArrayList<View> toHide) {
        // Prepare the View for the animation
        Context context = getBaseContext();
        Animation animIn = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
        Animation animOut = AnimationUtils.loadAnimation(context, R.anim.slide_out_top);

        for (View view : toShow) {
            if (view.getVisibility() == View.INVISIBLE) {
                view.setAnimation(animIn);
                view.setVisibility(View.VISIBLE);
            }
        }

        for (View view : toHide) {
            if (view.getVisibility() == View.VISIBLE) {
                view.setAnimation(animOut);
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Same cleanup as dialPhone, but builds an sms: URI and sends it with ACTION_VIEW, so
     * "0912-345 6789" becomes sms:09123456789.
     */
    private void sendSms(View v) {
        String mobile = ((TextView) v).getText().toString();
        mobile = mobile.replace(" ", "");
        mobile = mobile.replace("-", "");
        String url = "sms:" + mobile;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    /**
     * v is expected to be one of the tab views; resetting all four first leaves exactly one tab in
     * the selected color.
     */
    private void updateTabColors(View v) {
        tab1.setTextColor(normalTextColor);
        tab2.setTextColor(normalTextColor);
        tab3.setTextColor(normalTextColor);
        tab4.setTextColor(normalTextColor);

        ((MATextView)v).setTextColor(selectedTextColor);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title is shown and the layout set before super.onCreate, so the content view already
        // exists when the base class's onCreate runs.
        AppUtils.showTitleMenu(getFragmentManager(), getResources().getString(R.string.TitleAcademy));
        setContentView(R.layout.activity_aacademy);
        super.onCreate(savedInstanceState);

        Context context = getBaseContext();
        normalTextColor = AppUtils.getColor(context, R.color.AcademyTabTextColor);
        selectedTextColor = AppUtils.getColor(context, R.color.AcademyTabTextColorSelected);

        scrollView1 = (ScrollView) findViewById(R.id.SV1);
        scrollView2 = (ScrollView) findViewById(R.id.SV2);
        scrollView3 = (ScrollView) findViewById(R.id.SV3);
        scrollView4 = (ScrollView) findViewById(R.id.SV4);

        tab1 = (MATextView) findViewById(R.id.tvTab1);
        tab2 = (MATextView) findViewById(R.id.tvTab2);
        tab3 = (MATextView) findViewById(R.id.tvTab3);
        tab4 = (MATextView) findViewById(R.id.tvTab4);

        // Marks the first tab as selected at start; this call changes colors only and shows or
        // hides no panel.
        updateTabColors(tab1);

        // Each tab shows its own panel and hides the other three.
        tab1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                updateTabColors(v);
                animateViews(new ArrayList<View>() {{
                    add(scrollView1);
                }}, new ArrayList<View>() {{
                    add(scrollView2);
                    add(scrollView3);
                    add(scrollView4);
                }});
            }
        });

        tab2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                updateTabColors(v);

                animateViews(new ArrayList<View>() {{
                    add(scrollView2);
                }}, new ArrayList<View>() {{
                    add(scrollView1);
                    add(scrollView3);
                    add(scrollView4);
                }});
            }
        });

        tab3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                updateTabColors(v);

                animateViews(new ArrayList<View>() {{
                    add(scrollView3);
                }}, new ArrayList<View>() {{
                    add(scrollView1);
                    add(scrollView2);
                    add(scrollView4);
                }});
            }
        });

        tab4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                updateTabColors(v);

                animateViews(new ArrayList<View>() {{
                    add(scrollView4);
                }}, new ArrayList<View>() {{
                    add(scrollView1);
                    add(scrollView2);
                    add(scrollView3);
                }});
            }
        });

        MATextView tvAbout = (MATextView) findViewById(R.id.tvAbout);
        MATextView tvAddress = (MATextView) findViewById(R.id.tvAddress);
        MATextView tvMapTitle = (MATextView) findViewById(R.id.tvMapDesc);
        MATextView tvMapIcon = (MATextView) findViewById(R.id.tvMap);
        MATextView tvWebPageTitle = (MATextView) findViewById(R.id.tvWebDesc);
        MATextView tvPhoneTitle = (MATextView) findViewById(R.id.tvPhoneDesc);

        tvAbout.setText(AppConstants.SettingKey.About.getValue(context));
        tvAddress.setText(AppConstants.SettingKey.Address.getValue(context));
        tvMapTitle.setText(AppConstants.SettingKey.MapDesc.getValue(context));

        // An empty map setting leaves the map icon with no click listener and a disabled style;
        // applyStyle is passed 0 as the color because the disabled color replaces it.
        final String mapUrl = AppConstants.SettingKey.Map.getValue(context);

        if (!mapUrl.equals("")) {
            tvMapIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    openLink(mapUrl, "");
                }
            });
        } else {
            applyStyle(context, tvMapIcon, 0, R.drawable.tvi_map, true);
        }

        tvWebPageTitle.setText(AppConstants.SettingKey.WebDesc.getValue(context));

        // Both rows are assigned before loadSocials, which adds views to them.
        socialsLayout1 = (LinearLayout) findViewById(R.id.llSocials);
        socialsLayout2 = (LinearLayout) findViewById(R.id.llSocials1);
        loadSocials(context);

        tvPhoneTitle.setText(AppConstants.SettingKey.PhoneDesc.getValue(context));
        LinearLayout layout = (LinearLayout) findViewById(R.id.llPhones);
        // Phone, mobile and SMS rows all go into the same layout in this order, and each setting
        // may hold several lines.
        addPhoneRows(AppConstants.SettingKey.Phone.getValue(context), layout, AppConstants.ContactType.Phone);
        addPhoneRows(AppConstants.SettingKey.Mobile.getValue(context), layout, AppConstants.ContactType.Mobile);
        addPhoneRows(AppConstants.SettingKey.SMS.getValue(context), layout, AppConstants.ContactType.SMS);
    }
}
