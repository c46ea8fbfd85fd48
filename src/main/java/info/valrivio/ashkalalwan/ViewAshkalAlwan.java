/*
 * Supplies the shape pager with one ImageView per entry of shapePicture. Each view is tagged with
 * its position as a string, and a click on it goes to activity.colors(v). The page view itself is
 * the key object: instantiateItem adds and returns it, destroyItem removes it, and
 * isViewFromObject compares by identity.
 */
package info.valrivio.ashkalalwan;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * The five shape pages, in the order of the activity's shapeSound. Each page shows its shape, and
 * a tap on the shape opens that shape's colours.
 */
public class ViewAshkalAlwan extends PagerAdapter {

	AshkalAlwanActivity activity;
	/**
	 * The position here becomes the ShapeNum tag, so the order must match the rows of Shakl's
	 * shapeColor.
	 */
	int shapePicture[] =
{ 	R.drawable.ls0_c8, 	//circle
R.drawable.ls1_c9, 	//star
R.drawable.ls2_c6, 	//square
R.drawable.ls3_c7, 	//pentagon
R.drawable.ls4_c3 	//triangle
};

	public ViewAshkalAlwan(AshkalAlwanActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return shapePicture.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView shape = new ImageView(activity);
		shape.setImageResource(shapePicture[position]);
		// colors reads the shape number back from the tag.
		shape.setTag(String.valueOf(position));
		shape.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.colors(v);
			}
		});
		container.addView(shape);
		return shape;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
