// Stand-in for the OneSignal push SDK (not rebuilt here): no notifications arrive by themselves;
// open(value) delivers an opened notification to the handler that init registered.
package com.onesignal;

import android.content.Context;

public class OneSignal {
    public enum OSInFocusDisplayOption { Notification }

    public interface NotificationOpenedHandler {
        void a(OpenResult result);
    }

    public static class OpenResult {
        public final OSNotification a;

        OpenResult(String value) {
            a = new OSNotification(value);
        }
    }

    public static class OSNotification {
        public final Payload a;

        OSNotification(String value) {
            a = new Payload(value);
        }
    }

    public static class Payload {
        /** The notification's value. */
        public final String f;

        Payload(String value) {
            f = value;
        }
    }

    private static NotificationOpenedHandler openedHandler;

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static void open(String value) {
        if (openedHandler != null) {
            openedHandler.a(new OpenResult(value));
        }
    }

    public static class Builder {
        private NotificationOpenedHandler handler;

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            return this;
        }

        /** Whether unsubscribed notifications are cleared. */
        public Builder a(boolean clear) {
            return this;
        }

        public Builder a(NotificationOpenedHandler handler) {
            this.handler = handler;
            return this;
        }

        /** Init. */
        public void a() {
            openedHandler = handler;
        }
    }
}
