/*
 * Tests the tracing game. Each shape is a list of points, and the red dot is point 0. trace drags
 * through every point in turn, after which pointIndex must equal the point count and the shape's
 * song must play. A drag that starts away from the dot draws nothing. The next and prev buttons
 * wrap around the shapes and reset pointIndex and hitCount. Without players, tracing and moving on
 * still work.
 */
package info.valrivio.ashkalalwan;

import static info.valrivio.ashkalalwan.TestSupport.assertPlaying;
import static info.valrivio.ashkalalwan.TestSupport.assertReleased;
import static info.valrivio.ashkalalwan.TestSupport.idle;
import static info.valrivio.ashkalalwan.TestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ShaklDrawTest {

	@Test
	public void theShapeTracedFromTheRedDotIsDrawnToTheEndAndSung() {
		ActivityController<ShaklDraw> screen = TestSupport.launch(ShaklDraw.class);
		ShaklDraw game = screen.get();
		// Waits 700 ms, after which the followred instruction must be playing.
		idle(700);
		MediaPlayer instruction = game.mpInstruction;
		assertPlaying(R.raw.followred, instruction);

		trace(game);
		assertEquals(game.shape[game.shapeIndex].length, game.pointIndex);
		assertPlaying(game.songs[game.shapeIndex], game.mpSuccess);

		screen.destroy();
		assertReleased(instruction, game.mpLock, game.mpSuccess);
	}

	@Test
	public void shapesAreTracedSilentlyWhenNoClipCanBePlayed() {
		ShaklDraw game = TestSupport.launchWithoutPlayers(ShaklDraw.class).get();
		idle(700);
		trace(game);
		assertEquals(game.shape[game.shapeIndex].length, game.pointIndex);
		game.findViewById(R.id.next).performClick();
		assertEquals(0, game.pointIndex);
	}

	@Test
	public void aTouchAwayFromTheRedDotDrawsNothing() {
		ShaklDraw game = TestSupport.launch(ShaklDraw.class).get();
		View surface = game.findViewById(R.id.drawView);
		// The centre is assumed not to lie on point 0, so this drag starts off the red dot.
		touch(surface, MotionEvent.ACTION_DOWN, (int) game.centerX, (int) game.centerY);
		touch(surface, MotionEvent.ACTION_MOVE, x(game, 1), y(game, 1));
		assertEquals(0, game.pointIndex);
		assertEquals(0, game.hitCount);
	}

	@Test
	public void theButtonsWrapRoundTheShapesAndStartThemAfresh() {
		ShaklDraw game = TestSupport.launch(ShaklDraw.class).get();
		View surface = game.findViewById(R.id.drawView);
		int last = game.shape.length - 1;
		// Starting on the last shape lets next test the wrap to shape 0.
		game.shapeIndex = last;
		drawFirstSide(game, surface);
		MediaPlayer song = game.mpSuccess;
		game.findViewById(R.id.next).performClick();
		assertReleased(song);
		assertEquals(0, game.shapeIndex);
		assertEquals(0, game.pointIndex);
		assertEquals(0, game.hitCount);
		// The new player is loaded with shape 0's song but has not been started.
		assertEquals(game.songs[0], shadowOf(game.mpSuccess).getSourceResId());

		drawFirstSide(game, surface);
		game.findViewById(R.id.prev).performClick();
		assertEquals(last, game.shapeIndex);
		assertEquals(0, game.pointIndex);
		assertEquals(0, game.hitCount);
	}

	/** Traces the whole shape in one drag from its red dot. */
	private static void trace(ShaklDraw game) {
		View surface = game.findViewById(R.id.drawView);
		int points = game.shape[game.shapeIndex].length;
		touch(surface, MotionEvent.ACTION_DOWN, x(game, 0), y(game, 0));
		for (int i = 1; i < points; i++) {
			touch(surface, MotionEvent.ACTION_MOVE, x(game, i), y(game, i));
		}
		// The finger lifts on the last point, so the drag ends where the shape closes.
		touch(surface, MotionEvent.ACTION_UP, x(game, points - 1), y(game, points - 1));
	}

	private static void drawFirstSide(ShaklDraw game, View surface) {
		touch(surface, MotionEvent.ACTION_DOWN, x(game, 0), y(game, 0));
		touch(surface, MotionEvent.ACTION_MOVE, x(game, 1), y(game, 1));
		assertEquals(1, game.pointIndex);
	}

	/** The screen coordinates of the current shape's point, as ShaklDraw places it. */
	private static int x(ShaklDraw game, int point) {
		// Point coordinates are fractions of half the width. For example, with centerX 240 and a
		// point x of 0.5, the screen x is 240 + 120 = 360.
		return (int) (game.centerX + game.centerX * game.shape[game.shapeIndex][point][0]);
	}

	private static int y(ShaklDraw game, int point) {
		// y is scaled by centerX too, so the shape keeps its proportions, and it is shifted down
		// by topMarg. For example, with centerY 400, centerX 240, a point y of -0.5 and topMarg
		// 20, the result is 400 - 120 + 20 = 300.
		return (int) (game.centerY + game.centerX * game.shape[game.shapeIndex][point][1] + game.topMarg);
	}
}
