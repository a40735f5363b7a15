package net.branovio.ticket.net;

import com.a.a.j;

import net.branovio.ticket.model.ResultVO;
import net.branovio.ticket.router.RouterManager;

import rx.k;

public class ResultSubscriber<T> extends k {

    public final ResultCallback<T> callback;

    @Override
    public void onNext(Object o) {
        handleResult((ResultVO<T>) o);
    }

    public ResultSubscriber(ResultCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void a() {
        super.a();
        j.c("MySubscriber.onStart()");
        if (!NetworkStateReceiver.c() && !this.isUnsubscribed()) {
            this.unsubscribe();
        }
    }

    @Override
    public void onCompleted() {
        j.c("MySubscriber.onComplete()");
    }

    @Override
    public void onError(Throwable e) {
        j.b("MySubscriber.throwable =" + e.toString());
        j.b("MySubscriber.throwable =" + e.getMessage());
        BaseError error;
        if (e instanceof Exception) {
            error = BaseError.handleException(e);
        } else {
            error = new BaseError(e, 1000);
        }
        callback.onError(error);
    }

    public void handleResult(ResultVO<T> resultVO) {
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
