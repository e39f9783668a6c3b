/*
 * List screen for the Sessions entity, using the shared list layout with listType set before
 * super.onCreate.
 */
package almebex.com.ava;

import android.os.Bundle;

import almebex.com.ava.ABS.ABSListsActivity;
import almebex.com.ava.Helper.AppConstants;

public class ASessions extends ABSListsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_abs_lists);
        listType= AppConstants.SyncEntity.Sessions;
        super.onCreate(savedInstanceState);
    }
}
