/*
 * Opens ASessions and ATranscripts directly, with the extras the classes list would pass. It
 * checks the session rows' status bars and absence marks, then a session's detail screen with its
 * grade description and transcripts tab. Finally it checks the transcript table of a class that
 * has marks and of one that has none. All data comes from AcademyServer after loggedIn has run the
 * first download.
 */
package almebex.com.ava;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** A class's sessions and a session's details; a class's transcripts. */
@RunWith(RobolectricTestRunner.class)
public class ASessionsTest extends ListTest {

    @Test
    public void sessionsShowStatusAndAbsenceAndOpenTheSessionWithGradeAndTranscripts() throws Exception {
        Activity dash = loggedIn();
        // as the classes list opens the second term of English
        Activity s = open(new Intent(dash, ASessions.class).putExtra("StudentClassID", 202).putExtra("Title", "زبان انگلیسی - ترم ۲"));
        assertEquals("زبان انگلیسی - ترم ۲", text(s.getWindow().getDecorView(), R.id.tvFMTTile));
        assertEquals(9, count(s));
        // a holiday, and the last two sessions
        int[] rows = {0, 2, 7, 8}, bars = {R.color.SessionNormal, R.color.SessionUnCounted, R.color.SessionBeforeLast, R.color.SessionLast};
        for (int i = 0; i < rows.length; i++)
            assertEquals(s.getColor(bars[i]), background(row(s, rows[i]).findViewById(R.id.vStatusBar)));
        // the second session was missed
        assertEquals("✗", text(row(s, 1), R.id.tvAbsentType));
        // The mark for a missed session carries its own text colour, while a session without an
        // absence shows a dash.
        assertEquals(0xFFC62828, color(row(s, 1), R.id.tvAbsentType));
        assertEquals("–", text(row(s, 0), R.id.tvAbsentType));

        Intent info = click(s, row(s, 3));
        // Row 3 opens ASessionInfo keyed by the session's accounting id, not by its position in
        // the list.
        assertOpens(info, ASessionInfo.class, "StudentAccountingID", 20204L);
        Activity i = open(info);
        View root = i.getWindow().getDecorView();
        assertEquals("زبان انگلیسی - ترم ۲", text(root, R.id.SessionClass));
        assertEquals("خانم احمدی", text(root, R.id.SessionMaster));
        assertEquals("برگزار شده", text(root, R.id.SessionStatus));
        assertEquals("حاضر", text(root, R.id.tvAbsent));
        assertEquals("19", text(root, R.id.tvGrade));
        i.findViewById(R.id.tvGradeDescriptions).performClick();
        // The grade description appears in a view created after the click, so waitFor polls until
        // tvDescriptions exists.
        waitFor(() -> i.findViewById(R.id.tvDescriptions) != null);
        // The sibling title repeats the grade shown on the screen.
        assertEquals("امتیاز : 19", text((View) i.findViewById(R.id.tvDescriptions).getParent(), R.id.tvTitle));
        assertEquals("ارائه کلاسی عالی", text(root, R.id.tvDescriptions));
        // the transcripts tab: the session's two marks and their description
        i.findViewById(R.id.llTab2).performClick();
        assertEquals(View.VISIBLE, i.findViewById(R.id.sTranscripts).getVisibility());
        assertEquals(View.GONE, i.findViewById(R.id.sSessionsInfo).getVisibility());
        ViewGroup table = (ViewGroup) i.findViewById(R.id.TTranscripts);
        // The table has three children for the session's two marks; the mark checked here is the
        // child at index 2.
        assertEquals(3, table.getChildCount());
        assertEquals("تکلیف", text(table.getChildAt(2), R.id.tvTitle));
        assertEquals("18", text(table.getChildAt(2), R.id.tvGrade));
        assertEquals("ارائه درباره سفر", text(root, R.id.tvTDescriptions));
    }

    @Test
    public void transcriptsShowAlternateRowsAndDescriptionOrTheNoTranscriptText() throws Exception {
        Activity dash = loggedIn();
        // as the classes list opens the first term's transcripts
        Activity t = open(new Intent(dash, ATranscripts.class).putExtra("StudentClassID", 201));
        ViewGroup table = (ViewGroup) t.findViewById(R.id.TTranscripts);
        assertEquals(4, table.getChildCount());
        assertEquals("گفتاری", text(table.getChildAt(2), R.id.tvTitle));
        assertEquals("17.5", text(table.getChildAt(2), R.id.tvGrade));
        int alt = t.getColor(R.color.TranscriptsAltTVBG);
        // Rows alternate: child 2 takes the alt background and child 3 has none, so a row's parity
        // decides its background.
        assertEquals(alt, background(table.getChildAt(2).findViewById(R.id.tvGrade)));
        assertEquals(null, table.getChildAt(3).findViewById(R.id.tvGrade).getBackground());
        assertEquals("عملکرد بسیار خوب در طول ترم", text(t.getWindow().getDecorView(), R.id.tvTDescriptions));

        // Class 202 has no transcript, so the table is hidden and the description field carries
        // the fallback text instead.
        Activity none = open(new Intent(dash, ATranscripts.class).putExtra("StudentClassID", 202));
        assertEquals(View.GONE, none.findViewById(R.id.TTranscripts).getVisibility());
        assertEquals("کارنامه ثبت نشده است", text(none.getWindow().getDecorView(), R.id.tvTDescriptions));
    }
}
