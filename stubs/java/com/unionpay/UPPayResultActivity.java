// Stand-in for the payment screen of UnionPay's payment plugin, which no registry serves. It shows
// nothing and returns the result a user who backs out of the payment would produce:
// extra "pay_result" = "cancel". Declare it in the manifest with
// android:theme="@android:style/Theme.NoDisplay".
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UPPayResultActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra("pay_result", "cancel");
        setResult(RESULT_CANCELED, result);
        finish();
    }
}
