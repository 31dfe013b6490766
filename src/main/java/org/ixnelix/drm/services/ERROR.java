/*
 * Integer result codes for the DRM layer: zero means no error and every failure is negative,
 * counting down from CHDRM_ERROR_BASE.
 */
package org.ixnelix.drm.services;

public class ERROR {
    public final static int CHDRM_NO_ERROR                      =  0;/*没有任何错误*/
    /**
     * The base and CHDRM_ERROR_UNKNOWN share -2000; each specific error is the base minus a step,
     * for example CHDRM_ERROR_NO_REGISTER is -2000 - 7 = -2007.
     */
    public final static int CHDRM_ERROR_BASE                    = -2000;
    public final static int CHDRM_ERROR_UNKNOWN                 = -2000;/*未知错误*/
    public final static int CHDRM_ERROR_NO_LICENSE              = -2001;/*没有License*/
    public final static int CHDRM_ERROR_LICENSE_EXPIRED         = -2002;/*License已经过期*/
    public final static int CHDRM_ERROR_SESSION_NOT_OPENED      = -2003;/*DRM会话没有打开*/
    public final static int CHDRM_ERROR_DECRYPT                 = -2004;/*CDRM模块解密错误*/
    public final static int CHDRM_ERROR_CANNOT_HANDLE           = -2005;/*不能处理不能*/
    public final static int CHDRM_ERROR_TEE_TRANSFER            = -2006;/*和TEE传送数据错误*/
    public final static int CHDRM_ERROR_NO_REGISTER             = -2007;/*没有Register*/
    public final static int CHDRM_ERROR_NO_REGISTER_CALLBACK    = -2008;/*没有Register Callback函数*/
}
