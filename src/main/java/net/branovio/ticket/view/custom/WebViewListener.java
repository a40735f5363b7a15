package net.branovio.ticket.view.custom;

/**
 * Callbacks for web page navigation and loading events.
 */
public interface WebViewListener {

    void onUrl(String url);

    void onError(String url);

    void routeUrl(String url);

    void onRefresh();

    void onBack();

    void onForward();

    void onReload();
}
