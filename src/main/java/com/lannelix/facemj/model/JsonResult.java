/*
 * Serializable triple of numeric code, description and result string, filled through the
 * constructor.
 */
package com.lannelix.facemj.model;

import java.io.Serializable;

public class JsonResult implements Serializable 
{	
	public int mCode;
	public String mDesc;	
	public String mResult;

	public JsonResult(int code,String desc,String result)
	{
		mCode = code;
		mDesc = desc;
		mResult = result;
	}
}
