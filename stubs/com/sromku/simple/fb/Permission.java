package com.sromku.simple.fb;

/*
 * Stand-in for Simple Facebook's Permission (not served by any registry). The app names only
 * Permission.Type, in OnLoginListener.onNotAcceptingPermissions, which the stand-in never calls.
 */
public class Permission {

    public enum Type {
        READ, PUBLISH
    }
}
