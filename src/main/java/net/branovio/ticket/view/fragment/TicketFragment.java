/*
 * Web tab that loads the current environment's ticket site in the view WebFragment prepares, and
 * exposes a JsApi so the page can open the login screen or show and hide MainActivity's tab bar;
 * toggleMenu goes the other way and calls a page handler.
 */
package net.branovio.ticket.view.fragment;

import android.os.Bundle;
import android.support.annotation.Keep;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import net.branovio.ticket.R;
import net.branovio.ticket.base.AuthSession;
import net.branovio.ticket.router.RouterManager;
import net.branovio.ticket.view.activity.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.DWebView;

public class TicketFragment extends WebFragment {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_ticket;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Same view WebFragment already found; the bridge object is set before loading so it is in
        // place when the page starts.
        this.webView = (DWebView) view.findViewById(R.id.webview);
        this.webView.setJavascriptInterface(new JsApi());
        this.webView.loadUrl(AuthSession.getInstance().getEnv().getTicketUrl());
        return view;
    }

    public void toggleMenu() {
        // No arguments and no reply callback; the page handler only needs the call.
        this.webView.callHandler("web_toggleMenu", null, null);
    }

    public class JsApi {

        @JavascriptInterface
        @Keep
        public void app_login(JSONObject args) throws JSONException {
            // Bridge methods are called off the UI thread, so each one switches to it before
            // routing or touching views; args is not read.
            getActivity().runOnUiThread(() -> {
                RouterManager.getInstance().openLogin();
            });
        }

        @JavascriptInterface
        @Keep
        public void app_showTabBar(JSONObject args) throws JSONException {
            getActivity().runOnUiThread(() -> {
                // The tab bar changes only when MainActivity hosts the fragment; any other host
                // ignores the call.
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).setTabBarHidden(false);
                }
            });
        }

        @JavascriptInterface
        @Keep
        public void app_hideTabBar(JSONObject args) throws JSONException {
            getActivity().runOnUiThread(() -> {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).setTabBarHidden(true);
                }
            });
        }
    }
}
