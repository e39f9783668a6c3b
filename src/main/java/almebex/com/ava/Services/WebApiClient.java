/*
 * Builds one Retrofit client per instance against the url_webservice base URL and exposes the
 * WebApiInterface endpoints in two forms. The Call-returning methods only create an unexecuted
 * Call, which the caller runs with execute or enqueue. The fetch methods instead run a request on
 * an AsyncTask, wait for it with get(), and return the body, or null on any failure. An OkHttp
 * interceptor adds the device code, network type and allData flag to every request, and
 * GsonUTCDateAdapter handles Date fields.
 */
package almebex.com.ava.Services;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.Date;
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
import almebex.com.ava.Helper.AppUtils;
import almebex.com.ava.Helper.GsonUTCDateAdapter;
import almebex.com.ava.R;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class WebApiClient {

    /**
     * Each nested task runs one synchronous call in doInBackground and returns its body. An
     * IOException yields null, and so does a non-2xx response, because body() is null in that
     * case. The tasks read the outer api field, which is why they are inner classes.
     */
    private class SettingsTask extends AsyncTask<Void, Void, List<Setting>> {

        protected List<Setting> fetch(Void... u) {
            List<Setting> items = null;
            try {
                // execute() blocks, which is why it runs inside doInBackground rather than on the
                // calling thread.
                items = api.ReturnSettings().execute().body();
            } catch (IOException ignored) {}

            return items;
        }

        @Override
        protected List<Setting> doInBackground(Void... u) {
            return fetch(u);
        }
    }

    private class BannersTask extends AsyncTask<Void, Void, List<Banner>> {

        protected List<Banner> fetch(Void... u) {
            List<Banner> items = null;
            try {
                items = api.ReturnBanners().execute().body();
            } catch (IOException ignored) {}

            return items;
        }

        @Override
        protected List<Banner> doInBackground(Void... u) {
            return fetch(u);
        }
    }

    private class SendsTask extends AsyncTask<Void, Void, List<SendItem>> {

        protected List<SendItem> fetch(Void... u) {
            List<SendItem> items = null;
            try {
                items = api.ReturnSends().execute().body();
            } catch (IOException ignored) {}

            return items;
        }

        @Override
        protected List<SendItem> doInBackground(Void... u) {
            return fetch(u);
        }
    }

    private class ShopsTask extends AsyncTask<Void, Void, List<MShop>> {

        protected List<MShop> fetch(Void... u) {
            List<MShop> items = null;
            try {
                items = api.ReturnShoppings().execute().body();
            } catch (IOException ignored) {}

            return items;
        }

        @Override
        protected List<MShop> doInBackground(Void... u) {
            return fetch(u);
        }
    }

    /**
     * ReturnSessions is reachable only through this task; no Call-returning method exposes it.
     */
    private class SessionsTask extends AsyncTask<Void, Void, List<MSessions>> {

        protected List<MSessions> fetch(Void... u) {
            List<MSessions> items = null;
            try {
                items = api.ReturnSessions().execute().body();
            } catch (IOException ignored) {}

            return items;
        }

        @Override
        protected List<MSessions> doInBackground(Void... u) {
            return fetch(u);
        }
    }

    private class StudentClassesTask extends AsyncTask<Void, Void, List<MSCItem>> {

        protected List<MSCItem> fetch(Void... u) {
            List<MSCItem> items = null;
            try {
                items = api.ReturnStudentClasses().execute().body();
            } catch (IOException ignored) {}

            return items;
        }

        @Override
        protected List<MSCItem> doInBackground(Void... u) {
            return fetch(u);
        }
    }

    private class DocumentsTask extends AsyncTask<Void, Void, List<MDocument>> {

        protected List<MDocument> fetch(Void... u) {
            List<MDocument> items = null;
            try {
                items = api.ReturnDocuments().execute().body();
            } catch (IOException ignored) {}

            return items;
        }

        @Override
        protected List<MDocument> doInBackground(Void... u) {
            return fetch(u);
        }
    }

    Retrofit retrofit;
    /**
     * Built once in initRetrofit and shared by every Call method and nested task.
     */
    WebApiInterface api;
    Context context;
    /**
     * The value is captured when the client is built, so changing this field later has no effect
     * on requests from an existing instance.
     */
    boolean allData;

    /**
     * Sends AllData=false on every request.
     */
    public WebApiClient(Context context) {
        this.context = context;
        allData = false;
        initRetrofit();
    }

    public WebApiClient(Context context, boolean allData) {
        this.context = context;
        this.allData = allData;
        initRetrofit();
    }

    /**
     * The parameters are final so the anonymous interceptor can capture them.
     */
    private OkHttpClient createClient(final Context context, final boolean allData){

        OkHttpClient.Builder client = new OkHttpClient.Builder();

        client.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();

                // newBuilder keeps the URL and existing headers, and header() replaces any header
                // with the same name. The method and body are reapplied unchanged, so only the
                // headers differ. AppUtils.deviceId is read on every request, so a value set after
                // construction is still used; allData + "" yields "true" or "false".
                Request request = original.newBuilder()
                        .header("Code", AppUtils.deviceId)
                        .header("NetType", AppUtils.getNetworkTypeName(context))
                        .header("AllData", allData + "")
                        .method(original.method(), original.body())
                        .build();

                return chain.proceed(request);
            }
        });

        return client.build();
    }

    private GsonConverterFactory createGsonFactory() {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Date.class, new GsonUTCDateAdapter());
        // serializeNulls writes null fields as JSON null in request bodies instead of dropping
        // them.
        Gson gson = builder.serializeNulls().create();

        return GsonConverterFactory.create(gson);
    }

    /**
     * Reads the base URL from resources, so context must already be set; both constructors assign
     * context and allData first. Retrofit rejects a base URL that does not end in a slash.
     */
    private void initRetrofit() {
        retrofit = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.url_webservice))
                .addConverterFactory(createGsonFactory())
                .client(createClient(context, allData))
                .build();

        // create returns a proxy implementing WebApiInterface, and each method call on it returns
        // a fresh Call.
        api = retrofit.create(WebApiInterface.class);
    }

    /**
     * A Call can be executed only once, so a retry needs another call to this method or
     * Call.clone().
     */
    public Call<List<SendItem>> getSends() {
        return api.ReturnSends();
    }

    public Call<MDocument> getDocument(long documentID) {
        return api.ReturnDocument(documentID);
    }

    public Call<List<Setting>> getSettings() {
        return api.ReturnSettings();
    }

    public Call<List<Banner>> getBanners() {
        return api.ReturnBanners();
    }

    public Call<MSCItem> getStudentClass(int studentClassID) {
        return api.ReturnStudentClass(studentClassID);
    }

    public Call<List<MSCItem>> getStudentClasses() {
        return api.ReturnStudentClasses();
    }

    public Call<List<MDocument>> getDocuments() {
        return api.ReturnDocuments();
    }

    public Call<List<MShop>> getShoppings() {
        return api.ReturnShoppings();
    }

    public Call<MShop> getShopping(long shoppingID) {
        return api.ReturnShopping(shoppingID);
    }

    /**
     * Sent as the form fields password and newPassword. Unlike in checkLogin, neither value passes
     * through md5.
     */
    public Call<Integer> changePassword(String oldPass, String newPass) {
        return api.ChangePassword(oldPass, newPass);
    }

    public Call<ExtendItem> getExtendClass(int studentClassID) {
        return api.GetExtendClass(studentClassID);
    }

    public Call<LoadingMessage> extendClass(int studentClassID) {
        return api.ExtendClass(studentClassID);
    }

    public Call<String> checkLogin(String username, String password,
                                   String release, String sdk, String serial,
                                   String brand, String model) {
        // The password passes through AppUtils.md5 before it is sent. type is always "0" and
        // version is the app's version name, so callers supply only credentials and device
        // details.
        return api.CheckLogin(username, AppUtils.md5(password),
                release, sdk, serial, brand, model, "0", AppUtils.getVersionName(context));
    }

    public Call<List<TaskItem>> getTasks() {
        return api.ReturnTasks();
    }

    /**
     * The tasks go out as a JSON array body, and the reply is a list of Long values.
     */
    public Call<List<Long>> setTasksDone(List<TaskItem> data) {
        return api.ReturnTasksDone(data);
    }

    public Call<List<SendStatus>> updateSends(List<SendStatus> data) {
        return api.UpdateSends(data);
    }

    public Call<LoadingMessage> updateMemberInfo(List<MemberInfo> data) {
        return api.UpdateMemberInfo(data);
    }

    public Call<List<MemberInfo>> getMemberInfo() {
        return api.GetMemberInfo();
    }


    /**
     * get() blocks the calling thread until doInBackground returns, so on the main thread the UI
     * waits for the whole request. Any exception, including interruption, is swallowed, so null
     * means either no data or a failure.
     */
    public List<Setting> fetchSettings() {
        List<Setting> list = null;
        try {
            list = new SettingsTask().execute().get();
        } catch (Exception e) {
        }

        return list;
    }

    public List<Banner> fetchBanners() {
        List<Banner> list = null;
        try {
            list = new BannersTask().execute().get();
        } catch (Exception e) {
        }

        return list;
    }

    public List<SendItem> fetchSends() {
        List<SendItem> list = null;
        try {
            list = new SendsTask().execute().get();
        } catch (Exception e) {
        }

        return list;
    }

    public List<MShop> fetchShoppings() {
        List<MShop> list = null;
        try {
            list = new ShopsTask().execute().get();
        } catch (Exception e) {
        }

        return list;
    }

    public List<MSessions> fetchSessions() {
        List<MSessions> list = null;
        try {
            list = new SessionsTask().execute().get();
        } catch (Exception e) {
        }

        return list;
    }

    public List<MSCItem> fetchStudentClasses() {
        List<MSCItem> list = null;
        try {
            list = new StudentClassesTask().execute().get();
        } catch (Exception e) {
        }

        return list;
    }

    /**
     * AsyncTask.execute uses the serial executor, so concurrent fetch calls queue behind one
     * another.
     */
    public List<MDocument> fetchDocuments() {
        List<MDocument> list = null;
        try {
            list = new DocumentsTask().execute().get();
        } catch (Exception e) {
        }

        return list;
    }
}
