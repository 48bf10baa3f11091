// Stand-in for the MoEngage SDK (an analytics service that cannot be had here): the SDK's settings; initialise()
// keeps them, and getInitialised() hands them to a test, which reads the app id.
package com.moengage.core;

import android.app.Application;

public class MoEngage {
    private static MoEngage initialised;

    private final String appId;

    private MoEngage(Builder builder) {
        appId = builder.appId;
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

    public static class Builder {
        private final String appId;

        public Builder(Application application, String appId) {
            this.appId = appId;
        }

        public Builder setNotificationSmallIcon(int icon) {
            return this;
        }

        public Builder setNotificationLargeIcon(int icon) {
            return this;
        }

        public Builder setNotificationColor(int color) {
            return this;
        }

        public Builder optOutTokenRegistration() {
            return this;
        }

        public MoEngage build() {
            return new MoEngage(this);
        }
    }
}
