/*
 * Callback told when a wheel starts or stops scrolling.
 */
package app.control;

public interface WheelScrollListener {
    void onScrollingChanged(boolean scrolling);
}
