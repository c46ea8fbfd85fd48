package info.valrivio.ashkalalwan;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bugsense.trace.BugSenseHandler;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Matching round: n shapes sit on the left and their shadows on the right in shuffled order.
 * Dragging a shape onto its own shadow locks it. When all are locked, a success sound plays and a
 * new round is generated.
 */
public class Lughz extends Activity {
	/**
	 * Here the logic is that every time a shape is being SELECTED, its
	 * activeShape number is saved in integer. We can occasionally run some if
	 * conditions to ignore other shapes touches.
	 */
	private ShapesView rShapesView;
	CountDownTimer SayShape;
	CountDownTimer counter;
	MediaPlayer mpSuccess;
	/**
	 * 99 means no shape is held, so it must stay outside 0..n-1.
	 */
	int activeShape = 99; // Any number except one of the array
	MediaPlayer mpLock, mpBuzz;
	boolean ScreenPref, FullScreen;
	/**
	 * Must not exceed aShapes.length (5); GenerateShapes draws n distinct geometric shapes and
	 * would loop forever otherwise. The arrays below are sized from n when the object is built.
	 */
	int n = 3;
	Random r = new Random();
	
	int forgive_hold = 10; //Forgive touching the edges when holding
	int forgive_lock = 50; //Forgive the edges when locking

	Bitmap bShape[] = new Bitmap[n];// array of shapes
	Bitmap bShadow[] = new Bitmap[n]; //array of shadows
	
	MediaPlayer mpShape[] = new MediaPlayer[n];
	MediaPlayer mpColor[] = new MediaPlayer[n];

	
	boolean locked[] = new boolean[n];
	boolean AllLocked[] = new boolean[n];
	boolean AllTrue[] = new boolean[n]; //Automatically filled with false
	
	/**
	 * Start centre of the held shape, restored on release if it did not lock.
	 */
	int ini_x=0, ini_y=0;
	//array to id the shapes depending on its shape then color (see aShapes array)
	int randomItems[][] = new int[n][2], 
	
		//the array of shape coordinates (for the sake of constant shadow position)
		shape_coords[][] = new int[n][2],
		
		//the same but for the shadow position
		shadow_coords[][] = new int[n][2],
		
		//each entry: shape image, shape voice, color voice
			aShapes[][][] = 
			{
					{
				{ 	R.drawable.ls0_c1, 	//circle
					R.raw.sh0, 
					R.raw.m01	
				},
				{ 	R.drawable.ls0_c9, 
					R.raw.sh0, 
					R.raw.m09
				} 
					},
					{	
				{ 	R.drawable.ls1_c0, 	//star
					R.raw.sh1, 
					R.raw.m00
				},
				{ 	R.drawable.ls1_c7, 
					R.raw.sh1, 
					R.raw.m07
				} 
					},
					{
				{ 	R.drawable.ls2_c2, 	//square
					R.raw.sh2, 
					R.raw.f02
				},
				{ 	R.drawable.ls2_c5, 
					R.raw.sh2, 
					R.raw.f05
				} 
					},
					{
				{ 	R.drawable.ls3_c4, 	//pentagon
					R.raw.sh3,
					R.raw.m04 
				},
				{ 	R.drawable.ls3_c6, 
					R.raw.sh3, 
					R.raw.m06
				} 
					},
					{
				{ 	R.drawable.ls4_c3, 	//triangle
					R.raw.sh4,		
					R.raw.m03 
				},
				{ 	R.drawable.ls4_c8, 
					R.raw.sh4, 
					R.raw.m08
				} 
					}
			},

			//Arrays for shadow images
			aShadows[] = 
			{ R.drawable.ls0_shadow, //circle shadow
			  R.drawable.ls1_shadow, //star shadow
			  R.drawable.ls2_shadow, //square shadow
			  R.drawable.ls3_shadow, //pentagon shadow
			  R.drawable.ls4_shadow  //triangle shadow
			},
			
			//Congratulatory sounds
			success[] =
				{ 
					R.raw.success,
					R.raw.jameel,
					R.raw.ra2e3,
				}
			;

	
	/**
	 * Draws all shadows and shapes onto a transparent SurfaceView. Coordinates are centres, so
	 * each bitmap is offset by half its size.
	 */
	public class ShapesView implements SurfaceHolder.Callback {
		SurfaceHolder sh;

