/*
 * Shows one shape in ten colours and says the name of the colour that is tapped. onCreate reads
 * ShapeNum from the intent and shows column 0 of that shape's row. It then fills the grid with one
 * swatch per entry of colors. A tap at grid position p shows shapeColor[ShapeNum][p] and plays
 * clip p, taken from squareColorSound when ShapeNum is 2 and from colorSound otherwise. Only one
 * player is alive at a time: each tap releases the previous player before creating the next, and
 * onDestroy releases the last one.
 */
package info.valrivio.ashkalalwan;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

/**
 * One shape's colours, opened from a shape page with its "ShapeNum". Tapping a colour shows the
 * shape in that colour and says the colour's name.
 */
public class Shakl extends Activity implements ViewSwitcher.ViewFactory{
	/**
	 * Holds only the latest colour clip. It is null before the first tap and after any tap whose
	 * clip could not be created.
	 */
	MediaPlayer mpColor;
	ImageSwitcher switcher;
	GridView colorGrid;
	/**
	 * Indexes shapeColor directly, so it must be 0 to 4. Only the value 2 switches to the
	 * squareColorSound clips.
	 */
	int ShapeNum;
	/**
	 * Rows follow the shape pages (circle, star, square, pentagon, triangle); columns follow
	 * colors.
	 */
	int[][] shapeColor = {
			{R.drawable.ls0_c0, R.drawable.ls0_c1, R.drawable.ls0_c2, R.drawable.ls0_c3, R.drawable.ls0_c4,
				R.drawable.ls0_c5, R.drawable.ls0_c6, R.drawable.ls0_c7, R.drawable.ls0_c8, R.drawable.ls0_c9},
			{R.drawable.ls1_c0, R.drawable.ls1_c1, R.drawable.ls1_c2, R.drawable.ls1_c3, R.drawable.ls1_c4,
				R.drawable.ls1_c5, R.drawable.ls1_c6, R.drawable.ls1_c7, R.drawable.ls1_c8, R.drawable.ls1_c9},
			{R.drawable.ls2_c0, R.drawable.ls2_c1, R.drawable.ls2_c2, R.drawable.ls2_c3, R.drawable.ls2_c4,
				R.drawable.ls2_c5, R.drawable.ls2_c6, R.drawable.ls2_c7, R.drawable.ls2_c8, R.drawable.ls2_c9},
			{R.drawable.ls3_c0, R.drawable.ls3_c1, R.drawable.ls3_c2, R.drawable.ls3_c3, R.drawable.ls3_c4,
				R.drawable.ls3_c5, R.drawable.ls3_c6, R.drawable.ls3_c7, R.drawable.ls3_c8, R.drawable.ls3_c9},
			{R.drawable.ls4_c0, R.drawable.ls4_c1, R.drawable.ls4_c2, R.drawable.ls4_c3, R.drawable.ls4_c4,
				R.drawable.ls4_c5, R.drawable.ls4_c6, R.drawable.ls4_c7, R.drawable.ls4_c8, R.drawable.ls4_c9}};
	/**
	 * Sets the grid's length and swatch order. Grid position p here must match column p of
	 * shapeColor and clip p of both sound arrays, so all four must stay ten long.
	 */
	int[] colors = {R.color.aswad, R.color.ramadi, R.color.bunni, R.color.burtuqali, R.color.banafsaji,
			R.color.zahri, R.color.azraq, R.color.akhdar, R.color.ahmar, R.color.asfar};
	int[] colorSound = {R.raw.m00, R.raw.m01, R.raw.m02, R.raw.m03, R.raw.m04, R.raw.m05,
			R.raw.m06, R.raw.m07, R.raw.m08, R.raw.m09};
	/**
	 * The square's colours are said with these clips, as Lughz says them.
	 */
	int[] squareColorSound = {R.raw.f00, R.raw.f01, R.raw.f02, R.raw.f03, R.raw.f04, R.raw.f05,
			R.raw.f06, R.raw.f07, R.raw.f08, R.raw.f09};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.shakl);

		// With no extra, the default 0 selects the first row.
		ShapeNum = getIntent().getIntExtra("ShapeNum", 0);

		switcher = (ImageSwitcher) findViewById(R.id.switcher1);
		// The factory must be set before setImageResource, because the switcher builds its views
		// through makeView and would otherwise have nothing to draw into.
		switcher.setFactory(this);
		// The shape first shows in colour 0.
		switcher.setImageResource(shapeColor[ShapeNum][0]);

		colorGrid = (GridView) findViewById(R.id.ColorGrid);
		colorGrid.setAdapter(new ColorAdapter(this));
		// For example, on shape 3 a tap at position 6 shows ls3_c6 and plays m06, while on shape 2
		// a tap at position 4 shows ls2_c4 and plays f04.
		colorGrid.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				switcher.setImageResource(shapeColor[ShapeNum][position]);
				// The old player is released first, so at most one native player is held.
				if(mpColor!=null)
					mpColor.release();
				// MediaPlayer.create returns null on failure; the colour then shows unsaid.
				mpColor = MediaPlayer.create(Shakl.this,
						ShapeNum==2 ? squareColorSound[position] : colorSound[position]);
				if(mpColor!=null)
					mpColor.start();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Earlier players were released on each tap, so only the latest one is left to free here.
		if(mpColor!=null)
			mpColor.release();
	}

	/**
	 * The switcher calls this to create the views it alternates between. Each view fills the
	 * switcher and scales the picture to fit inside it.
	 */
	@Override
	public View makeView() {
		ImageView imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setLayoutParams(new ImageSwitcher.LayoutParams(
				ImageSwitcher.LayoutParams.MATCH_PARENT, ImageSwitcher.LayoutParams.MATCH_PARENT));
		return imageView;
	}

	/** One swatch a colour, in the order of colors. */
	public class ColorAdapter extends BaseAdapter {
		private Context mContext;

		public ColorAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			return colors.length;
		}

		/**
		 * The click listener works from position alone and never reads the item or the id.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled swatch already has its 60-pixel-high layout, so only its background
			// changes per position.
			View swatch = convertView;
			if (swatch == null) {
				swatch = new View(mContext);
				swatch.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, 60));
			}
			swatch.setBackgroundResource(colors[position]);
			return swatch;
		}
	}
}
