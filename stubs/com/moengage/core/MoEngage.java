// Stand-in for the MoEngage SDK (an analytics service that cannot be had here): the SDK's settings; initialise()
// keeps them, and getInitialised() hands them to a test (app id, notification icons and colour, token opt-out).
package com.moengage.core;

import android.app.Application;

public class MoEngage {
    private static MoEngage initialised;

    private final String appId;
    private final int smallIcon;
    private final int largeIcon;
    private final int notificationColor;
    private final boolean tokenRegistrationOptedOut;

    private MoEngage(Builder builder) {
        appId = builder.appId;
        smallIcon = builder.smallIcon;
        largeIcon = builder.largeIcon;
        notificationColor = builder.color;
        tokenRegistrationOptedOut = builder.optOutToken;
    }

    public static synchronized void initialise(MoEngage moEngage) {
        initialised = moEngage;
    }

    public static synchronized MoEngage getInitialised() {
        return initialised;
    }

    public String getAppId() {
        return appId;
    }

    public int getSmallIcon() {
        return smallIcon;
    }

    public int getLargeIcon() {
        return largeIcon;
    }

    public int getNotificationColor() {
        return notificationColor;
    }

    public boolean isTokenRegistrationOptedOut() {
        return tokenRegistrationOptedOut;
    }

    public static class Builder {
        private final String appId;
        private int smallIcon;
        private int largeIcon;
        private int color;
        private boolean optOutToken;

        public Builder(Application application, String appId) {
            this.appId = appId;
        }

        public Builder setNotificationSmallIcon(int icon) {
            smallIcon = icon;
            return this;
        }

        public Builder setNotificationLargeIcon(int icon) {
            largeIcon = icon;
            return this;
        }

        public Builder setNotificationColor(int color) {
            this.color = color;
            return this;
        }

        public Builder optOutTokenRegistration() {
            optOutToken = true;
            return this;
        }

        public MoEngage build() {
            return new MoEngage(this);
        }
    }
}
