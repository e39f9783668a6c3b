/*
 * Fragment that shows the empty-list placeholder and anchors it below a header chosen by the
 * entity type the host sets.
 */
package almebex.com.ava;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import almebex.com.ava.Helper.AppConstants;

public class FNoItem extends Fragment {

    /**
     * Must be set before the view is created, because switching on a null enum throws a
     * NullPointerException.
     */
    public AppConstants.SyncEntity itemType;

    public FNoItem() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_fno_item, container, false);

        RelativeLayout rlNoItem = (RelativeLayout) v.findViewById(R.id.rlNoItem);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlNoItem.getLayoutParams();
        // Document, class, send and shop lists sit below their filter bar and accounts below the
        // info block. Every other type sits below the title menu fragment.
        switch (itemType) {
            case Documents:
            case Classes:
            case Sends:
            case Shop:
                params.addRule(RelativeLayout.BELOW, R.id.rlFilter);
                break;
            case Accounts:
                params.addRule(RelativeLayout.BELOW, R.id.tlInfo);
                break;
            default:
                params.addRule(RelativeLayout.BELOW, R.id.fTitleMenu);
        }
        rlNoItem.setLayoutParams(params);

        return v;
    }

}
