/*
 * Walks the app from its launcher activity to the dashboard under Robolectric with native
 * graphics. The student's name and password are typed into the first screen and the login button
 * is clicked. The test then takes each activity next() returns until one is a DashBoard. show()
 * draws every screen into a 480×800 bitmap and saves it as a numbered PNG under target/. It relies
 * on that folder existing, since FileOutputStream does not create it.
 */
package almebex.com.ava;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start example (README): starts the academy stand-in, launches the manifest's launcher
 * activity, types the demo student into the login form, follows the activities the app starts
 * and writes a PNG a screen into target/ and a line a screen to the console.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    /**
     * The counter is static and never reset, so the numbers in the file names keep rising over
     * every show call in this JVM and give the order the screens appeared in.
     */
    static int screen = 0;

    static void show(Activity activity) throws Exception {
        waitFor(() -> true);
        View root = activity.getWindow().getDecorView();
        // Measuring and laying out the decor view at exactly the bitmap's size makes the drawing
        // fill the 480×800 picture.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The pre-increment makes the first file screen-1.
        String file = "target/screen-" + (++screen) + "-" + activity.getClass().getSimpleName() + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so Android ignores the quality argument for this format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + screen + ": " + activity.getClass().getSimpleName() + " -> " + file);
    }

    @Test
    public void start() throws Exception {
        // getLaunchIntentForPackage gives the intent for the manifest's launcher activity, so the
        // walk begins where a tap on the app icon would begin.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = open(launch);
        show(activity);
        ((EditText) activity.findViewById(R.id.etUsername)).setText("demo");
        ((EditText) activity.findViewById(R.id.etPassword)).setText("1234");
        activity.findViewById(R.id.bLogin).performClick();
        // Each loop pass replaces activity with the one the previous screen started, and saves its
        // picture.
        while (!(activity instanceof DashBoard)) {
            activity = next(activity);
            show(activity);
        }
        // the banners arrive from the stand-in through Picasso
        final long shown = System.currentTimeMillis();
        // The wait is measured in wall-clock time, not on the looper's clock, because the banner
        // images load on other threads.
        waitFor(() -> System.currentTimeMillis() - shown > 2000);
        show(activity);
    }
}
