/*
 * Holds the custom permission name used for JPush messages in this package.
 */
package org.rendara.badminton;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "org.rendara.badminton.permission.JPUSH_MESSAGE";
    }
}
