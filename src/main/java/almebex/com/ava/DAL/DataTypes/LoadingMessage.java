/*
 * Carries a message with a dialog type and an icon type, plus a status and a student-class ID that
 * both start at 0, and exposes all five through index lookups. Unlike Account or Banner, it has no
 * cursor constructor.
 */
package almebex.com.ava.DAL.DataTypes;

public class LoadingMessage {
    public int Status = 0;
    public String Message;
    public int DialogType;
    public int IconType;
    public int StudentClassID = 0;

    /**
     * Status and StudentClassID are not set here, so callers assign them afterwards when they need
     * values other than 0.
     */
    public LoadingMessage(String Message, int DialogType, int IconType) {
        this.Message = Message;
        this.DialogType = DialogType;
        this.IconType = IconType;
    }

    public int getPropertyCount() {
        return 5;
    }

    public String getName(int propertyIndex) {
        String name = "";
        switch (propertyIndex) {
            case 0:
                name = "Status";
                break;
            case 1:
                name = "Message";
                break;
            case 2:
                name = "DialogType";
                break;
            case 3:
                name = "IconType";
                break;
            case 4:
                name = "StudentClassID";
                break;
        }
        return name;
    }

    /**
     * Index order is Status, Message, DialogType, IconType, StudentClassID; any other index
     * returns null.
     */
    public Object getProperty(int propertyIndex) {
        Object object = null;
        switch (propertyIndex) {
            case 0:
                object = Status;
                break;
            case 1:
                object = Message;
                break;
            case 2:
                object = DialogType;
                break;
            case 3:
                object = IconType;
                break;
            case 4:
                object = StudentClassID;
                break;

        }
        return object;
    }

}
