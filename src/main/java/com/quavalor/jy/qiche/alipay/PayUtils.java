/*
 * Builds an Alipay mobile payment request and runs it off the calling thread. The setters must be
 * called before pay: getOrderInfo reads partner, seller and serial_no, and pay signs with
 * rsa_private. Unset fields are appended as the text null. pay builds the quoted key=value order
 * string, adds a signature when a key is set, then runs PayTask.pay on a new thread and sends the
 * raw result string to the caller's Handler.
 */
package com.quavalor.jy.qiche.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.quavalor.jy.qiche.Constant;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝支付：拼订单信息，用商户私钥签名，在子线程中调起 PayTask，
 * 结果以 what = SDK_PAY_FLAG、obj = 结果字符串发给 handler
 */
public class PayUtils {

    private static final String TAG = "PayUtils";

    /**
     * The Message.what value the handler checks to recognise the payment result.
     */
    public static final int SDK_PAY_FLAG = 1;

    // 商户PID
    private String partner;
    // 商户收款账号
    private String seller;
    // 商户私钥，pkcs8格式
    private String rsa_private;
    // 商户订单号
    private String serial_no;

    public void setPartner(String partner) {
        this.partner = partner;
    }

    public void setSeller(String seller) {
        this.seller = seller;
    }

    public void setRsa_private(String rsa_private) {
        this.rsa_private = rsa_private;
    }

    public void setSerial_no(String serial_no) {
        this.serial_no = serial_no;
    }

    /**
     * @param price 支付金额（元）
     */
    public void pay(final Activity activity, final Handler handler, String price) {
        String orderInfo = getOrderInfo("订单支付", "订单号：" + serial_no, price);
        String payInfo = orderInfo;
        // Without a private key, or if signing fails, the unsigned order string is sent as is.
        if (!TextUtils.isEmpty(rsa_private)) {
            String sign = sign(orderInfo, rsa_private);
            if (sign != null) {
                try {
                    // Base64 output can contain +, / and =, so it is URL-encoded before going into
                    // the quoted sign parameter.
                    sign = URLEncoder.encode(sign, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The signature covers orderInfo exactly as built, so nothing may be changed in
                // orderInfo after signing; sign_type RSA labels the SHA1WithRSA signature.
                payInfo = orderInfo + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";
            }
        }

        // Copied into a final local so that the anonymous Runnable can capture it.
        final String finalPayInfo = payInfo;
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(activity);
                // PayTask.pay blocks until the payment flow returns, which is why it runs on its
                // own thread.
                String result = payTask.pay(finalPayInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // The Handler runs the message on its own looper's thread, so a Handler made on
                // the main thread lets the receiver update views.
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Every value is wrapped in double quotes and the pairs are joined with &. The subject is
     * fixed and the body carries the order number; for example, price 9.90 yields
     * total_fee="9.90".
     */
    private String getOrderInfo(String subject, String body, String price) {
        StringBuilder sb = new StringBuilder();
        sb.append("partner=\"").append(partner).append("\"");
        sb.append("&seller_id=\"").append(seller).append("\"");
        sb.append("&out_trade_no=\"").append(serial_no).append("\"");
        sb.append("&subject=\"").append(subject).append("\"");
        sb.append("&body=\"").append(body).append("\"");
        sb.append("&total_fee=\"").append(price).append("\"");
        // 服务器异步通知地址
        sb.append("&notify_url=\"").append(Constant.DOMAIN).append("/alipay_notify").append("\"");
        sb.append("&service=\"mobile.securitypay.pay\"");
        sb.append("&payment_type=\"1\"");
        sb.append("&_input_charset=\"utf-8\"");
        // 未付款交易的超时时间
        sb.append("&it_b_pay=\"30m\"");
        sb.append("&return_url=\"m.alipay.com\"");
        return sb.toString();
    }

    /**
     * SHA1WithRSA 签名，私钥为 Base64 的 PKCS#8；失败返回 null
     */
    private static String sign(String content, String privateKey) {
        try {
            // The key string is Base64-decoded into PKCS#8 bytes; malformed Base64 or a key not in
            // PKCS#8 form throws here, and the method returns null.
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(key);
            // The content is signed as UTF-8 bytes, matching the _input_charset declared in the
            // order string.
            signature.update(content.getBytes("UTF-8"));
            // NO_WRAP keeps the Base64 on one line, so no line break enters the sign value.
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(TAG, "sign", e);
            return null;
        }
    }
}
