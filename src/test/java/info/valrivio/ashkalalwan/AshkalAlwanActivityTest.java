package info.valrivio.ashkalalwan;

import static info.valrivio.ashkalalwan.TestSupport.assertPlaying;
import static info.valrivio.ashkalalwan.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AshkalAlwanActivityTest {

	@Test
	public void pagesSayTheirShapeWrapAroundAndOpenTheirColours() {
		AshkalAlwanActivity activity = TestSupport.launch(AshkalAlwanActivity.class).get();
		idle(300);
		assertPlaying(activity.shapeSound[activity.pager.getCurrentItem()], activity.mpShape);

		activity.pager.setCurrentItem(0, false);
		activity.prev(null);
		idle(300);
		assertEquals(4, activity.pager.getCurrentItem());
		assertPlaying(R.raw.sh4, activity.mpShape);
		activity.next(null);
		idle(300);
		assertEquals(0, activity.pager.getCurrentItem());
		assertPlaying(R.raw.sh0, activity.mpShape);

		activity.pager.setCurrentItem(2, false);
		idle(300);
		activity.pager.findViewWithTag("2").performClick();
		Intent shape = shadowOf(activity).getNextStartedActivity();
		assertEquals("info.valrivio.ashkalalwan.SHAPE", shape.getAction());
		assertEquals(2, shape.getIntExtra("ShapeNum", -1));
	}
}
