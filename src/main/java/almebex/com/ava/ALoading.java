/*
 * Shows a loading screen that runs one of several server operations, chosen by the LoadingType
 * extra, and then animates into a coloured message. onCreate binds the views and calls loadData,
 * which resets the screen through setupViews and enqueues web requests for the chosen category.
 * The Data and Payed categories route every callback through handleResult, which counts answers
 * against pendingRequests and calls showMessage once all have arrived. The single-request
 * categories call showMessage directly. showMessage fades the colours, then swaps the progress
 * view for the message and sets up any follow-up, such as the dashboard, a retry or the payment
 * page.
 */
package almebex.com.ava;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Base64;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import almebex.com.ava.Controls.MATextView;
import almebex.com.ava.DAL.DataTypes.Banner;
import almebex.com.ava.DAL.DataTypes.LoadingMessage;
import almebex.com.ava.DAL.DataTypes.MDocument;
import almebex.com.ava.DAL.DataTypes.MSCItem;
import almebex.com.ava.DAL.DataTypes.MShop;
import almebex.com.ava.DAL.DataTypes.MemberInfo;
import almebex.com.ava.DAL.DataTypes.SendItem;
import almebex.com.ava.DAL.DataTypes.Setting;
import almebex.com.ava.Helper.AppConstants;
import almebex.com.ava.Helper.AppUtils;
import almebex.com.ava.Services.DataCallback;
import almebex.com.ava.Services.WebApiClient;

import retrofit2.Call;
import retrofit2.Response;

public class ALoading extends Activity {
    /**
     * The operation to run, read as an ordinal of the LoadingType extra. The MemberInfo flow
     * switches it to Settings after a successful update, so the final switch in showMessage takes
     * its default branch for that flow.
     */
    AppConstants.DataCategory loadingType;
    RelativeLayout rootLayout;
    LinearLayout progressLayout;
    LinearLayout messageLayout;
    MATextView nextActionView, iconView, messageView, backView;
    /**
     * Set from the FirstTime extra. When true, the back view is kept hidden in every message, and
     * a successful Data download opens the dashboard on its own.
     */
    boolean firstTime;
    /**
     * Text colour that showMessage picks for the alert level and reads again when the colour
     * animation ends.
     */
    int textColorRes;
    /**
     * Class to extend; 0 means not yet read. The first StudentClass load takes it from the
     * StudentClassID extra, and retries reuse the stored value.
     */
    int studentClassId = 0;
    /**
     * Number of answers handleResult waits for before it shows the summary message: 6 for Data,
     * and 1 to 3 for Payed.
     */
    int pendingRequests = 0;
    /**
     * Outcomes that handleResult counts across all answers of the current load.
     */
    int successCount = 0;
    int errorCount = 0;
    /**
     * Held so that the anonymous callbacks can pass the activity to AppUtils.goToLogin.
     */
    Activity activity = this;
    /**
     * Runs the delayed opening of the payment page after an extension.
     */
    Handler payHandler = new Handler();


    /**
     * Picks the bitmap format for the member picture from its file extension: exactly "png" gives
     * PNG, and any other value gives JPEG. A null extension makes the string switch throw, and the
     * catch in loadData turns that into the UnableToConnect message.
     */
    private Bitmap.CompressFormat toCompressFormat(String extension) {
        Bitmap.CompressFormat ret;
        switch (extension) {
            case "png":
                ret = Bitmap.CompressFormat.PNG;
                break;
            default:
                ret = Bitmap.CompressFormat.JPEG;
        }
        return ret;
    }

