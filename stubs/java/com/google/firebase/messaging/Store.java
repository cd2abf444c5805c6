// Stand-in for Firebase Cloud Messaging: Store, keeping the random id made for this install.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

public class Store {
    private final SharedPreferences preferences;

    public Store(Context context) {
        preferences = context.getSharedPreferences("push_install", Context.MODE_PRIVATE);
    }

    /** The id of this install, made on first use and kept until the app's data is cleared. */
    public synchronized String getInstallId() {
        String id = preferences.getString("id", null);
        if (id == null) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            id = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            preferences.edit().putString("id", id).commit();
        }
        return id;
    }
}
