/*
 * Flattens nested sync models into flat row lists and writes them through the local database
 * helpers. The document, shop and class generators fill the shared list fields, set dataType and
 * then reach GenerateTask, which switches on dataType to pick a parent table and its child tables.
 * The taskType given at construction decides whether the parent table is cleared and refilled or
 * has rows replaced. Banners, settings and sends skip GenerateTask and write directly. Because
 * each generator overwrites the shared fields, calls on one instance have to run one after
 * another.
 */
package almebex.com.ava.DAL.DataTypes;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import almebex.com.ava.DAL.database.AccountStore;
import almebex.com.ava.DAL.database.BannerDatabase;
import almebex.com.ava.DAL.database.ClassDatabase;
import almebex.com.ava.DAL.database.DocumentDatabase;
import almebex.com.ava.DAL.database.SATranscriptDatabase;
import almebex.com.ava.DAL.database.SCTranscriptDatabase;
import almebex.com.ava.DAL.database.SendsHelper;
import almebex.com.ava.DAL.database.SessionsHelper;
import almebex.com.ava.DAL.database.SettingsHelper;
import almebex.com.ava.DAL.database.ShoppingDetailsHelper;
import almebex.com.ava.DAL.database.ShoppingHelper;
import almebex.com.ava.Helper.AppConstants;
import almebex.com.ava.Helper.NotificationHelper;

public class MDataTypes {
    Context context;
    AppConstants.DbOperation taskType;
    /**
     * Set by each generator before GenerateTask runs; GenerateTask switches on it, and switching
     * on a null enum throws, so it must be set first.
     */
    AppConstants.SyncEntity dataType;
    /**
     * Row buffers filled by the generators and read by GenerateTask; each generator replaces only
     * the lists it uses, so lists from an earlier call stay in the fields until a later call
     * replaces them.
     */
    List<SCItem> scItems;
    List<SCTranscript> scTranscripts;
    List<Sessions> sessions;
    List<SATranscript> saTranscripts;
    List<Document> docs;
    List<Account> accounts;
    List<ShoppingItem> shops;
    List<ShoppingDetailsItem> shopDetails;
    /**
     * Leaves taskType null, so every Insert and Update check below is false: parent tables are
     * replaced rather than cleared, and SendsGenerator neither clears nor notifies.
     */
    public MDataTypes(Context context){
        this.context = context;
    }
    public MDataTypes(Context context, AppConstants.DbOperation taskType){
        this.context = context;
        this.taskType = taskType;
    }
    /**
     * Parent rows are written first, then child rows. For Insert the parent table is emptied
     * before inserting, so the new list becomes its whole content; any other taskType calls the
     * replace method. Child tables (shop details, class transcripts, sessions, session
     * transcripts, accounts) are only inserted into here, never cleared.
     */
    private void GenerateTask() {
        switch (dataType){
            case Shop:
                ShoppingHelper helper = new ShoppingHelper(context);
                if  (taskType == AppConstants.DbOperation.Insert ) {
                    helper.deleteAll();
                    helper.insertShoppings(shops);
                }
                else
                    helper.replaceShoppings(shops);
                ShoppingDetailsHelper detailsHelper = new ShoppingDetailsHelper(context);
                detailsHelper.insertDetails(shopDetails);
                break;
            case Classes:
                ClassDatabase classDatabase = new ClassDatabase(context);
                if  (taskType == AppConstants.DbOperation.Insert ) {
                    classDatabase.deleteAll();
                    classDatabase.insertClasses(scItems);
                }
                else
                    classDatabase.replaceClasses(scItems);
                SCTranscriptDatabase transcriptDatabase = new SCTranscriptDatabase(context);
                transcriptDatabase.insertTranscripts(scTranscripts);

                SessionsHelper sessionsHelper = new SessionsHelper(context);
                sessionsHelper.insertSessions(sessions);

                SATranscriptDatabase sessionTranscriptDatabase = new SATranscriptDatabase(context);
                sessionTranscriptDatabase.insertTranscripts(saTranscripts);
                break;
            case Documents:
                DocumentDatabase documentDatabase = new DocumentDatabase(context);
                if  (taskType == AppConstants.DbOperation.Insert ) {
                    documentDatabase.deleteAll();
                    documentDatabase.insertDocuments(docs);
                }
                else
                    documentDatabase.replaceDocuments(docs);
                AccountStore accountStore = new AccountStore(context);
                accountStore.insertAll(accounts);
                break;
        }
    }
    /**
     * A null or empty list leaves the stored banners as they are; otherwise the table is cleared
     * and refilled, whatever the taskType.
     */
    public void BannersGenerator(List<Banner> data){
        if (data != null && data.size() > 0) {
            BannerDatabase database = new BannerDatabase(context);
            database.deleteAll();
            database.insertBanners(data);
        }
    }
    /**
     * Example: two MDocuments with 3 and 2 accounts give docs of size 2 and accounts of size 5;
     * with Insert the document table is cleared and gets 2 rows, while the 5 accounts are added
     * through insertAll. Each item's Accounts list must be non-null, since addAll throws on null.
     */
    public void MDocumentGenerator(List<MDocument> data){
        if (data != null && data.size() > 0) {
            dataType = AppConstants.SyncEntity.Documents;
            docs = new ArrayList<>();
            accounts = new ArrayList<>();
            for(MDocument item : data){
                docs.add(new Document(
                        item.DocumentID,
                        item.MainDate,
                        item.Descriptions,
                        item.Amount,
                        item.Negative
                ));
                accounts.addAll(item.Accounts);
            }
            GenerateTask();
        }
    }
    /**
     * Single-document form of the method above; with taskType Insert it clears the document table,
     * leaving only this one document in it.
     */
    public void MDocumentGenerator(MDocument data){
        if (data != null) {
            dataType = AppConstants.SyncEntity.Documents;
            docs = new ArrayList<>();
            accounts = new ArrayList<>();
            docs.add(new Document(
                    data.DocumentID,
                    data.MainDate,
                    data.Descriptions,
                    data.Amount,
                    data.Negative
            ));
            accounts.addAll(data.Accounts);
            GenerateTask();
        }
    }

