/*
 * Shows the settings screen built from R.xml.preferences, with an analytics session opened in
 * onCreate and closed in onDestroy. Changes to the ScreenOn and FullScreen switches also flip a
 * matching boolean in the private file myCustomSharedPrefs, while the other activities read these
 * keys from the default preferences on each resume.
 */
package info.valrivio.ashkalalwan;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.bugsense.trace.BugSenseHandler;
import com.flurry.android.FlurryAgent;

public class Preferences extends PreferenceActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Bugsense setup
		
        	BugSenseHandler.setup(this, getString(R.string.bugsense));
        
        // This is the Flurry bit
    	FlurryAgent.onStartSession(this, getString(R.string.flurry));
		
        FlurryAgent.logEvent("Preferences"); 
        
    	// Flurry is here
    	FlurryAgent.onPageView();
    	
		// Must come before findPreference, which looks keys up in the hierarchy loaded here.
		addPreferencesFromResource(R.xml.preferences);
	
		Preference ScreenOn     = findPreference("ScreenOn");
		Preference FullScreen    = findPreference("FullScreen");
		ScreenOn.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				SharedPreferences CurrentPref = 
						getSharedPreferences("myCustomSharedPrefs", Activity.MODE_PRIVATE);
				
				SharedPreferences.Editor editor = CurrentPref.edit();
			    // newValue is unused: the stored flag is inverted, defaulting to true, so the
			    // first change writes false and the next writes true.
			    editor.putBoolean("ScreenOn", !CurrentPref.getBoolean("ScreenOn", true));
			    editor.commit(); 
				// Returning true lets the switch save its new value too.
				return true;
			}
		});
		
		FullScreen.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				SharedPreferences CurrentPref = 
						getSharedPreferences("myCustomSharedPrefs", Activity.MODE_PRIVATE);
				
				SharedPreferences.Editor editor = CurrentPref.edit();
			    editor.putBoolean("FullScreen", !CurrentPref.getBoolean("FullScreen", true));
			    editor.commit(); 
				return true;
			}
		});
	
	}		

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the session that onCreate started.
		FlurryAgent.onEndSession(this);
	}
}
