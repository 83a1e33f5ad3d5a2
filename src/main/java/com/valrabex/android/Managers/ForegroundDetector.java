/*
 * Lazily created singleton holding one foreground flag, which is false until setOnForeground is
 * called; the push receiver reads it to decide whether to show notifications.
 */
package com.valrabex.android.Managers;

public class ForegroundDetector {

    private static ForegroundDetector instance;

    private boolean onForeground;

    private ForegroundDetector() {
    }

    public static ForegroundDetector getInstance() {

        if (instance == null) {
            instance = new ForegroundDetector();
        }

        return instance;
    }

    public boolean isOnForeground() {
        return onForeground;
    }

    public void setOnForeground(boolean onForeground) {
        this.onForeground = onForeground;
    }
}
