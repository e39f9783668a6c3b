/*
 * List screen for documents; listType is set to Documents and the shared activity_abs_lists layout
 * is loaded before super.onCreate runs.
 */
package almebex.com.ava;

import android.os.Bundle;

import almebex.com.ava.ABS.ABSListsActivity;
import almebex.com.ava.Helper.AppConstants;

public class ADocuments extends ABSListsActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        listType = AppConstants.SyncEntity.Documents;

        setContentView(R.layout.activity_abs_lists);
        super.onCreate(savedInstanceState);
    }
}
