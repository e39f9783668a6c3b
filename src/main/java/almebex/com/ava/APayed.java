/*
 * Handles an opened link by taking the host of the intent's data URI and passing it to ALoading
 * together with the Payed category code. It then finishes at once, so it never stays on the back
 * stack.
 */
package almebex.com.ava;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import almebex.com.ava.ABS.ABSActivity;
import almebex.com.ava.Helper.AppConstants;

public class APayed extends ABSActivity {
    String host="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri=getIntent().getData();
        host=uri.getHost();
        Intent intent = new Intent(APayed.this, ALoading.class);
        intent.putExtra("LoadingType", AppConstants.DataCategory.Payed.getCode());
        intent.putExtra("Host", host);
        startActivity(intent);
        finish();
    }
}
