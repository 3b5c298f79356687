/*
 * Checks a cold start with one light already stored: MainActivity must register with MyApp and
 * list that light under its stored name. Both the test and MainActivity use the "cookie"
 * preferences, and the looper is idled so work posted at start-up has run before the list is read.
 */
package com.echo.noma_christmas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    @Test
    public void launchStartsAppAndListsStoredLight() {
        // The name key is built from the MAC, lightname plus a1b2c3d4e5f6, while the MAC and type
        // keys are numbered from 0 up to lightcount.
        RuntimeEnvironment.getApplication().getSharedPreferences("cookie", Context.MODE_PRIVATE).edit()
                .putInt("lightcount", 1)
                .putString("lightmac0", "a1b2c3d4e5f6")
                .putString("lighttype0", "38")
                .putString("lightnamea1b2c3d4e5f6", "Porch tree")
                .putString("username", "c29tZW9uZUBleGFtcGxlLm9yZw==")
                .commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // MyApp must hand out the same handler object the activity owns, so messages from the app
        // reach this screen.
        assertTrue(MyApp.getInstance() != null && MyApp.getUiHandler() == activity.uiHandler);
        ListView list = (ListView) activity.listView;
        assertEquals(1, list.getAdapter().getCount());
        // The row is built straight from the adapter, without a recycled view, to read the name it
        // shows.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Porch tree", ((TextView) row.findViewById(R.id.item_name)).getText().toString());
    }
}
