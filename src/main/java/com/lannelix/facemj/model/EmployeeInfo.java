/*
 * Public-field holder for an employee's name, avatar URL, ID, room, code and error description.
 */
package com.lannelix.facemj.model;

public class EmployeeInfo
{
    public String mEmployeeName;	// 员工姓名
    public String mImageUrl;		// 员工头像
    public String mEmployeeID;	// 员工ID
    public String mRoomNumber;
    public String mCode;
    public String mErrorDesc;     // 错误描述
}
