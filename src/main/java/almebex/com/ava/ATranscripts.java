/*
 * Shows the transcript table for one class, chosen by the StudentClassID extra. The rows come from
 * SCTranscriptDatabase, and the description text comes from the class record in ClassDatabase. The
 * title menu is set and super.onCreate runs before any views are looked up or filled. With no
 * rows, the table is hidden and a fixed message is shown.
 */
package almebex.com.ava;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.List;

import almebex.com.ava.ABS.ABSSCActivity;
import almebex.com.ava.Controls.MATextView;
import almebex.com.ava.DAL.DataTypes.SCItem;
import almebex.com.ava.DAL.DataTypes.SCTranscript;
import almebex.com.ava.DAL.database.ClassDatabase;
import almebex.com.ava.DAL.database.SCTranscriptDatabase;
import almebex.com.ava.Helper.AppUtils;

public class ATranscripts extends ABSSCActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_atranscripts);
        AppUtils.showTitleMenu(getFragmentManager(),"کارنامه");
        super.onCreate(savedInstanceState);
        // A missing extra gives class id 0, which is passed to both lookups as it is.
        int classID=getIntent().getIntExtra("StudentClassID",0);
        final Context ctx=getBaseContext();
        SCTranscriptDatabase trDatabase=new SCTranscriptDatabase(ctx);
        ClassDatabase classDatabase=new ClassDatabase(ctx);

        final MATextView tvTDescriptions=(MATextView)findViewById(R.id.tvTDescriptions);
        final TableLayout transcriptsTable = (TableLayout)findViewById(R.id.TTranscripts);

        // The class record is read only for its TDescriptions, which is shown when rows exist.
        SCItem s = classDatabase.getClassById(classID);
        List<SCTranscript> trItems = trDatabase.getTranscriptsByClass(classID);
        if(trItems.size()>0) {
            LayoutInflater inflater=getLayoutInflater();

            // j numbers the rows from 1, and its post-increment in the test shades every even row.
            // For example, with three rows only the second one gets the alternate background on
            // its number, name and grade cells.
            int j=1;
            for (SCTranscript transcript : trItems) {
                TableRow row = (TableRow)inflater.inflate(R.layout.l_transcripts_items, transcriptsTable,false);
                TextView no=(TextView)row.findViewById(R.id.tvRowNo);
                no.setText(""+j);

                TextView name=(TextView)row.findViewById(R.id.tvTitle);
                name.setText(transcript.Name);

                TextView grade=(TextView)row.findViewById(R.id.tvGrade);
                grade.setText(transcript.Value);
                if(j++ % 2==0) {
                    grade.setBackgroundColor(AppUtils.getColor(ctx, R.color.TranscriptsAltTVBG));
                    name.setBackgroundColor(AppUtils.getColor(ctx, R.color.TranscriptsAltTVBG));
                    no.setBackgroundColor(AppUtils.getColor(ctx, R.color.TranscriptsAltTVBG));
                }
                transcriptsTable.addView(row);
            }
            tvTDescriptions.setText(s.TDescriptions);
        }else{
            // When there are no rows, the empty table is hidden and a fixed message takes the
            // place of the description.
            transcriptsTable.setVisibility(View.GONE);
            tvTDescriptions.setText("کارنامه ثبت نشده است");
        }
    }
}
