/*
 * Holds three custom permission name strings under the app package prefix as constants, grouped in
 * a nested permission class.
 */
package com.lannelix.facemj;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.lannelix.facemj.permission.JPUSH_MESSAGE";
        public static final String MIPUSH_RECEIVE="com.lannelix.facemj.permission.MIPUSH_RECEIVE";
        public static final String PROCESS_PUSH_MSG="com.lannelix.facemj.permission.PROCESS_PUSH_MSG";
    }
}
