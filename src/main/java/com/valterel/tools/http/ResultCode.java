/*
 * Names integer result codes: positive ones equal HTTP status numbers, and negative ones mark
 * client-side outcomes such as cancel, network failure or offline.
 */
package com.valterel.tools.http;

public class ResultCode {
    public static int RESULT_OK = 200;//成功
    public static int RESULT_RUN_OK = 201;//读取到临时返回

    public static int RESULT_API_FAILD = 400;//业务异常，比如token无效等
    public static int RESULT_UNAUTHORIZED = 401;//无权限访问
    public static int RESULT_SERVER_ERROR = 500;//服务器内部异常

    public static int RESULT_CANCEL = -8;//取消
    public static int RESULT_IO_ERROR = -9;//网络异常
    public static int RESULT_OFFLINE = -999;//网络否可用
    public static int RESULT_OTHER_EXCEPT = -10;//其它异常
}
