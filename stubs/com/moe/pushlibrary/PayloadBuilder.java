// Stand-in for the MoEngage SDK (an analytics service that cannot be had here): builds an event's attributes.
package com.moe.pushlibrary;

import com.moengage.core.Properties;

public class PayloadBuilder {
    private final Properties properties = new Properties();

    public PayloadBuilder putAttrString(String name, String value) {
        properties.addAttribute(name, value);
        return this;
    }

    public Properties build() {
        return properties;
    }
}
