/*
 * Holder for login identifiers, tokens, division name and an account-level integer.
 */
package com.lannelix.facemj.model;

public class LoginInfo
{
	public String EmployeeID;	
	public String Token;
	public String AppID;
	public String AppToken;
	public String DivisionName;	
	public int AccountCode;
}
