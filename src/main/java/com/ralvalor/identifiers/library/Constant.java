/*
 * Constants shared by callers, the helper and the provider: the provider authority, column names
 * and IdentiferBean result codes, with SUCCESS at 1 and errors numbered 2 through 8.
 */
package com.ralvalor.identifiers.library;

public class Constant {


    public static final String COLUMN_IDENTIFIER_TYPE="identifier_type";
    public static final String COLUMN_IDENTIFIER_VALUE="identifier_value";
    /**
     * PermissionActivity and the helper both build their content URI from this authority.
     */
    public static final String AUTHORITY = "com.ralvalor.identifiers.provider";
    public static final int SUCCESS=1;
    public static final int INIT_ERROR_MANUFACTURER_NOSUPPORT=2;
    public static final int INIT_ERROR_DEVICE_NOSUPPORT=3;
    public static final int INIT_ERROR_LOAD_CONFIGFILE=4;
    public static final int INIT_HELPER_CALL_ERROR=5;
    /**
     * 读取Identifer的权限未通过
     */
    public static final int NO_PERSIMMISON_ERROR=6;
    /**
     * 未安装设备标识提供服务
     */
    public static final int NO_IDENTIFIER_APP_ERROR=7;
    /**
     * 未知错误
     */
    public static final int UNKNOW_ERROR=8;
}
