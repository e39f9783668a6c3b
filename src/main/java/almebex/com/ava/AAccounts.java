/*
 * Opens the shared list screen for accounts; its own layout and listType Accounts are set before
 * super.onCreate runs.
 */
package almebex.com.ava;

import android.os.Bundle;

import almebex.com.ava.ABS.ABSListsActivity;
import almebex.com.ava.Helper.AppConstants;

public class AAccounts extends ABSListsActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_aaccounts);
        listType = AppConstants.SyncEntity.Accounts;
        super.onCreate(savedInstanceState);
    }
}
