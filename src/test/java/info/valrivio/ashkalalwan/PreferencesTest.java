/*
 * Tests the settings path from ShaklDraw. The menu's Preferences item must start an intent that
 * resolves to the Preferences activity. That activity is then built from the same intent, and its
 * ScreenOn and FullScreen boxes must start checked. One tap on each box unchecks both, and after
 * pause and resume the game window must carry FLAG_FORCE_NOT_FULLSCREEN and neither
 * FLAG_FULLSCREEN nor FLAG_KEEP_SCREEN_ON. A second tap on each box brings the opposite flags
 * back.
 */
package info.valrivio.ashkalalwan;

import static info.valrivio.ashkalalwan.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.view.Menu;
import android.view.WindowManager.LayoutParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	@Test
	public void theMenuOpensTheSettingsAndTheirBoxesTakeEffectOnReturn() {
		ActivityController<ShaklDraw> screen = TestSupport.launch(ShaklDraw.class);
		ShaklDraw game = screen.get();
		Menu menu = new RoboMenu(game);
		game.onCreateOptionsMenu(menu);
		assertTrue(game.onOptionsItemSelected(menu.findItem(R.id.Preferences)));
		// Resolving through the package manager checks that the manifest maps this intent to
		// Preferences, whatever form the intent takes.
		Intent prefs = shadowOf(game).getNextStartedActivity();
		assertEquals(Preferences.class.getName(),
				game.getPackageManager().resolveActivity(prefs, 0).activityInfo.name);

		Preferences settings = Robolectric.buildActivity(Preferences.class, prefs).setup().get();
		// Runs work already posted to the main looper, so the settings list has rows to read and
		// tap.
		idle(0);
		CheckBoxPreference screenOn = (CheckBoxPreference) settings.findPreference("ScreenOn");
		CheckBoxPreference fullScreen = (CheckBoxPreference) settings.findPreference("FullScreen");
		assertTrue(screenOn.isChecked());
		assertTrue(fullScreen.isChecked());

		tapBoth(settings);
		assertFalse(screenOn.isChecked());
		assertFalse(fullScreen.isChecked());
		// The flags are checked after a pause and resume, because that is the point at which the
		// game picks up the changed settings.
		screen.pause().resume();
		int flags = game.getWindow().getAttributes().flags;
		// With both boxes off, only FORCE_NOT_FULLSCREEN of the three flags may be set.
		assertEquals(LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, flags & LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		assertEquals(0, flags & (LayoutParams.FLAG_FULLSCREEN | LayoutParams.FLAG_KEEP_SCREEN_ON));

		tapBoth(settings);
		screen.pause().resume();
		flags = game.getWindow().getAttributes().flags;
		assertEquals(0, flags & LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		assertEquals(LayoutParams.FLAG_FULLSCREEN | LayoutParams.FLAG_KEEP_SCREEN_ON,
				flags & (LayoutParams.FLAG_FULLSCREEN | LayoutParams.FLAG_KEEP_SCREEN_ON));
	}

	/** Taps the two boxes in the settings list, as the user would. */
	private static void tapBoth(Preferences settings) {
		// Relies on rows 0 and 1 being the two boxes. getChildAt only finds rows that have been
		// laid out.
		for (int row = 0; row < 2; row++) {
			settings.getListView().performItemClick(settings.getListView().getChildAt(row), row, 0);
		}
	}
}
