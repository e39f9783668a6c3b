/*
 * Groups the app's fixed enumerations: result and operation codes, data and sync categories,
 * display labels, user messages and typed accessors for stored settings. Most enums pair each
 * constant with a numeric code or a display string. The string-carrying ones override toString, so
 * the constant itself can serve as a label, font name or key. SettingKey reads and writes values
 * through a new SettingsHelper for the given Context on every call, and turns failures into
 * default values. MenuItem maps a menu label back to the activity class to open.
 */
package almebex.com.ava.Helper;

import android.content.Context;

import almebex.com.ava.AAcademy;
import almebex.com.ava.AChangePassword;
import almebex.com.ava.AClasses;
import almebex.com.ava.ADocuments;
import almebex.com.ava.AEditeInfo;
import almebex.com.ava.ALoading;
import almebex.com.ava.ALogin;
import almebex.com.ava.ASends;
import almebex.com.ava.AShoppings;
import almebex.com.ava.DAL.database.SettingsHelper;

public class AppConstants {

    public enum ResultCode {
        Succeed, Error, Reset
    }

    public enum DbOperation {
        /**
         * Codes 0 to 2 follow declaration order. The field has no getter, so only code in this
         * package can read it.
         */
        Delete(0), Insert(1), Update(2);

        int code;

        DbOperation(int code) {
            this.code = code;
        }
    }

    public enum DataCategory {
        /**
         * Codes run 0 to 5 in declaration order and are exposed through getCode.
         */
        StudentClass(0), MemberInfo(1), Data(2), Settings(3), UpdateData(4), Payed(5);

        int code;

        DataCategory(int code) {
            this.code = code;
        }
        public int getCode()
        {
            return code;
        }
    }

    public enum SocialLink {
        WebSite, Telegram, Instagram, FaceBook, Twitter, LinkedIn, GooglePlus, SoundCloud, Aparat, YouTube
    }


    public enum ContactType
    {
        Phone, Mobile, SMS
    }

    public enum NoticeType
    {
        /**
         * Same constants as AlertLevel, plus Internet.
         */
        Succeed, Alert, Error, Info, None, Internet
    }

    public enum AlertLevel
    {
        Succeed, Alert, Error, Info, None
    }

    public enum FontType {

        /**
         * toString returns these font names rather than the constant name, so concatenating a
         * FontType yields the name string.
         */
        IranSans("IRANSansMobile(FaNum)"), IranSansBold("IRANSansMobile(FaNum)_Bold"),
        IranSansEnglish("IRANSansMobile"), IranSansEnglishBold("IRANSansMobile_Bold"),
        FontIcon("icomoon");

        String fontName;

        FontType(String fontName)
        {
                this.fontName = fontName;
        }
        @Override
        public String toString()
        {
                return this.fontName;
        }
    }
    /**
     * Setting Names
     */

    public enum SettingName
    {
        /**
         * toString returns the key string, which here is identical to the constant name.
         */
        UserCode("UserCode"), DownloadAllData("DownloadAllData");

        String keyName;

        SettingName(String keyName)
        {
            this.keyName = keyName;
        }

        @Override
            public String toString()
        {
            return this.keyName;
        }
    }

    public enum SettingKey
    {
        /**
         * Every key string equals its constant name. Changing a string changes which stored
         * setting the constant reads and writes.
         */
        Reset("Reset"),
        Version("Version"), ForceUpdate("ForceUpdate"),
        Name("Name"), Family("Family"), Gender("Gender"), Image("Image"),
        SplashTime("SplashTime"), SlideShowTime("SlideShowTime"),
        NSession("NSession"), NBeforeLastSession("NBeforeLastSession"),
        NLastSession("NLastSession"), NSessionTime("NSessionTime"), NSessionTimeType("NSessionTimeType"),
        About("About"), Address("Address"), Map("Map"), MapDesc("MapDesc"),
        Phone("Phone"), Mobile("Mobile"), SMS("SMS"),
        WebSite("WebSite"), Telegram("Telegram"), Instagram("Instagram"),
        FaceBook("FaceBook"), Twitter("Twitter"), LinkedIn("LinkedIn"),
        GooglePlus("GooglePlus"), SoundCloud("SoundCloud"), Aparat("Aparat"),
        YouTube("YouTube"), PhoneDesc("PhoneDesc"), WebDesc("WebDesc"), UpdateData("UpdateData"),
        NSessionRefresh("NSessionRefresh"), NMerge("NMerge"), NDeptor("NDeptor"),
        NExtend("NExtend"), NSend("NSend"), NRefresh("NRefresh"),
        NTime("NTime"), NTimeType("NTimeType"),UpdateMarket("UpdateMarket"), UpdateLink("UpdateLink");

