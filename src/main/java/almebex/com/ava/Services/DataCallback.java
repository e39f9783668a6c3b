/*
 * Retrofit callback base that records the outcome of a request in resultState and, on success,
 * passes the response body to an MDataTypes generator chosen by requestType. Callers set context,
 * dataSource and requestType before the request runs. The class is abstract but declares no
 * abstract method, so it is used through a subclass, which may be anonymous. An HTTP 401 wipes app
 * data and marks the result Reset; any other failure gives Error.
 */
package almebex.com.ava.Services;

import android.content.Context;

import java.util.List;

import almebex.com.ava.DAL.DataTypes.Banner;
import almebex.com.ava.DAL.DataTypes.MDataTypes;
import almebex.com.ava.DAL.DataTypes.MDocument;
import almebex.com.ava.DAL.DataTypes.MSCItem;
import almebex.com.ava.DAL.DataTypes.MShop;
import almebex.com.ava.DAL.DataTypes.SendItem;
import almebex.com.ava.DAL.DataTypes.Setting;
import almebex.com.ava.Helper.AppConstants;
import almebex.com.ava.Helper.AppUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

abstract public class DataCallback<T> implements Callback<T>{

    public Context context;
    /**
     * Handed to MDataTypes for most branches; the Settings and Banners branches use the
     * one-argument constructor and ignore it.
     */
    public AppConstants.DbOperation dataSource;
    /**
     * Selects the branch in dispatchResponse; when it is null, a successful body is not stored at
     * all.
     */
    public AppConstants.SyncEntity requestType;
    /**
     * Stays null until onResponse or onFailure assigns it.
     */
    public AppConstants.ResultCode resultState;

    private void dispatchResponse(Response<T> response){
        // T must match requestType: Shop expects List<MShop> and ShopDetails a single MShop. Casts
        // to single types throw ClassCastException on a mismatch, while list casts are checked
        // only as List.
        switch (requestType){
            case Shop:
                new MDataTypes(context, dataSource).MShopGenerator((List<MShop>) response.body());
                break;
            case Documents:
                new MDataTypes(context, dataSource).MDocumentGenerator((List<MDocument>) response.body());
                break;
            case Settings:
                new MDataTypes(context).SettingsGenerator((List<Setting>) response.body());
                break;
            case ShopDetails:
                new MDataTypes(context, dataSource).MShopGenerator((MShop) response.body());
                break;
            case Accounts:
                new MDataTypes(context, dataSource).MDocumentGenerator((MDocument) response.body());
                break;
            case Classes:
                new MDataTypes(context, dataSource).MSCItemGenerator((List<MSCItem>) response.body());
                break;
            case Sessions:
                new MDataTypes(context, dataSource).MSCItemGenerator((MSCItem) response.body());
                break;
            case Sends:
                new MDataTypes(context, dataSource).SendsGenerator((List<SendItem>) response.body());
                break;
            case Banners:
                new MDataTypes(context).BannersGenerator((List<Banner>) response.body());
                break;
        }
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if(response.isSuccessful()){
            // Succeed is set before dispatching, so it stays Succeed even if storing the body
            // throws.
            resultState = AppConstants.ResultCode.Succeed;
            if(requestType != null)dispatchResponse(response);
        }
        else {
            resultState = AppConstants.ResultCode.Error;
            // An HTTP 401 wipes app data through AppUtils.resetAppData and overwrites Error with
            // Reset.
            if(response.code() == 401) {
                AppUtils.resetAppData(context);
                resultState = AppConstants.ResultCode.Reset;
            }
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // Network errors and body conversion errors land here; nothing is stored and nothing is
        // reset.
        resultState = AppConstants.ResultCode.Error;
    }
}
