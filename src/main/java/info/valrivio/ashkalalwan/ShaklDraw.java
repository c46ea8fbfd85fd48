/*
 * Shows a randomly chosen outline of dots centred on the screen and lets the user trace it with a
 * finger, one segment at a time. The touch listener installed by drawDots moves pointIndex and
 * hitCount forward whenever the finger lands close enough to the expected dot. The inner surface
 * callback then repaints the whole picture from those shared fields, the coordinate arrays and the
 * paints. drawDots runs from onCreate, nextShape and prevShape to reset colours, song, surface
 * wrapper and listener for the current shape. Finishing the last point plays that shape's song and
 * locks further live drawing.
 */
package info.valrivio.ashkalalwan;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff.Mode;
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
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.flurry.android.FlurryAgent;

import java.util.Random;

public class ShaklDraw extends Activity {
	Random random = new Random();
	/**
	 * locked stops the live redraw at the end of a touch event; valid_start becomes true only when
	 * a DOWN lands near the current dot, and only then does MOVE drag the stroke end.
	 */
	boolean locked = true, valid_start = false, FullScreen, ScreenPref;
	/**
	 * pointIndex is the current dot and hitCount picks the red dot; forgive_hold is a point's size
	 * times forgive_multiplier, so size 10 gives 50 and a touch must be under 50 pixels away on
	 * each axis.
	 */
	int topMarg = 0, pointIndex = 0, hitCount = 0, shapeIndex = 2,
			forgive_hold, forgive_multiplier = 5, red, green, blue;
	float centerX, centerY;
	/**
	 * Screen pixels: start_coords is the current dot, end_coords the finger and next_coords the
	 * target dot; draw treats an x of 0 as no stroke.
	 */
	int[] start_coords = { 0, 0 }, end_coords = { 0, 0 },
			next_coords = { 0, 0 };
	MediaPlayer mpInstruction = null, mpSuccess, mpBuzz, mpLock;
	Paint pDots = new Paint(), pDoneDots = new Paint(),
			pRedDots = new Paint(), pLine = new Paint(),
			pShadowLine = new Paint();
	Path path = new Path();

	/**
	 * Indexed by shapeIndex, so it needs one entry per shape; both arrays hold five.
	 */
	int[] songs = { R.raw.sh0, R.raw.sh1, R.raw.sh2, R.raw.sh3, R.raw.sh4 };

	private TawseelView rTawseelView;

