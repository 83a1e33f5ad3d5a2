/*
 * Declares this package's custom permission name as a string constant.
 */
package com.valrabex.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.valrabex.android.permission.C2D_MESSAGE";
    }
}
