/*
 * Joins the app to Google sign-in and to the purchase wrapper. init stores the listener and builds
 * a sign-in client requesting an ID token for GameSettings.googleKey plus the email. It then
 * initializes PurchaseManager with a filter that forwards completed purchases to native code, and
 * starts the sign-in activity. The host activity must pass its results to onActivityResult, which
 * stores the email and ID token and calls onLogin. Purchase calls just delegate to
 * PurchaseManager, and the lifecycle hooks do nothing.
 */
package com.t97.sdk;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.t97.app.ErrorCode;
import com.t97.app.GameSettings;
import com.t97.app.MainActivity;
import com.t97.app.Misc;

public class SdkManager {
    /**
     * Request code that lets onActivityResult pick the sign-in result out of other results routed
     * to it.
     */
    private static final int SIGN_IN_CODE = 777;
    private static SdkListener listener;
    private static GoogleSignInClient signInClient;
    private static String userId;
    private static String token;
    private static PurchaseListener purchaseListenerImpl = new PurchaseListener() {
        @Override
        public void onPurchaseCompleted(String account, String orderId) {
            // A null or empty product id or token is dropped before it reaches native code.
            if (orderId != null && !orderId.equals("")
                && account != null && !account.equals("")) {
                // 通知应用程序
                notifyPurchaseCompleted(account, orderId);
            }
        }
    };

    public static void init(SdkListener listener) {
        SdkManager.listener = listener;
        // 登录
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(GameSettings.googleKey)
            .requestEmail()
            .build();
        signInClient = GoogleSignIn.getClient(MainActivity.instance.getApplication(), gso);
        // 支付初始化
        PurchaseManager.init(purchaseListenerImpl);

        Intent signInIntent = signInClient.getSignInIntent();
        // Sign-in starts straight from init. Its result arrives later through onActivityResult.
        MainActivity.instance.startActivityForResult(signInIntent, SIGN_IN_CODE);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored.
        if (requestCode == SIGN_IN_CODE) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when sign-in failed; any Throwable here goes to
                // Misc.fatalError.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                // OK
                userId = account.getEmail();
                token = account.getIdToken();
                Log.e("RPGMK", "Login ok. account=" + account.getEmail());
            } catch (Throwable ex) {
                // If fatalError returns, userId and token keep their earlier values (null on a
                // first attempt) and onLogin below is still called.
                Misc.fatalError(ErrorCode.SDK_LOGIN_FAILED, "登录失败", ex);
            }
            if (listener != null) {
                listener.onLogin();
            }
        }
    }

    /**
     * Null until a sign-in succeeds.
     */
    public static String getLoginAccount() {
        return userId;
    }

    public static String getLoginToken() {
        return token;
    }

    public static void purchase(String itemId) {
        PurchaseManager.pay(itemId);
    }

    public static void flushUncompletedPurchases() {
        PurchaseManager.flushUncompletedPayments();
    }

    /**
     * orderId here is the purchase token that notifyPurchaseCompleted handed to native code.
     */
    public static void accquirePurchase(String orderId) {
        PurchaseManager.accquirePay(orderId);
    }

    public static String getChannelNo() {
        return "";
    }

    public static String getGameIdentifier() {
        return "";
    }

    public static void onRestart() {
    }

    public static void onStart() {
    }

    public static void onStop() {
    }

    public static void onDestroy() {
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    public static void onNewIntent(Intent newIntent) {
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Implemented in the native library. It receives the product id and the purchase token.
     */
    private static native void notifyPurchaseCompleted(String account, String orderId);
}
