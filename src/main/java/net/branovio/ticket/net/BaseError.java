/*
 * Error value passed to ResultCallback.onError. It is a Throwable carrying a numeric code, a
 * display message and an optional payload. handleException turns exceptions raised by Retrofit,
 * JSON parsing or the socket layer into codes from the nested ERROR table, each with a fixed
 * message. Server replies with a non-zero code are built directly by the subscribers through the
 * message-and-code constructors.
 */
package net.branovio.ticket.net;

import com.orhanobut.logger.Logger;
import com.google.gson.JsonParseException;

import java.net.ConnectException;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;

import retrofit2.HttpException;

public class BaseError extends Throwable {

    //对应HTTP的状态码
    private static final int UNAUTHORIZED = 401;
    private static final int FORBIDDEN = 403;
    private static final int NOT_FOUND = 404;
    private static final int REQUEST_TIMEOUT = 408;
    private static final int INTERNAL_SERVER_ERROR = 500;
    private static final int BAD_GATEWAY = 502;
    private static final int SERVICE_UNAVAILABLE = 503;
    private static final int GATEWAY_TIMEOUT = 504;

    /**
     * Shared preset instances, each built once when the class loads. ErrorData's -20 matches the
     * default code of the one-argument constructor.
     */
    public static final BaseError ErrorData = new BaseError("返回数据错误", -20);
    public static final BaseError ErrorFindLogin = new BaseError("数据错误", -404);
    public static final BaseError ErrorNotLogin = new BaseError("请先登录", -401);

    public int code;
    public String msg;
    public Object info;

    public String getMsg() {
        return msg;
    }

    public int getCode() {
        return code;
    }

    public Object getInfo() {
        return info;
    }

    public BaseError(String detailMessage) {
        super(detailMessage);
        this.msg = detailMessage;
        // -20 is the same code that ErrorData carries.
        this.code = -20;
    }

    public BaseError(String detailMessage, int code) {
        super(detailMessage);
        this.msg = detailMessage;
        this.code = code;
    }

    public BaseError(String detailMessage, int code, Object info) {
        super(detailMessage);
        this.msg = detailMessage;
        this.code = code;
        this.info = info;
    }

    public BaseError(Throwable throwable, int code) {
        super(throwable);
        // msg is left null here; handleException fills it in right after building.
        this.code = code;
    }

    /**
     * 约定异常
     */
    class ERROR {
        /**
         * 未知错误
         */
        public static final int UNKNOWN = 1000;
        /**
         * 解析错误
         */
        public static final int PARSE_ERROR = 1001;
        /**
         * 网络错误
         */
        public static final int NETWORK_ERROR = 1002;
        /**
         * 协议出错
         */
        public static final int HTTP_ERROR = 1003;

        /**
         * 证书出错
         */
        public static final int SSL_ERROR = 1005;
    }

    /**
     * The checks run in order and the first match wins. An HttpException becomes 1003, a
     * ConnectException 1002, an SSLHandshakeException 1005, and anything unmatched 1000. A
     * ServerException keeps its own code and message.
     */
    public static BaseError handleException(Throwable e) {
        BaseError ex;
        Logger.i("e.toString = " + e.toString());
        if (e instanceof HttpException) {
            ex = new BaseError(e, BaseError.ERROR.HTTP_ERROR);
            ex.msg = "网络错误";
        } else if (e instanceof ServerException) {
            ServerException resultException = (ServerException) e;
            ex = new BaseError(resultException, resultException.code);
            ex.msg = resultException.message;
        } else if (e instanceof JsonParseException
                || e instanceof JSONException) {
            ex = new BaseError(e, BaseError.ERROR.PARSE_ERROR);
            ex.msg = "解析错误";
        } else if (e instanceof ConnectException) {
            ex = new BaseError(e, BaseError.ERROR.NETWORK_ERROR);
            ex.msg = "连接失败";
        } else if (e instanceof SSLHandshakeException) {
            ex = new BaseError(e, BaseError.ERROR.SSL_ERROR);
            ex.msg = "证书验证失败";
        } else {
            ex = new BaseError(e, BaseError.ERROR.UNKNOWN);
            ex.msg = "未知错误";
        }
        return ex;
    }

    /**
     * 自定义异常
     */
    class ServerException extends RuntimeException {
        /**
         * handleException copies these two fields into the BaseError it returns.
         */
        int code;
        String message;
    }
}
