/*
 * Owns the app's SQLite schema: opening the database for the first time runs onCreate, which
 * creates thirteen tables for classes, sessions, documents, accounts, shoppings and their lines,
 * alarms, tasks, sends, transcripts, banners and settings. AccountStore opens the same database
 * name and version but creates nothing, so its queries depend on the tables made here. canOpen
 * forces that open and turns any failure into false.
 */
package almebex.com.ava.DAL.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import almebex.com.ava.R;

public class AppDatabaseHelper extends SQLiteOpenHelper
{
    public AppDatabaseHelper(Context context)
    {
        super(context, context.getString(R.string.DBName), null, context.getResources().getInteger(R.integer.DBVersion));
    }

    // test if DB has errors
    public boolean canOpen()
    {
        // Opening the writable database also runs creation or upgrade when needed, so an exception
        // from those steps or from the file itself makes this return false; the opened database
        // stays cached in the helper.
        boolean res = true;
        try
        {this.getWritableDatabase();} catch (Exception ex){res = false;}
        return res;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // IF NOT EXISTS makes each statement a no-op for a table that is already present. Classes
        // holds one row per StudentClassID and links to a Documents row through DocumentID.
        db.execSQL("CREATE  TABLE  IF NOT EXISTS \"main\".\"Classes\" (" +
                        "\"StudentClassID\" INTEGER PRIMARY KEY  NOT NULL , " +
                        "\"Name\" TEXT, " +
                        "\"Master\" TEXT, " +
                        "\"Start\" TEXT, " +
                        "\"End\" TEXT," +
                        "\"Time\" TEXT, " +
                        "\"Archive\" BOOL, " +
                        "\"Status\" TEXT, " +
                        "\"Financial\" INTEGER, " +
                        "\"ParentID\" INTEGER, " +
                        "\"DocumentID\" INTEGER," +
                        "\"SessionCount\" INTEGER, " +
                        "\"TotalStart\" TEXT, " +
                        "\"TotalEnd\" TEXT, " +
                        "\"Payed\" BOOL," +
                        "\"StatusID\" INTEGER," +
                        "\"TotalFinancial\" INTEGER," +
                        "\"RequestDate\" TEXT," +
                        "\"RequestRole\" INTEGER," +
                        "\"TDescriptions\" TEXT," +
                        "\"Discount\" INTEGER)" );

        // Sessions rows point to their class through StudentClassID; SessionRemain and AbsentType
        // are the integers SessionListAdapter turns into a status color and an index into its
        // absence arrays.
        db.execSQL("CREATE  TABLE  IF NOT EXISTS \"main\".\"Sessions\" (" +
                        "\"StudentAccountingID\" INTEGER PRIMARY KEY  NOT NULL , " +
                        "\"StudentClassID\" INTEGER," +
                        "\"Master\" Text, " +
                        "\"MainDate\" DateTime, " +
                        "\"TFrom\" TEXT," +
                        "\"TTo\" TEXT," +
                        "\"SessionRemain\" INTEGER," +
                        "\"Status\" TEXT, " +
                        "\"DayName\" TEXT, " +
                        "\"Room\" TEXT, " +
                        "\"AbsentType\" INTEGER," +
                        "\"Absent\" TEXT, " +
                        "\"ClassName\" TEXT," +
                        "\"TDescriptions\" TEXT," +
                        "\"Grade\" TEXT," +
                        "\"GradeDescriptions\" TEXT)" );

        db.execSQL("CREATE  TABLE  IF NOT EXISTS \"main\".\"Documents\" (" +
                        "\"DocumentID\" INTEGER PRIMARY KEY  NOT NULL , " +
                        "\"MainDate\" DateTime,  " +
                        "\"Descriptions\" TEXT," +
                        "\"Amount\" INTEGER," +
                        "\"Negative\" INTEGER)" );

        // Discount is declared BOOL, which SQLite gives NUMERIC affinity, so text such as "1"
        // written by AccountStore becomes the integer 1 that its Discount=1 and Discount=0 filters
        // compare against; the INTEGER Amount column converts numeric text the same way before
        // SUM.
        db.execSQL("CREATE  TABLE  IF NOT EXISTS \"main\".\"Accounts\" (" +
                        "\"AccountID\" INTEGER PRIMARY KEY  NOT NULL ," +
                        "\"DocumentID\" INTEGER , " +
                        "\"MainDate\" DateTime,  " +
                        "\"Descriptions\" TEXT," +
                        "\"Amount\" INTEGER," +
                        "\"PaymentType\" Text," +
                        "\"Reciept\" Text," +
                        "\"Discount\" BOOL)" );

        db.execSQL("CREATE  TABLE  IF NOT EXISTS \"main\".\"Shoppings\" (" +
                        "\"ShoppingID\" INTEGER PRIMARY KEY  NOT NULL , " +
                        "\"MainDate\" DateTime,  " +
                        "\"Amount\" INTEGER," +
                        "\"Discount\" INTEGER," +
                        "\"Total\" INTEGER," +
                        "\"DocumentID\" INTEGER," +
                        "\"Descriptions\" TEXT," +
                        "\"Payed\" BOOL)" );

        // ShoppingDetails rows belong to a Shoppings row through ShoppingID; the details list
        // shows Amount times Count as each line's total.
        db.execSQL("CREATE  TABLE  IF NOT EXISTS \"main\".\"ShoppingDetails\" (" +
                        "\"ShoppingDetailID\" INTEGER PRIMARY KEY  NOT NULL ," +
                        "\"ShoppingID\" INTEGER ," +
                        "\"Name\" Text, " +
                        " \"Amount\" INTEGER," +
                        "\"Count\" INTEGER)" );

        // Alarms and Settings are the only tables using AUTOINCREMENT, so their ids are never
        // reused after deletes; the other INTEGER PRIMARY KEY columns alias the rowid and keep
        // whatever id the inserted row carries.
        db.execSQL("CREATE  TABLE  IF NOT EXISTS \"main\".\"Alarms\" (" +
                        "\"AlarmID\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ," +
                        "\"Title\" TEXT, " +
                        "\"Content\" TEXT, " +
                        "\"SendDate\" DateTime," +
                        "\"SeenDate\" DateTime, " +
                        "\"Type\" INTEGER," +
                        "\"Status\" INTEGER," +
                        "\"ItemID\" INTEGER," +
                        "\"ParentID\" INTEGER," +
                        "\"Value\" TEXT)" );

        db.execSQL("CREATE  TABLE  IF NOT EXISTS \"main\".\"Tasks\" (" +
                        "\"MobileAppTaskID\" INTEGER PRIMARY KEY NOT NULL," +
                        "\"TaskID\" INTEGER, " +
                        "\"TaskTable\" INTEGER, "+
                        "\"TaskType\" INTEGER, " +
                        "\"Status\" INTEGER)" );

        // DeliveryID decides which row layout SendListAdapter uses for a send.
        db.execSQL("CREATE  TABLE  IF NOT EXISTS \"main\".\"Sends\" (" +
                        "\"SendID\" INTEGER PRIMARY KEY NOT NULL," +
                        "\"Content\" Text, " +
                        "\"MainDate\" DateTime, "+
                        "\"DeliveryID\" INTEGER)" );

        // The two transcript tables hold name-value pairs keyed to a class (SCTranscripts) or to a
        // session row through StudentAccountingID (SATranscripts).
        db.execSQL("CREATE  TABLE  IF NOT EXISTS \"main\".\"SCTranscripts\" (" +
                        "\"SCTranscriptID\" INTEGER PRIMARY KEY NOT NULL," +
                        "\"StudentClassID\" INTEGER," +
                        "\"Name\" Text, " +
                        "\"Value\" TEXT)" );

        db.execSQL("CREATE  TABLE  IF NOT EXISTS \"main\".\"SATranscripts\" (" +
                        "\"SATranscriptID\" INTEGER PRIMARY KEY NOT NULL," +
                        "\"StudentAccountingID\" INTEGER," +
                        "\"Name\" Text, " +
                        "\"Value\" TEXT)" );
        
        db.execSQL("CREATE  TABLE  IF NOT EXISTS \"main\".\"Banners\" (" +
                        "\"BannerID\" INTEGER PRIMARY KEY NOT NULL," +
                        "\"Image\" Text, " +
                        "\"Link\" TEXT)" );
        
        db.execSQL("CREATE  TABLE  IF NOT EXISTS \"main\".\"Settings\" (" +
                        "\"SettingID\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL , " +
                        "\"Code\" TEXT, " +
                        "\"Value\" TEXT)" );
    }

    /**
     * The upgrade step is empty, so raising DBVersion changes no existing table; onCreate runs
     * only when the database file is new, so a table added there does not appear in an existing
     * database.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
}
