/*
 * Runs the edit info form end to end with native graphics: it loads and locks fields, adds and
 * removes phone rows, picks the marital state and birthday from dialogs, and lists invalid fields.
 * It then picks a sideways photo through the Media provider, sends the form and reads back what
 * AcademyServer stored. Media answers the MediaStore authority and maps each inserted row to a
 * JPEG file in a temp folder, both for stream access and for the DATA column. The form's fields,
 * containers and dialogs are read directly from the AEditeInfo instance.
 */
package almebex.com.ava;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;

import academy.AcademyServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Edit member info, from the menu's profile name to the stand-in's stored entries and photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AEditeInfoTest extends AppTest {

    /** The device's media store as the code uses it: a file (DATA) behind each row's Uri. */
    public static class Media extends ContentProvider {
        /**
         * Folder for the row files; must be set before the first insert or query.
         */
        static File dir;
        /**
         * Static row counter, so ids keep rising across inserts within the same JVM.
         */
        static int rows;

        /**
         * The row id is the last path segment, so row 3 is stored as "3.jpg" in dir.
         */
        static File file(Uri uri) {
            return new File(dir, uri.getLastPathSegment() + ".jpg");
        }

        public boolean onCreate() {
            return true;
        }

        public Uri insert(Uri uri, ContentValues values) {
            // The values are ignored; each insert makes a Uri under EXTERNAL_CONTENT_URI with the
            // next id.
            final Uri row = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ++rows);
            // Robolectric's content resolver then opens that Uri's input and output streams on the
            // row's file; IOException is wrapped because the suppliers cannot throw checked
            // exceptions.
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(row, () -> {
                try { return new FileInputStream(file(row)); } catch (IOException e) { throw new UncheckedIOException(e); }
            });
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStreamSupplier(row, () -> {
                try { return new FileOutputStream(file(row)); } catch (IOException e) { throw new UncheckedIOException(e); }
            });
            return row;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Whatever the projection or selection, the answer is one row whose only DATA column
            // holds the file path of the queried Uri.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{file(uri).getPath()});
            return cursor;
        }

        public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * Update and delete change nothing and report one row.
         */
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 1; }
        public int delete(Uri uri, String selection, String[] args) { return 1; }
    }

    static EditText row(LinearLayout group, int index) {
        // Returns the number field inside the container's child at that index.
        return (EditText) group.getChildAt(index).findViewById(R.id.etCellPhone);
    }

    @Test
    public void formIsCheckedAndSentWithAnUprightPhoto() throws Exception {
        Activity dash = loggedIn();
        dash.findViewById(R.id.tvMenuStudentName).performClick();
        final AEditeInfo form = (AEditeInfo) next(dash);
        // The member's info loads asynchronously, so the test waits until the name is filled.
        waitFor(() -> form.nameEdit.getText().length() > 0);
        // the 16 entries, locked where the stand-in says so
        assertEquals("سارا", form.nameEdit.getText().toString());
        // The name is locked while the field of study stays editable.
        assertFalse(form.nameEdit.isEnabled());
        assertTrue(form.fieldEdit.isEnabled());

        form.findViewById(R.id.llTab2).performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.sContactInfo).getVisibility());
        assertEquals(View.INVISIBLE, form.findViewById(R.id.sPersonalInfo).getVisibility());

        // a land line row is added after the valid one, a second only once that one is valid
        form.addPhoneView.performClick();
        // The second tap adds nothing while the new row at index 2 is empty, so the count stays 3;
        // once it holds a number a third tap adds row 3.
        form.addPhoneView.performClick();
        assertEquals(3, form.phoneContainer.getChildCount());
        row(form.phoneContainer, 2).setText("88776611");
        form.addPhoneView.performClick();
        assertEquals(4, form.phoneContainer.getChildCount());
        form.phoneContainer.getChildAt(3).findViewById(R.id.tvDeleteCellPhone).performClick();
        // Delete empties that row's layout rather than removing it, so later indexes stay the
        // same, and the sent phones (below) omit it.
        assertEquals(0, ((LinearLayout) form.phoneContainer.getChildAt(3)).getChildCount());
        form.addMotherCellPhoneView.performClick();
        assertEquals(2, form.motherCellPhoneContainer.getChildCount());
        row(form.motherCellPhoneContainer, 1).setText("09351234567");

        form.marriageView.performClick();
        ListView choices = (ListView) form.marriageDialog.getHolderView();
        // Selects position 1 of the dialog's list, which sets the marital text and closes the
        // dialog.
        choices.performItemClick(null, 1, 1);
        assertEquals("متاهل", form.marriageView.getText().toString());
        waitFor(() -> !form.marriageDialog.isShowing());

        form.birthDayView.performClick();
        waitFor(() -> form.findViewById(R.id.NPYear) != null);
        // The year picker opens on 1380.
        assertEquals(1380, ((NumberPicker) form.findViewById(R.id.NPYear)).getValue());
        ((NumberPicker) form.findViewById(R.id.NPMonth)).setValue(2);
        ((NumberPicker) form.findViewById(R.id.NPDay)).setValue(5);
        form.findViewById(R.id.tvSetDate).performClick();
        // Month 2 and day 5 are written zero-padded as year/month/day.
        assertEquals("1380/02/05", form.birthDayView.getText().toString());
        waitFor(() -> !form.dateDialog.isShowing());

        // invalid fields are listed instead of sending
        form.emailEdit.setText("sara@");
        row(form.cellPhoneContainer, 1).setText("0912123");
        form.findViewById(R.id.llUpdateInfo).performClick();
        // One "- ...\n" line per invalid field, email before cell phone, and nothing is started.
        assertEquals("- ایمیل صحیح نیست\n- تلفن همراه صحیح نیست\n",
                ((TextView) form.errorDialog.getHolderView().findViewById(R.id.tvErrors)).getText().toString());
        assertNull(shadowOf(form).getNextStartedActivity());
        form.errorDialog.getHolderView().findViewById(R.id.tvAccept).performClick();
        waitFor(() -> !form.errorDialog.isShowing());
        form.emailEdit.setText("sara@example.org");
        row(form.cellPhoneContainer, 1).setText("09121234567");

        // a photo from the gallery, taken sideways (EXIF: turn 90 degrees)
        Media.dir = Files.createTempDirectory("media").toFile();
        // The authority "media" is the MediaStore one, so Uris under EXTERNAL_CONTENT_URI are
        // answered by Media.
        Robolectric.buildContentProvider(Media.class).create("media");
        Uri picked = form.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        // The 60x40 JPEG is written into the row's file through the registered output stream.
        try (OutputStream out = form.getContentResolver().openOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(Media.file(picked).getPath());
        // The EXIF tag is written into the file after the JPEG, since ExifInterface edits an
        // existing image.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
        exif.saveAttributes();
        form.memberImageView.performClick();
        form.imageDialog.getHolderView().findViewById(R.id.llGallery).performClick();
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        // Delivers RESULT_OK with the picked Uri to the request the gallery button started.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // the upright copy replaces the pick
        Bitmap upright = BitmapFactory.decodeStream(form.getContentResolver().openInputStream(form.imageUri));
        // A 60x40 image turned by 90 degrees becomes 40 wide and 60 high.
        assertEquals(40, upright.getWidth());
        assertEquals(60, upright.getHeight());
        assertEquals("jpg", form.imageExtension);

        form.findViewById(R.id.llUpdateInfo).performClick();
        final Activity loading = next(form);
        waitFor(() -> loading.findViewById(R.id.llMessage).getVisibility() == View.VISIBLE);
        assertEquals("عملیات با موفقیت انجام شد", ((TextView) loading.findViewById(R.id.tvMessage)).getText().toString());
        // memberInfo indexes: 4 birthday, 6 marital state, 10 land lines joined by newline, 13
        // mother's cell, 14 email, 15 photo URL.
        assertEquals("1380/02/05", AcademyServer.memberInfo("demo", 4));
        assertEquals("متاهل", AcademyServer.memberInfo("demo", 6));
        assertEquals("02188776655\n88776611", AcademyServer.memberInfo("demo", 10));
        assertEquals("09351234567", AcademyServer.memberInfo("demo", 13));
        assertEquals("sara@example.org", AcademyServer.memberInfo("demo", 14));
        // (Robolectric's MediaStore hands ALoading a stand-in bitmap, not the file's)
        try (InputStream in = new URL(AcademyServer.memberInfo("demo", 15)).openStream()) {
            // Only checks that the uploaded photo decodes, not its size.
            assertTrue(BitmapFactory.decodeStream(in) != null);
        }

        // the menu shows the name and the new photo from the refreshed settings
        final Activity again = open(new Intent(loading, DashBoard.class));
        // The menu shows the refreshed full name, and the photo is loaded later, hence the wait
        // for a BitmapDrawable.
        assertEquals("سارا محمدی", ((TextView) again.findViewById(R.id.tvMenuStudentName)).getText().toString());
        waitFor(() -> ((ImageView) again.findViewById(R.id.ivMember)).getDrawable() instanceof BitmapDrawable);
    }
}
