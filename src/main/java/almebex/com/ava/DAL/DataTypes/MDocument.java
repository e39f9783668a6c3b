/*
 * Document header plus its Accounts list, which MDataTypes splits into Document and Account rows.
 */
package almebex.com.ava.DAL.DataTypes;

import java.util.Date;
import java.util.List;

public class MDocument  {
    public long DocumentID;
    public Date MainDate;
    public String Descriptions = "";
    public long Amount;
    public long  Negative;
    public List<Account> Accounts;
}
