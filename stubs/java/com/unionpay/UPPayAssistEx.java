// Stand-in for UnionPay's payment plugin (UPPayAssistEx), which no registry serves. No payment can
// be made, so every payment ends unpaid: startPay starts UPPayResultActivity for a result, and that
// activity answers at once with pay_result = "cancel", delivered to the caller's onActivityResult
// as the plugin's own screen would deliver it.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

    public static final int REQUEST_CODE = 10;

    /**
     * @param tn   the transaction number the merchant's server got from UnionPay
     * @param mode "00" for the production environment, "01" for the test environment
     */
    public static void startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
        Intent intent = new Intent(activity, UPPayResultActivity.class);
        intent.putExtra("tn", tn);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
