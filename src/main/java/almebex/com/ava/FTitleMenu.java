/*
 * Title bar fragment whose text and back button are set through its public fields, which the host
 * must assign before the view is inflated.
 */
package almebex.com.ava;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import almebex.com.ava.Controls.MAButton;
import almebex.com.ava.Helper.AppUtils;

public class FTitleMenu extends Fragment {
    public int menuIndex = 0;
    public boolean showBack = true;
    public String title = "";

    public FTitleMenu() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_ftitle_menu, null);

        TextView tvTitle = (TextView) v.findViewById(R.id.tvFMTTile);
        tvTitle.setText(AppUtils.shortText(title));

        MAButton mbBack = (MAButton)v.findViewById(R.id.tvBackIcon);
        // INVISIBLE rather than GONE means the hidden back button still takes up its space in the
        // layout.
        mbBack.setVisibility(showBack ? View.VISIBLE : View.INVISIBLE);

        return v;
    }
}
