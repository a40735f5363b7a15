package net.branovio.ticket.view.custom;

/**
 * Callbacks of the loading overlay: a spinner, a success or failure notice, or hiding it.
 */
public interface WebViewListener {

    void onUrl(String message);

    void onError(String message);

    void routeUrl(String message);

    void onRefresh();

    void onBack();

    void onForward();

    void onReload();
}
