/*
 * Holder pairing a terminal's name and ID with its caller ID.
 */
package com.lannelix.facemj.model;

public class TerminalInfo
{
	public String TerminalName;
	public String TerminalID;
	public String CallerID;
}