    /**
     * Insert clears the stored sends first; Update keeps them, inserts the new ones and then
     * raises notifications for exactly this list. Any other task type only inserts.
     */
    public void SendsGenerator (List<SendItem> data){
        if (data != null && data.size() > 0) {
            if  (taskType == AppConstants.DbOperation.Insert ) {
                SendsHelper sendHelper = new SendsHelper(context);
                sendHelper.deleteAll();

            }
            SendsHelper helper = new SendsHelper(context);
            helper.insertSendItems(data);
            if  (taskType == AppConstants.DbOperation.Update ) {
                NotificationHelper.generateSendNotifications(context,data);
            }
        }
    }


    /**
     * Like banners, settings are fully replaced only when the list has at least one entry.
     */
    public void SettingsGenerator(List<Setting> data) {
        if (data != null && data.size() > 0) {
            SettingsHelper settingsHelper = new SettingsHelper(context);
            settingsHelper.deleteAll();
            settingsHelper.insertSettings(data);
        }
    }

    /**
     * Each MShop becomes one ShoppingItem and adds its ShopDetails, which must not be null, to the
     * details list written after the shops.
     */
    public void MShopGenerator(List<MShop> data) {
        if (data != null && data.size() > 0) {
            dataType = AppConstants.SyncEntity.Shop;
            shops = new ArrayList<>();
            shopDetails = new ArrayList<>();
            for(MShop item : data){
                shops.add(new ShoppingItem(
                        item.ShoppingID,
                        item.MainDate,
                        item.Amount ,
                        item.Discount,
                        item.Total ,
                        item.DocumentID,
                        item.Descriptions,
                        item.Payed
                ));
                shopDetails.addAll(item.ShopDetails);
            }
            GenerateTask();
        }
    }
    public void MShopGenerator(MShop data) {
        if (data != null) {
            dataType = AppConstants.SyncEntity.Shop;
            shops = new ArrayList<>();
            shopDetails = new ArrayList<>();
            shops.add(new ShoppingItem(
                    data.ShoppingID,
                    data.MainDate,
                    data.Amount ,
                    data.Discount,
                    data.Total ,
                    data.DocumentID,
                    data.Descriptions,
                    data.Payed
            ));
            shopDetails.addAll(data.ShopDetails);
            GenerateTask();
        }

    }

