/*
 * Integer account-level constants, each a distinct power of two.
 */
package com.lannelix.facemj.model;

public class AccountCode {
    public static final int SuperAdmin = 1;
    public static final int Admin = 2;
    public static final int Operator = 4;
    public static final int Person = 8;
}