        private String key;
        private SettingKey(String key)
        {
            this.key = key;
        }
        /**
         * Returns whatever SettingsHelper.updateValue reports, or false if creating the helper or
         * the update throws. Callers therefore see a failure as false, not as an exception.
         */
        private Boolean trySetValue(String name, String value, Context context){
            Boolean res;
            try {
                SettingsHelper settingsHelper = new SettingsHelper(context);
                res = settingsHelper.updateValue(name, value);
            } catch (Exception e) {
                return false;
            }
            return res;
        }

        public Boolean setValue(String val, Context context)
        {
            return trySetValue(key, val, context);
        }
        /**
         * Returns the stored value, or the empty string if the lookup throws, so no exception
         * reaches the caller.
         */
        public String getValue(Context context)
        {
            String val = "";
            try {
                SettingsHelper settingsHelper = new SettingsHelper(context);
                val = settingsHelper.getValue(key);
            }
            catch(Exception ex)
            {
                // keep the empty default
            }
            return val;
        }

        /**
         * Returns 0 both when the stored value is 0 and when reading fails, so callers cannot tell
         * the two apart.
         */
        public int getIntValue(Context context)
        {
            int val = 0 ;
            try {
                SettingsHelper settingsHelper = new SettingsHelper(context);
                val = settingsHelper.getIntValue(key);
            }
            catch(Exception ex)
            {
                return 0;
            }
            return val;
        }

        /**
         * True only when the stored text equals "true" ignoring case; any other text gives false.
         */
        public boolean getBooleanValue(Context context)
        {
            boolean val = false ;
            try {
                SettingsHelper settingsHelper = new SettingsHelper(context);
                val = settingsHelper.getValue(key).toString().equalsIgnoreCase("true");
            }
            catch(Exception ex)
            {
                // On failure, including a null stored value (toString then throws), the Reset key
                // falls back to true and every other key falls back to false.
                return this.key.equals("Reset");
            }
            return val;
        }

    }

    /**
     * Menu Items
     */

    public enum MenuItem {

        /**
         * toString returns the label, and activityFor matches these same literal labels. Editing a
         * label here needs the same edit in activityFor.
         */
        Classes("کلاس های من"), Accounts("حساب های من"), Messages("پیام های من"),
        Shop("فروشگاه"), Edit("ویرایش اطلاعات"), Password("تغییر کلمه عبور"),
        Update("به روز رسانی"), Academy("آموزشگاه"), Exit("خروج");

        private String label;
        private MenuItem(String label)
        {
            this.label = label;
        }

        @Override
            public String toString()
        {
            return this.label;
        }
        /**
         * Expects a label as produced by MenuItem.toString. Update opens ALoading and Exit opens
         * ALogin. An unmatched label returns null, and a null argument throws NullPointerException
         * because a Java switch on a String calls hashCode.
         */
        public static Class activityFor(String menuItem)
        {
            switch (menuItem) {
                case "کلاس های من":
                    return AClasses.class;
                case "حساب های من":
                    return ADocuments.class;
                case "پیام های من":
                    return ASends.class;
                case "فروشگاه":
                    return AShoppings.class;
                case "به روز رسانی":
                    return ALoading.class;
                case "ویرایش اطلاعات":
                    return AEditeInfo.class;
                case "تغییر کلمه عبور":
                    return AChangePassword.class;
                case "آموزشگاه":
                    return AAcademy.class;
                case "خروج":
                    return ALogin.class;
                default:
                    return null;
            }
        }
    }


