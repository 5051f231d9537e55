// Stand-in for the OneSignal push SDK (not rebuilt here): no notifications arrive by themselves;
// open(value) delivers an opened notification to the handler that init() registered.
package com.onesignal;

import android.content.Context;

public class OneSignal {
    public enum OSInFocusDisplayOption { Notification }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public static class OSNotificationOpenResult {
        public final OSNotification a;

        OSNotificationOpenResult(String value) {
            a = new OSNotification(value);
        }
    }

    public static class OSNotification {
        public final OSNotificationPayload a;

        OSNotification(String value) {
            a = new OSNotificationPayload(value);
        }
    }

    public static class OSNotificationPayload {
        /** The notification's value. */
        public final String f;

        OSNotificationPayload(String value) {
            f = value;
        }
    }

    private static NotificationOpenedHandler openedHandler;

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static void open(String value) {
        if (openedHandler != null) {
            openedHandler.notificationOpened(new OSNotificationOpenResult(value));
        }
    }

    public static class Builder {
        private NotificationOpenedHandler handler;

        /**
         * Ignores the option, which the real SDK uses for notifications arriving while the app is
         * open.
         */
        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            return this;
        }

        /** Whether unsubscribed notifications are cleared. */
        public Builder a(boolean clear) {
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.handler = handler;
            return this;
        }

        public void init() {
            // Only stores the handler; the real init also starts the SDK.
            openedHandler = handler;
        }
    }
}
