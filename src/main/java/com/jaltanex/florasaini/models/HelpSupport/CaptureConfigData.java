package com.jaltanex.florasaini.models.HelpSupport;

import java.util.LinkedHashMap;

/** The help subjects: capture type sent to the server -> label shown, in order. */
public class CaptureConfigData {
    public Data data;

    public static class Data {
        public LinkedHashMap<String, String> capture_types;
    }
}