		public ShapesView(SurfaceView _view) {
			sh = _view.getHolder();
			sh.addCallback(this);
			sh.setFormat(PixelFormat.TRANSPARENT);
		}

		public void draw() {
			Canvas c = null;

			try {
				// lockCanvas returns null before the surface exists; then nothing is drawn and
				// nothing is posted.
				c = sh.lockCanvas();
				if (c != null) {

					// ==========Make the image transparent===========
					Paint paint = new Paint();
					// Clears the previous frame to transparent before redrawing.
					paint.setXfermode(new PorterDuffXfermode(
							PorterDuff.Mode.CLEAR));
					c.drawPaint(paint);
					paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
					// ==============================================

					// Drawing shadows
					for (int i = 0; i < n; i++) {
						// Shadows are drawn first so shapes appear on top of them.
						c.drawBitmap(bShadow[i],
								shadow_coords[i][0] - bShadow[i].getWidth() / 2,
								shadow_coords[i][1] - bShadow[i].getHeight() / 2, null);
					}

					// drawing shapes
					for (int i = 0; i < n; i++) {
						c.drawBitmap(bShape[i],
								shape_coords[i][0] - bShape[i].getWidth() / 2,
								shape_coords[i][1] - bShape[i].getHeight() / 2,
								null);

					}

				}
			} finally {
				if (c != null) {
					sh.unlockCanvasAndPost(c);
				}

			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {

		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// First frame once the surface is ready.
			draw();
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lughz);

        	BugSenseHandler.setup(this, getString(R.string.bugsense));

		// create returns null when a clip can't be played; a null player is skipped.
		mpLock = MediaPlayer.create(this, R.raw.lock);

		mpBuzz = MediaPlayer.create(this, R.raw.buzz);

		GenerateShapes();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (counter != null) {
			counter.cancel();
		}
		if (SayShape != null) {
			SayShape.cancel();
		}
		// Frees the players and the bitmap memory; no sound or draw may run after this.
		for (MediaPlayer mp : new MediaPlayer[] { mpLock, mpBuzz, mpSuccess }) {
			if (mp != null) {
				mp.release();
			}
		}
		for (int i = 0; i < n; i++) {
			bShape[i].recycle();
			bShadow[i].recycle();
			if (mpShape[i] != null) {
				mpShape[i].release();
			}
			if (mpColor[i] != null) {
				mpColor[i].release();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// This is the Flurry bit
		FlurryAgent.onStartSession(this, getString(R.string.flurry));

		// Flurry is here
		FlurryAgent.onPageView();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Flurry is here
		FlurryAgent.onEndSession(this);
	}

	public void GenerateShapes() {
// Surface of all shapes and shadows and contigencies
		SurfaceView surf = (SurfaceView) findViewById(R.id.lughzView);
		// Places the surface above the window, so its transparent pixels show the layout behind.
		surf.setZOrderOnTop(true);
		// The last round's wrapper stops drawing on this surface.
		if (rShapesView != null) {
			surf.getHolder().removeCallback(rShapesView);
		}
		rShapesView = new ShapesView(surf);

		FlurryAgent.logEvent("Lughz");

// Pick a congratulatory word
		// The round-end handler has freed the last one, so each round picks a fresh one.
		mpSuccess = MediaPlayer.create(this,
				success[r.nextInt(success.length)]);

// Randomly select n number of shapes not contaminated by the same geometrical shape
		//Used the List class especially for the Integer contains range because it has one by default
		List<Integer> randomShape = new ArrayList<Integer>();
		List<Integer> randomOrder = new ArrayList<Integer>();
		
		for (int i = 0; i < n; i++) {
			int j; // geometric shape!

			// Redraws until it gets an unused geometric shape, so no two items share a shadow.
			do {
				j = r.nextInt(aShapes.length);
			} while (randomShape.contains(j));
			randomItems[i][0] = j; // The shape!
			
			// Colour variant within that shape, here 0 or 1.
			int k = r.nextInt(aShapes[j].length);
			randomItems[i][1] = k; // The color.

			// The last round's players are freed before this round's are made.
			if (mpShape[i] != null) {
				mpShape[i].release();
			}
			if (mpColor[i] != null) {
				mpColor[i].release();
			}
			
			mpShape[i] =  MediaPlayer.create(this, aShapes [randomItems[i][0]] [randomItems[i][1]] [1]); //shapes voices
			mpColor[i] =  MediaPlayer.create(this, aShapes [randomItems[i][0]] [randomItems[i][1]] [2]); //colors

			randomShape.add(j);
			
			randomOrder.add(i);
			
		} // Loop n
		
// Shadows on the righthand side in a random order

		Collections.shuffle(randomOrder);
		

// Fetching the screen width
		Display display = getWindowManager().getDefaultDisplay();
		int dwidth = display.getWidth();

// Initializing the shape and shadow images
		
		int gapShape=0, gapShadow=0; 
		for (int i = 0; i < n; i++) {
			
			bShape[i] = BitmapFactory.decodeResource(this.getResources(),
					aShapes[randomItems[i][0]] [randomItems[i][1]] [0]);
			bShadow[i] = BitmapFactory.decodeResource(this.getResources(),
					aShadows[randomItems[i][0]]);

			// Stacking shapes vertically on the left side with 15px gaps
			gapShape = gapShape+bShape[i].getHeight()/2 + 15;
			
			shape_coords[i][0] = bShape[i].getWidth()/2 + 30; //Left padding is 30px
			shape_coords[i][1] = gapShape;
			// Advances past the lower half plus a 15 px gap. For heights 100 and 80: first centre
			// 0+50+15=65, gap 130, second centre 130+40+15=185.
			gapShape = gapShape +bShape[i].getHeight()/2 + 15;
		
		} // Loop n

		for (int i = 0; i < n; i++) {
			
			// The i-th slot from the top goes to the shadow at this shuffled index, so shadow
			// order differs from shape order.
			int auxGapShadow = randomOrder.get(i);
			
			gapShadow = gapShadow+bShadow[auxGapShadow].getHeight()/2 + 15;
			
			shadow_coords[i][0] = dwidth - bShape[i].getWidth()/2 - 30; //Right padding is 30px
			// The y coordinate is stored against the shuffled shadow index, not i.
			shadow_coords[auxGapShadow][1] = gapShadow;
			gapShadow = gapShadow + bShadow[auxGapShadow].getHeight()/2 + 15;
			
			
		} // Loop n

		// Adding the touch event to the view
		surf.setOnTouchListener(new View.OnTouchListener() {
			

			
			@Override
			public boolean onTouch(View v, final MotionEvent me) {

	//Delaying the reaction
			        try {
						// Every touch event is held 50 ms before it is handled.
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				switch (me.getAction()) {
				case MotionEvent.ACTION_DOWN: {
			
				int j;
				
				// Searched from last to first because later shapes are drawn on top, so the
				// visible one wins where shapes overlap.
				for ( j = n-1; j >=0; j--){
					
					// Hit box is the bitmap bounds widened by forgive_hold px. A shape can only be
					// picked if it is unlocked and no other shape is held.
					if (me.getX() < shape_coords[j][0] + bShape[j].getWidth() /2 + forgive_hold &&
							me.getX() > shape_coords[j][0] - bShape[j].getWidth() /2 - forgive_hold &&
							me.getY() < shape_coords[j][1] + bShape[j].getHeight() /2 + forgive_hold &&
							me.getY() > shape_coords[j][1] - bShape[j].getHeight() /2 - forgive_hold
							&& !locked[j] && activeShape==99 ){
								//Save initial coords of shape
								ini_x = shape_coords[j][0];
								ini_y = shape_coords[j][1];
								
								final int i = j;
								activeShape = i;
								
								if (mpShape[i]!=null){
									mpShape[i].start();
								}
								
								// Colour clip starts two-thirds into the shape clip, e.g. 600 ms
								// for a 900 ms clip.
								SayShape = new CountDownTimer((mpShape[i]!=null ? mpShape[i].getDuration() : 0)*2/3, 100)
								    {

								        @Override
								        public void onFinish(){

								        if (mpColor[i]!=null){
											mpColor[i].start();
								        }
								        	
								        }

								        @Override
								        public void onTick(long millisUntilFinished) {
								            // not in use

								        }
								    }.start();
								
						// Exits only the search loop; the break below exits the switch.
						break;
						}
					
					}
				break;
			}
				case MotionEvent.ACTION_MOVE: {

					for (int i = n-1; i >=0 ; i--){
						if (activeShape==i){
							// Checking the lock then lock matching for all shapes
							if (Math.abs(me.getX() - shadow_coords[i][0]) < forgive_lock &&
									Math.abs(me.getY() - shadow_coords[i][1]) < forgive_lock 
									&& !locked[i]){
								locked[i]=true;
								if (mpLock!=null){
									mpLock.start();
								}
								// Snaps the shape exactly onto its shadow.
								shape_coords[i][0] = shadow_coords[i][0];
								shape_coords[i][1] = shadow_coords[i][1];
								
								AllLocked[i]=true;
								// AllTrue is refilled every time, so the comparison holds only
								// once every shape is locked.
								Arrays.fill(AllTrue, true);
								if ( Arrays.equals(AllLocked, AllTrue) )
								{
									// Clears the held shape so the following ACTION_UP does not
									// buzz or reset it.
									activeShape = 99;
									if (mpSuccess!=null){
										mpSuccess.start();
									}
									counter = new CountDownTimer(
											mpSuccess!=null ? mpSuccess.getDuration() : 0, 100) {

										@Override
										public void onFinish() {
											// Resets all lock state before GenerateShapes builds a
											// new round, a new view wrapper and a new touch
											// listener.
											if (mpSuccess!=null){
												mpSuccess.release();
											}
											Arrays.fill(AllLocked, false);
											Arrays.fill(locked, false);
											GenerateShapes();
										}

										@Override
										public void onTick(
												long millisUntilFinished) {
										}

									}.start();

								}
								
							}
							else {
								if (!locked[i]){
									shape_coords[i][0] = (int) me.getX();
									shape_coords[i][1] = (int) me.getY();
								}
							}
							break;
						}
						
					}
							// Redraws on every move, even when no shape is held.
							rShapesView.draw();
				
					break;
				}//=============MOVE Event
					
				case MotionEvent.ACTION_UP: {

					if (activeShape != 99) {

						// Resetting shape position
						if (!locked[activeShape]) {
							shape_coords[activeShape][0] = ini_x;
							shape_coords[activeShape][1] = ini_y;
							
							if (mpBuzz!=null){
								mpBuzz.start();
							}

							rShapesView.draw();
						}
	
					}
						// Remove the acting shape
					activeShape = 99;
					// Stops the pending colour clip if released before it starts.
					if (SayShape!=null){
						SayShape.cancel();
							
					}
					
					break;
				}
					default: {
						break;

					}
					}

				// Returning true consumes ACTION_DOWN, which Android requires before it delivers
				// the MOVE and UP events of the same gesture.
				return true;
			}

		});

		// Initial draw off the UI thread; if the surface is not ready yet, surfaceCreated draws
		// instead.
		new Thread(new Runnable() {

			public void run() {
				rShapesView.draw();
			}
		}).start();

	}

	// ===========Options menu settings===============================

	// Making sure the prefs get caught
	@Override
	protected void onResume() {
		super.onResume();
		// Creating the preferences object
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());

		// Screen on - off prefs
		ScreenPref = prefs.getBoolean("ScreenOn", true);
		FullScreen = prefs.getBoolean("FullScreen", true);

		if (FullScreen) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		} else {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		if (ScreenPref) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	// Creating the menu from xml
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.options_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean Handled = false; // Indicate if an item was selected...
		switch (item.getItemId()) {
		case R.id.Preferences:
			// Starting an intent of the preferences
			Intent niya = new Intent("info.valrivio.ashkalalwan.PREFS");

			startActivity(niya);
			Handled = true;
			break;
		default:
			Handled = super.onOptionsItemSelected(item);
			break;
		}
		return Handled;
	}
	
}
