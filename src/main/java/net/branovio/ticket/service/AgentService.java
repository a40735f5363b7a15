/*
 * Agent endpoints returning ResultVO envelopes, each issued through one request helper. The helper
 * subscribes on the io scheduler, observes on the main thread and hands results to a
 * ResultSubscriber that wraps the caller's ResultCallback. Each public method maps onto exactly
 * one V0 endpoint of ApiService and passes its arguments unchanged.
 */
package net.branovio.ticket.service;

import net.branovio.ticket.model.AgentStatusV0;
import net.branovio.ticket.model.BaseListV0;
import net.branovio.ticket.model.BusyTypeV0;
import net.branovio.ticket.model.CommonResultV0;
import net.branovio.ticket.model.OutGoingNumV0;
import net.branovio.ticket.model.ResultVO;
import net.branovio.ticket.net.ResultCallback;
import net.branovio.ticket.net.ResultSubscriber;
import net.branovio.ticket.net.api.ApiService;
import net.branovio.ticket.net.api.TicketApi;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 坐席接口（签入、签出、状态、闲忙、外呼号码）
 */
public class AgentService {

    /**
     * Fetched from TicketApi on every request, not kept in a field.
     */
    private ApiService api() {
        return TicketApi.getInstance().getApiService();
    }

    /**
     * The Subscription is not returned, so callers have no handle to cancel a request once it is
     * subscribed.
     */
    private <T> void request(Observable<ResultVO<T>> observable, ResultCallback<T> callback) {
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultSubscriber<T>(callback));
    }

    public void login(String work, String phone, ResultCallback<AgentStatusV0> callback) {
        request(api().signInV0(work, phone), callback);
    }

    /**
     * type is forwarded as an int, while setBusy takes its busy type already as a string.
     */
    public void loginWithType(String work, int type, String phone, ResultCallback<CommonResultV0> callback) {
        request(api().signInWithTypeV0(work, type, phone), callback);
    }

    public void logout(String work, ResultCallback<CommonResultV0> callback) {
        request(api().signOutV0(work), callback);
    }

    public void getStatus(String work, ResultCallback<AgentStatusV0> callback) {
        request(api().getAgentStatusV0(work), callback);
    }

    public void cancelCall(String work, ResultCallback<CommonResultV0> callback) {
        request(api().cancelCallV0(work), callback);
    }

    public void getBusyTypes(String company, ResultCallback<BaseListV0<BusyTypeV0>> callback) {
        request(api().getBusyTypesV0(company), callback);
    }

    /**
     * Takes a company argument, unlike ApiClient.getOutgoingNumbers, which sends none.
     */
    public void getOutGoingNums(String company, ResultCallback<BaseListV0<OutGoingNumV0>> callback) {
        request(api().getOutgoingNumbersV0(company), callback);
    }

    public void setIdle(String work, ResultCallback<CommonResultV0> callback) {
        request(api().setAgentReadyV0(work), callback);
    }

    public void setBusy(String work, String busyType, String busyName, ResultCallback<CommonResultV0> callback) {
        request(api().setAgentBusyV0(work, busyType, busyName), callback);
    }
}
