/*
 * Generic form of BaseResultSubscriber. It unwraps ResultVO, passes data to onSuccess when the
 * code is 0, and attaches data as the BaseError info for code 301 and other non-zero codes. The
 * offline check at start and the exception mapping work the same way.
 */
package net.branovio.ticket.net;

import com.orhanobut.logger.Logger;

import net.branovio.ticket.model.ResultVO;
import net.branovio.ticket.router.RouterManager;

import rx.Subscriber;

public class ResultSubscriber<T> extends Subscriber {

    public final ResultCallback<T> callback;

    @Override
    public void onNext(Object o) {
        // Unchecked cast: every item must be a ResultVO, and its data is assumed to be a T.
        handleResult((ResultVO<T>) o);
    }

    public ResultSubscriber(ResultCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.i("MySubscriber.onStart()");
        // When offline, the subscriber unsubscribes before the request and reports NETWORK_ERROR
        // (1002) directly.
        if (!NetworkStateReceiver.isNetworkAvailable() && !this.isUnsubscribed()) {
            this.unsubscribe();
            callback.onError(new BaseError("网络连接断开", BaseError.ERROR.NETWORK_ERROR));
        }
    }

    @Override
    public void onCompleted() {
        Logger.i("MySubscriber.onComplete()");
    }

    @Override
    public void onError(Throwable e) {
        Logger.e("MySubscriber.throwable =" + e.toString());
        Logger.e("MySubscriber.throwable =" + e.getMessage());
        BaseError error;
        if (e instanceof Exception) {
            error = BaseError.handleException(e);
        } else {
            // Errors that are not Exceptions get UNKNOWN (1000) without a message.
            error = new BaseError(e, BaseError.ERROR.UNKNOWN);
        }
        callback.onError(error);
    }

    public void handleResult(ResultVO<T> resultVO) {
        // 301 both routes to login and calls onError, passing any data along as info.
        if (resultVO.code == 301) {
            RouterManager.getInstance().openLogin();
            callback.onError(new BaseError("请重新登录", resultVO.code, resultVO.data));
        } else if (resultVO.code != 0) {
            callback.onError(new BaseError(resultVO.message, resultVO.code, resultVO.data));
        } else {
            callback.onSuccess(resultVO.data, resultVO.code, resultVO.message);
        }
    }
}
