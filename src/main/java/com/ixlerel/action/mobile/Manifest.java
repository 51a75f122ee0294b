/*
 * Exposes one permission name string as a compile-time constant for other code to reference.
 */
package com.ixlerel.action.mobile;

public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "com.ixlerel.action.mobile.permission.C2D_MESSAGE";
    }
}
