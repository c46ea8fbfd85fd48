/*
 * Tests the colour screen. A tap on pager page 3 must start an intent that resolves to Shakl, and
 * Shakl built from it first shows ls3_c0 with ten swatches, the seventh of them azraq. Tapping
 * that swatch shows ls3_c6 and plays m06. The square (ShapeNum 2) uses the f clips and releases
 * its player on destroy. When no clip can be played, the colour must still show with mpColor null.
 */
package info.valrivio.ashkalalwan;

import static info.valrivio.ashkalalwan.TestSupport.assertPlaying;
import static info.valrivio.ashkalalwan.TestSupport.assertReleased;
import static info.valrivio.ashkalalwan.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ShaklTest {

	@Test
	public void aTappedShapeOpensItsColoursAndEachShowsAndSaysItself() {
		AshkalAlwanActivity pages = TestSupport.launch(AshkalAlwanActivity.class).get();
		pages.pager.setCurrentItem(3, false);
		idle(300);
		pages.pager.findViewWithTag("3").performClick();
		Intent shape = shadowOf(pages).getNextStartedActivity();
		assertEquals(Shakl.class.getName(),
				pages.getPackageManager().resolveActivity(shape, 0).activityInfo.name);

		Shakl colours = Robolectric.buildActivity(Shakl.class, shape).setup().get();
		assertTrue(shows(colours, R.drawable.ls3_c0));
		assertEquals(10, colours.colorGrid.getChildCount());
		// setBackgroundResource with a colour resource gives a ColorDrawable, so its colour can be
		// compared with the resource value.
		assertEquals(colours.getColor(R.color.azraq),
				((ColorDrawable) colours.colorGrid.getChildAt(6).getBackground()).getColor());
		tap(colours, 6);
		assertTrue(shows(colours, R.drawable.ls3_c6));
		assertPlaying(R.raw.m06, colours.mpColor);
	}

	@Test
	public void theSquareSaysItsColoursWithTheFClips() {
		// square builds Shakl directly rather than through launch, so the clip lengths have to be
		// set here.
		TestSupport.decodeClips();
		ActivityController<Shakl> screen = square();
		Shakl colours = screen.get();
		tap(colours, 4);
		assertTrue(shows(colours, R.drawable.ls2_c4));
		assertPlaying(R.raw.f04, colours.mpColor);

		screen.destroy();
		assertReleased(colours.mpColor);
	}

	@Test
	public void aColourStillShowsWhenNoClipCanBePlayed() {
		// Every player creation now fails, so the tap must end with mpColor null, as checked
		// below.
		TestSupport.failClips();
		Shakl colours = square().get();
		tap(colours, 4);
		assertTrue(shows(colours, R.drawable.ls2_c4));
		assertNull(colours.mpColor);
	}

	private static ActivityController<Shakl> square() {
		// buildActivity is given the class, so this intent only needs to carry the action and
		// ShapeNum.
		return Robolectric.buildActivity(Shakl.class,
				new Intent("info.valrivio.ashkalalwan.SHAPE").putExtra("ShapeNum", 2)).setup();
	}

	/**
	 * Robolectric's ViewAnimator shadow keeps the displayed child apart from the switcher's own
	 * count, so the picture is looked for in either of its two views.
	 */
	private static boolean shows(Shakl colours, int picture) {
		for (int i = 0; i < colours.switcher.getChildCount(); i++) {
			Drawable shown = ((ImageView) colours.switcher.getChildAt(i)).getDrawable();
			if (shown != null && shadowOf(shown).getCreatedFromResId() == picture)
				return true;
		}
		return false;
	}

	private static void tap(Shakl colours, int colour) {
		colours.colorGrid.performItemClick(colours.colorGrid.getChildAt(colour), colour, 0);
	}
}
