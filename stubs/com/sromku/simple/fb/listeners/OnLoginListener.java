package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.Permission;

/*
 * Stand-in for Simple Facebook's OnLoginListener (not served by any registry). The stand-in
 * SimpleFacebook logs in at once and calls only onLogin.
 */
public interface OnLoginListener {

    void onLogin();

    void onNotAcceptingPermissions(Permission.Type type);

    void onThinking();

    void onException(Throwable throwable);

    void onFail(String reason);
}
