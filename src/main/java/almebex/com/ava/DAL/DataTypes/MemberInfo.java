/*
 * Pairs an enabled flag with a string value and exposes both through index lookups, 0 for Enable
 * and 1 for Value. It implements Serializable, and both of its fields are serializable types, so
 * instances can go through Java serialization.
 */
package almebex.com.ava.DAL.DataTypes;

import java.io.Serializable;

public class MemberInfo implements Serializable{
    public Boolean Enable;
    public String Value;
    public MemberInfo(Boolean Enable,String Value)
    {
        this.Enable = Enable;
        this.Value = Value;

    }
    public int getPropertyCount()
    {
        return 2;
    }

    public String  getName(int propertyIndex) {
        String name = "";
        switch (propertyIndex){
            case 0:
                name = "Enable";
                break;
            case 1:
                name = "Value";
                break;
        }
        return name;
    }

    /**
     * Enable is a boxed Boolean and is returned as it is, including null.
     */
    public Object getProperty(int propertyIndex) {
        Object object = null;
        switch (propertyIndex){
            case 0:
                object = this.Enable;
                break;
            case 1:
                object = this.Value;
                break;
        }
        return object;
    }
}
