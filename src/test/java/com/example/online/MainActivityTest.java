/*
 * Checks that the package's launcher intent resolves to MainActivity and that, started with that
 * intent, it lays out at least one child in its entries container.
 */
package com.example.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import org.robolectric.RuntimeEnvironment;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launcherOpensMainActivityWithItsEntries() {
        // Null here would mean no launcher activity is declared, and the next line would throw.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.example.online");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertTrue(((LinearLayout) activity.findViewById(R.id.entries)).getChildCount() > 0);
    }
}
