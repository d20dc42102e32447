/*
 * Plain holder for one call entry's terminal, time and status fields.
 */
package com.lannelix.facemj.model;

public class CallRecord
{
	public String TerminalName;
	public String CallTime;
	public int CommunicationTime;	
	public int Direction;
	public int CallStatus;
}
