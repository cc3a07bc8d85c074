/*
 * Receives the asynchronous outcome of the text-search POST sent by PlacesClient. A successful
 * reply goes back to that client for parsing, which updates its results flow on the callback
 * thread. Transport failures are only logged.
 */
package actions;

import android.util.Log;

import java.io.IOException;

import kotlin.io.CloseableKt;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

// action for POST callback
public final class PlacesCallback implements Callback {
    public final PlacesClient client;

    public PlacesCallback(PlacesClient client) {
        this.client = client;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        Log.e("Maps", "Places request failed", e);
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        try {
            // Only 2xx codes are parsed; any other status becomes an IOException, which closes the
            // response and then propagates out of onResponse.
            if (200 <= response.code() && response.code() < 300) {
                client.parseResponse(response);
                Log.d("Maps", "Places: " + client.results);
            } else {
                throw new IOException("Unexpected code " + response);
            }
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                // closeFinally attaches any failure from closing to th, so the original error is
                // kept.
                CloseableKt.closeFinally(response, th);
            }
        }
        CloseableKt.closeFinally(response, null);
    }
}
