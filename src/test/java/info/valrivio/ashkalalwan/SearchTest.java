/*
 * Tests the find-the-picture game, whose grid shows three cells, one of them holding the clue
 * item. A right tap locks the round and plays praise; once CLIP_MS has passed, a new adapter is in
 * place, the lock is off and the clue and praise players are released. A wrong tap buzzes and
 * leaves the round open. A colour round shows colorExample pictures, asks with the wherecolor clip
 * and then says the colour's name. Without players, rounds still move on.
 */
package info.valrivio.ashkalalwan;

import static info.valrivio.ashkalalwan.TestSupport.CLIP_MS;
import static info.valrivio.ashkalalwan.TestSupport.assertPlaying;
import static info.valrivio.ashkalalwan.TestSupport.assertPraising;
import static info.valrivio.ashkalalwan.TestSupport.assertReleased;
import static info.valrivio.ashkalalwan.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.widget.ImageView;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Test
	public void theRightPictureIsPraisedAndANewRoundIsDealt() {
		Search game = TestSupport.launch(Search.class).get();
		assertEquals(3, game.gridview.getChildCount());
		ListAdapter round = game.gridview.getAdapter();
		MediaPlayer clue = game.mpClue;
		tap(game, true);
		MediaPlayer praise = game.mpSuccess;
		assertPraising(game.success, praise);

		idle(CLIP_MS);
		// A new round is detected as a different adapter object.
		assertNotSame(round, game.gridview.getAdapter());
		assertFalse(game.locked);
		assertReleased(clue, praise);
	}

	@Test
	public void aWrongPictureBuzzesAndTheRoundGoesOn() {
		Search game = TestSupport.launch(Search.class).get();
		tap(game, false);
		assertPlaying(R.raw.buzz, game.mpBuzz);
		assertFalse(game.locked);
		tap(game, true);
		assertTrue(game.locked);
		assertTrue(game.mpSuccess.isPlaying());
	}

	@Test
	public void aColourRoundShowsTheColoursAndAsksWhereTheNamedOneIs() {
		ActivityController<Search> screen = TestSupport.launch(Search.class);
		Search game = screen.get();
		// Keeps winning rounds, waiting CLIP_MS for each new deal, until a colour round comes up.
		// The loop only ends once the game deals one.
		while (game.isColor != 1) {
			tap(game, true);
			idle(CLIP_MS);
		}
		for (int cell = 0; cell < 3; cell++) {
			ImageView picture = (ImageView) game.gridview.getChildAt(cell);
			// Each cell's picture must be created from the colorExample entry of its item.
			assertEquals(game.colorExample[game.randomItems[cell][0]],
					shadowOf(picture.getDrawable()).getCreatedFromResId());
		}
		// At 300 ms the where-is question plays. CLIP_MS later, after it has ended, the colour's
		// name follows.
		idle(300);
		assertPlaying(R.raw.wherecolor, game.mpClue);
		idle(CLIP_MS);
		assertPlaying(game.colorSound[game.clue], game.mpColor);

		MediaPlayer name = game.mpColor;
		// Plays on to the next colour round, by which time the first colour-name player must have
		// been released.
		do {
			tap(game, true);
			idle(CLIP_MS);
		} while (game.isColor != 1);
		assertReleased(name);
		screen.destroy();
		assertReleased(game.mpBuzz, game.mpSuccess, game.mpClue, game.mpColor);
	}

	@Test
	public void roundsGoOnSilentlyWhenNoClipCanBePlayed() {
		Search game = TestSupport.launchWithoutPlayers(Search.class).get();
		tap(game, false);
		tap(game, true);
		idle(CLIP_MS);
		assertFalse(game.locked);
	}

	/** Taps a cell whose item is the clue, or one whose item is not. */
	private static void tap(Search game, boolean right) {
		for (int cell = 0; cell < game.n; cell++) {
			// With right true this taps the first cell whose item equals clue; with right false it
			// taps the first cell whose item does not. If no cell matches, nothing is tapped.
			if ((game.randomItems[cell][0] == game.clue) == right) {
				game.gridview.performItemClick(game.gridview.getChildAt(cell), cell, 0);
				return;
			}
		}
	}
}
