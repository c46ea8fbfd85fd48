/*
 * Tests the shape pager activity. On start it plays the shapeSound clip of the current page. prev
 * on page 0 wraps to page 4 and releases the earlier player, and next on page 4 wraps back to page
 * 0. A tap on page 2 sends the SHAPE action with ShapeNum 2, and destroying the activity releases
 * the player. With every clip failing, turning a page must leave mpShape null instead of crashing.
 */
package info.valrivio.ashkalalwan;

import static info.valrivio.ashkalalwan.TestSupport.assertPlaying;
import static info.valrivio.ashkalalwan.TestSupport.assertReleased;
import static info.valrivio.ashkalalwan.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AshkalAlwanActivityTest {

	@Test
	public void pagesSayTheirShapeWrapAroundAndOpenTheirColours() {
		ActivityController<AshkalAlwanActivity> screen = TestSupport.launch(AshkalAlwanActivity.class);
		AshkalAlwanActivity activity = screen.get();
		// Runs the work posted in the first 300 ms of main-looper time before the clip is checked.
		idle(300);
		assertPlaying(activity.shapeSound[activity.pager.getCurrentItem()], activity.mpShape);
		MediaPlayer first = activity.mpShape;

		// With smoothScroll false the move to page 0 happens at once, so prev starts from the
		// first page.
		activity.pager.setCurrentItem(0, false);
		activity.prev(null);
		idle(300);
		assertReleased(first);
		assertEquals(4, activity.pager.getCurrentItem());
		assertPlaying(R.raw.sh4, activity.mpShape);
		activity.next(null);
		idle(300);
		assertEquals(0, activity.pager.getCurrentItem());
		assertPlaying(R.raw.sh0, activity.mpShape);

		activity.pager.setCurrentItem(2, false);
		idle(300);
		// Finds the page by the "2" tag that ViewAshkalAlwan sets.
		activity.pager.findViewWithTag("2").performClick();
		Intent shape = shadowOf(activity).getNextStartedActivity();
		assertEquals("info.valrivio.ashkalalwan.SHAPE", shape.getAction());
		assertEquals(2, shape.getIntExtra("ShapeNum", -1));

		screen.destroy();
		assertReleased(activity.mpShape);
	}

	@Test
	public void pagesTurnSilentlyWhenNoClipCanBePlayed() {
		AshkalAlwanActivity activity = TestSupport.launchWithoutPlayers(AshkalAlwanActivity.class).get();
		idle(300);
		activity.next(null);
		idle(300);
		assertNull(activity.mpShape);
	}
}
