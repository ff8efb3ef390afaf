/*
 * Checks the tide station list: main sites ordered first, search by name, voice search and the
 * favourites filter. A favourite is stored before the activity starts so the favourites filter has
 * exactly one entry to show. The test sets the iflytek.speech system property before clicking the
 * voice button, expects the spoken text in the name field, and clears the property in finally so
 * it cannot leak into other tests.
 */
package net.caltador.smartwater;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import net.caltador.smartwater.activity.RainAndWater.TideActivity;
import net.caltador.smartwater.util.SharedPreferencesUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static net.caltador.smartwater.WaterScreensTest.awaitRows;
import static net.caltador.smartwater.WaterScreensTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TideTest {
    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void mainSitesComeFirstAndSearchVoiceAndMineNarrowTheList() throws Exception {
        // Must be stored before setup so the screen sees it when it loads.
        SharedPreferencesUtil.addTideFavorites("2101");
        final TideActivity activity = Robolectric.setupActivity(TideActivity.class);
        final View content = activity.findViewById(R.id.contentLayout);
        // Waits until the server's five stations are listed.
        awaitRows(content, 5);
        ListView list = find(content, ListView.class);
        //健跳 is first in the server's answer but not a main site
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("镇海"));
        assertTrue(list.getAdapter().getItem(3).toString().startsWith("健跳"));

        ((EditText) activity.findViewById(R.id.name)).setText("石浦");
        // Filtering by name happens as the text changes, without a request, so no wait is needed.
        assertEquals(1, list.getCount());
        ((EditText) activity.findViewById(R.id.name)).setText("");
        System.setProperty("iflytek.speech", "健跳");
        try {
            activity.findViewById(R.id.voice).performClick();
            // The voice result arrives asynchronously, so the row count is polled.
            StandInServer.await(() -> find(content, ListView.class).getCount() == 1);
        } finally {
            System.clearProperty("iflytek.speech");
        }
        assertEquals("健跳", ((EditText) activity.findViewById(R.id.name)).getText().toString());

        activity.findViewById(R.id.showMe).performClick();
        // Only the stored favourite remains.
        assertEquals(1, list.getCount());
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("西泽"));
    }
}
