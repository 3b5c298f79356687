package app.hub;

/**
 * Receives the outcome of an ApiClient request on the main thread: whether it succeeded, and the
 * response body or the error text.
 */
public interface ApiCallback {

    void onResponse(boolean success, String result);
}
