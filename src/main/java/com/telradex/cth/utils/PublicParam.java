/*
 * Holds app-wide static settings: server and image base addresses, the SharedPreferences file name
 * and key names, share state, timeouts and the JPush alias flag.
 */
package com.telradex.cth.utils;

//请求参数类
public class PublicParam {
    public final static String DESCRIPTOR = "com.umeng.share";//友盟分享
    public static String appServerInterface = "http://203.0.113.10:8080/cth/cth/";//正式地址
    public static String photoUrl = "http://203.0.113.10:8080/cth/images/";
    public static String FILE_NAME = "cth";  //产生的xml文件名
    public static String USERID = "id"; //存储获取用户id
    public static String PHONE = "phone"; //存储获取用户手机号
    public static String USERNAME = "userName"; //存储获取用户名
    public static String PHOTO = "photo"; //存储用户照片
    public static String GXQM= "gxqm";
    public static String PROVINCESID= "provinces_id";
    public static String PROVINCESNAME= "provinces_name";
    public static String CITYID= "city_id";
    public static String CITYNAME= "city_name";
    /**
     * Because it is static, it resets to false in each new process and the alias is set again
     * after a restart.
     */
    public static Boolean ISJPUSHALIAS= false;
    public static String shareStatus = "";
    public static String shareURL="";
    public static int timeoutNetworkSocket=30000;
    public static int timeoutNetworkOpen=5000;
}
