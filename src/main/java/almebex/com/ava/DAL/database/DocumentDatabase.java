/*
 * Manages the "Documents" table of the shared SQLite database, along with the Accounts rows keyed
 * by the same DocumentID, which are deleted whenever their document is. Documents are selected
 * either all together or through the DocumentID stored on Classes rows. A negative Amount drives
 * the filtering and checks. Inserts copy each Document property as text, and replaceDocuments
 * pairs deleteDocument with a fresh insert, so a re-sent document replaces the old one and drops
 * its Accounts rows.
 */
package almebex.com.ava.DAL.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import almebex.com.ava.DAL.DataTypes.Document;
import almebex.com.ava.Helper.AppUtils;
import almebex.com.ava.R;

public class DocumentDatabase extends SQLiteOpenHelper {

    String tableName = "Documents";
    public DocumentDatabase(Context context) {
        super(context, context.getString(R.string.DBName), null, context.getResources().getInteger(R.integer.DBVersion));
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
    @Override
    public void onDowngrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
    @Override
    public void onCreate(SQLiteDatabase db) {

    }
    private Document cursorToDocument(Cursor cursor) {
        return new Document(cursor);
    }
    /**
     * With classId above 0, returns the documents referenced by the class and its direct children;
     * when money is false, only those referenced from class rows with Financial below 0 are kept.
     * With classId 0 or less, returns all documents, newest DocumentID first, or only those with
     * Amount below 0 when money is false. For example, getDocuments(false, 0) returns every
     * document with a negative Amount.
     */
    public List<Document> getDocuments(boolean money,int classId)
    {
        List<Document> l = new ArrayList<>(200);
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();

        Cursor cursor;
        if (classId>0){
            if (money)
                cursor  = sqLiteDatabase.rawQuery("select * from " + tableName + " where DocumentID in (select DocumentID from Classes where ParentID=? or StudentClassID=? order by DocumentID desc)",new String[]{classId+"",classId+""});
            else
                cursor  = sqLiteDatabase.rawQuery("select * from " + tableName + " where DocumentID in (select DocumentID from Classes where (ParentID=? or StudentClassID=?) AND Financial<0 order by DocumentID desc)",new String[]{classId+"",classId+""});

        }

        else
        {
            if (money)
                cursor = sqLiteDatabase.rawQuery("select * from " + tableName + "  order by DocumentID desc",null);
            else
                cursor = sqLiteDatabase.rawQuery("select * from " + tableName + " where Amount<0  order by DocumentID desc",null);

        }
        cursor.moveToFirst();

        if (cursor.getCount() > 0) {
            while (!cursor.isAfterLast()) {
                l.add(cursorToDocument(cursor));
                cursor.moveToNext();
            }

        }
        cursor.close();
        return l;
    }
    /**
     * Writes one row per Document, with each property stored as text under its property name. No
     * existing rows are removed first.
     */
    public void insertDocuments(List<Document> records){
        SQLiteDatabase database = this.getWritableDatabase();
        for (Document document : records) {
            ContentValues values = new ContentValues();
            for (int j = 0; j < document.getPropertyCount(); j++) {
                String name = document.getName(j);
                String value = AppUtils.toStringOrEmpty(document.getProperty(j));
                values.put(name, value);
            }

            database.insert(tableName, null, values);
        }
    }
    /**
     * Clears Accounts before Documents. The result counts only deleted documents, so it is false
     * for an already empty table.
     */
    public boolean deleteAll(){
        SQLiteDatabase database = this.getWritableDatabase();

        database.delete("Accounts",null,null);
        int count = database.delete(tableName, null, null);

        if (count>0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    /**
     * Removes the document's Accounts rows, then the document itself. Returns true only if the
     * document row existed.
     */
    public boolean deleteDocument(long documentID){
        SQLiteDatabase database = this.getWritableDatabase();
        database.delete("Accounts"," DocumentID=?",new String[]{documentID+""});
        int count = database.delete(tableName, " DocumentID=?",new String[]{documentID+""});
        if (count>0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    /**
     * SUM always yields one row. On an empty table that value is NULL, which the Android SQLite
     * cursor returns from getLong as 0.
     */
    public long getTotalAmount ( ) throws Exception {
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("select sum(Amount) from " + tableName,null);
        cursor.moveToFirst();
        long total = cursor.getLong(0);
        cursor.close();
        return total;
    }
    /**
     * deleteDocument runs first for each record, dropping the old document and its Accounts rows.
     * Those Accounts rows are not recreated here.
     */
    public void replaceDocuments(List<Document> records)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        for (Document document : records) {
            deleteDocument(document.DocumentID);
            ContentValues values = new ContentValues();
            for (int j = 0; j < document.getPropertyCount(); j++) {
                String name = document.getName(j);
                String value = AppUtils.toStringOrEmpty(document.getProperty(j));
                values.put(name, value);
            }

            database.insert(tableName, null, values);
        }
    }

    /**
     * True when the document is absent or its Amount is zero or more.
     */
    public boolean hasNoNegativeAmount(long DocumentID)
    {
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("select * from " + tableName + " where Amount<0 and DocumentID=?",new String[]{DocumentID + ""});

        cursor.moveToFirst();
        boolean noNegative;
        if (cursor.getCount() ==0)
            noNegative = true;
        else
            noNegative = false;
        cursor.close();
        return noNegative;
    }
    /**
     * Returns every document with a negative Amount, in no particular order, or an empty list when
     * there are none.
     */
    public List<Document> getNegativeDocuments()
    {
        List<Document> l = new ArrayList<>(200);
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("select * from " + tableName + " where Amount<0",null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0)
        {
            while (!cursor.isAfterLast()) {
                l.add(cursorToDocument(cursor));
                cursor.moveToNext();
            }

        }
        cursor.close();
        return l;
    }
    /**
     * Returns null when no document has this ID.
     */
    public Document getDocument(long documentID)
    {
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("select * from " + tableName + " where DocumentID=?",new String[]{documentID+""});
        cursor.moveToFirst();
        Document document;
        if (cursor.getCount() > 0)
            document = cursorToDocument(cursor);
        else
            document = null;
        cursor.close();
        return document;
    }
    /**
     * Despite the parameter name, this matches on DocumentID. Returns that document's Amount, or
     * null when the document does not exist, which is why the return type is the boxed Long.
     */
    public Long getAmount(long accountID) {
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("select Amount from " + tableName + " where DocumentID=?", new String[]{accountID + ""});
        cursor.moveToFirst();
        Long amount;
        if (cursor.getCount() > 0)
        {
            amount = cursor.getLong(0);

        }
        else
        {
            amount = null;

        }
        cursor.close();
        return amount;
    }

}
