package com.parse;

/**
 * Parse keeps its set-up in static fields, which outlive one Robolectric test: this clears it so
 * that the next test's application can initialize Parse again.
 */
public final class ParseTestReset {

    private ParseTestReset() {
    }

    public static void reset() {
        try {
            Parse.destroy();
        } catch (NullPointerException e) {
            // destroy stops early when the offline queue was never connected.
            ParseCorePlugins.getInstance().reset();
            ParsePlugins.reset();
        }
    }
}
