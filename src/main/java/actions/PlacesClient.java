/*
 * Builds a JSON POST for a place text search, sends it asynchronously and turns the reply into
 * Place records with center coordinates and geo URIs. searchText assembles the request and
 * enqueues it with a PlacesCallback, which calls parseResponse once a 2xx reply arrives.
 * parseResponse then replaces the value of the shared results flow. Callers observe results rather
 * than receiving a return value, and each successful search overwrites the previous list.
 */
package actions;

import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import okio.BufferedSource;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.google.openlocationcode.OpenLocationCode;

// send request to Text Search API
public final class PlacesClient {
    public final String apiKey;
    /**
     * Starts as an empty list; each successful parse replaces the whole list, while a failed
     * request or parse leaves the previous value in place.
     */
    public final MutableStateFlow<List<Place>> results;

    public PlacesClient(String apiKey) {
        this.apiKey = apiKey;
        this.results = StateFlowKt.MutableStateFlow(CollectionsKt.emptyList());
    }

    public final void searchText(String query) {
        Intrinsics.checkNotNullParameter(query, "query");
        // An empty query sends nothing and leaves results unchanged.
        if (query.length() == 0) {
            return;
        }

        OkHttpClient client = new OkHttpClient();

        // create POST request body; the query is quoted so it stays a valid JSON string
        String postMessage = StringsKt.trimIndent("\n            {\n              \"textQuery\": "
                + JSONObject.quote(query) + ",\n              \"languageCode\": \"en\"\n            }\n        ");

        Request.Builder requestBuilder = new Request.Builder();
        String url = System.getProperty("places.url", "https://places.googleapis.com/v1/places:searchText");
        String uri;
        {
            if (!StringsKt.startsWith(url, "ws:", true)) {
                if (StringsKt.startsWith(url, "wss:", true)) {
                    uri = "https:".concat(url.substring(4));
                } else {
                    uri = url;
                }
            } else {
                uri = "http:".concat(url.substring(3));
            }
        }
        requestBuilder.url(HttpUrl.get(uri));
        requestBuilder.header("X-Goog-Api-Key", apiKey);
        // The field mask limits the reply to the three fields parseResponse reads.
        requestBuilder.header("X-Goog-FieldMask", "places.formattedAddress,places.displayName,places.plusCode");
        MediaType mediaType = MediaType.get("application/json; charset=utf-8");
        MediaType contentType = mediaType;
        // This media type names utf-8, so charset resolves here and the fallback block below is
        // not entered for it.
        Charset charset = mediaType.charset(null);
        if (charset == null) {
            charset = Charsets.UTF_8;
            String mediaTypeString = mediaType + "; charset=utf-8";
            contentType = null;
            try {
                contentType = MediaType.get(mediaTypeString);
            } catch (IllegalArgumentException ignored) {}
        }
        byte[] bytes = postMessage.getBytes(charset);
        Util.checkOffsetAndCount(bytes.length, 0, bytes.length);
        RequestBody requestBody = RequestBody.create(bytes, contentType, 0, bytes.length);
        requestBuilder.method("POST", requestBody);
        Request request = requestBuilder.build();

        // send POST request asynchronously
        PlacesCallback callback = new PlacesCallback(this);
        // enqueue returns at once; the reply is handled later on an OkHttp worker thread by the
        // callback.
        client.newCall(request).enqueue(callback);
    }

    // parse API response
    public final void parseResponse(Response response) throws IOException {
        try {
            String jsonResults;
            ResponseBody body = response.body();
            Intrinsics.checkNotNull(body);
            BufferedSource source = body.source();
            try {
                MediaType contentType = body.contentType();
                Charset charset;
                // Falls back to Charsets.UTF_8 when the body has no parsable content type or that type
                // names no charset.
                if (contentType == null || (charset = contentType.charset(Charsets.UTF_8)) == null) {
                    charset = Charsets.UTF_8;
                }
                // readBomAsCharset lets a byte-order mark at the start of the body override the
                // declared or fallback charset.
                jsonResults = source.readString(Util.readBomAsCharset(source, charset));
            } catch (Throwable th) {
                try {
                    throw th;
                } finally {
                    CloseableKt.closeFinally(source, th);
                }
            }
            CloseableKt.closeFinally(source, null);

            // parse result
            JSONObject rawResults = new JSONObject(jsonResults);
            // getJSONArray throws when the reply has no places key, so such a reply raises a
            // JSONException instead of clearing results.
            JSONArray jsonPlaces = rawResults.getJSONArray("places");

            List<Place> places = new ArrayList<>();
            for (int i = 0, length = jsonPlaces.length(); i < length; i++) {
                JSONObject placeObject = jsonPlaces.getJSONObject(i);

                String name = placeObject.getJSONObject("displayName").getString("text");
                String address = placeObject.getString("formattedAddress");
                String globalCode = null;
                // A place without a plusCode object, or with an empty global code, is skipped
                // entirely rather than stored without coordinates.
                JSONObject plusCodeObject = placeObject.optJSONObject("plusCode");
                if (plusCodeObject != null) {
                    // getString throws if plusCode exists but lacks globalCode, which aborts the
                    // whole parse and keeps the old results.
                    globalCode = plusCodeObject.getString("globalCode");
                }
                if (globalCode == null) {
                    globalCode = "";
                }

                if (globalCode.length() != 0) {
                    // calculate middle coordinates of the area
                    OpenLocationCode.CodeArea latArea = OpenLocationCode.decode(globalCode);
                    // The center is the midpoint of the decoded cell, e.g. south 10.0 and north
                    // 10.000125 give 10.0000625; longitude is computed the same way from west and
                    // east.
                    double latCenter = (latArea.getSouthLatitude() + latArea.getNorthLatitude()) / 2.0;
                    OpenLocationCode.CodeArea lngArea = OpenLocationCode.decode(globalCode);
                    double lngCenter = (lngArea.getWestLongitude() + lngArea.getEastLongitude()) / 2.0;

                    // generate a geo URI to output results
                    String googleMapsURI = "geo:" + latCenter + "," + lngCenter + "?q=" + latCenter + "," + lngCenter;
                    // A plus code contains '+', which a URI query reads as a space, so it is
                    // escaped: 8FVC9G8F+6X becomes geo:0,0?q=8FVC9G8F%2B6X.
                    String geoURI = StringsKt.replace("geo:0,0?q=" + globalCode, "+", "%2B", false);

                    // save info
                    Intrinsics.checkNotNull(name);
                    Intrinsics.checkNotNull(address);
                    places.add(new Place(name, address, globalCode, geoURI, latCenter, lngCenter, googleMapsURI));
                }
            }
            // The list is published in one setValue call, so observers see either the old list or
            // the complete new one.
            results.setValue(places);
        } catch (Throwable thrown) {
            // Every failure, including the checked IOException from reading the body, leaves
            // through rethrow unchanged rather than wrapped.
            throw rethrow(thrown);
        }
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked throwable escape undeclared; the RuntimeException
        // return type exists only so callers can write throw rethrow(...).
        throw (T) thrown;
    }
}
