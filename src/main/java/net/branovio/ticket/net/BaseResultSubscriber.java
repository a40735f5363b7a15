/*
 * RxJava Subscriber that turns each BaseResultVO envelope into a single ResultCallback call. Code
 * 0 passes the whole envelope to onSuccess. Code 301 opens the login screen and reports an error,
 * and any other code reports the server message as an error. Stream failures are mapped through
 * BaseError.handleException.
 */
package net.branovio.ticket.net;

import com.orhanobut.logger.Logger;

import net.branovio.ticket.model.BaseResultVO;
import net.branovio.ticket.router.RouterManager;

import rx.Subscriber;

public class BaseResultSubscriber extends Subscriber {

    public final ResultCallback<BaseResultVO> callback;

    @Override
    public void onNext(Object o) {
        // Every emitted item must be a BaseResultVO for this cast to succeed.
        handleResult((BaseResultVO) o);
    }

    public BaseResultSubscriber(ResultCallback<BaseResultVO> callback) {
        this.callback = callback;
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.i("MySubscriber.onStart()");
        // When offline, the subscriber unsubscribes before any work and reports NETWORK_ERROR
        // (1002) itself. The isUnsubscribed check avoids a second report.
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
            // Throwables that are not Exceptions skip the mapping and get UNKNOWN (1000) with a
            // null msg.
            error = new BaseError(e, BaseError.ERROR.UNKNOWN);
        }
        callback.onError(error);
    }

    public void handleResult(BaseResultVO resultVO) {
        // 301 opens the login screen and also errors, so the caller still receives exactly one
        // callback.
        if (resultVO.code == 301) {
            RouterManager.getInstance().openLogin();
            callback.onError(new BaseError("请重新登录", resultVO.code, null));
        } else if (resultVO.code != 0) {
            callback.onError(new BaseError(resultVO.message, resultVO.code, null));
        } else {
            callback.onSuccess(resultVO, resultVO.code, resultVO.message);
        }
    }
}
