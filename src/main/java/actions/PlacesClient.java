package actions;

import D1.A_2;
import D1.B_2;
import D1.C_2;
import D1.q_2;
import D1.t_2;
import D1.u_2;
import D1.w;
import D1.x;
import D1.y_2;

import c1.r_2;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import y1.N_2;
import y1.z_2;

// send request to Text Search API
public final class PlacesClient {
    public final String apiKey;
    public final N_2 results;

    public PlacesClient(String apiKey) {
        this.apiKey = apiKey;
        this.results = z_2.a(r_2.h);
    }

    public final void searchText(String query) {
        io.sentry.android.core.internal.util.g_2.p(query, "query");
        // An empty query returns without building or sending any request.
        if (query.length() == 0) {
            return;
        }

        u_2 client = new u_2();

        // create POST request body; the query is quoted so it stays a valid JSON string
        String postMessage = io.sentry.android.core.internal.util.g_2.l0("\n            {\n              \"textQuery\": "
                + JSONObject.quote(query) + ",\n              \"languageCode\": \"en\"\n            }\n        ");

        w requestBuilder = new w();
        String url = "https://places.googleapis.com/v1/places:searchText";
        String uri;
        {
            if (!u1.h_2.Y0(url, "ws:", true)) {
                if (u1.h_2.Y0(url, "wss:", true)) {
                    uri = "https:".concat(url.substring(4));
                } else {
                    uri = url;
                }
            } else {
                uri = "http:".concat(url.substring(3));
            }
        }
        io.sentry.android.core.internal.util.g_2.p(uri, "<this>");
        q_2 urlBuilder = new q_2();
        urlBuilder.c(null, uri);
        requestBuilder.a = urlBuilder.a();
        requestBuilder.b("X-Goog-Api-Key", apiKey);
        // The response carries only these three fields, which are all that parseResponse reads.
        requestBuilder.b("X-Goog-FieldMask", "places.formattedAddress,places.displayName,places.plusCode");
        t_2 mediaType = E0.d_2.l("application/json; charset=utf-8");
        t_2 contentType = mediaType;
        Charset charset = mediaType.a(null);
        // Runs only when the media type yields no charset; if reparsing the extended string fails,
        // the body is sent with a null content type.
        if (charset == null) {
            charset = u1.a_2.a;
            String mediaTypeString = mediaType + "; charset=utf-8";
            io.sentry.android.core.internal.util.g_2.p(mediaTypeString, "<this>");
            contentType = null;
            try {
                contentType = E0.d_2.l(mediaTypeString);
            } catch (IllegalArgumentException ignored) {}
        }
        byte[] bytes = postMessage.getBytes(charset);
        io.sentry.android.core.internal.util.g_2.o(bytes, "this as java.lang.String).getBytes(charset)");
        E1.b_2.b(bytes.length, 0, bytes.length);
        y_2 requestBody = new y_2(bytes.length, 0, contentType, bytes);
        requestBuilder.c("POST", requestBody);
        x request = requestBuilder.a();

        // send POST request asynchronously
        H1.j_2 call = new H1.j_2(client, request, false);
        PlacesCallback callback = new PlacesCallback(this);
        // A call can be enqueued only once; a second attempt throws.
        if (!call.n.compareAndSet(false, true)) {
            throw new IllegalStateException("Already Executed".toString());
        }

        L1.l_2 platform = L1.l_2.a;
        call.o = L1.l_2.a.g();
        call.l.getClass();
        D1.k_2 dispatcher = call.h.h;
        H1.g_2 asyncCall = new H1.g_2(call, callback);
        dispatcher.getClass();
        // Under the dispatcher lock, the new call is queued, then list c and after it list b are
        // searched for a call to the same host, whose i the new call takes over.
        synchronized (dispatcher) {
            dispatcher.b.add(asyncCall);
            if (!call.j) {
                String host = call.i.a.d;
                Iterator<H1.g_2> it = dispatcher.c.iterator();
                H1.g_2 existingCall = null;
                while (true) {
                    if (!it.hasNext()) {
                        it = dispatcher.b.iterator();
                        while (true) {
                            if (!it.hasNext()) {
                                break;
                            }
                            H1.g_2 next = it.next();
                            if (io.sentry.android.core.internal.util.g_2.j(next.j.i.a.d, host)) {
                                existingCall = next;
                                break;
                            }
                        }
                        break;
                    }
                    H1.g_2 next = it.next();
                    if (io.sentry.android.core.internal.util.g_2.j(next.j.i.a.d, host)) {
                        existingCall = next;
                        break;
                    }
                }
                if (existingCall != null) {
                    asyncCall.i = existingCall.i;
                }
            }
        }
        // Called after the lock is released.
        dispatcher.b();
    }

