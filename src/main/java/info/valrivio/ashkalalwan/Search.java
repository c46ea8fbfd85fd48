/*
 * Runs a repeating picture quiz: each round shows three distinct shapes or three distinct colors,
 * chosen at random, in a grid, and plays a spoken clue for one of them after a short delay. A
 * correct tap locks the grid, plays a randomly picked praise sound, and calls setImages again once
 * that sound's duration has passed; a wrong tap plays a buzz. randomItems and isColor are shared
 * by the round setup methods, the click listener and ImageAdapter. The counter field holds the
 * timer set most recently, so cancelling it on success or in onDestroy stops the pending sound.
 */
package info.valrivio.ashkalalwan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.bugsense.trace.BugSenseHandler;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Search extends Activity implements ViewSwitcher.ViewFactory{
	/**
	 * mpBuzz is kept for the whole activity, while mpClue, mpSuccess and mpColor are created anew
	 * each round and released on success, on replacement or in onDestroy.
	 */
	MediaPlayer  mpBuzz, mpClue, mpSuccess, mpColor;
	boolean ScreenPref, FullScreen;
	CountDownTimer counter;
	int DisplayHeight, DisplayWidth;
	GridView gridview;
	/**
	 * Rows are indexed by shape number 0 to 4 and columns by example picture; the shape number
	 * also selects that shape's entry in clueSound.
	 */
	int[][] shapeExample = {
			{R.drawable.sh0_ex0, R.drawable.sh0_ex1, R.drawable.sh0_ex2},
			{R.drawable.sh1_ex0, R.drawable.sh1_ex1, R.drawable.sh1_ex2},
			{R.drawable.sh2_ex0, R.drawable.sh2_ex1, R.drawable.sh2_ex2},
			{R.drawable.sh3_ex0, R.drawable.sh3_ex1, R.drawable.sh3_ex2},
			{R.drawable.sh4_ex0, R.drawable.sh4_ex1, R.drawable.sh4_ex2}};
	/**
	 * Entries 0 to 4 belong to the shapes in shapeExample order; entry 5 is played in every color
	 * round.
	 */
	int[] clueSound = {R.raw.sh0_clue, R.raw.sh1_clue, R.raw.sh2_clue,
			R.raw.sh3_clue, R.raw.sh4_clue, R.raw.wherecolor};
	/**
	 * colorExample and colorSound are read with the same color number, so both arrays must stay in
	 * the same order and length.
	 */
	int[] colorExample = {R.drawable.ls4_c0, R.drawable.ls4_c1, R.drawable.ls4_c2,
			R.drawable.ls4_c3, R.drawable.ls4_c4, R.drawable.ls4_c5, R.drawable.ls4_c6,
			R.drawable.ls4_c7, R.drawable.ls4_c8, R.drawable.ls4_c9};
	int[] colorSound = {R.raw.m00, R.raw.m01, R.raw.m02, R.raw.m03, R.raw.m04, R.raw.m05,
			R.raw.m06, R.raw.m07, R.raw.m08, R.raw.m09};
	int[] success = {R.raw.success, R.raw.jameel, R.raw.ra2e3};
	/**
	 * n must not exceed the five shapes, or the distinct-pick loop in getRandomShapes can never
	 * finish.
	 */
	int n=3;
	/**
	 * Each row holds an item number in column 0 and a picture variant in column 1.
	 */
	int[][] randomItems = new int[n][2];
	int clue = 0;
	Random r = new Random();
	/**
	 * While true, taps are ignored, including the buzz, from a correct answer until the next round
	 * is built.
	 */
	boolean locked=false;
	/**
	 * 0 means a shape round and 1 a color round; ImageAdapter reads it to choose its picture
	 * table.
	 */
	int isColor=0;


	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.search);

		BugSenseHandler.setup(this, getString(R.string.bugsense)); //$NON-NLS-1$

		// These sizes are used only by ImageAdapter to size grid cells.
		Display display = getWindowManager().getDefaultDisplay(); 
		DisplayHeight = display.getHeight();
		DisplayWidth = display.getWidth();

		// MediaPlayer.create returns null on failure; a null player is skipped.
		mpBuzz = MediaPlayer.create(this, R.raw.buzz);
		setImages();
	}

	private void setImages(){
		locked = false;

		gridview = (GridView) findViewById(R.id.MultiChoiceGrid);
		FlurryAgent.logEvent("Search"); //$NON-NLS-1$
		// mpSuccess is freed after each success, so every round picks a fresh random praise sound
		// here.
		mpSuccess = MediaPlayer.create(this, success[r.nextInt(success.length)]);
		isColor = r.nextInt(2);
		if(isColor==0)
			getRandomShapes();
		else
			getRandomColors();
		// A new adapter each round makes the grid redraw from the freshly filled randomItems.
		gridview.setAdapter(new ImageAdapter(this));
		gridview.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Only the item number is compared, so any example picture of the asked shape
				// counts as correct.
				if (randomItems[position][0] == clue && !locked){
					locked=true;
					if(mpSuccess!=null)
						mpSuccess.start();
					if(mpClue!=null && mpClue.isPlaying())
						mpClue.pause();
					if(mpClue!=null)
						mpClue.release();
					// Nulling mpClue keeps a still-pending clue timer from starting it after the
					// answer, and cancelling keeps a pending color name from following it.
					mpClue=null;
					if(counter!=null)
						counter.cancel();
					// The timer lasts as long as the praise sound, so the next round appears when
					// it ends; without a player it lasts 0 ms.
					counter = new CountDownTimer(mpSuccess!=null ? mpSuccess.getDuration() : 0, 100) {

						@Override
						public void onTick(long arg0) {}

						@Override
						public void onFinish() {
							if(mpSuccess!=null)
								mpSuccess.release();
							setImages();
						}

					}.start();
				}else{
					if(!locked && mpBuzz!=null)
						mpBuzz.start();
				}
			}
		});
	}

	private void getRandomShapes(){
		List<Integer> randomShape = new ArrayList<Integer>();
		int trial;
		// Picks are redrawn until unused: if 2 and 4 were taken, the third draw repeats until it
		// yields 0, 1 or 3.
		for (int i = 0; i < n; i++) {
			do{
				trial = r.nextInt(shapeExample.length);
			}while(randomShape.contains(trial));
			randomItems[i][0] = trial;
			// Chooses one of the three example pictures for that shape.
			randomItems[i][1] = r.nextInt(shapeExample[randomItems[i][0]].length);
			randomShape.add(trial);
		}

		// The clue is taken from the shown items, so the right answer is always on screen.
		clue = randomItems[r.nextInt(randomItems.length)][0];
		mpClue = MediaPlayer.create(Search.this, clueSound[clue]);
		// Waits 300 ms after the grid is set before speaking the clue.
		counter = new CountDownTimer(300, 100) {

			@Override
			public void onTick(long arg0) {}

			@Override
			public void onFinish() {
				if(mpClue!=null)
					mpClue.start();
			}


		}.start();
	}

	private void getRandomColors(){
		List<Integer> randomColor = new ArrayList<Integer>();
		int trial;
		for (int i = 0; i < n; i++) {
			do{
				trial = r.nextInt(colorExample.length);
			}while(randomColor.contains(trial));
			randomItems[i][0] = trial;
			// Colors have one picture each; column 1 just repeats the number and ImageAdapter does
			// not read it in color rounds.
			randomItems[i][1] = randomItems[i][0];
			randomColor.add(trial);
		}

		clue = randomItems[r.nextInt(randomItems.length)][0];
		mpClue = MediaPlayer.create(Search.this, clueSound[5]);
		// Frees the previous round's color sound before it is replaced.
		if(mpColor!=null)
			mpColor.release();
		mpColor = MediaPlayer.create(Search.this, colorSound[clue]);
		counter = new CountDownTimer(300, 100) {

			@Override
			public void onTick(long arg0) {}

			@Override
			public void onFinish() {
				if(mpClue!=null){
					mpClue.start();
					// This second timer waits for the shared clue to end, so the color's own sound
					// plays after it instead of over it.
					counter = new CountDownTimer(mpClue.getDuration(), 100) {

						@Override
						public void onTick(long arg0) {}

						@Override
						public void onFinish() {
							if(mpColor!=null)
								mpColor.start();
						}


					}.start();
				}
			}


		}.start();
	}

	@Override
	public View makeView() {
		// Returns null; nothing in this class calls it.
		return null;
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, getString(R.string.flurry));
		FlurryAgent.onPageView();
	}

	protected void onStop(){
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	protected void onDestroy(){
		super.onDestroy();

		// Cancelling first keeps a pending onFinish from starting a player released below.
		if(counter!=null)
			counter.cancel();
		if(mpClue!=null && mpClue.isPlaying())
			mpClue.pause();
		// Releases each player once; null slots, from failed creation or earlier clearing, are
		// skipped.
		for(MediaPlayer mp : new MediaPlayer[] {mpBuzz, mpSuccess, mpClue, mpColor})
			if(mp!=null)
				mp.release();
	}
	protected void onResume(){
		super.onResume();

		SharedPreferences prefs = PreferenceManager
		.getDefaultSharedPreferences(getBaseContext());
		// Both settings default to true when never saved.
		ScreenPref = prefs.getBoolean("ScreenOn", true); //$NON-NLS-1$
		FullScreen = prefs.getBoolean("FullScreen", true); //$NON-NLS-1$
		if (FullScreen){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}else{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		if (ScreenPref)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.options_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.Preferences:{
			Intent niya = new Intent("info.valrivio.ashkalalwan.PREFS"); //$NON-NLS-1$
			startActivity(niya);
			return true;
		}
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public class ImageAdapter extends BaseAdapter {
		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			return randomItems.length;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		// create a new ImageView for each item referenced by the Adapter
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) {  // if it's not recycled, initialize some attributes
				imageView = new ImageView(mContext);
				// Cells are two thirds of the screen wide and a quarter high; on a 480 by 800
				// display that gives 320 by 200.
				imageView.setLayoutParams(new AbsListView.LayoutParams((DisplayWidth*2)/3, DisplayHeight/4));
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setBackgroundResource(R.drawable.border);
			} else {
				imageView = (ImageView) convertView;
			}

			// Recycled views keep their size and border; only the image is set again from the
			// current round's randomItems.
			if(isColor==0)
				imageView.setImageResource(shapeExample[randomItems[position][0]][randomItems[position][1]]);
			else
				imageView.setImageResource(colorExample[randomItems[position][0]]);
			return imageView;
		}
	}
}
