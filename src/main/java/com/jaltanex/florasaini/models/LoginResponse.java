/*
 * Gson fills this from the video-call list answer, where data.list holds the calls,
 * data.serverTime the backend's clock and data.paginate.last_page the number of the final page.
 * The JSON names error_messages and status_code are mapped onto camel-case fields by
 * @SerializedName, while last_page and ist keep their JSON names. Fields absent from the answer
 * stay null, or 0 for the ints.
 */
package com.jaltanex.florasaini.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** A page of video calls (requests or upcoming events) with the server time. */
public class LoginResponse {
    public boolean error;
    @SerializedName("error_messages")
    public List<String> errorMessages;
    @SerializedName("status_code")
    public int statusCode;
    public String message;
    public Data data;

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        public List<ContentDetailsPojo> list;
        /**
         * Has no getter, unlike list and paginate, so callers read it as a field.
         */
        @SerializedName("server_time")
        public ServerTime serverTime;
        public Paginate paginate;

        public List<ContentDetailsPojo> getList() {
            return list;
        }

        public Paginate getPaginate() {
            return paginate;
        }
    }

    public static class ServerTime {
        /** "yyyy-MM-dd HH:mm:ss" */
        public String ist;
    }

    /**
     * last_page is the highest page number the backend has, so a caller can stop asking for more
     * once it has loaded that page.
     */
    public static class Paginate {
        public int last_page;
    }
}
