package com.fenrolia.me;

public final class Manifest {
    public static final class permission {
        /**
         * Permission name kept as a constant string under the com.fenrolia.me package prefix.
         */
        public static final String C2D_MESSAGE="com.fenrolia.me.permission.C2D_MESSAGE";
    }
}
