/*
 * Declares the same C2D_MESSAGE permission constant again, under this library package.
 */
package com.soltedex.localizedappnamelib;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "net.alsatix.quizcanvas.permission.C2D_MESSAGE";
    }
}