    /**
     * Resets the screen and starts the requests for loadingType. Without a network it only shows
     * the NoConnection message with the Internet icon. An exception thrown while building or
     * enqueuing the requests, such as a failed picture read, ends in the UnableToConnect message.
     * Failures reported later are handled inside the callbacks.
     */
    private void loadData() {
        setupViews();
        if (AppUtils.isNetworkAvailable(getBaseContext())) {
            try {
                final Context appContext = getBaseContext();
                switch (loadingType) {
                    case Data:
                        WebApiClient client = new WebApiClient(appContext, true);
                        // The six lists are requested at once and stored with an Insert operation.
                        // Failure and success both end in handleResult, so the summary appears
                        // only after the last of the six answers.
                        client.getStudentClasses().enqueue(new DataCallback<List<MSCItem>>() {
                            @Override
                            public void onFailure(Call<List<MSCItem>> call, Throwable t) {
                                handleResult(AppConstants.ResultCode.Error);
                            }

                            @Override
                            public void onResponse(Call<List<MSCItem>> call, Response<List<MSCItem>> response) {
                                // The callback's requestType, dataSource and context are assigned
                                // before super.onResponse runs, and resultState is read only after
                                // it returns.
                                requestType = AppConstants.SyncEntity.Classes;
                                dataSource = AppConstants.DbOperation.Insert;
                                context = appContext;
                                super.onResponse(call, response);
                                handleResult(resultState);

                            }
                        });
                        client.getShoppings().enqueue(new DataCallback<List<MShop>>() {
                            @Override
                            public void onFailure(Call<List<MShop>> call, Throwable t) {
                                handleResult(AppConstants.ResultCode.Error);
                            }

                            @Override
                            public void onResponse(Call<List<MShop>> call, Response<List<MShop>> response) {
                                requestType = AppConstants.SyncEntity.Shop;
                                dataSource = AppConstants.DbOperation.Insert;
                                context = appContext;
                                super.onResponse(call, response);
                                handleResult(resultState);
                            }
                        });
                        client.getDocuments().enqueue(new DataCallback<List<MDocument>>() {
                            @Override
                            public void onFailure(Call<List<MDocument>> call, Throwable t) {
                                handleResult(AppConstants.ResultCode.Error);
                            }

                            @Override
                            public void onResponse(Call<List<MDocument>> call, Response<List<MDocument>> response) {
                                requestType = AppConstants.SyncEntity.Documents;
                                dataSource = AppConstants.DbOperation.Insert;
                                context = appContext;
                                super.onResponse(call, response);
                                handleResult(resultState);
                            }
                        });
                        client.getSends().enqueue(new DataCallback<List<SendItem>>() {
                            @Override
                            public void onFailure(Call<List<SendItem>> call, Throwable t) {
                                handleResult(AppConstants.ResultCode.Error);
                            }

                            @Override
                            public void onResponse(Call<List<SendItem>> call, Response<List<SendItem>> response) {
                                requestType = AppConstants.SyncEntity.Sends;
                                dataSource = AppConstants.DbOperation.Insert;
                                context = appContext;
                                super.onResponse(call, response);
                                handleResult(resultState);
                            }
                        });
                        client.getSettings().enqueue(new DataCallback<List<Setting>>() {
                            @Override
                            public void onFailure(Call<List<Setting>> call, Throwable t) {
                                handleResult(AppConstants.ResultCode.Error);
                            }

                            @Override
                            public void onResponse(Call<List<Setting>> call, Response<List<Setting>> response) {
                                requestType = AppConstants.SyncEntity.Settings;
                                context = appContext;
                                super.onResponse(call, response);

                                handleResult(resultState);
                            }
                        });
                        client.getBanners().enqueue(new DataCallback<List<Banner>>() {
                            @Override
                            public void onFailure(Call<List<Banner>> call, Throwable t) {
                                handleResult(AppConstants.ResultCode.Error);
                            }

                            @Override
                            public void onResponse(Call<List<Banner>> call, Response<List<Banner>> response) {
                                requestType = AppConstants.SyncEntity.Banners;
                                dataSource = AppConstants.DbOperation.Insert;
                                context = appContext;
                                super.onResponse(call, response);
                                handleResult(resultState);

                            }
                        });
                        // Set once all six calls are enqueued. handleResult shows the summary when
                        // successCount plus errorCount equals this value; for example, five
                        // successes and one error add up to 6 and give the WSError message.
                        pendingRequests = 6;
                        break;
                    case MemberInfo:
                        // The member fields arrive as a serialized list in the MemberInfo extra,
                        // in a fixed order that the indexes 15 and 16 rely on.
                        List<MemberInfo> memberInfoList = (List<MemberInfo>) this.getIntent().getSerializableExtra("MemberInfo");
                        // Entry 15 holds the picture URI and entry 16 its file extension; the picture is sent as Base64
                        if (memberInfoList.get(15).Value != null && !memberInfoList.get(15).Value.isEmpty()) {

                            Uri imageUri = Uri.parse(memberInfoList.get(15).Value);

                            // A URI that parses to the empty URI leaves entry 15 as it was.
                            if (!Uri.EMPTY.equals(imageUri)) {
                                Bitmap originalBitmap = null;
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                // Reading the picture can throw, for example when the file is
                                // missing, which skips the update and ends in the outer catch.
                                originalBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                                Bitmap.CompressFormat c = toCompressFormat(memberInfoList.get(16).Value);
                                // Quality 100 is the highest setting; PNG ignores it because it is
                                // lossless.
                                originalBitmap.compress(c, 100, baos);
                                String Base64Image = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                                // The URI entry is replaced at the same index, so every other
                                // field keeps its position in the list sent to the server.
                                memberInfoList.remove(15);
                                memberInfoList.add(15, new MemberInfo(true, Base64Image));
                            }
                        }
                        WebApiClient memberClient = new WebApiClient(appContext);
                        // Even when resultState is Succeed, the server answer carries its own
                        // DialogType. Only a Succeed dialog refreshes the settings; any other
                        // answer is shown as the server wrote it.
                        memberClient.updateMemberInfo(memberInfoList).enqueue(new DataCallback<LoadingMessage>() {
                            @Override
                            public void onFailure(Call<LoadingMessage> call, Throwable t) {
                                // A transport failure shows the generic error, since no server
                                // message exists.
                                showMessage(new LoadingMessage(AppConstants.UserMessage.Error.toString(), AppConstants.AlertLevel.Error.ordinal(), AppConstants.NoticeType.Error.ordinal()));
                            }

                            @Override
                            public void onResponse(Call<LoadingMessage> call, Response<LoadingMessage> response) {
                                context = appContext;
                                super.onResponse(call, response);
                                if (resultState == AppConstants.ResultCode.Succeed) {
                                    if (AppConstants.AlertLevel.values()[response.body().DialogType] == AppConstants.AlertLevel.Succeed) {
                                        loadingType = AppConstants.DataCategory.Settings;
                                        WebApiClient clientSettings = new WebApiClient(appContext);
                                        // Settings are requested again after the update, and the
                                        // success message appears only when that request succeeds.
                                        // A result that is neither Succeed nor Error sends the
                                        // user to login.
                                        clientSettings.getSettings().enqueue(new DataCallback<List<Setting>>() {
                                            @Override
                                            public void onFailure(Call<List<Setting>> call, Throwable t) {
                                                showMessage(new LoadingMessage(AppConstants.UserMessage.Error.toString(), AppConstants.AlertLevel.Error.ordinal(), AppConstants.NoticeType.Error.ordinal()));

                                            }

                                            @Override
                                            public void onResponse(Call<List<Setting>> call, Response<List<Setting>> response) {
                                                context = appContext;
                                                requestType = AppConstants.SyncEntity.Settings;
                                                super.onResponse(call, response);
                                                if (resultState == AppConstants.ResultCode.Succeed) {
                                                    LoadingMessage message = new LoadingMessage(AppConstants.UserMessage.Succeed.toString(), AppConstants.AlertLevel.Succeed.ordinal(), AppConstants.NoticeType.Succeed.ordinal());
                                                    showMessage(message);
                                                } else if (resultState == AppConstants.ResultCode.Error) {
                                                    showMessage(new LoadingMessage(AppConstants.UserMessage.Error.toString(), AppConstants.AlertLevel.Error.ordinal(), AppConstants.NoticeType.Error.ordinal()));
                                                } else {
                                                    AppUtils.goToLogin(activity);
                                                }
                                            }
                                        });
                                    } else
                                        showMessage(response.body());
                                } else if (resultState == AppConstants.ResultCode.Error) {
                                    showMessage(new LoadingMessage(AppConstants.UserMessage.Error.toString(), AppConstants.AlertLevel.Error.ordinal(), AppConstants.NoticeType.Error.ordinal()));
                                } else {
                                    AppUtils.goToLogin(activity);
                                }
                            }
                        });
                        break;
                    case StudentClass:
                        studentClassId = (studentClassId == 0 ? this.getIntent().getIntExtra("StudentClassID", 0) : studentClassId);
                        WebApiClient clientClass = new WebApiClient(appContext);
                        // The extension answer is shown as the server wrote it, and its Status
                        // drives the next-action view in showMessage.
                        clientClass.extendClass(studentClassId).enqueue(new DataCallback<LoadingMessage>() {
                            @Override
                            public void onFailure(Call<LoadingMessage> call, Throwable t) {
                                showMessage(new LoadingMessage(AppConstants.UserMessage.Error.toString(), AppConstants.AlertLevel.Error.ordinal(), AppConstants.NoticeType.Error.ordinal()));
                            }

                            @Override
                            public void onResponse(Call<LoadingMessage> call, Response<LoadingMessage> response) {
                                context = appContext;
                                super.onResponse(call, response);
                                if (resultState == AppConstants.ResultCode.Succeed)
                                    showMessage(response.body());
                                else if (resultState == AppConstants.ResultCode.Error) {
                                    showMessage(new LoadingMessage(AppConstants.UserMessage.Error.toString(), AppConstants.AlertLevel.Error.ordinal(), AppConstants.NoticeType.Error.ordinal()));
                                } else {
                                    AppUtils.goToLogin(activity);
                                }
                            }
                        });
                        break;
                    case Payed:
                        // The Host extra lists what was paid as items separated by '|'. Each item
                        // starts with SH for a shop or SC for a student class.
                        String PayedShopping = this.getIntent().getStringExtra("Host");
                        // An empty list shows the error message at once and sends no request.
                        if (PayedShopping.isEmpty()) {
                            showMessage(new LoadingMessage(AppConstants.UserMessage.Error.toString(), AppConstants.AlertLevel.Error.ordinal(), AppConstants.NoticeType.Error.ordinal()));
                        } else {
                            // Documents are always refreshed with an Update operation, so the
                            // count starts at 1 and grows by one for each extra list requested
                            // below.
                            pendingRequests = 1;
                            WebApiClient clientPayed = new WebApiClient(appContext);
                            clientPayed.getDocuments().enqueue(new DataCallback<List<MDocument>>() {
                                @Override
                                public void onFailure(Call<List<MDocument>> call, Throwable t) {
                                    handleResult(AppConstants.ResultCode.Error);
                                }

                                @Override
                                public void onResponse(Call<List<MDocument>> call, Response<List<MDocument>> response) {
                                    requestType = AppConstants.SyncEntity.Documents;
                                    dataSource = AppConstants.DbOperation.Update;
                                    context = appContext;
                                    super.onResponse(call, response);
                                    handleResult(resultState);
                                }
                            });

                            // Example: "SH12|SC7" splits into SH12 and SC7, giving shopIds [12]
                            // and studentClassIds [7]. Both extra lists are then requested, and
                            // pendingRequests becomes 3. Items with any other prefix are skipped.
                            String[] items = PayedShopping.split("\\|");
                            List<Long> shopIds = new ArrayList<>();
                            List<Integer> studentClassIds = new ArrayList<>();
                            for (String s : items) {
                                if (s.startsWith("SH")) {
                                    shopIds.add(Long.parseLong(s.substring(2)));
                                } else if (s.startsWith("SC")) {
                                    studentClassIds.add(Integer.parseInt(s.substring(2)));
                                }
                            }
                            // Only whether each id list is empty matters here; the requests
                            // themselves take no ids.
                            if (shopIds.size() > 0) {
                                clientPayed.getShoppings().enqueue(new DataCallback<List<MShop>>() {
                                    @Override
                                    public void onFailure(Call<List<MShop>> call, Throwable t) {
                                        handleResult(AppConstants.ResultCode.Error);
                                    }

                                    @Override
                                    public void onResponse(Call<List<MShop>> call, Response<List<MShop>> response) {
                                        requestType = AppConstants.SyncEntity.Shop;
                                        dataSource = AppConstants.DbOperation.Update;
                                        context = appContext;
                                        super.onResponse(call, response);
                                        handleResult(resultState);
                                    }
                                });
                                pendingRequests++;
                            }
                            if (studentClassIds.size() > 0) {
                                clientPayed.getStudentClasses().enqueue(new DataCallback<List<MSCItem>>() {
                                    @Override
                                    public void onFailure(Call<List<MSCItem>> call, Throwable t) {
                                        handleResult(AppConstants.ResultCode.Error);
                                    }

                                    @Override
                                    public void onResponse(Call<List<MSCItem>> call, Response<List<MSCItem>> response) {
                                        requestType = AppConstants.SyncEntity.Classes;
                                        dataSource = AppConstants.DbOperation.Update;
                                        context = appContext;
                                        super.onResponse(call, response);
                                        handleResult(resultState);
                                    }
                                });
                                pendingRequests++;
                            }
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception ex) {
                showMessage(new LoadingMessage(AppConstants.UserMessage.UnableToConnect.toString(), AppConstants.AlertLevel.Error.ordinal(), AppConstants.NoticeType.Error.ordinal()));
            }
        } else
            showMessage(new LoadingMessage(AppConstants.UserMessage.NoConnection.toString(), AppConstants.AlertLevel.Error.ordinal(), AppConstants.NoticeType.Internet.ordinal()));
    }

    /**
     * Shows a server or local message. DialogType, an AlertLevel ordinal, picks the background,
     * status bar and text colours. IconType, a NoticeType ordinal, picks the icon glyph and its
     * colour. Both must be valid ordinals, or the array access throws. Error, Alert and Succeed
     * have their own colours, None changes only the text colour, and any other level gets the info
     * colours.
     */
    private void showMessage(final LoadingMessage message) {
        int bgStatusRes = R.color.M_Background_None;
        int bgRes = R.color.M_Background_None;
        AppConstants.AlertLevel alertLevel = AppConstants.AlertLevel.values()[message.DialogType];
        textColorRes = R.color.M_Text_Info;
        switch (alertLevel) {
            case Error:
                bgRes = R.color.M_Background_Error;
                bgStatusRes = R.color.M_Background_Error_Status;
                textColorRes = R.color.M_Text_Error;
                break;
            case Alert:
                bgRes = R.color.M_Background_Alert;
                bgStatusRes = R.color.M_Background_Alert_Status;
                textColorRes = R.color.M_Text_Alert;
                break;
            case Succeed:
                bgRes = R.color.M_Background_Succeed;
                bgStatusRes = R.color.M_Background_Succeed_Status;
                textColorRes = R.color.M_Text_Succeed;
                break;
            case None:
                textColorRes = R.color.M_Text_None;
                break;
            default:
                bgStatusRes = R.color.M_Background_Info_Status;
                bgRes = R.color.M_Background_Info;
        }
        // Both animations start from the loading colours that setupViews applied, so the screen
        // fades smoothly into the level's colours.
        ValueAnimator colorAnimationStatus = new ValueAnimator();
        colorAnimationStatus.setIntValues(AppUtils.getColor(getBaseContext(), R.color.LoadingExtendBGStatus), AppUtils.getColor(getBaseContext(), bgStatusRes));
        colorAnimationStatus.setEvaluator(new ArgbEvaluator());
        final ALoading loading = this;
        colorAnimationStatus.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                AppUtils.setStatusBarColor(loading, (int) animator.getAnimatedValue());
            }
        });
        ValueAnimator colorAnimation = new ValueAnimator();
        colorAnimation.setIntValues(AppUtils.getColor(getBaseContext(), R.color.LoadingExtendBG), AppUtils.getColor(getBaseContext(), bgRes));
        colorAnimation.setEvaluator(new ArgbEvaluator());
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                rootLayout.setBackgroundColor((int) animator.getAnimatedValue());
            }
        });
        // The message content and the follow-up actions are applied only after the colour fade has
        // ended.
        colorAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The back view appears only when the screen was not opened as the first run.
                // Hiding the progress view here is also what makes Back respond.
                switchViews(new ArrayList<View>() {{
                    add(messageLayout);
                    if (!firstTime)
                        add(backView);
                }}, new ArrayList<View>() {{
                    add(progressLayout);
                }});
                // If IconType matches none of the listed cases, messageRes stays 0 and the icon
                // view keeps its previous text and colour.
                int messageIconRes = R.color.M_Icon_Error;
                AppConstants.NoticeType noticeType = AppConstants.NoticeType.values()[message.IconType];
                int messageRes = 0;
                messageView.setText(Html.fromHtml(message.Message));
                messageView.setTextColor(AppUtils.getColor(getBaseContext(), textColorRes));
                switch (noticeType) {
                    case Succeed:
                        messageRes = R.string.fi_Succeed;
                        messageIconRes = R.color.M_Icon_Succeed;
                        break;
                    case Alert:
                        messageRes = R.string.fi_Alert;
                        messageIconRes = R.color.M_Icon_Alert;
                        break;
                    case Internet:
                        messageRes = R.string.fi_no_internet;
                        messageIconRes = R.color.M_Icon_Error;
                        break;
                    case Error:
                        messageRes = R.string.fi_Error;
                        messageIconRes = R.color.M_Icon_Error;
                        break;
                    case Info:
                        messageRes = R.string.fi_info;
                        messageIconRes = R.color.M_Icon_Info;
                        break;
                }
                if (messageRes > 0) {
                    iconView.setTextColor(AppUtils.getColor(getBaseContext(), messageIconRes));
                    iconView.setText(messageRes);
                }
                // Only a download that succeeded is recorded and, on first run, opens the
                // dashboard. After an error or no connection the message stays, and the next
                // start downloads again.
                switch (loadingType) {
                    case Data:
                        if (noticeType == AppConstants.NoticeType.Succeed) {
                            AppUtils.setPref(getBaseContext(), AppConstants.SettingName.DownloadAllData, "true");
                            if (firstTime) {
                                openDashboard();
                            }
                        }
                        break;
                    // Status from the extension answer: 1 offers the dashboard, and 2 offers
                    // payment and opens it on its own after 3000 ms. 3 shows no next action. Any
                    // other value keeps the view's layout text and makes a tap retry loadData.
                    case StudentClass:
                        if (message.Status != 3) {
                            nextActionView.setVisibility(View.VISIBLE);
                            if (message.Status == 1) {
                                nextActionView.setText(getString(R.string.c_tv_loading_succeed));
                            }
                            if (message.Status == 2) {
                                nextActionView.setText(getString(R.string.c_tv_loading_pay));
                                // The runnable is posted on payHandler, so both the tap below and
                                // onDestroy can cancel it.
                                payHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The payment address is the url_payment_extend string,
                                        // followed by the class id from the answer, a slash and
                                        // the device id.
                                        Uri uri = Uri.parse(getResources().getString(R.string.url_payment_extend) + message.StudentClassID + "/" + AppUtils.deviceId);
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        startActivity(intent);
                                    }
                                }, 3000);
                            }
                            nextActionView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (message.Status == 2) {
                                        // The page opens once: the delayed opening is cancelled
                                        payHandler.removeCallbacksAndMessages(null);
                                        Uri uri = Uri.parse(getResources().getString(R.string.url_payment_extend) + message.StudentClassID + "/" + AppUtils.deviceId);
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        v.getContext().startActivity(intent);
                                    } else if (message.Status == 1) {
                                        openDashboard();
                                    } else {
                                        // A retry resets the views and sends the extension request
                                        // again with the stored studentClassId.
                                        loadData();
                                    }
                                }
                            });
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Playing both animations together with one 1000 ms duration keeps the status bar and the
        // background in step.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(colorAnimationStatus, colorAnimation);
        animatorSet.setDuration(1000L);
        animatorSet.start();
    }

    /**
     * Counts one answer of a multi-request load. Reset sends the user to login and returns before
     * counting, so that answer never completes the count. Any other unlisted code counts as
     * neither success nor error. Only for Data and Payed, once every expected answer is counted,
     * one summary appears: WSError if any answer failed, Succeed otherwise.
     */
    private void handleResult(AppConstants.ResultCode resultState) {
        switch (resultState) {
            case Succeed:
                successCount++;
                break;
            case Error:
                errorCount++;
                break;
            case Reset:
                AppUtils.goToLogin(activity);
                return;
            default:
                break;
        }
        if ((loadingType == AppConstants.DataCategory.Data || loadingType == AppConstants.DataCategory.Payed) && successCount + errorCount == pendingRequests) {
            if (errorCount > 0) {
                showMessage(new LoadingMessage(AppConstants.UserMessage.WSError.toString(), AppConstants.AlertLevel.Error.ordinal(), AppConstants.NoticeType.Error.ordinal()));
            } else {
                showMessage(new LoadingMessage(AppConstants.UserMessage.Succeed.toString(), AppConstants.AlertLevel.Succeed.ordinal(), AppConstants.NoticeType.Succeed.ordinal()));
            }
        }
    }

    /**
     * Puts the screen back into its loading state before each load: loading colours, progress
     * shown, and message and back view hidden. showMessage later animates away from these same
     * colours.
     */
    private void setupViews() {
        rootLayout.setBackgroundColor(AppUtils.getColor(getBaseContext(), R.color.LoadingExtendBG));
        AppUtils.setStatusBarColor(this, AppUtils.getColor(getBaseContext(), R.color.LoadingExtendBGStatus));
        switchViews(new ArrayList<View>() {{
            add(progressLayout);
        }}, new ArrayList<View>() {{
            add(messageLayout);
            if (!firstTime)
                add(backView);
        }});
    }

    @Override
    protected void onDestroy() {
        // Drops any pending delayed payment opening, so no browser page starts after the screen is
        // gone.
        payHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Opens the dashboard with a fade and finishes this screen, so Back does not return to it.
     */
    private void openDashboard() {
        startActivity(new Intent(ALoading.this, DashBoard.class));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    /**
     * Click handler of the back view. Taps are ignored while the progress view is visible, that
     * is, while a load runs. Data and Payed loads return to a new dashboard, and other types go
     * back normally. The screen is finished either way.
     */
    public void Back(View view) {
        if (progressLayout.getVisibility() == View.INVISIBLE) {
            if (loadingType == AppConstants.DataCategory.Data || loadingType == AppConstants.DataCategory.Payed) {
                this.startActivity(new Intent(this, DashBoard.class));
            } else
                onBackPressed();
            this.finish();
        }
    }

    /**
     * Fades the first list in and the second out, reusing one animation instance per list. Views
     * become INVISIBLE rather than GONE, so they keep their layout space, and Back checks
     * progressLayout for INVISIBLE.
     */
    public void switchViews(ArrayList<View> showList, ArrayList<View> hideList) {
        Context context = getBaseContext();
        Animation in = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        Animation out = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        for (View v : showList) {
            v.setAnimation(in);
            v.setVisibility(View.VISIBLE);
        }
        for (View v : hideList) {
            v.setAnimation(out);
            v.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        AppUtils.applyStatusBar(getBaseContext(), this);
        rootLayout = (RelativeLayout) findViewById(R.id.RLLoading);
        progressLayout = (LinearLayout) findViewById(R.id.llLoadingProgress);
        messageLayout = (LinearLayout) findViewById(R.id.llMessage);
        backView = (MATextView) findViewById(R.id.tvIBack);
        // A missing LoadingType extra gives ordinal 0, the first DataCategory constant.
        loadingType = AppConstants.DataCategory.values()[(this.getIntent().getIntExtra("LoadingType", 0))];
        firstTime = this.getIntent().getBooleanExtra("FirstTime", false);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Back(v);
            }
        });
        nextActionView = (MATextView) findViewById(R.id.tvNextAction);
        iconView = (MATextView) findViewById(R.id.tvIcon);
        messageView = (MATextView) findViewById(R.id.tvMessage);
        // Runs last because setupViews and the message code use every view bound above.
        loadData();
    }
}
