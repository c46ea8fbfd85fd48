/*
 * Provides the shared test helpers. launch makes every clip report CLIP_MS, and
 * launchWithoutPlayers makes every clip fail; both then start the activity through its launcher
 * intent. idle advances the paused main looper's clock. touch sends one event. The assert helpers
 * read ShadowMediaPlayer's source and state. The media-info provider is static, so it must be set
 * before the activity creates any player.
 */
package info.valrivio.ashkalalwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.IntStream;

/** Starts activities as the launcher does and reads what they play. */
final class TestSupport {
	/**
	 * An 800 ms clip length. Tests wait this long to let a clip finish.
	 */
	static final int CLIP_MS = 800;

	/** Every clip reports CLIP_MS, as a device's decoder would report its length. */
	static void decodeClips() {
		// Each clip gets a duration of CLIP_MS and a preparation delay of 0, so players are ready
		// at once.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(CLIP_MS, 0));
	}

	/**
	 * No clip can be made into a player, as on a device whose players have run out. A player asked
	 * for again and again fails the test instead of hanging it.
	 */
	static void failClips() {
		AtomicInteger asked = new AtomicInteger();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			// Counts the requests, and the 100th request fails the test with this message.
			assertTrue("a player that can't be made is asked for again and again", asked.incrementAndGet() < 100);
			// With no media info, the tests expect MediaPlayer.create to give null.
			return null;
		});
	}

	static <T extends Activity> ActivityController<T> launch(Class<T> activity) {
		decodeClips();
		return enter(activity);
	}

	static <T extends Activity> ActivityController<T> launchWithoutPlayers(Class<T> activity) {
		failClips();
		return enter(activity);
	}

	/** Finds the activity among the manifest's launcher entries and starts it from there. */
	private static <T extends Activity> ActivityController<T> enter(Class<T> activity) {
		// setPackage limits the search to this app's own launcher entries.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		for (ResolveInfo entry : RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0)) {
			if (entry.activityInfo.name.equals(activity.getName())) {
				// setup takes the activity through create, start and resume, so its views and
				// first posted work exist.
				return Robolectric.buildActivity(activity,
						main.setClassName(entry.activityInfo.packageName, entry.activityInfo.name)).setup();
			}
		}
		// Reached when the class is not declared as a launcher entry in the manifest.
		throw new AssertionError(activity.getName() + " is not a launcher entry");
	}

	static void idle(long millis) {
		// Runs every task posted to the main looper up to the new time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** One touch event, as the finger would deliver it to the view. */
	static void touch(View view, int action, int x, int y) {
		// Down time, event time and meta state are all 0. Dispatching goes through the view's
		// touch listeners and its onTouchEvent.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	static void assertPlaying(int clip, MediaPlayer mp) {
		// getSourceResId is the raw resource the player was created from.
		assertEquals(clip, shadowOf(mp).getSourceResId());
		assertTrue(mp.isPlaying());
	}

	/** Each player has been released, so its native resources are free again. */
	static void assertReleased(MediaPlayer... players) {
		for (MediaPlayer mp : players)
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
	}

	/** The player plays one of the game's praise clips. */
	static void assertPraising(int[] praise, MediaPlayer mp) {
		int clip = shadowOf(mp).getSourceResId();
		// First checks that the clip is one of the praise clips, then that it is playing.
		assertTrue(IntStream.of(praise).anyMatch(each -> each == clip));
		assertPlaying(clip, mp);
	}
}
