// Small replacement for the helper (under this name) that makes the notification channel.
package com.google.android.gms.ads.internal.util;

import android.app.NotificationChannel;

public final class W_2 {
    private W_2() {
    }

    public static NotificationChannel a(String id, String name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
