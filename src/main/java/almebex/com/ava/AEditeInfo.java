/*
 * Lets a member view and edit their profile: it fetches the fields from the web API, shows them
 * across a personal tab and a contact tab, lets the user change text, pick values from dialogs and
 * take or choose a photo, then validates and hands everything to ALoading. Data travels as a
 * positional list of MemberInfo, each a value plus an enabled flag; loadMemberInfo writes the
 * positions into views, and the update button reads them back in the same order through
 * readMemberInfo and collectPhones. A chosen photo passes through onActivityResult,
 * loadScaledBitmap and fixOrientation before setMemberImage shows it, and imageUri and
 * imageExtension carry the result to the update list. A view's activated state serves as its error
 * flag throughout.
 */
package almebex.com.ava;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import almebex.com.ava.ABS.ABSSCActivity;
import almebex.com.ava.Controls.MATextView;
import almebex.com.ava.DAL.DataTypes.MemberInfo;
import almebex.com.ava.Helper.AppConstants;
import almebex.com.ava.Helper.AppUtils;
import almebex.com.ava.Helper.CircleTransform;
import almebex.com.ava.Services.DataCallback;
import almebex.com.ava.Services.WebApiClient;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Holds the views it finds in onCreate as fields, so the listeners and the network callback can
 * reach them later; most dialogs are built on first use and then reused.
 */
