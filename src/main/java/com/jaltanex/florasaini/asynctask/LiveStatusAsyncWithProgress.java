/*
 * Runs one live-status request for a fixed id. The progress dialog shows on the main thread, and
 * the request runs blocking on a background thread. Back on the main thread, the dialog closes and
 * the answer goes to the handler as a message carrying the given what code.
 */
package com.jaltanex.florasaini.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.jaltanex.florasaini.models.StatusResponse;
import com.jaltanex.florasaini.retrofit.ApiClient;
import com.jaltanex.florasaini.widget.progressbar.CustomProgressBar;

/** Asks the backend whether the artist is live, with a progress dialog, and posts the answer (or null) to the handler. */
public class LiveStatusAsyncWithProgress extends AsyncTask<Void, Void, StatusResponse> {

    private final CustomProgressBar progressBar;
    private final Handler handler;
    private final int what;

    public LiveStatusAsyncWithProgress(Context context, Handler handler, int what) {
        this.progressBar = new CustomProgressBar(context, null);
        this.handler = handler;
        this.what = what;
    }

    @Override
    protected void onPreExecute() {
        progressBar.show();
    }

    @Override
    protected StatusResponse doInBackground(Void... voids) {
        try {
            return ApiClient.get().getLiveStatus("5ecbc8786338901abc4ff3b2", "1.4.2").execute().body();
        } catch (Exception e) {
            // Any thrown error becomes null, as does an unsuccessful reply whose body is null, so
            // the receiver must read a null obj as no answer.
            return null;
        }
    }

    @Override
    protected void onPostExecute(StatusResponse response) {
        progressBar.dismiss();
        handler.obtainMessage(what, response).sendToTarget();
    }
}
