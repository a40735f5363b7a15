/*
 * Turns any Throwable from a network call into an ApiError with a display message and a numeric
 * code. from() tests the type in order: an HTTP 401 sends the router to login first, and other
 * HTTP statuses count as network errors. A ServerException keeps its own message and code. Parse,
 * connection and certificate failures map to ErrorCode values, and anything else is unknown.
 */
package net.branovio.ticket.net.config

import android.util.Log
import com.google.gson.JsonParseException
import java.net.ConnectException
import javax.net.ssl.SSLHandshakeException
import net.branovio.ticket.router.RouterManager
import org.json.JSONException
import retrofit2.HttpException

class ApiError(var msg: String? = "", val code: Int) : Throwable() {

  companion object {
    private const val BAD_GATEWAY = 502
    private const val INTERNAL_SERVER_ERROR = 500
    private const val NOT_FOUND = 404
    const val UNAUTHORIZED = 401
    private const val FORBIDDEN = 403
    private const val GATEWAY_TIMEOUT = 504
    private const val SERVICE_UNAVAILABLE = 503
    private const val REQUEST_TIMEOUT = 408

    /**
     * Example: an HttpException with code 500 gives code 1003, because only 401 has its own
     * branch.
     */
    fun from(e: Throwable): ApiError {
      Log.e("ApiError", "e.toString = " + e)
      return if (e is HttpException) {
        if (e.code() == UNAUTHORIZED) {
          // session expired: hand over to the router before reporting the error
          RouterManager.getInstance().openLogin()
          ApiError("请重新登录", UNAUTHORIZED)
        } else {
          ApiError("网络错误", ErrorCode.network)
        }
      } else if (e is ServerException) {
        ApiError(e.msg, e.code)
      } else if (e is JsonParseException || e is JSONException) {
        ApiError("解析错误", ErrorCode.parse)
      } else if (e is ConnectException) {
        ApiError("连接失败", ErrorCode.connect)
      } else if (e is SSLHandshakeException) {
        ApiError("证书验证失败", ErrorCode.certificate)
      } else {
        ApiError("未知错误", ErrorCode.unknown)
      }
    }
  }

  /**
   * Being an inner class, a ServerException can only be created through an existing ApiError
   * instance.
   */
  inner class ServerException : RuntimeException() {
    var code: Int = 0
    var msg: String? = ""
  }

  object ErrorCode {
    val unknown = 1000
    val parse = 1001
    val connect = 1002
    val network = 1003
    val certificate = 1005
  }

}
