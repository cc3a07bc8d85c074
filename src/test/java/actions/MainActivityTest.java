/*
 * Runs MainActivity under Robolectric against a local PlacesServer that is started before each
 * test and stopped after it. The tests drive the screen as a user would: they search, wait for
 * rows, and then check the row text, the clipboard after a row's second child is pressed, or the
 * chooser intent after its third child is pressed.
 */
package actions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import actions.places.R;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.PlacesServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private HttpServer server;
    private MainActivity activity;

    @Before
    public void start() throws IOException {
        server = PlacesServer.start(0);
        // The server was started on port 0, so its real port is read back here. The property is
        // set before the activity is built, so it is in place whenever the client reads it.
        System.setProperty("places.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/places:searchText");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stop() {
        server.stop(0);
        System.clearProperty("places.url");
    }

    // Types the query, presses search and waits up to two seconds for places to be listed.
    private LinearLayout search(String query) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.query)).setText(query);
        activity.findViewById(R.id.search).performClick();
        LinearLayout list = activity.findViewById(R.id.places);
        // Each round idles the main looper so that posted work runs, such as the collector that
        // adds rows. A search with no results runs all 40 rounds of 50 ms and returns the empty
        // list.
        for (int i = 0; i < 40 && list.getChildCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list;
    }

    private static String text(LinearLayout list, int row) {
        return ((TextView) ((LinearLayout) list.getChildAt(row)).getChildAt(0)).getText().toString();
    }

    @Test
    public void searchListsThePlacesThatMatch() throws InterruptedException {
        // No rows appear here even after the full wait, so this call alone takes about two
        // seconds.
        assertEquals(0, search("").getChildCount());

        LinearLayout list = search("bakery");
        assertEquals(2, list.getChildCount());
        assertEquals("Corner Bakery\n12 Mill Street, London\n9C3XGWC2+3Q", text(list, 0));
        assertEquals("River Bakery\n3 Quay Road, London\n9C3XGW85+64", text(list, 1));
    }

    @Test
    public void copyPutsNameAndAddressOnTheClipboard() throws InterruptedException {
        ((LinearLayout) search("museum").getChildAt(0)).getChildAt(1).performClick();

        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        // The expected text is the name, a comma and a space, then the address, so copying joins
        // the payload's two parts that way.
        assertEquals("Harbour Museum, 1 Dock Lane, London", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void shareOffersNameAndAddress() throws InterruptedException {
        ((LinearLayout) search("museum").getChildAt(0)).getChildAt(2).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Harbour Museum", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("1 Dock Lane, London", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