public class AEditeInfo extends ABSSCActivity {
    private AEditeInfo activity;
    DialogPlus dateDialog;
    DialogPlus marriageDialog;
    DialogPlus genderDialog;
    DialogPlus licenseDialog;
    DialogPlus imageDialog;
    DialogPlus errorDialog;
    TextView birthDayView;
    TextView genderView;
    TextView marriageView;
    TextView licenseView;
    ImageView memberImageView;
    Activity hostActivity;
    TextView addPhoneView;
    TextView addCellPhoneView;
    TextView addFatherCellPhoneView;
    TextView addMotherCellPhoneView;
    LinearLayout phoneContainer;
    LinearLayout cellPhoneContainer;
    LinearLayout fatherCellPhoneContainer;
    LinearLayout motherCellPhoneContainer;
    EditText nameEdit;
    EditText familyEdit;
    EditText fatherEdit;
    EditText fieldEdit;
    EditText addressEdit;
    EditText emailEdit;
    EditText idCodeEdit;
    ScrollView contactScroll;
    /**
     * Cleared on each successful pick and set by saveBitmap when a rotated copy is stored.
     */
    String imagePath = "";
    /**
     * Content Uri of the photo to upload; it stays null until a photo is taken or picked in this
     * session, so the update list then sends an empty value.
     */
    Uri imageUri;
    /**
     * Chooses the male or female placeholder when no real image is shown; it is set from the
     * gender text.
     */
    boolean isFemale = false;
    /**
     * True once a real image has been loaded, which stops gender changes from swapping in a
     * placeholder.
     */
    boolean hasImage = false;
    /**
     * The delete link and the number field share one row layout, so clearing the link's parent
     * empties the row. The empty row stays in the container, but it has no EditText, so
     * collectPhones and validateInputs skip it.
     */
    View.OnClickListener removePhoneListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((LinearLayout)v.getParent()).removeAllViews();
        }
    };
    /**
     * File extension sent at position 16 of the update list: "jpg" for camera shots, or the
     * extension of the gallery file's path.
     */
    String imageExtension = "";

    public void SetDate(View v) {
        // Reads the three pickers from the dialog's content view and writes the birth date as
        // year/month/day. Month and day are zero-padded to two digits, so a month of 5 becomes
        // "05" while 12 stays "12"; the year is not padded.
        View dView = dateDialog.getHolderView();
        NumberPicker year = (NumberPicker)dView.findViewById(R.id.NPYear);
        NumberPicker month = (NumberPicker)dView.findViewById(R.id.NPMonth);
        NumberPicker date = (NumberPicker)dView.findViewById(R.id.NPDay);
        birthDayView.setText(year.getValue() + "/" + String.format("%02d", month.getValue()) +
                "/" +  String.format("%02d", date.getValue()));
        dateDialog.dismiss();
    }

    /**
     * Request codes passed to startActivityForResult, so onActivityResult can tell a gallery pick
     * from a camera shot.
     */
    int galleryRequestCode = 0;
    int cameraRequestCode = 1;

    View.OnClickListener addPhoneListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The add link sits inside a layout that is itself a child of the group container, so
            // the container is two parents up.
            LinearLayout container = (LinearLayout)v.getParent().getParent();
            // A new row is only added when every EditText already in the group is filled and not
            // flagged, so the user cannot stack empty rows. The landline group inflates l_phones,
            // and the other three groups inflate l_cell_phones.
            if (isViewValid(container)) {
                View rowView = hostActivity.getLayoutInflater().inflate(container == phoneContainer ? R.layout.l_phones : R.layout.l_cell_phones, container, false);
                EditText newEditor = (EditText) rowView.findViewById(R.id.etCellPhone);
                newEditor.requestFocus();
                TextView deleteEditor = (TextView) rowView.findViewById(R.id.tvDeleteCellPhone);
                deleteEditor.setOnClickListener(removePhoneListener);
                container.addView(rowView);
                // Scrolls the contact tab toward its bottom, so the newly added row comes into
                // view.
                contactScroll.scrollTo(0, contactScroll.getBottom());
            }
        }
    };

    /**
     * Picks a BitmapFactory subsampling factor from bounds already read into options. It starts
     * from the smaller of the two rounded side ratios, then raises the factor until the decoded
     * pixel count is at most twice the requested area. Example for a 4000x3000 image and 800x800:
     * the ratios are round(3.75)=4 and round(5)=5, so the factor is 4, and 12,000,000/16 = 750,000
     * is within the cap of 1,280,000. A result of 1 means no subsampling.
     */
    private int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // For a 2000x100 image, the height ratio rounds to 0, so this takes 0. The loop below
            // then sees an infinite quotient and lifts the factor to 1.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
            final float totalPixels = width * height;
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;

            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    /**
     * Rotates the image about its origin, with filtering, into a new bitmap.
     */
    private Bitmap rotateBitmap(Bitmap source, int angle)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap rotatedBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
        // The source is recycled here, so callers must use only the returned bitmap afterwards.
        source.recycle();
        return rotatedBitmap;
    }

    /**
     * Only EditText values that pass isValidPhone are kept, so blank or malformed rows are
     * dropped without error. No rows gives an empty string, and the group is always sent as
     * enabled.
     */
    private MemberInfo collectPhones(LinearLayout teWrapper){
        List<String> phones = new ArrayList<>();
        for(int i = 0;i<teWrapper.getChildCount();i++) {
            LinearLayout p = (LinearLayout) teWrapper.getChildAt(i);
            for(int j=0;j<p.getChildCount();j++){
                if (p.getChildAt(j) instanceof  EditText) {
                    String cp = ((EditText) p.getChildAt(j)).getText().toString();
                    if (isValidPhone((EditText) p.getChildAt(j)))
                        phones.add(cp);
                }
            }
        }
        // Joining with "\n" matches the split in loadMemberInfo; two kept rows "A" and "B" become
        // "A\nB".
        return new MemberInfo(true,TextUtils.join("\n",phones));
    }

    /**
     * Copies the server value into the view and uses the enabled flag to make the field read-only
     * or editable.
     */
    private void setMemberInfo(View t,MemberInfo mi){
        if (t instanceof EditText)
            ((EditText)t).setText(mi.Value);
        else
            ((TextView)t).setText(mi.Value);
        t.setEnabled(mi.Enable);
    }

    /**
     * Walks a view tree depth-first: layouts pass only if all their children pass, EditTexts must
     * satisfy isValidPhone, and every other view passes. A layout with no children is valid.
     */
    private boolean isViewValid(View v){
        if(v instanceof LinearLayout){
            LinearLayout lv = (LinearLayout)v;
            for (int i=0;i<lv.getChildCount();i++) {
                if (!isViewValid(lv.getChildAt(i)))
                    return false;
            }
        }
        else if (v instanceof EditText){
            EditText e = (EditText)v;
            if (!isValidPhone(e))
                return false;
        }
        return true;
    }

    /**
     * A filled row whose MAEditText rule passes: a phone number in l_phones, a mobile number
     * ("09" and nine digits) in l_cell_phones.
     */
    private boolean isValidPhone(EditText phone){
        // isActivated is the same error flag that validateInputs reads, so a number flagged as
        // malformed fails here even when it is not empty.
        return phone.getText().length() > 0 && !phone.isActivated();
    }

    /**
     * The inverse of setMemberInfo; the field's current enabled state is sent back along with its
     * text.
     */
    private MemberInfo readMemberInfo(View v){
        String s = "";
        if (v instanceof EditText)
            s = ((EditText)v).getText().toString();
        else
            s = ((TextView)v).getText().toString();
        return new MemberInfo(v.isEnabled(),s);
    }

    /**
     * Decodes the image in two passes over two separate streams: first only the size, then the
     * pixels at the sample factor for an 800x800 target. This keeps large camera photos from being
     * decoded at full size. The decoded bitmap then goes to fixOrientation, which may replace
     * imageUri.
     */
    private Bitmap loadScaledBitmap(Uri selectedImage) throws IOException {
        Bitmap bitmap;

        //read only the image bounds first
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        InputStream inputStream = activity.getContentResolver().openInputStream(selectedImage);
        BitmapFactory.decodeStream(inputStream , null, options);
        inputStream.close();

        // calculate sample size
        options.inSampleSize = calculateSampleSize(options, 800, 800);

        // Decode actual bitmap
        options.inJustDecodeBounds = false;
        inputStream = activity.getContentResolver().openInputStream(selectedImage);
        bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        inputStream.close();

        return fixOrientation(bitmap,selectedImage);
    }

    private void setMemberImage(Uri image){
        // Uri.parse("") equals Uri.EMPTY, because Uri compares string forms, so an empty server
        // value or the gender watcher's call both land here.
        if(Uri.EMPTY.equals(image)){
            hasImage = false;
            // The placeholder follows isFemale, so isFemale must be set before this call.
            memberImageView.setImageResource(isFemale?R.drawable.iv_profile_female_edit:R.drawable.iv_profile_male_edit);
        }
        else{
            hasImage = true;
            // A real image gets a dark backing drawable with 2px padding, and Picasso crops it to
            // a circle sized to the view.
            memberImageView.setBackground(AppUtils.getDrawable(activity, R.drawable.iv_member_image_dark));
            memberImageView.setPadding(2, 2, 2, 2);
            Picasso.with(hostActivity).load(image).transform(new CircleTransform()).fit().into(memberImageView);
        }
    }

    /**
     * Reads the EXIF orientation from the file behind the content Uri. Only the 90, 180 and 270
     * degree tags cause a rotation; any other tag returns the bitmap unchanged. A rotated result
     * is stored as a new MediaStore image, and imageUri is pointed at it, so the preview and the
     * upload use the upright copy.
     */
    public Bitmap fixOrientation(Bitmap bitmap,Uri image) throws IOException {
        ExifInterface ei = new ExifInterface(new File(resolveImagePath(image)).getPath());
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        int rotate = 0;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotate = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotate = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotate = 270;
                break;
        }
        if (rotate > 0) {
            bitmap = rotateBitmap(bitmap,rotate);
            imageUri = saveBitmap(bitmap);
        }

        return bitmap;
    }

    /**
     * MediaStore.Images.Media.insertImage adds the bitmap to the shared image collection with an
     * empty title and returns the new entry's Uri as a string, which is also kept in imagePath.
     */
    public Uri saveBitmap(Bitmap bitmap){
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        imagePath = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, "", null);
        return Uri.parse(imagePath);
    }

    /**
     * Looks up the filesystem path in the MediaStore DATA column of the first row the Uri returns;
     * ExifInterface here needs a file path rather than a Uri.
     */
    public String resolveImagePath(Uri contentURI) {
        Cursor cursor = activity.getContentResolver().query(contentURI, null, null, null, null);
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        cursor.close();
        return path;
    }

    /**
     * Fetches the member's fields asynchronously. Only the success branch touches views, and it
     * posts that work to the UI thread. Positions 0 to 15 of the response map to fixed views, in
     * the same order the update button sends them.
     */
    public void loadMemberInfo(){
        final AEditeInfo self = this;
        WebApiClient webApiClient = new WebApiClient(getBaseContext());
        Call<List<MemberInfo>> call = webApiClient.getMemberInfo();
        call.enqueue(new DataCallback<List<MemberInfo>>() {
            @Override
            public void onResponse(Call<List<MemberInfo>> call, Response<List<MemberInfo>> response) {
                // The callback's context is set before super.onResponse, and resultState is read
                // only after super has handled the response.
                context = activity;
                super.onResponse(call, response);
                // Reset sends the user to login, while an error or an empty body shows the
                // no-connection view.
                if (resultState == AppConstants.ResultCode.Reset){
                    AppUtils.goToLogin(self);
                }
                else if (resultState == AppConstants.ResultCode.Error){
                    showNoConnection();
                }
                else if (response.body() == null){
                    showNoConnection();
                }
                else {
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            List<MemberInfo> memberInfos = response.body();
                            setMemberInfo(nameEdit,memberInfos.get(0));
                            setMemberInfo(familyEdit,memberInfos.get(1));
                            setMemberInfo(fatherEdit,memberInfos.get(2));
                            setMemberInfo(idCodeEdit,memberInfos.get(3));
                            setMemberInfo(birthDayView,memberInfos.get(4));
                            setMemberInfo(genderView,memberInfos.get(5));
                            setMemberInfo(marriageView,memberInfos.get(6));
                            setMemberInfo(licenseView,memberInfos.get(7));
                            setMemberInfo(fieldEdit,memberInfos.get(8));
                            setMemberInfo(addressEdit,memberInfos.get(9));
                            setMemberInfo(emailEdit,memberInfos.get(14));
                            // isFemale is set from the gender value here, before setMemberImage,
                            // so a missing image shows the matching placeholder.
                            isFemale = memberInfos.get(5).Value.equals("مونث");
                            memberImageView.setEnabled(memberInfos.get(15).Enable);
                            setMemberImage(Uri.parse(memberInfos.get(15).Value));
                            //Phones
                            for(int i=phoneContainer.getChildCount()-1;i>=1;i--) {
                                phoneContainer.removeViewAt(i);
                            }
                            boolean phoneEnable = memberInfos.get(10).Enable;
                            addPhoneView.setEnabled(phoneEnable);
                            // An empty value splits to one empty string, so a group with no
                            // numbers still gets one blank row to type into.
                            String [] phones = memberInfos.get(10).Value.split("\n");
                            for(String p:phones){
                                View rowView = hostActivity.getLayoutInflater().inflate(R.layout.l_phones, phoneContainer, false);
                                EditText editor = (EditText)rowView.findViewById(R.id.etCellPhone);
                                editor.setText(p);
                                TextView deleteEditor = (TextView)rowView.findViewById(R.id.tvDeleteCellPhone);
                                deleteEditor.setOnClickListener(removePhoneListener);
                                // The group's enabled flag applies to the add link, every number
                                // field and every delete link, so a locked group cannot be edited,
                                // extended or shortened.
                                editor.setEnabled(phoneEnable);
                                deleteEditor.setEnabled(phoneEnable);
                                phoneContainer.addView(rowView);
                            }

                            //CellPhones
                            for(int i=cellPhoneContainer.getChildCount()-1;i>=1;i--) {
                                cellPhoneContainer.removeViewAt(i);
                            }
                            boolean cellPhoneEnable = memberInfos.get(11).Enable;
                            addCellPhoneView.setEnabled(cellPhoneEnable);
                            String [] cellPhones = memberInfos.get(11).Value.split("\n");
                            for(String p:cellPhones){
                                View rowView = hostActivity.getLayoutInflater().inflate(R.layout.l_cell_phones, cellPhoneContainer, false);
                                EditText editor = (EditText)rowView.findViewById(R.id.etCellPhone);
                                editor.setText(p);
                                TextView deleteEditor = (TextView)rowView.findViewById(R.id.tvDeleteCellPhone);
                                deleteEditor.setOnClickListener(removePhoneListener);
                                editor.setEnabled(cellPhoneEnable);
                                deleteEditor.setEnabled(cellPhoneEnable);
                                cellPhoneContainer.addView(rowView);
                            }

                            //FatherCellPhones
                            for(int i=fatherCellPhoneContainer.getChildCount()-1;i>=1;i--) {
                                fatherCellPhoneContainer.removeViewAt(i);
                            }
                            boolean fatherCellPhoneEnable = memberInfos.get(12).Enable;
                            addFatherCellPhoneView.setEnabled(fatherCellPhoneEnable);
                            String [] fatherCellPhones = memberInfos.get(12).Value.split("\n");
                            for(String p:fatherCellPhones){
                                View rowView = hostActivity.getLayoutInflater().inflate(R.layout.l_cell_phones, fatherCellPhoneContainer, false);
                                EditText editor = (EditText)rowView.findViewById(R.id.etCellPhone);
                                editor.setText(p);
                                TextView deleteEditor = (TextView)rowView.findViewById(R.id.tvDeleteCellPhone);
                                deleteEditor.setOnClickListener(removePhoneListener);
                                editor.setEnabled(fatherCellPhoneEnable);
                                deleteEditor.setEnabled(fatherCellPhoneEnable);
                                fatherCellPhoneContainer.addView(rowView);
                            }

                            //MotherCellPhones
                            for(int i=motherCellPhoneContainer.getChildCount()-1;i>=1;i--) {
                                motherCellPhoneContainer.removeViewAt(i);
                            }
                            boolean motherCellPhoneEnable = memberInfos.get(13).Enable;
                            addMotherCellPhoneView.setEnabled(motherCellPhoneEnable);
                            String [] motherCellPhones = memberInfos.get(13).Value.split("\n");
                            for(String p:motherCellPhones){
                                View rowView = hostActivity.getLayoutInflater().inflate(R.layout.l_cell_phones, motherCellPhoneContainer, false);
                                EditText editor = (EditText)rowView.findViewById(R.id.etCellPhone);
                                editor.setText(p);
                                TextView deleteEditor = (TextView)rowView.findViewById(R.id.tvDeleteCellPhone);
                                deleteEditor.setOnClickListener(removePhoneListener);
                                editor.setEnabled(motherCellPhoneEnable);
                                deleteEditor.setEnabled(motherCellPhoneEnable);
                                motherCellPhoneContainer.addView(rowView);
                            }
                            // hideNoConnection below runs as soon as this work is posted, without
                            // waiting for it to finish on the UI thread.
                            nameEdit.requestFocus();
                        }
                    });
                    hideNoConnection();
                }
            }
            @Override
            public void onFailure(Call<List<MemberInfo>> call, Throwable t) {
                showNoConnection();
            }
        });
    }

    /**
     * Unlike resolveImagePath, this projects only the DATA column and throws if that column is
     * absent. It is used only to take the gallery file's extension.
     */
    public String queryImagePath(Uri contentUri) {
        String [] proj={MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    @Override
    public boolean checkConnectivity() {
        boolean internet = super.checkConnectivity();
        if (internet){
            resetToLoading();
            loadMemberInfo();
        }
        return internet;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_aedite_info);
        AppUtils.showTitleMenu(getFragmentManager(), getString(R.string.TitleEditInfo));
        super.onCreate(savedInstanceState);
        activity = this;
        // rlMain is registered in the base class's contentViews list.
        contentViews.add(findViewById(R.id.rlMain));
        birthDayView = (TextView)findViewById(R.id.tvBirthDay);
        genderView = (TextView)findViewById(R.id.tvGender);
        genderView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // This runs on every gender change, from the spinner dialog or from loadMemberInfo.
            // The placeholder is redrawn only while no real image is shown.
            @Override
            public void afterTextChanged(Editable s) {
                isFemale = s.toString().equals("مونث");
                if(!hasImage) setMemberImage(Uri.parse(""));
            }
        });
        marriageView = (TextView)findViewById(R.id.tvMarriege);
        licenseView = (TextView)findViewById(R.id.tvLicense);
        addPhoneView = (MATextView)findViewById(R.id.tvAddPhone);
        addCellPhoneView = (MATextView)findViewById(R.id.tvAddCellPhone);
        addFatherCellPhoneView = (MATextView)findViewById(R.id.tvAddFatherCellPhone);
        addMotherCellPhoneView = (MATextView)findViewById(R.id.tvAddMotherCellPhone);
        addressEdit = (EditText)findViewById(R.id.etAddress);
        emailEdit = (EditText)findViewById(R.id.etEmail);
        familyEdit = (EditText)findViewById(R.id.etFamily);
        fatherEdit = (EditText)findViewById(R.id.etFather);
        fieldEdit = (EditText)findViewById(R.id.etField);
        nameEdit = (EditText)findViewById(R.id.etName);
        idCodeEdit = (EditText)findViewById(R.id.etIDCode);
        hostActivity = this;
        phoneContainer = (LinearLayout) findViewById(R.id.llPhoneContainer);
        cellPhoneContainer = (LinearLayout) findViewById(R.id.llCellPhoneContainer);
        fatherCellPhoneContainer = (LinearLayout) findViewById(R.id.llFatherCellPhoneContainer);
        motherCellPhoneContainer = (LinearLayout) findViewById(R.id.llMotherCellPhoneContainer);
        addPhoneView.setOnClickListener(addPhoneListener);
        addCellPhoneView.setOnClickListener(addPhoneListener);
        addFatherCellPhoneView.setOnClickListener(addPhoneListener);
        addMotherCellPhoneView.setOnClickListener(addPhoneListener);
        LinearLayout updateButton = (LinearLayout)findViewById(R.id.llUpdateInfo);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(v);
                // Positions 0-15 must stay in the order loadMemberInfo reads them. Index 16, the
                // image extension, exists only in this outgoing list.
                if (validateInputs()) {
                    List<MemberInfo> memberInfo = new ArrayList<>(16);
                    memberInfo.add(0,readMemberInfo(nameEdit));
                    memberInfo.add(1, readMemberInfo(familyEdit));
                    memberInfo.add(2, readMemberInfo(fatherEdit));
                    memberInfo.add(3, readMemberInfo(idCodeEdit));
                    memberInfo.add(4, readMemberInfo(birthDayView));
                    memberInfo.add(5, readMemberInfo(genderView));
                    memberInfo.add(6, readMemberInfo(marriageView));
                    memberInfo.add(7, readMemberInfo(licenseView));
                    memberInfo.add(8, readMemberInfo(fieldEdit));
                    memberInfo.add(9, readMemberInfo(addressEdit));
                    memberInfo.add(10, collectPhones(phoneContainer));
                    memberInfo.add(11, collectPhones(cellPhoneContainer));
                    memberInfo.add(12, collectPhones(fatherCellPhoneContainer));
                    memberInfo.add(13, collectPhones(motherCellPhoneContainer));
                    memberInfo.add(14, readMemberInfo(emailEdit));
                    // imageUri holds the camera target, the picked Uri, or the upright copy made
                    // by fixOrientation.
                    memberInfo.add(15, new MemberInfo(true,imageUri==null?"":imageUri+""));
                    memberInfo.add(16,new MemberInfo(true,imageExtension));
                    Intent intent = new Intent(hostActivity, ALoading.class);
                    intent.putExtra("LoadingType", AppConstants.DataCategory.MemberInfo.getCode());
                    // The list travels in the Intent as a Serializable ArrayList, so every
                    // MemberInfo must be serializable at runtime.
                    intent.putExtra("MemberInfo", (ArrayList<MemberInfo>) memberInfo);
                    startActivity(intent);
                }
            }
        });
        memberImageView = (ImageView)findViewById(R.id.ivMember);
        memberImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(v);
                if(imageDialog == null){
                    // The bottom-sheet chooser is built once and reused on later taps.
                    imageDialog = DialogPlus.newDialog(activity)
                            .setContentHolder(new ViewHolder(R.layout.dp_image_chooser))
                            .setGravity(Gravity.BOTTOM)
                            .setMargin(0, 0, 0, 0)
                            .setContentBackgroundResource(R.drawable.m_background_bottom)
                            .create();
                    View iView = imageDialog.getHolderView();
                    View cameraItem = iView.findViewById(R.id.llCamera);
                    cameraItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ContentValues values = new ContentValues();
                            // An empty MediaStore row is inserted first, so the camera has a Uri
                            // to write the full-size photo to. imageUri is set before launch
                            // because the camera result carries no data Uri.
                            imageUri = getContentResolver().insert(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                            startActivityForResult(intent, cameraRequestCode);
                            imageDialog.dismiss();
                        }
                    });
                    View galleryItem = iView.findViewById(R.id.llGallery);
                    galleryItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // ACTION_PICK filtered to images returns the chosen image's Uri in the
                            // result Intent.
                            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                            photoPickerIntent.setType("image/*");
                            startActivityForResult(photoPickerIntent, galleryRequestCode);
                            imageDialog.dismiss();
                        }
                    });
                }
                imageDialog.show();
            }
        });
        final int selected = AppUtils.getColor(activity,R.color.TabsSelected);
        final int selectedText = AppUtils.getColor(activity,R.color.TabsSelectedText);
        final int notSelected = AppUtils.getColor(activity,R.color.TabsNotSelected);
        final int notSelectedText = AppUtils.getColor(activity,R.color.TabsNotSelectedText);
        final ScrollView personalScroll = (ScrollView)findViewById(R.id.sPersonalInfo);
        contactScroll = (ScrollView)findViewById(R.id.sContactInfo);
        final LinearLayout tab1 = (LinearLayout)findViewById(R.id.llTab1);
        final LinearLayout tab2 = (LinearLayout)findViewById(R.id.llTab2);
        final TextView tab1Text = (TextView)findViewById(R.id.tvITab1);
        final TextView tab2Text = (TextView)findViewById(R.id.tvITab2);
        // The personal tab starts out selected. The tabs switch with INVISIBLE rather than GONE,
        // so both scroll views keep their layout space.
        tab1.setBackgroundColor(selected);
        tab1Text.setTextColor(AppUtils.getColor(activity, R.color.TabsSelectedText));
        tab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                personalScroll.setVisibility(View.VISIBLE);
                contactScroll.setVisibility(View.INVISIBLE);
                tab1.setBackgroundColor(selected);
                tab1Text.setTextColor(selectedText);
                tab2.setBackgroundColor(notSelected);
                tab2Text.setTextColor(notSelectedText);
            }
        });
        tab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                personalScroll.setVisibility(View.INVISIBLE);
                contactScroll.setVisibility(View.VISIBLE);
                tab1.setBackgroundColor(notSelected);
                tab1Text.setTextColor(notSelectedText);
                tab2.setBackgroundColor(selected);
                tab2Text.setTextColor(selectedText);
                // Moving focus to the address field puts the cursor on the contact tab the user
                // just opened.
                addressEdit.requestFocus();
            }
        });
        birthDayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(v);
                if(dateDialog == null) {
                    TextView t = (TextView) v;
                    // The dialog is seeded from the field's text only the first time; later taps
                    // reuse it with whatever the pickers last held.
                    dateDialog = AppUtils.showDatePicker(hostActivity, getFragmentManager(), t.getText().toString());
                }
                dateDialog.show();
            }
        });
        marriageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(v);
                if(marriageDialog == null) {
                    // Each spinner dialog is created once, bound to its TextView and array
                    // resource, and writes the chosen entry into that view; the gender choice then
                    // fires the watcher above.
                    marriageDialog = AppUtils.showSpinnerDialog(hostActivity, marriageView, R.array.arr_Marriege);
                }
                marriageDialog.show();
            }
        });
        genderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(v);
                if (genderDialog == null) {
                    genderDialog = AppUtils.showSpinnerDialog(hostActivity, genderView, R.array.arr_Gender);
                }
                genderDialog.show();
            }
        });
        licenseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(v);
                if (licenseDialog == null) {
                    licenseDialog = AppUtils.showSpinnerDialog(hostActivity, licenseView, R.array.arr_License);
                }
                licenseDialog.show();
            }
        });
        TextView checkAgain = (TextView)findViewById(R.id.tvCheckAgain);
        checkAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkConnectivity();
            }
        });
        checkConnectivity();
    }

    /**
     * Collects one message for each flagged view: the five single fields each have their own
     * message, and each phone group adds its message at most once however many rows are flagged.
     * Empty phone rows are not errors here; collectPhones drops them. When anything fails, it
     * shows the messages in a dialog and returns false.
     */
    public boolean validateInputs(){
        boolean r = true;
        List<String> errors = new ArrayList<>();
        if(nameEdit.isActivated()){
            errors.add("نام را پر کنید");
            r = false;
        }
        if(familyEdit.isActivated()){
            errors.add("نام خانوادگی را پر کنید");
            r = false;
        }
        if(fatherEdit.isActivated()){
            errors.add("نام پدر را پر کنید");
            r = false;
        }
        if(idCodeEdit.isActivated()){
            errors.add("کد ملی صحیح نیست");
            r = false;
        }
        if(emailEdit.isActivated()){
            errors.add("ایمیل صحیح نیست");
            r = false;
        }
        String phoneError = "تلفن صحیح نیست";
        String cellPhoneError = "تلفن همراه صحیح نیست";
        String fatherCellPhoneError = "تلفن همراه پدر صحیح نیست";
        String motherCellPhoneError = "تلفن همراه مادر صحیح نیست";

        for(int i=0;i<phoneContainer.getChildCount();i++){
            LinearLayout p = (LinearLayout) phoneContainer.getChildAt(i);
            for(int j=0;j<p.getChildCount();j++){
                // Row child 0 is also a LinearLayout, so it is scanned the same way; only a child
                // whose activated flag is set counts.
                if(p.getChildAt(j).isActivated()){
                    if(!errors.contains(phoneError))
                        errors.add(phoneError);
                    r = false;
                }
            }
        }

        for(int i = 0;i<cellPhoneContainer.getChildCount();i++) {
            LinearLayout p = (LinearLayout) cellPhoneContainer.getChildAt(i);
            for(int j=0;j<p.getChildCount();j++){
                if(p.getChildAt(j).isActivated()) {
                    if (!errors.contains(cellPhoneError))
                        errors.add(cellPhoneError);
                    r = false;
                }
            }
        }
        for(int i = 0;i<fatherCellPhoneContainer.getChildCount();i++) {
            LinearLayout p = (LinearLayout) fatherCellPhoneContainer.getChildAt(i);
            for(int j=0;j<p.getChildCount();j++){
                if(p.getChildAt(j).isActivated()) {
                    if (!errors.contains(fatherCellPhoneError))
                        errors.add(fatherCellPhoneError);
                    r = false;
                }
            }
        }
        for(int i = 0;i<motherCellPhoneContainer.getChildCount();i++) {
            LinearLayout p = (LinearLayout) motherCellPhoneContainer.getChildAt(i);
            for(int j=0;j<p.getChildCount();j++){
                if(p.getChildAt(j).isActivated()) {
                    if (!errors.contains(motherCellPhoneError))
                        errors.add(motherCellPhoneError);
                    r = false;
                }
            }
        }
        if(!r){
            // The dialog is built once; the OK listener is set again on each call, and the text is
            // cleared before the list is rebuilt as "- message" lines.
            if(errorDialog == null){
                errorDialog = DialogPlus.newDialog(this)
                        .setContentHolder(new ViewHolder(R.layout.dp_member_info_errors))
                        .setGravity(Gravity.CENTER)
                        .setMargin(0, 0, 0, 0)
                        .setContentBackgroundResource(R.drawable.m_background_none)
                        .create();
            }
            View errorsView = errorDialog.getHolderView();
            TextView ok = (TextView)errorsView.findViewById(R.id.tvAccept);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorDialog.dismiss();
                }
            });
            MATextView errorsContainer = (MATextView)errorsView.findViewById(R.id.tvErrors);
            errorsContainer.setText("");
            for(String error:errors)
                errorsContainer.append("- " + error + "\n");
            errorDialog.show();
        }
        return r;
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data){
        super.onActivityResult(reqCode,resultCode,data);
        // Cancelled or failed picks leave imageUri, imagePath and imageExtension as they were;
        // only RESULT_OK clears the path and extension.
        if (resultCode == RESULT_OK) {
            imagePath = "";
            imageExtension = "";
            try {
                if(reqCode == galleryRequestCode){
                    imageUri = data.getData();
                    // Called for its effect on imageUri: fixOrientation may swap in an upright
                    // copy, so this must run before setMemberImage and before the extension is
                    // read.
                    loadScaledBitmap(imageUri);
                    String imagePath = queryImagePath(imageUri);
                    // For a path ending "IMG_1.png" this gives "png"; a path with no dot gives
                    // lastIndexOf -1, so the substring starts at 0 and the whole path is used.
                    imageExtension = imagePath.substring(imagePath.lastIndexOf(".") + 1);
                }
                else if(reqCode == cameraRequestCode){
                    loadScaledBitmap(imageUri);
                    imageExtension = "jpg";
                }
                setMemberImage(imageUri);
            }
            catch (Exception e) {
                Log.e("CapError", e.getMessage());
            }
        }
    }

    @Override
    public void onResume(){
        super.onResume();
    }
}