    /**
     * Builds the class rows and their transcripts here, but the write happens through
     * MSessionsGenerator, which converts the sessions gathered from every class and then calls
     * GenerateTask with dataType already set to Classes.
     */
    public void MSCItemGenerator(List<MSCItem> data) {
        if (data != null && data.size() > 0) {
            dataType = AppConstants.SyncEntity.Classes;
            scItems = new ArrayList<>();
            scTranscripts = new ArrayList<>();
            List<MSessions> items = new ArrayList<>();
            for(MSCItem item : data){
                // Logs each class ID under the tag Tasks as it is converted.
                Log.i("Tasks" ,"Tasks | "+ item.StudentClassID );
            scItems.add(new SCItem(
                    item.StudentClassID,
                    item.Name,
                    item.Master,
                    item.Start,
                    item.End,
                    item.Time,
                    item.Archive,
                    item.Status,
                    item.Financial,
                    item.ParentID,
                    item.DocumentID,
                    item.SessionCount,
                    item.TotalStart,
                    item.TotalEnd,
                    item.Payed,
                    item.StatusID,
                    item.TotalFinancial,
                    item.RequestDate,
                    item.RequestRole,
                    item.TDescriptions,
                    item.Discount
                    ));
                scTranscripts.addAll(item.SCTranscripts);
                items.addAll(item.Sessions);
            }
            MSessionsGenerator(items);

        }
    }
    /**
     * Single-class form; with Insert the class table ends up holding only this class.
     */
    public void MSCItemGenerator(MSCItem item) {
        if (item != null ) {
            dataType = AppConstants.SyncEntity.Classes;
            scItems = new ArrayList<>();
            scTranscripts = new ArrayList<>();
            List<MSessions> items = new ArrayList<>();

                scItems.add(new SCItem(
                        item.StudentClassID,
                        item.Name,
                        item.Master,
                        item.Start,
                        item.End,
                        item.Time,
                        item.Archive,
                        item.Status,
                        item.Financial,
                        item.ParentID,
                        item.DocumentID,
                        item.SessionCount,
                        item.TotalStart,
                        item.TotalEnd,
                        item.Payed,
                        item.StatusID,
                        item.TotalFinancial,
                        item.RequestDate,
                        item.RequestRole,
                        item.TDescriptions,
                        item.Discount
                ));
                scTranscripts.addAll(item.SCTranscripts);
                items.addAll(item.Sessions);

            MSessionsGenerator(items);
        }
    }

    /**
     * Must be reached with dataType already set, as both class generators do. data must be
     * non-null because it is iterated without a check, and an empty list still triggers
     * GenerateTask with empty session lists.
     */
    public void MSessionsGenerator(List<MSessions> data) {
        sessions = new ArrayList<>();
        saTranscripts = new ArrayList<>();
        for(MSessions item : data){
            sessions.add(new Sessions(
                    item.StudentAccountingID,
                    item.StudentClassID,
                    item.Master,
                    item.MainDate,
                    item.TFrom,
                    item.TTo,
                    item.SessionRemain ,
                    item.Status,
                    item.DayName,
                    item.Room,
                    item.AbsentType,
                    item.Absent,
                    item.ClassName,
                    item.TDescriptions,
                    item.Grade,
                    item.GradeDescriptions
            ));
            saTranscripts.addAll(item.SATranscripts);
        }
       // Runs the write for the current dataType; for Classes it also uses the scItems and
       // scTranscripts prepared by the caller.
       GenerateTask();
    }
}
