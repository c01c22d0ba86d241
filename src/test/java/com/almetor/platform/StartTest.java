/*
 * Checks the first launch with no session: StartActivity starts HomeActivity and finishes itself.
 * Home then opens on the 实体店 tab, the third bottom button, which shows the third fragment and
 * hides the first.
 */
package com.almetor.platform;

import android.content.Intent;
import android.widget.Button;

import com.almetor.platform.ui.StartActivity;
import com.almetor.platform.ui.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startWithoutSessionShowsShopsTab() {
        Servers.start();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());

        // The intent StartActivity fired is passed back in, so HomeActivity starts with the extras
        // the start screen put on it.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        Button shops = home.findViewById(R.id.p_rb_3);
        assertEquals("实体店", shops.getText().toString());
        // The selected tab's label takes the home_bottom colour, which marks it as the chosen one.
        assertEquals(home.getResources().getColor(R.color.home_bottom), shops.getCurrentTextColor());
        assertFalse(HomeActivity.mFragments[2].isHidden());
        assertTrue(HomeActivity.mFragments[0].isHidden());
    }
}
