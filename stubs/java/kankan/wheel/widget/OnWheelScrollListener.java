/*
 * Stand-in for the kankan wheel widget, which no package registry serves (see WheelView).
 */
package kankan.wheel.widget;

public interface OnWheelScrollListener {

    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