    /**
     * User Messages
     */

    public enum UserMessage
    {

        /**
         * toString returns the message text, so a constant can be passed wherever that text is
         * shown.
         */
        InvalidLogin("نام کاربری و یا کلمه عبور صحیح نیست"), Error("خطا در عملیات، دوباره تلاش کنید"),
        InActiveAccount("حساب کاربری فعال نیست"), ServerError("خطای سرور، دوباره تلاش کنید"),
        Exit("برای خروج مجدد کلیک کنید"), WSError("خطا در دریافت اطلاعات"), Username("نام کاربری را وارد کنید"),
        Password("کلمه عبور را وارد کنید"), InvalidVersion("نسخه نرم افزار معتبر نیست"),
        InvalidLicense("امکان فعال سازی نرم افزار نیست"), UnableToConnect("عدم امکان ارتباط با سرور"),
        Changed("کلمه عبور با موفقیت به روز رسانی شد"), InvalidPassword("کلمه عبور فعلی صحیح نیست"),
        PersianText("فقط از حروف فارسی استفاده کنید"),Succeed("عملیات با موفقیت انجام شد"),
        NoConnection("عدم دسترسی به اینترنت");

        private String text;

        private UserMessage(String text)
        {
                this.text = text;
        }

        @Override
            public String toString()
        {
            return this.text;
        }
    }

    public enum SyncEntity
    {
        /**
         * Codes run 0 to 16 in declaration order. They do not line up with PageType beyond some
         * entries: code 5 is SCTranscripts here but Banners in PageType, so the two enums cannot
         * be swapped by code.
         */
        Classes(0), Sessions(1), Documents(2), Shop(3), Sends(4),
        SCTranscripts(5), SATranscripts(6), Settings(7), Accounts(8),
        ShopDetails(9), UpdateTickets(10), Tasks(11), TasksDone(12),
        UpdateSend(13), UpdateSends(14), All(15), Banners(16);

        int code;

        SyncEntity(int code)
        {
            this.code = code;
        }
    }

    /**
     * View Modes
     */

    public enum ViewMode
    {
        All, Dashboard, Lists
    }

    public enum PageType
    {

        /**
         * Codes 0 to 4 and 6 to 7 name the same entities as in SyncEntity. The rest differ; for
         * example, Banners is 5 here but 16 there.
         */
        Classes(0), Sessions(1), Documents(2), Shop(3), Sends(4),
        Banners(5), SATranscripts(6), Settings(7), Reset(8),
        Tasks(9), TasksDone(10), UpdateSend(11);

        int code;
        PageType(int code)
        {
            this.code = code;
        }
    }

    public enum DataType
    {
        /**
         * Codes run 0 to 8 in declaration order and are readable through getCode.
         */
        Session(0), LastSession(1), BeforeLastSession(2), Send(3),
        Document(4), Account(5), Extend(6), Classes(7), All(8);

        int code;
        DataType(int code)
        {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }



    /**
     * Message Status States
     */

    public enum MessageStatus
    {
        /**
         * toString returns the numeric code as text; for example, Seen gives "2". String
         * concatenation therefore stores the code, not the name.
         */
        New(0), Sent(1), Seen(2), SeenSent(3);

        int code;

        MessageStatus(int code)
        {
            this.code = code;
        }
        public int getCode()
        {
            return this.code;
        }

        @Override
            public String toString() {
            return this.code + "";
        }
    }

    public enum SendState
    {
        /**
         * Codes run 0 to 5 in declaration order. As with DbOperation, there is no getter.
         */
        New(0), BroadCast(1), Send(2), SendData(3), Done(4), Jump(5);

        int code;

        SendState(int code)
        {
            this.code = code;
        }
    }



}
