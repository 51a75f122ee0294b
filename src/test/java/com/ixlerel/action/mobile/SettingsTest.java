/*
 * Tests of the drawer's Settings screen, each opened through Flow.main. After a toggle is tapped,
 * the test checks both the stored value (the language row in DBConHelper, or
 * functions.isNotification) and that reopening the screen shows the choice as checked. The
 * language test follows the restart intent through SplashActivity into a fresh MainActivity.
 */
package com.ixlerel.action.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixlerel.action.mobile.utils.DBConHelper;
import com.ixlerel.action.mobile.utils.functions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The drawer's Settings screen: the language and the notifications switches. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void switchingToArabicStoresItAndRestartsTheAppInArabic() {
        MainActivity main = Flow.main();
        settings(main).getView().findViewById(R.id.arTogl).performClick();
        // The language is stored in the local database as "ar" before the restart.
        assertEquals("ar", new DBConHelper(main).getLang().get("lang_name"));
        assertTrue(main.isFinishing());
        // The app restarts itself through SplashActivity, and the old main screen finishes.
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        Flow.launch(restart);
        // Flow.next waits up to 10 s for the activity that the relaunch produces.
        MainActivity again = (MainActivity) Flow.next(10000);
        Fragment shown = settings(again);
        // The bar title shows Settings in Arabic, proving that the new locale is applied after the
        // restart.
        assertEquals("الإعدادات", ((TextView) again.findViewById(R.id.barTitle)).getText().toString());
        assertTrue(toggle(shown, R.id.arTogl).isChecked());
        assertFalse(toggle(shown, R.id.enTogl).isChecked());
    }

    @Test
    public void notificationsSwitchStoresTheTappedChoiceAndShowsItNextTime() {
        MainActivity main = Flow.main();
        toggle(settings(main), R.id.enableTogl).performClick();
        assertTrue(functions.isNotification(main));
        // Reopening the screen makes the toggles read the stored value again, rather than keeping
        // their tapped state.
        Fragment shown = settings(main);
        assertTrue(toggle(shown, R.id.enableTogl).isChecked());
        assertFalse(toggle(shown, R.id.disableTogl).isChecked());

        toggle(shown, R.id.disableTogl).performClick();
        assertFalse(functions.isNotification(main));
        shown = settings(main);
        assertTrue(toggle(shown, R.id.disableTogl).isChecked());
        assertFalse(toggle(shown, R.id.enableTogl).isChecked());
    }

    /**
     * Selects the settings item in the drawer and returns the fragment that Flow.shown reports.
     */
    private static Fragment settings(MainActivity main) {
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_setting));
        return Flow.shown(main);
    }

    private static ToggleButton toggle(Fragment settings, int id) {
        return settings.getView().findViewById(id);
    }
}
