/*
 * Constant holding the app's custom permission name for receiving JPush messages.
 */
package com.ellaza.jht.app;

public final class Manifest {
    public static final class permission {
        /**
         * Permission for jpush message receive
         */
        public static final String JPUSH_MESSAGE = "com.ellaza.jht.app.permission.JPUSH_MESSAGE";
    }
}