	/**
	 * Each point is {x, y, size, link}: x and y are offsets from the centre in units of half the
	 * screen width, with both axes scaled by centerX so the proportions hold. Size sets dot
	 * radius, stroke width and tolerance. Link 1 draws a segment to the next point, and only each
	 * shape's final point, a repeat of its first, has 0. For example, on a 480x800 screen {.85,
	 * -.4} maps to (240+204, 400-96) = (444, 304).
	 */
	double[][][] shape = {
			{ { 0, -0.5, 10, 1 }, { .39, -0.46, 10, 1 }, { .63, -0.38, 10, 1 },
					{ .78, -0.25, 10, 1 }, { .85, 0, 10, 1 },
					{ .78, 0.25, 10, 1 }, { .63, 0.38, 10, 1 },
					{ .39, .46, 10, 1 }, { 0, 0.5, 10, 1 },
					{ -.39, 0.46, 10, 1 }, { -0.63, 0.38, 10, 1 },
					{ -0.78, 0.25, 10, 1 }, { -.85, 0, 10, 1 },
					{ -.78, -0.25, 10, 1 }, { -.63, -0.38, 10, 1 },
					{ -.39, -0.46, 10, 1 }, { 0, -.5, 10, 0 } },
			{ { .85, -.4, 10, 1 }, { .85, .4, 10, 1 }, { -.85, .4, 10, 1 },
					{ -.85, -.4, 10, 1 }, { .85, -.4, 10, 0 } },
			{ { 0, -.85, 10, 1 }, { .38, -.77, 10, 1 }, { .62, -.62, 10, 1 },
					{ .77, -.38, 10, 1 }, { .85, 0, 10, 1 },
					{ .77, .38, 10, 1 }, { .62, .62, 10, 1 },
					{ .38, .77, 10, 1 }, { 0, .85, 10, 1 },
					{ -.38, .77, 10, 1 }, { -.62, .62, 10, 1 },
					{ -.77, .38, 10, 1 }, { -.85, 0, 10, 1 },
					{ -.77, -.38, 10, 1 }, { -.62, -.62, 10, 1 },
					{ -.38, -.77, 10, 1 }, { 0, -.85, 10, 0 } },
			{ { 0, -0.8, 10, 1 }, { .8, 0.6, 10, 1 }, { -.8, 0.6, 10, 1 },
					{ 0, -0.8, 10, 0 } },
			{ { 0.8, -.8, 10, 1 }, { 0.8, .8, 10, 1 }, { -0.8, 0.8, 10, 1 },
					{ -0.8, -.8, 10, 1 }, { 0.8, -.8, 10, 0 } } };

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.draw);
		BugSenseHandler.setup(this, getString(R.string.bugsense));

		// MediaPlayer.create returns null when it fails; a null player is skipped.
		mpLock = MediaPlayer.create(this, R.raw.lock);
		mpInstruction = MediaPlayer.create(this, R.raw.followred);
		// nextInt(shape.length) gives 0 to 4, so any of the five shapes can open.
		shapeIndex = random.nextInt((shape.length));
		pLine.setStrokeWidth((float) (shape[shapeIndex][0][2] * 3));
		pShadowLine.setStrokeWidth((float) (shape[shapeIndex][0][2] * 3));

		// Plays the spoken instruction once, 700 ms after creation; the ticks do nothing.
		new CountDownTimer(700, 100) {

			public void onTick(long millisUntilFinished) {

			}

			public void onFinish() {
				if (mpInstruction != null) {
					mpInstruction.start();
				}

			}
		}.start();

		drawDots();
	}

	public void nextShape(View v) {
		shapeIndex++;
		// Wraps forward, so from the last shape (4) it returns to 0; progress is cleared before
		// the redraw.
		shapeIndex %= shape.length;
		hitCount = 0;
		pointIndex = 0;
		drawDots();

	}

	public void prevShape(View v) {
		// Adding length-1 and taking the modulo steps back by one without going negative: 0
		// becomes 4.
		shapeIndex += shape.length - 1;
		shapeIndex %= shape.length;
		hitCount = 0;
		pointIndex = 0;
		drawDots();

	}

	/**
	 * Rebuilds everything tied to the current shape, installs a new touch listener that keeps the
	 * tracing state, then redraws on a background thread.
	 */
	private void drawDots() {
		System.gc();

		FlurryAgent.logEvent("shapeDraw");
		// The narrow random ranges keep the traced colour fairly dark, with red tending to
		// dominate.
		red = random.nextInt(200);
		green = random.nextInt(150);
		blue = random.nextInt(100);
		pDots.setARGB(170, 100, 25, 25);
		pRedDots.setARGB(170, 200, 5, 5);
		pDoneDots.setARGB(222, red, green, blue);
		pShadowLine.setARGB(45, red, green, blue);
		pShadowLine.setStrokeJoin(Join.ROUND);
		pShadowLine.setStrokeCap(Cap.ROUND);
		// A fresh Paint means no stroke width from the previous shape carries over.
		pLine = new Paint();
		pLine.setDither(true);
		pLine.setARGB(255, red, green, blue);
		pLine.setStyle(Paint.Style.STROKE);
		pLine.setStrokeJoin(Paint.Join.ROUND);
		pLine.setStrokeCap(Paint.Cap.ROUND);

		final SurfaceView surf = (SurfaceView) findViewById(R.id.drawView);
		surf.setZOrderOnTop(true);
		// The last shape's wrapper stops drawing on this surface.
		if (rTawseelView != null) {
			surf.getHolder().removeCallback(rTawseelView);
		}
		rTawseelView = new TawseelView(surf);

		// The last shape's song is freed before this one's is made.
		if (mpSuccess != null) {
			mpSuccess.release();
		}
		mpSuccess = MediaPlayer.create(this, songs[shapeIndex]);
		Display display = getWindowManager().getDefaultDisplay();
		// Integer halves of the display size; every shape coordinate is measured from this centre.
		centerX = display.getWidth() / 2;
		centerY = display.getHeight() / 2;
		surf.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent me) {
				try {
					// Sleeps 50 ms on the UI thread for each event, which throttles how often
					// events are handled and the screen repaints.
					Thread.sleep(50);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
				switch (me.getAction()) {
				case MotionEvent.ACTION_DOWN:
					locked = false;

					// The guard is needed because pointIndex equals the shape's length once the
					// outline is finished.
					if (pointIndex < shape[shapeIndex].length) {
						start_coords[0] = (int) (centerX + centerX
								* shape[shapeIndex][pointIndex][0]);
						start_coords[1] = (int) (centerY + centerX
								* shape[shapeIndex][pointIndex][1] + topMarg);
						forgive_hold = (int) (shape[shapeIndex][pointIndex][2] * forgive_multiplier);
					}
					// A touch near the current dot starts a valid stroke and moves the red dot
					// forward early; ACTION_UP pulls it back.
					if (Math.abs(((int) me.getX()) - start_coords[0]) < forgive_hold
							&& Math.abs(((int) me.getY()) - start_coords[1]) < forgive_hold) {
						end_coords[0] = (int) me.getX();
						end_coords[1] = (int) me.getY();

						valid_start = true;
						hitCount++;
					}
					// While the current point links onward, the next dot becomes the target; at
					// the final point, a touch near it counts as reaching it and locks.
					if (pointIndex < (shape[shapeIndex].length - 1)
							&& shape[shapeIndex][pointIndex][3] == 1) {
						next_coords[0] = (int) (centerX + centerX
								* shape[shapeIndex][pointIndex + 1][0]);
						next_coords[1] = (int) (centerY + centerX
								* shape[shapeIndex][pointIndex + 1][1] + topMarg);

					} else if (pointIndex < shape[shapeIndex].length
							&& Math.abs(((int) me.getX()) - start_coords[0]) < forgive_hold
							&& Math.abs(((int) me.getY()) - start_coords[1]) < forgive_hold) {
						end_coords[0] = next_coords[0] = start_coords[0];
						end_coords[1] = next_coords[1] = start_coords[1];
						pointIndex++;
						locked = true;
					}

					// Completion only fires once pointIndex has run past the last point and the
					// finger is still on the closing dot.
					if (start_coords[0] == next_coords[0]
							&& start_coords[1] == next_coords[1]
							&& Math.abs(((int) me.getX()) - next_coords[0]) < forgive_hold
							&& Math.abs(((int) me.getY()) - next_coords[1]) < forgive_hold
							&& pointIndex == shape[shapeIndex].length) {
						if (mpSuccess != null) {
							mpSuccess.start();
						}
						locked = true;
						rTawseelView.draw();
					}

					if (!locked)
						rTawseelView.draw();
					break;
				case MotionEvent.ACTION_UP:
					valid_start = false;
					start_coords[0] = 0;
					start_coords[1] = 0;
					end_coords[0] = 0;
					end_coords[1] = 0;
					// Resets the red marker to the current dot, undoing the early increment from a
					// hit on DOWN.
					hitCount = pointIndex;
					rTawseelView.draw();

					break;
				case MotionEvent.ACTION_MOVE:
					if (valid_start) {
						end_coords[0] = (int) me.getX();
						end_coords[1] = (int) me.getY();

					}

					if (pointIndex < shape[shapeIndex].length) {

						forgive_hold = (int) (shape[shapeIndex][pointIndex][2] * forgive_multiplier);
					}
					// Reaching the target dot while unlocked advances the trace.
					if (Math.abs(end_coords[0] - next_coords[0]) < forgive_hold
							&& Math.abs(end_coords[1] - next_coords[1]) < forgive_hold
							&& pointIndex < shape[shapeIndex].length - 1
							&& !locked) {

						pointIndex++;
						// Only the final point has link 0, so reaching it steps pointIndex past it
						// to the shape's length, and the branch at the end then plays the song.
						// Example: square, 5 points, pointIndex 3 becomes 4 (link 0) and then 5.
						if (shape[shapeIndex][pointIndex][3] == 1) {
							start_coords[0] = (int) (centerX + centerX
									* shape[shapeIndex][pointIndex][0]);
							start_coords[1] = (int) (centerY + centerX
									* shape[shapeIndex][pointIndex][1] + topMarg);
						} else {
							rTawseelView.draw();
							pointIndex++;
							start_coords[0] = 0;
							start_coords[1] = 0;
						}
						hitCount++;
						// A new target is set only while a point after the current one exists.
						if (pointIndex < shape[shapeIndex].length - 1) {
							next_coords[0] = (int) (centerX + centerX
									* shape[shapeIndex][pointIndex + 1][0]);
							next_coords[1] = (int) (centerY + centerX
									* shape[shapeIndex][pointIndex + 1][1] + topMarg);
						}

						else if (pointIndex == shape[shapeIndex].length) {
							if (mpSuccess != null) {
								mpSuccess.start();
							}
							locked = true;
							rTawseelView.draw();
							start_coords[0] = 0;
							start_coords[1] = 0;
						}

					}
					if (!locked) {
						rTawseelView.draw();
					}
					break;

				default:
					break;
				}

				return true;
			}
		});
		// The first paint runs off the UI thread; if the surface is not ready, draw does nothing
		// and surfaceCreated paints later.
		new Thread(new Runnable() {
			public void run() {

				rTawseelView.draw();
			}
		}).start();

	}

	/**
	 * Shows a number as a short toast.
	 */
	protected void showD(int number) {
		Toast toast = Toast.makeText(this, String.valueOf(number),
				Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Registers itself as the surface's callback with a transparent format, so the dots overlay
	 * the layout beneath; draw repaints from the activity's fields.
	 */
	public class TawseelView implements SurfaceHolder.Callback {

		SurfaceHolder holder;

		public TawseelView(SurfaceView surf) {

			holder = surf.getHolder();
			holder.addCallback(this);
			holder.setFormat(PixelFormat.TRANSPARENT);
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
		}

		public void surfaceCreated(SurfaceHolder holder) {
			draw();
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {

		}

		/**
		 * lockCanvas returns null while no surface exists, so nothing is painted then. Each call
		 * clears the canvas and rebuilds it in layers: faint shadow segments, finished segments,
		 * dots, then the live stroke.
		 */
		public void draw() {
			Canvas c = null;
			try {
				c = holder.lockCanvas();
				if (c != null) {
					Paint paint = new Paint();
					paint.setXfermode(new PorterDuffXfermode(Mode.CLEAR));
					c.drawPaint(paint);
					paint.setXfermode(new PorterDuffXfermode(Mode.SRC));

					// Reading i + 1 is in range because only the final point has link 1 unset.
					for (int i = 0; i < shape[shapeIndex].length; i++) {
						if (shape[shapeIndex][i][3] == 1) {
							pShadowLine
									.setStrokeWidth((float) (shape[shapeIndex][i][2] * 3));
							c.drawLine(
									(float) (centerX + centerX
											* shape[shapeIndex][i][0]),
									(float) (centerY + centerX
											* shape[shapeIndex][i][1] + topMarg),
									(float) (centerX + centerX
											* shape[shapeIndex][i + 1][0]),
									(float) (centerY + centerX
											* shape[shapeIndex][i + 1][1] + topMarg),
									pShadowLine);
						}
					}

					// Only segments whose start index is below pointIndex are drawn solid, at 5
					// times the point size.
					for (int i = 0; i < pointIndex; i++) {
						if (shape[shapeIndex][i][3] == 1) {
							pLine.setStrokeWidth((float) (shape[shapeIndex][i][2] * 5));
							c.drawLine(
									(float) (centerX + centerX
											* shape[shapeIndex][i][0]),
									(float) (centerY + centerX
											* shape[shapeIndex][i][1] + topMarg),
									(float) (centerX + centerX
											* shape[shapeIndex][i + 1][0]),
									(float) (centerY + centerX
											* shape[shapeIndex][i + 1][1] + topMarg),
									pLine);
						}
					}

					for (int i = 0; i < shape[shapeIndex].length; i++) {
						// The dot at hitCount is red at 3.5 times its size, earlier dots use the
						// traced colour at 2.5 times, and later ones stay plain at their size.
						if (i == hitCount) {
							// red circle
							c.drawCircle(
									(float) (centerX + centerX
											* shape[shapeIndex][i][0]),
									(float) (centerY + centerX
											* shape[shapeIndex][i][1]),
									(float) (shape[shapeIndex][i][2] * 3.5),
									pRedDots);
						} else if (i < hitCount) {
							c.drawCircle(
									(float) (centerX + centerX
											* shape[shapeIndex][i][0]),
									(float) (centerY + centerX
											* shape[shapeIndex][i][1]),
									(float) (shape[shapeIndex][i][2] * 2.5),
									pDoneDots);
						} else {
							c.drawCircle(
									(float) (centerX + centerX
											* shape[shapeIndex][i][0]),
									(float) (centerY + centerX
											* shape[shapeIndex][i][1]),
									(float) shape[shapeIndex][i][2], pDots);
						}
					}
					// The stroke follows the finger only while both ends are set and the outline
					// is unfinished.
					if (start_coords[0] != 0 && end_coords[0] != 0
							&& pointIndex < shape[shapeIndex].length) {
						pLine.setStrokeWidth((float) (shape[shapeIndex][pointIndex][2] * 5));
						c.drawLine(start_coords[0], start_coords[1],
								end_coords[0], end_coords[1], pLine);
					}
				}
			} finally {
				// Posting in finally releases the canvas lock even if drawing throws.
				if (c != null) {
					holder.unlockCanvasAndPost(c);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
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

	@Override
	protected void onStart() {
		super.onStart();
		// Starts the analytics session, which onStop ends.
		FlurryAgent.onStartSession(this, getString(R.string.flurry));
		FlurryAgent.logEvent("shapeDraw");

		FlurryAgent.onPageView();

	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The instruction is nulled too, so its pending timer stays silent.
		if (mpInstruction != null) {
			mpInstruction.release();
			mpInstruction = null;
		}
		if (mpLock != null) {
			mpLock.release();
		}
		if (mpSuccess != null) {
			mpSuccess.release();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu items for use in the action bar
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.options_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {

		case R.id.Preferences:
			// Opens the preferences screen through its action string rather than a class.
			Intent niya = new Intent("info.valrivio.ashkalalwan.PREFS");
			startActivity(niya);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
