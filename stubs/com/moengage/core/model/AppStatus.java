// Stand-in for the MoEngage SDK (an analytics service that cannot be had here): whether the app is new or updated.
package com.moengage.core.model;

public enum AppStatus {
    INSTALL, UPDATE
}
