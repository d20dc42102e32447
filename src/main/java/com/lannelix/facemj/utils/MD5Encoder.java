/*
 * Hashes a string with MD5 and returns the digest as 32 lowercase hexadecimal characters, two per
 * byte.
 */
package com.lannelix.facemj.utils;

import java.security.MessageDigest;

public class MD5Encoder {
	 public static String encode(String pwd)
	    {
	    	byte digest[]; //存放MD5算法生成的字节信息串  
	    	try{
	            //创建一个提供信息摘要算法的对象，初始化为md5算法对象          
	            MessageDigest md = MessageDigest.getInstance("MD5");  
	  
	            //计算后获得字节序列，即包含16个元素的字节数组           
	            digest = md.digest(pwd.getBytes());  
	  
	            //创建一个StringBuffer对象，存放转换后的MD5字符串  
	            StringBuffer md5StrBuff = new StringBuffer(); 
	            String temp = "";
	            for(int i=0; i<digest.length; i++) {  
	            	// The mask turns the signed byte into 0 to 255, so a negative byte such as -1
	            	// becomes "ff" instead of "ffffffff".
	            	int midB = digest[i] & 0xFF;
	                temp = Integer.toHexString(midB);
	                //为负数时把符号位抹去，然后转为hexString  
	                if (temp.length() == 1)
	                {
	                	// Pads one-digit values: 0x0a gives "a", which becomes "0a". This keeps
	                	// all 16 bytes at exactly two characters each.
	                	md5StrBuff.append("0" + temp);
	                }	                
	                else
	                {
	                	md5StrBuff.append(temp);
	                }
	            }  
	  
	            //将md5StrBuff转为字符串并返回  
	            return md5StrBuff.toString();  
	    	}
	    	catch(Exception e)
	    	{
	    		e.printStackTrace();
	            // Any failure, including a null pwd reaching getBytes, is rethrown as an unchecked
	            // exception, so the method never returns null.
	            throw new RuntimeException("buhuifasheng");
	    	}
	    }  
}