    // parse API response
    public final void parseResponse(A_2 response) throws IOException {
        try {
            String jsonResults;
            C_2 body = response.n;
            io.sentry.android.core.internal.util.g_2.m(body);
            P1.h_2 source = ((B_2) body).j;
            try {
                B_2 responseBody = (B_2) body;
                t_2 contentType = null;
                switch (responseBody.h) {
                    case 0: {
                        contentType = (t_2) responseBody.k;
                        break;
                    }
                    default: {
                        String mediaType = (String) responseBody.k;
                        if (mediaType != null) {
                            Pattern pattern = t_2.c;
                            try {
                                contentType = E0.d_2.l(mediaType);
                            } catch (IllegalArgumentException ignored) {
                            }
                        }
                    }
                }
                Charset charset;
                // Falls back to u1.a_2.a when the body has no parsable content type or that type
                // names no charset.
                if (contentType == null || (charset = contentType.a(u1.a_2.a)) == null) {
                    charset = u1.a_2.a;
                }
                jsonResults = source.K(E1.b_2.r(source, charset));
            } catch (Throwable th) {
                try {
                    throw th;
                } finally {
                    io.sentry.config.e_2.x(source, th);
                }
            }
            io.sentry.config.e_2.x(source, null);

            // parse result
            JSONObject rawResults = new JSONObject(jsonResults);
            // A response without "places" throws here, so no results are published.
            JSONArray jsonPlaces = rawResults.getJSONArray("places");

            List<Place> places = new ArrayList<>();
            for (int i = 0, length = jsonPlaces.length(); i < length; i++) {
                JSONObject placeObject = jsonPlaces.getJSONObject(i);

                // A place missing displayName.text or formattedAddress throws and aborts the whole
                // parse.
                String name = placeObject.getJSONObject("displayName").getString("text");
                String address = placeObject.getString("formattedAddress");
                String globalCode = null;
                JSONObject plusCodeObject = placeObject.optJSONObject("plusCode");
                if (plusCodeObject != null) {
                    globalCode = plusCodeObject.getString("globalCode");
                }
                if (globalCode == null) {
                    globalCode = "";
                }

                // Places without a plus code are dropped, since no coordinates can be derived for
                // them.
                if (globalCode.length() != 0) {
                    // calculate middle coordinates of the area
                    a1.a_2 latArea = a1.b_2.a(globalCode);
                    // Centre of the decoded area, e.g. bounds 10.0 and 10.1 give 10.05.
                    double latCenter = (latArea.a + latArea.c) / 2.0;
                    a1.a_2 lngArea = a1.b_2.a(globalCode);
                    double lngCenter = (lngArea.b + lngArea.d) / 2.0;

                    // generate a geo URI to output results
                    String googleMapsURI = new StringBuilder().append("geo:").append(latCenter).append(",").append(lngCenter).append("?q=").append(latCenter).append(",").append(lngCenter).toString();
                    // '+' is escaped so it is not read as a space, e.g. "849VCWC8+R9" gives
                    // "geo:0,0?q=849VCWC8%2BR9".
                    String geoURI = u1.h_2.U0("geo:0,0?q=" + globalCode, "+", "%2B");

                    // save info
                    io.sentry.android.core.internal.util.g_2.m(name);
                    io.sentry.android.core.internal.util.g_2.m(address);
                    places.add(new Place(name, address, globalCode, geoURI, latCenter, lngCenter, googleMapsURI));
                }
            }
            // Results are replaced only once every place has parsed; a failure leaves the previous
            // value.
            results.j(places);
        } catch (Throwable thrown) {
            // Every failure, including JSONException, reaches the caller as the original
            // throwable.
            throw rethrow(thrown);
        }
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the throwable leaves unwrapped without a checked
        // declaration.
        throw (T) thrown;
    }
}
