package com.vallerel.pivot.mogapgp;

public final class Manifest {
    /**
     * Permission name constants. This value uses the com.vallerel.sdksample prefix, not this package.
     */
    public static final class permission {
        public final static String C2D_MESSAGE = "com.vallerel.sdksample.permission.C2D_MESSAGE";
    }
}
