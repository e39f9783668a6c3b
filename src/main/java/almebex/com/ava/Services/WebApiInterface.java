/*
 * Retrofit declaration of the web service endpoints, all sent as POST relative to the client's
 * base URL. Parameterless methods send an empty body, and single IDs go in the query string. List
 * uploads are serialized to JSON with @Body, and the two credential endpoints send form fields.
 * WebApiClient creates the implementation and either returns the Calls or executes them.
 */
package almebex.com.ava.Services;

import java.util.List;

import almebex.com.ava.DAL.DataTypes.Banner;
import almebex.com.ava.DAL.DataTypes.ExtendItem;
import almebex.com.ava.DAL.DataTypes.LoadingMessage;
import almebex.com.ava.DAL.DataTypes.MDocument;
import almebex.com.ava.DAL.DataTypes.MSCItem;
import almebex.com.ava.DAL.DataTypes.MSessions;
import almebex.com.ava.DAL.DataTypes.MShop;
import almebex.com.ava.DAL.DataTypes.MemberInfo;
import almebex.com.ava.DAL.DataTypes.SendItem;
import almebex.com.ava.DAL.DataTypes.SendStatus;
import almebex.com.ava.DAL.DataTypes.Setting;
import almebex.com.ava.DAL.DataTypes.TaskItem;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface WebApiInterface {

    /**
     * Only username and password travel in the form body; the device details, type and version go
     * in the query string even though the request is a POST.
     */
    @FormUrlEncoded
    @POST("CheckLogin")
    Call<String> CheckLogin(@Field("username") String username, @Field("password") String password,
                            @Query("release") String release, @Query("sdk") String sdk, @Query("serial") String serial,
                            @Query("brand") String brand, @Query("model") String model, @Query("type") String type,
                            @Query("version") String version);

    @POST("ReturnTasks")
    Call<List<TaskItem>> ReturnTasks();

    @POST("ReturnSends")
    Call<List<SendItem>> ReturnSends();

    /**
     * documentID is a query parameter rather than part of the body.
     */
    @POST("ReturnDocument")
    Call<MDocument> ReturnDocument(@Query("documentID") long documentID);

    @POST("ReturnDocuments")
    Call<List<MDocument>> ReturnDocuments();

    @POST("ReturnBanners")
    Call<List<Banner>> ReturnBanners();

    @POST("ReturnShopping")
    Call<MShop> ReturnShopping(@Query("shoppingID") long shoppingID);

    @POST("ReturnShoppings")
    Call<List<MShop>> ReturnShoppings();

    @POST("ReturnStudentClass")
    Call<MSCItem> ReturnStudentClass(@Query("studentClassID") int studentClassID);

    @POST("ReturnStudentClasses")
    Call<List<MSCItem>> ReturnStudentClasses();

    @POST("GetExtendClass")
    Call<ExtendItem> GetExtendClass(@Query("studentClassID") int studentClassID);

    /**
     * Through the Gson converter the list becomes a JSON array, with null fields written out
     * because of serializeNulls.
     */
    @POST("ReturnTasksDone")
    Call<List<Long>> ReturnTasksDone(@Body List<TaskItem> data);

    @POST("UpdateSends")
    Call<List<SendStatus>> UpdateSends(@Body List<SendStatus> data);

    @POST("UpdateMemberInfo")
    Call<LoadingMessage> UpdateMemberInfo(@Body List<MemberInfo> data);

    @POST("ReturnSessions")
    Call<List<MSessions>> ReturnSessions();

    /**
     * The wire names differ from the Java names: the first parameter is sent as password.
     */
    @FormUrlEncoded
    @POST("ChangePassword")
    Call<Integer> ChangePassword(@Field("password") String password, @Field("newPassword") String newPassword);

    @POST("ReturnSettings")
    Call<List<Setting>> ReturnSettings();

    @POST("ExtendClass")
    Call<LoadingMessage> ExtendClass(@Query("studentClassID") int studentClassID);

    @POST("GetMemberInfo")
    Call<List<MemberInfo>> GetMemberInfo();
}
