package info.valrivio.ashkalalwan;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bugsense.trace.BugSenseHandler;
import com.flurry.android.FlurryAgent;

import java.util.Random;

/**
 * Shows the five shape pages in a pager and plays the current page's shape sound when a page is
 * selected or the activity starts.
 */
public class AshkalAlwanActivity extends Activity {

	MediaPlayer mpShape = null;
	/**
	 * Indexed by pager position. The random start page and the wrap-around in prev and next take
	 * the page count from here.
	 */
	int shapeSound[] =
{ 	R.raw.sh0, 	//circle
R.raw.sh1, 	//star
R.raw.sh2, 	//square
R.raw.sh3, 	//pentagon
R.raw.sh4 	//triangle
};
	
	ViewPager pager;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or Android throws when the feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);		// hide the title
        setContentView(R.layout.main);
//Bugsense setup
        	BugSenseHandler.setup(this, getString(R.string.bugsense));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        		getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
      		            android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ViewAshkalAlwan adapter = new ViewAshkalAlwan(this);
    	Random r = new Random(); 

        pager = (ViewPager) findViewById(R.id.pager); 	//pager giving the id you set in xml
        pager.setAdapter(adapter);	//adapter passing in custom adapter instance
        // Picks a random start page, 0 to 4, with no animation. The listener is attached
        // afterwards, so this first page does not play from here; onStart plays it instead.
        pager.setCurrentItem(r.nextInt(shapeSound.length), false);
        
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
     		
			public void onPageSelected(int position) {
				// Waits 300 ms after a selection before speaking. The ticks are unused; only
				// onFinish matters.
				new CountDownTimer(300, 100)
			    {

			        @Override
			        public void onFinish(){
			        	sayIt(null);
			        	FlurryAgent.logEvent("TabShape");
			        }

			        @Override
			        public void onTick(long millisUntilFinished) {
			        }
			    }.start();
			}
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			public void onPageScrollStateChanged(int state) {}
     	});
  }
    
    //Switching to the second activity
    public void colors(View v) {
    	// The tapped view's tag must hold an integer string, or parsing throws.
    	int ShapeNum = Integer.parseInt(v.getTag().toString());

		// Implicit intent by action string; the receiving activity reads the "ShapeNum" extra.
		Intent niya = new Intent(
				"info.valrivio.ashkalalwan.SHAPE");
		niya.putExtra("ShapeNum", ShapeNum);

		startActivity(niya);

	}
	
	public void prev(View v){
		int crntItem = pager.getCurrentItem();
	    // Adding length - 1 rather than subtracting 1 keeps the result non-negative: page 0 goes to
	    // 4, page 3 goes to 2.
	    pager.setCurrentItem((crntItem+shapeSound.length-1) % shapeSound.length,true);
	}
	
	public void next(View v){
		int crntItem = pager.getCurrentItem();
	    // Wraps forward: page 4 goes to 0.
	    pager.setCurrentItem((crntItem+1) % shapeSound.length,true);
	}
	
	public void sayIt(View v) {
		int index = pager.getCurrentItem();
		// The last page's player is freed before the next one is made.
		if (mpShape != null) {
			mpShape.release();
		}
		// MediaPlayer.create returns null on failure; the page then stays silent.
		mpShape = MediaPlayer.create(this, shapeSound[index]);
		if (mpShape != null) {
			mpShape.start();
			try {
				// Holds the calling thread for half the clip, e.g. 400 ms for an 800 ms clip.
				Thread.sleep(mpShape.getDuration() / 2);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
	}
	
	@Override
	protected void onStart(){ //This will replay the current slide
	// Replays the current page 300 ms after the activity becomes visible again, including on
	// return from another activity.
	new CountDownTimer(300, 100)
    {

        @Override
        public void onFinish(){
        	sayIt(null);
        	FlurryAgent.logEvent("TabShape");
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }.start();
		super.onStart();

		// This is the Flurry bit
		FlurryAgent.onStartSession(this, getString(R.string.flurry));
    
			FlurryAgent.logEvent("AllShapes");
    	
		// Flurry is here
		FlurryAgent.onPageView();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Flurry is here
				FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mpShape != null) {
			mpShape.release();
		}
	}
    
    //===========Options menu settings===============================
	boolean ScreenPref, FullScreen;
	
	//Making sure the prefs get caught
	@Override
    protected void onResume(){
    	super.onResume();
    	//Creating the preferences object
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    	//Screen on - off prefs
    	ScreenPref = prefs.getBoolean("ScreenOn", true);
    	// Both settings default to true, so fullscreen and keep-screen-on apply until the user
    	// turns them off.
    	FullScreen = prefs.getBoolean("FullScreen", true);
    	
        // Re-applied on every resume, overriding the flags set in onCreate, so changes made in the
        // preferences take effect on return.
        if (FullScreen){
        	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        	    // Each branch sets one of the two flags and clears the other, so they never both
        	    // apply.
        	    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        	}
        	else{
        	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        	    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        	}	
        
        if (ScreenPref){
    		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	}
    	else{
    		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	}
    }
    

    //Creating the menu from xml
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.options_menu, menu);        
    	return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean Handled = false; //Indicate if an item was selected...
    	switch (item.getItemId()){
    	case R.id.Preferences:
    		//Starting an intent of the preferences
    		Intent niya = new Intent(
			"info.valrivio.ashkalalwan.PREFS");

    		startActivity(niya);
    		Handled = true;
    		break;
    	default:
    		// Items not handled here go to the default handling.
    		Handled = super.onOptionsItemSelected(item);
    		break;
    	}
    	return Handled;
    }

}
