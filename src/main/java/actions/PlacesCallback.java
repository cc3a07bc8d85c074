package actions;

import D1.A_2;

import android.util.Log;

import java.io.IOException;

// action for POST callback
public final class PlacesCallback {
    public final PlacesClient client;

    public PlacesCallback(PlacesClient client) {
        this.client = client;
    }

    /**
     * Only 2xx statuses are parsed into the client's results; any other status becomes an
     * IOException, which the catch rethrows unchanged after passing it on.
     */
    public final void onResponse(H1.j_2 call, A_2 response) throws IOException {
        PlacesClient placesClient = this.client;
        try {
            if (200 <= response.k && response.k < 300) {
                placesClient.parseResponse(response);
                Log.d("Maps", "Places: " + placesClient.results);
            } else {
                throw new IOException("Unexpected code " + response);
            }
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                io.sentry.config.e_2.x(response, th);
            }
        }
        io.sentry.config.e_2.x(response, null);
    }
}
