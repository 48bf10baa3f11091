package com.jaltanex.florasaini.retrofit;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A 2xx answer goes to onResponseSuccess. A non-2xx answer goes to onResponseFailure with its
 * status code, a transport failure with -1; the message (never null) is the error body's message,
 * else the body's text, else the status line or the exception.
 */
public abstract class RestCallBack<T> implements Callback<T> {

    public abstract void onResponseSuccess(Response<T> response);

    public abstract void onResponseFailure(int errorCode, String errorMessage);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            onResponseSuccess(response);
            return;
        }
        String message = "";
        try {
            message = response.errorBody() != null ? response.errorBody().string().trim() : "";
            JsonObject body = JsonParser.parseString(message).getAsJsonObject();
            message = body.has("message") ? body.get("message").getAsString()
                    : body.getAsJsonArray("error_messages").get(0).getAsString();
        } catch (Exception notJson) {
            // the body's text, as it came
        }
        onResponseFailure(response.code(), message.isEmpty() ? (response.code() + " " + response.message()).trim() : message);
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onResponseFailure(-1, t.getMessage() != null ? t.getMessage() : t.toString());
    }
}
