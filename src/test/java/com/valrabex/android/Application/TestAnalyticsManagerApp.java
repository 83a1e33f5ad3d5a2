package com.valrabex.android.Application;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric uses this in place of the application class. A device grants the normal
 * permissions of the manifest at install time, before the application starts (Parse checks them
 * when it sets up its offline queue); Robolectric does not, so they are granted here first.
 * This host has no Google Play services: binding to its advertising id service (Facebook's SDK
 * tries it in the background) fails, where Robolectric would connect it with a null binder.
 */
public class TestAnalyticsManagerApp extends AnalyticsManagerApp {

    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions("android.permission.INTERNET",
                "android.permission.ACCESS_NETWORK_STATE", "android.permission.WAKE_LOCK");
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        super.onCreate();
    }
}
