/*
 * Feeds PlacesCallback hand-built OkHttp responses, with no call and no network, and checks what
 * it publishes on the PlacesClient it was given. One test shows that places without a plus code
 * are dropped and that a kept place sits at the centre of its decoded code area. The other shows
 * that an error status, or JSON with no places, throws and leaves client.results unchanged.
 */
package actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.google.openlocationcode.OpenLocationCode;

import java.io.IOException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlacesCallbackTest {
    private static final String PLACES = "{\"places\":["
            + "{\"displayName\":{\"text\":\"Corner Bakery\"},\"formattedAddress\":\"12 Mill Street\",\"plusCode\":{\"globalCode\":\"9C3XGWC2+3Q\"}},"
            + "{\"displayName\":{\"text\":\"Old Town Library\"},\"formattedAddress\":\"5 Church Square\"}]}";

    private final PlacesClient client = new PlacesClient("key");
    private final PlacesCallback callback = new PlacesCallback(client);

    /**
     * Only the status code and body vary between responses. The request, protocol and message are
     * fixed because OkHttp's builder refuses to build a response without them.
     */
    private static Response response(int code, String json) {
        return new Response.Builder()
                .request(new Request.Builder().url("http://127.0.0.1/v1/places:searchText").build())
                .protocol(Protocol.HTTP_1_1).code(code).message("status")
                .body(ResponseBody.create(json, MediaType.get("application/json"))).build();
    }

    @Test
    public void keepsPlacesWithPlusCodesAtTheCentreOfTheirArea() throws IOException {
        callback.onResponse(null, response(200, PLACES));

        List<Place> places = client.results.getValue();
        assertEquals(1, places.size());
        Place place = places.get(0);
        OpenLocationCode.CodeArea area = OpenLocationCode.decode("9C3XGWC2+3Q");
        assertEquals("Corner Bakery", place.getName());
        assertEquals(area.getCenterLatitude(), place.getLatitude(), 1e-9);
        assertEquals(area.getCenterLongitude(), place.getLongitude(), 1e-9);
        // The + of the plus code is percent-encoded as %2B, so the geo URI is not read with a
        // space there.
        assertEquals("geo:0,0?q=9C3XGWC2%2B3Q", place.getGeoUri());
    }

    @Test
    public void failedAnswersLeaveTheResultsAsTheyWere() throws IOException {
        callback.onResponse(null, response(200, PLACES));
        List<Place> before = client.results.getValue();

        assertThrows(IOException.class, () -> callback.onResponse(null, response(500, PLACES)));
        assertThrows(JSONException.class, () -> callback.onResponse(null, response(200, "{}")));
        // assertSame shows that the very same list object remains, not just an equal one.
        assertSame(before, client.results.getValue());
    }
}
