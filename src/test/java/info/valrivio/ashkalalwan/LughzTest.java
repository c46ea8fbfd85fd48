/*
 * Tests the drag game. lock drags shape i from its shape_coords onto its shadow_coords. Each lock
 * must set locked[i] and play the lock clip. After the last shape, a praise clip plays, and once
 * CLIP_MS has passed every shape is unlocked and the round's name and colour players are released.
 * Holding a shape plays its name clip and then its colour clip; dropping it away from its shadow
 * puts it back and buzzes. With every clip failing, a full round must still go through.
 */
package info.valrivio.ashkalalwan;

import static info.valrivio.ashkalalwan.TestSupport.CLIP_MS;
import static info.valrivio.ashkalalwan.TestSupport.assertPlaying;
import static info.valrivio.ashkalalwan.TestSupport.assertPraising;
import static info.valrivio.ashkalalwan.TestSupport.assertReleased;
import static info.valrivio.ashkalalwan.TestSupport.idle;
import static info.valrivio.ashkalalwan.TestSupport.touch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LughzTest {

	@Test
	public void eachShapeLocksOnItsShadowAndTheFullRoundIsPraisedAndDealtAgain() {
		ActivityController<Lughz> screen = TestSupport.launch(Lughz.class);
		Lughz game = screen.get();
		// Copies the arrays of player references, so the old players can still be checked once the
		// next round replaces the entries.
		MediaPlayer[] names = game.mpShape.clone(), colours = game.mpColor.clone();
		for (int i = 0; i < game.n; i++) {
			lock(game, i);
			assertTrue(game.locked[i]);
			assertPlaying(R.raw.lock, game.mpLock);
		}
		MediaPlayer praise = game.mpSuccess;
		assertPraising(game.success, praise);

		// Lets the 800 ms clip length pass, which is when the round must have been dealt again.
		idle(CLIP_MS);
		for (int i = 0; i < game.n; i++) {
			assertFalse(game.locked[i]);
		}
		assertReleased(praise);
		assertReleased(names);
		assertReleased(colours);

		screen.destroy();
		assertReleased(game.mpLock, game.mpBuzz, game.mpSuccess);
		assertReleased(game.mpShape);
		assertReleased(game.mpColor);
	}

	@Test
	public void aRoundIsPlayedThroughSilentlyWhenNoClipCanBePlayed() {
		Lughz game = TestSupport.launchWithoutPlayers(Lughz.class).get();
		for (int i = 0; i < game.n; i++) {
			lock(game, i);
		}
		idle(CLIP_MS);
		for (int i = 0; i < game.n; i++) {
			assertFalse(game.locked[i]);
		}
	}

	/** Drags shape i onto its shadow and lets go. */
	private static void lock(Lughz game, int i) {
		View surface = game.findViewById(R.id.lughzView);
		// The finger goes down on the shape, moves to its shadow, and lifts there.
		touch(surface, MotionEvent.ACTION_DOWN, game.shape_coords[i][0], game.shape_coords[i][1]);
		touch(surface, MotionEvent.ACTION_MOVE, game.shadow_coords[i][0], game.shadow_coords[i][1]);
		touch(surface, MotionEvent.ACTION_UP, game.shadow_coords[i][0], game.shadow_coords[i][1]);
	}

	@Test
	public void aHeldShapeSaysItsNameThenColourAndDroppedAwayGoesBackAndBuzzes() {
		Lughz game = TestSupport.launch(Lughz.class).get();
		View surface = game.findViewById(R.id.lughzView);
		int[] start = game.shape_coords[1].clone();
		// held[1] is the shape's name clip and held[2] its colour clip, as the checks below show.
		int[] held = game.aShapes[game.randomItems[1][0]][game.randomItems[1][1]];
		touch(surface, MotionEvent.ACTION_DOWN, start[0], start[1]);
		assertPlaying(held[1], game.mpShape[1]);
		// At about 533 ms, two thirds of a clip, the colour clip must already have followed the
		// name.
		idle(CLIP_MS * 2 / 3);
		assertPlaying(held[2], game.mpColor[1]);

		// (160, 400) is taken as a point away from shape 1's shadow.
		touch(surface, MotionEvent.ACTION_MOVE, 160, 400);
		touch(surface, MotionEvent.ACTION_UP, 160, 400);
		// A shape dropped away from its shadow must return exactly to where it started.
		assertArrayEquals(start, game.shape_coords[1]);
		assertFalse(game.locked[1]);
		assertPlaying(R.raw.buzz, game.mpBuzz);
	}
}
