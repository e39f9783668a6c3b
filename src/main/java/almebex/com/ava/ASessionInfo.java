/*
 * Shows one class session in two tabs. The first tab holds the date, master, room, time, class,
 * absence, grade and a coloured status line; the second holds the transcript rows. The accounting
 * id comes from an alarm, which is marked read, or from the StudentAccountingID extra, and it
 * selects both the session and its transcripts. The tab handlers only swap which of the two scroll
 * views is visible and recolour the tab headers.
 */
package almebex.com.ava;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import java.util.List;

import almebex.com.ava.ABS.ABSSCActivity;
import almebex.com.ava.Controls.MATextView;
import almebex.com.ava.DAL.DataTypes.SATranscript;
import almebex.com.ava.DAL.DataTypes.Sessions;
import almebex.com.ava.DAL.database.AlarmDatabase;
import almebex.com.ava.DAL.database.SATranscriptDatabase;
import almebex.com.ava.DAL.database.SessionsHelper;
import almebex.com.ava.Helper.AppUtils;
import almebex.com.ava.Helper.PersianDate;

public class ASessionInfo extends ABSSCActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_asession_info);
        SessionsHelper sessionsHelper = new SessionsHelper(getBaseContext());
        AlarmDatabase alarmDatabase = new AlarmDatabase(getBaseContext());
        // An AlarmID of 0 is used when the extra is missing. A result of zero or less means there
        // is no alarm-linked record, so the id passed directly in the intent is used instead.
        long accountingID = alarmDatabase.readAndMarkAlarm(
                getIntent().getIntExtra("AlarmID", 0));
        if (accountingID <= 0)
            accountingID = getIntent().getLongExtra("StudentAccountingID", 0);

        final Context ctx = getBaseContext();
        final Sessions s = sessionsHelper.getSessionByAccounting(accountingID);

        // The same title string fills both the title menu and the SessionDate field.
        String title = s.DayName + " | " + new PersianDate(s.MainDate);
        AppUtils.showTitleMenu(getFragmentManager(), title);
        super.onCreate(savedInstanceState);

        ((TextView) findViewById(R.id.SessionDate)).setText(title);
        ((TextView) findViewById(R.id.SessionMaster)).setText(s.Master);
        ((TextView) findViewById(R.id.SessionRoom)).setText(s.Room);
        ((TextView) findViewById(R.id.SessionTime)).
                setText(AppUtils.formatMinutes(s.TFrom) + " - " +
                        AppUtils.formatMinutes(s.TTo));
        ((TextView) findViewById(R.id.SessionClass)).setText(s.ClassName);
        ((TextView) findViewById(R.id.tvAbsent)).setText(s.Absent);

        final MATextView tvGrade = (MATextView) findViewById(R.id.tvGrade);
        final MATextView tvGradeDescriptions = (MATextView) findViewById(R.id.tvGradeDescriptions);

        // An empty grade shows a placeholder and hides the descriptions link. With a grade,
        // tapping the link opens a centred dialog showing the grade and its descriptions.
        if (s.Grade.equals("")) {
            tvGrade.setText("- - -");
            tvGradeDescriptions.setVisibility(View.GONE);
        } else {
            tvGrade.setText(s.Grade);
            tvGradeDescriptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new dialog is built and inflated on every tap; none is kept between taps.
                    DialogPlus dialog = DialogPlus.newDialog(ASessionInfo.this).
                            setContentHolder(new ViewHolder(R.layout.dp_grade_descriptions)).
                            setGravity(Gravity.CENTER).
                            setMargin(0, 0, 0, 0).
                            setContentBackgroundResource(R.drawable.m_background_none).create();
                    View md = dialog.getHolderView();
                    ((MATextView) md.findViewById(R.id.tvTitle)).setText("امتیاز : " + s.Grade);
                    ((MATextView) md.findViewById(R.id.tvDescriptions)).setText(s.GradeDescriptions);
                    dialog.show();
                }
            });
        }
        SATranscriptDatabase trDatabase = new SATranscriptDatabase(getBaseContext());
        List<SATranscript> trItems = trDatabase.getTranscriptsByAccount(
                s.StudentAccountingID);
        final MATextView tvTDescriptions = (MATextView) findViewById(R.id.tvTDescriptions);
        final TableLayout transcriptsTable = (TableLayout) findViewById(R.id.TTranscripts);


        //Tab controls
        final ScrollView sessionsInfoScroll = (ScrollView) findViewById(R.id.sSessionsInfo);
        final ScrollView transcriptsScroll = (ScrollView) findViewById(R.id.sTranscripts);
        final LinearLayout tab1Layout = (LinearLayout) findViewById(R.id.llTab1);
        final LinearLayout tab2Layout = (LinearLayout) findViewById(R.id.llTab2);
        final TextView tab1Text = (TextView) findViewById(R.id.tvITab1);
        final TextView tab2Text = (TextView) findViewById(R.id.tvITab2);

        // Only tab 1 is coloured as selected at start; tab 2 keeps the colours set in its layout
        // until a tab is tapped.
        tab1Layout.setBackgroundColor(AppUtils.getColor(ctx, R.color.TabsSelected));
        tab1Text.setTextColor(AppUtils.getColor(ctx, R.color.TabsSelectedText));

        if (trItems.size() > 0) {
            LayoutInflater inflater = getLayoutInflater();

            // j is the one-based row number. The post-increment inside the test shades
            // even-numbered rows: row 1 tests j=1, stays plain and moves j to 2; row 2 tests 2 and
            // gets the alternate background.
            int j = 1;
            for (SATranscript transcript : trItems) {
                TableRow row = (TableRow) inflater.inflate(R.layout.l_transcripts_items, transcriptsTable, false);
                TextView no = (TextView) row.findViewById(R.id.tvRowNo);
                no.setText("" + j);

                TextView name = (TextView) row.findViewById(R.id.tvTitle);
                name.setText(transcript.Name);

                TextView grade = (TextView) row.findViewById(R.id.tvGrade);
                grade.setText(transcript.Value);
                if (j++ % 2 == 0) {
                    grade.setBackgroundColor(AppUtils.getColor(ctx, R.color.TranscriptsAltTVBG));
                    name.setBackgroundColor(AppUtils.getColor(ctx, R.color.TranscriptsAltTVBG));
                    no.setBackgroundColor(AppUtils.getColor(ctx, R.color.TranscriptsAltTVBG));
                }
                transcriptsTable.addView(row);
            }
            // The transcript description is shown only when at least one row exists; otherwise a
            // fixed message replaces it and the table is hidden.
            tvTDescriptions.setText(s.TDescriptions);
        } else {
            transcriptsTable.setVisibility(View.GONE);
            tvTDescriptions.setText("کارنامه ثبت نشده است");
        }
        // The transcripts view starts hidden, so the first tab's content is what shows on open.
        transcriptsScroll.setVisibility(View.GONE);
        tab1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Tab 1
                transcriptsScroll.setVisibility(View.GONE);
                sessionsInfoScroll.setVisibility(View.VISIBLE);
                tab1Layout.setBackgroundColor(AppUtils.getColor(ctx, R.color.TabsSelected));
                tab1Text.setTextColor(AppUtils.getColor(ctx, R.color.TabsSelectedText));
                //Tab 2
                tab2Layout.setBackgroundColor(AppUtils.getColor(ctx, R.color.TabsNotSelected));
                tab2Text.setTextColor(AppUtils.getColor(ctx, R.color.TabsNotSelectedText));
            }
        });
        tab2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Tab 2
                transcriptsScroll.setVisibility(View.VISIBLE);
                sessionsInfoScroll.setVisibility(View.GONE);
                //Tab 1
                tab1Layout.setBackgroundColor(AppUtils.getColor(ctx, R.color.TabsNotSelected));
                tab1Text.setTextColor(AppUtils.getColor(ctx, R.color.TabsNotSelectedText));
                tab2Layout.setBackgroundColor(AppUtils.getColor(ctx, R.color.TabsSelected));
                tab2Text.setTextColor(AppUtils.getColor(ctx, R.color.TabsSelectedText));
            }
        });


        // Bg 0 means no status background was chosen; Fg starts as the normal value colour.
        int Bg = 0, Fg = R.color.SessionInfoValue;
        String status;
        // Only three values of SessionRemain add a prefix. For example, 0 gives the SessionLast
        // text plus " | " before s.Status, with the SessionLast background and the alternate text
        // colour. 1 changes only the background, and any value other than -1, 0 or 1 shows
        // s.Status alone in default colours.
        switch (s.SessionRemain) {
            case -1:
                status = getString(R.string.SessionUnCounted) + " | ";
                Bg = R.color.SessionUnCounted;
                Fg = R.color.SessionInfoValueAlt;
                break;
            case 0:
                status = getString(R.string.SessionLast) + " | ";
                Bg = R.color.SessionLast;
                Fg = R.color.SessionInfoValueAlt;
                break;
            case 1:
                status = getString(R.string.SessionBeforeLast) + " | ";
                Bg = R.color.SessionBeforeLast;
                break;
            default:
                status = "";
                break;
        }
        TextView statusView = (TextView) findViewById(R.id.SessionStatus);
        // Colour resource ids are non-zero, so Bg > 0 holds exactly when a case above picked a
        // background. The drawable's colour is then replaced with that colour before it is
        // applied.
        if (Bg > 0) {
            GradientDrawable statusShape = (GradientDrawable) AppUtils.
                    getDrawable(ctx, R.drawable.table_session);
            statusShape.setColor(AppUtils.getColor(ctx, Bg));
            statusView.setBackground(statusShape);
        }
        statusView.setTextColor(AppUtils.getColor(ctx, Fg));
        statusView.setText(status + s.Status);

        TextView absentTypeView = (TextView) findViewById(R.id.tvAbsentType);
        // AbsentType indexes both the label array and the colour array, so it must be a valid
        // index into each.
        absentTypeView.setText(getResources().getStringArray(R.array.fi_AbsentTypes)[s.AbsentType]);
        absentTypeView.setTextColor(getResources().getIntArray(R.array.AbsentTypesColor)[s.AbsentType]);
    }
}
