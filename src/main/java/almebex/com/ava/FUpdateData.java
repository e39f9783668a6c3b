/*
 * Fragment with an update label. When tapped, the label switches its text to the update string and
 * spins using the rotate animation. The click handler here only changes the text and starts the
 * animation.
 */
package almebex.com.ava;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

public class FUpdateData extends Fragment {

    public int clickCount = 0;

    public FUpdateData() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_update_data, container, false);

        TextView tvUpdate = (TextView)v.findViewById(R.id.tvUpdate);
        tvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener's parameter is the tapped view, which is this same label, so the
                // cast reuses it rather than the outer reference.
                TextView tvUpdate = (TextView)v;
                tvUpdate.setText((R.string.fi_Update));

                Animation am = AnimationUtils.loadAnimation(v.getContext(), R.anim.rotate);
                tvUpdate.setAnimation(am);
                am.startNow();
            }
        });

        return v;
    }
}
