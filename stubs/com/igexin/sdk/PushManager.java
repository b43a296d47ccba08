package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for Getui's push SDK, which no registry serves. No push server is reached:
 * initialize starts the given push service and gives this install a client id, kept in its
 * own preferences.
 */
public class PushManager {

    private static final String PREFS_NAME = "push_manager";
    private static final String CLIENT_ID_KEY = "client_id";

    private static PushManager instance;

    private String clientId;
    private Class<?> intentServiceClass;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void initialize(Context context, Class<?> pushServiceClass) {
        context.startService(new Intent(context, pushServiceClass));
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = prefs.getString(CLIENT_ID_KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(CLIENT_ID_KEY, id).apply();
        }
        clientId = id;
    }

    /**
     * Keeps the service that would receive push messages.
     */
    public void registerPushIntentService(Context context, Class<?> serviceClass) {
        intentServiceClass = serviceClass;
    }

    /**
     * The client id, or null before initialize.
     */
    public String getClientid(Context context) {
        return clientId;
    }
}
