/*
 * Declares the app's custom C2D_MESSAGE permission name as a constant.
 */
package com.fenmelin.booster.antivirus;

@SuppressWarnings("all")
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.fenmelin.booster.antivirus.permission.C2D_MESSAGE";
    }
}
