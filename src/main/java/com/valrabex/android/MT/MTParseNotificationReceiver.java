/*
 * Parse push receiver that suppresses notifications while the app is in the foreground and, when
 * one is opened, picks the activity to launch from the push payload. onPushOpen sets the activity
 * field from the JSON under com.parse.Data and adds the matching extra, then the superclass opens
 * whatever getActivity returns.
 */
package com.valrabex.android.MT;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.parse.ParsePushBroadcastReceiver;
import com.valrabex.android.Activities.AllChallengesActivity;
import com.valrabex.android.Activities.SplashScreenActivity;
import com.valrabex.android.Managers.ForegroundDetector;

import org.json.JSONException;
import org.json.JSONObject;

public class MTParseNotificationReceiver extends ParsePushBroadcastReceiver {

    public static final String PARSE_EXTRA_DATA_KEY = "com.parse.Data";
    private static final String PACKAGE_NAME = "com.valrabex.android";

    /**
     * Activity chosen by the latest onPushOpen; starts as the splash screen.
     */
    private Class<? extends Activity> activity = SplashScreenActivity.class;

    @Override
    protected Class<? extends Activity> getActivity(Context context, Intent intent) {
        return activity;
    }

    /**
     * A non-empty desafioId wins over goTo; either one leads to AllChallengesActivity with the
     * value copied as an extra of the same name. Any other payload, or JSON that fails to parse,
     * selects the splash screen. With no extras the previous choice is kept.
     */
    @Override
    protected void onPushOpen(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            try {
                JSONObject jsonData = new JSONObject(intent.getExtras().getString(PARSE_EXTRA_DATA_KEY));
                if (jsonData.has("desafioId")) {

                    String desafioId = jsonData.getString("desafioId");
                    if (desafioId != null && !desafioId.equalsIgnoreCase("")) {
                        activity = AllChallengesActivity.class;
                        intent.putExtra("desafioId", desafioId);
                    } else {
                        activity = SplashScreenActivity.class;
                    }
                } else if (jsonData.has("goTo")) {

                    String goTo = jsonData.getString("goTo");
                    if (goTo != null && !goTo.equalsIgnoreCase("")) {
                        activity = AllChallengesActivity.class;
                        intent.putExtra("goTo", goTo);
                    } else {
                        activity = SplashScreenActivity.class;
                    }
                } else {
                    activity = SplashScreenActivity.class;
                }
            } catch (JSONException e) {
                Log.e("JSON Error: ", e.getMessage());
                activity = SplashScreenActivity.class;
            }
        }
        // Called last so the superclass sees the updated activity field and extras.
        super.onPushOpen(context, intent);
    }

    /**
     * Only hands the push to the superclass, which posts the notification, when ForegroundDetector
     * reports the app is not in the foreground; otherwise the push is dropped.
     */
    @Override
    protected void onPushReceive(Context context, Intent intent) {
        if (!ForegroundDetector.getInstance().isOnForeground()) {
            super.onPushReceive(context, intent);
        }
    }

}
