package com.sromku.simple.fb.listeners;

/*
 * Stand-in for Simple Facebook's OnLogoutListener (not served by any registry). The stand-in
 * SimpleFacebook logs out at once and calls only onLogout.
 */
public interface OnLogoutListener {

    void onLogout();

    void onThinking();

    void onException(Throwable throwable);

    void onFail(String reason);
}
