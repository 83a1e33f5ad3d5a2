/*
 * The host's part: Android's legacy Apache HTTP library (org.apache.http.legacy), which a device
 * supplies and Robolectric's SDK 35 lacks. The Twitter login creates its HTTP client with it.
 */
package android.net.http;

import android.content.Context;

import org.apache.http.impl.client.DefaultHttpClient;

public final class AndroidHttpClient extends DefaultHttpClient {

    public static AndroidHttpClient newInstance(String userAgent, Context context) {
        return new AndroidHttpClient();
    }
}
