/*
 * Class record in nested form: besides the flat fields that MDataTypes copies into an SCItem, it
 * carries Sessions and SCTranscripts lists that are flattened into their own tables and must be
 * non-null for that.
 */
package almebex.com.ava.DAL.DataTypes;

import java.util.Date;
import java.util.List;

public class MSCItem {

    public int StudentClassID;
    public String Name;
    public String Master;
    public Date Start;
    public Date End;
    public String Time;
    public Boolean Archive;
    public String Status;
    public long Financial;
    public int ParentID;
    public long DocumentID;
    public int SessionCount;
    public int StatusID;
    public String TotalStart;
    public String TotalEnd;
    public long TotalFinancial;
    public List<MSessions> Sessions;
    public List<SCTranscript> SCTranscripts;

    public long Discount;
    public String RequestDate;
    public int RequestRole;
    public String TDescriptions ="";
    public Boolean Payed;

}
