/*
 * Plain holder for a store's sign-in point and allowed sign-in range.
 */
package com.syvaren.vo.signin;

public class SignMapVo{
    public int signRange;
    public double longitude;
    public double latitude;
    public String storename;
    public String storeid;
}
