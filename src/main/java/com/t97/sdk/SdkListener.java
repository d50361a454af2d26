/*
 * Callback interface the app implements to hear when Google sign-in returns.
 */
package com.t97.sdk;

public interface SdkListener {
    /**
     * 通知应用程序Google账号已成功登录。
     */
    void onLogin();
}
