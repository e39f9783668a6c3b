/*
 * List screen for the Sends entity. It sets the shared list layout and listType before calling
 * super.onCreate.
 */
package almebex.com.ava;

import android.content.Intent;
import android.os.Bundle;

import almebex.com.ava.ABS.ABSListsActivity;
import almebex.com.ava.Helper.AppConstants;

public class ASends extends ABSListsActivity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A missing DeliveryID reads as -1. The list is reloaded for this requestCode only when
        // the returned value equals the Sent status code.
        int deliveryID=data.getIntExtra("DeliveryID",-1);
        if(deliveryID== AppConstants.MessageStatus.Sent.getCode())
            populateAdapter(requestCode);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_abs_lists);
        listType= AppConstants.SyncEntity.Sends;
        super.onCreate(savedInstanceState);
    }
}
