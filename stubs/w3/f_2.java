// Plain stand-in for Tenjin's SDK under the name w3.f_2 (an attribution service): logs what it is sent.
package w3;

import android.content.Context;
import android.util.Log;

public class f_2 {
    private static final String TAG = "f_2";

    public static f_2 e0(Context context, String apiKey) {
        Log.i(TAG, "instance for key " + apiKey);
        return new f_2();
    }

    public void N() {
        Log.i(TAG, "connect");
    }

    public void X(String name, int value) {
        Log.i(TAG, "event " + name + " " + value);
    }

    public void A0(String productId, String currency, int quantity, double price, String purchaseData, String signature) {
        Log.i(TAG, "purchase " + productId + " " + currency + " " + quantity + " " + price + " " + purchaseData + " " + signature);
    }
}
