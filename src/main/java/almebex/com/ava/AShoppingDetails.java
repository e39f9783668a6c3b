/*
 * List screen for the ShopDetails entity, using its own activity_ashopping_details layout instead
 * of the shared list layout.
 */
package almebex.com.ava;

import android.os.Bundle;

import almebex.com.ava.ABS.ABSListsActivity;
import almebex.com.ava.Helper.AppConstants;

public class AShoppingDetails extends ABSListsActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_ashopping_details);
        listType= AppConstants.SyncEntity.ShopDetails;
        super.onCreate(savedInstanceState);
    }
}
