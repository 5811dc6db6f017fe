/*
 * Runs the full-screen landing screen, which loops a background video behind three entry choices
 * and a website banner. Each choice handler follows the same order: stop the video, send an event
 * hit to the Google Analytics tracker, send a browsing record to the S4M tracker, then start the
 * next activity and finish this one. Both trackers come from the GlobalClass application object.
 * Login and register both open User and differ only in the "type" extra they pass. Continue opens
 * Deal with no extras.
 */
package fr.solberel.myprovence;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.sam4mobile.S4MAnalytic;
import com.sam4mobile.model.S4MBrowsingDataObject;

import fr.solberel.myprovence.GlobalClass.TrackerName;
import fr.solberel.myprovence.custom.CustomTextView;

public class Home extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Android requires window features to be requested before setContentView, or it throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_home);

		// onResume also calls initVideo, and onResume follows onCreate, so on first launch the
		// video source is set and started twice.
		initVideo();

		Button loginButton = (Button) findViewById(R.id.home_loginBtn);
		loginButton.setOnClickListener(loginHandler);
		
		Button registerButton = (Button) findViewById(R.id.home_registerBtn);
		registerButton.setOnClickListener(registerHandler);
		
		LinearLayout continueArea = (LinearLayout) findViewById(R.id.home_continue);
		continueArea.setOnClickListener(continueHandler);

        CustomTextView webSiteButton = (CustomTextView) findViewById(R.id.websiteButton);
        // Opens the website in a browser, then hides the banner so it stays gone while this
        // activity lives.
        webSiteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://goodplans.example/fr/"));
                startActivity(browserIntent);

                findViewById(R.id.websiteLayout).setVisibility(View.GONE);
            }
        });

        ImageView cancelButton = (ImageView) findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing only hides the banner; nothing is saved, so it shows again when the
                // activity is next created.
                findViewById(R.id.websiteLayout).setVisibility(View.GONE);
            }
        });
	}

	@Override
	public void onResume() {
		super.onResume();
		// Sets the source and restarts playback each time the activity comes back to the
		// foreground, for example after another app covered it.
		initVideo();
	}
	
	public void initVideo(){
		
		// background video raw resource
		String path = "android.resource://" + getPackageName() + "/" + R.raw.video_background;
		Uri video = Uri.parse(path);
		
		VideoView videoBackground = (VideoView)findViewById(R.id.videoBackground);
		videoBackground.setVideoPath(path);
		videoBackground.setVideoURI(video);
		// Looping is set in onPrepared because the MediaPlayer is only handed out once the video
		// has been prepared.
		videoBackground.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.setLooping(true);
			}
		});
		videoBackground.start();
	}
	
	public void stopVideo(){
		VideoView videoBackground = (VideoView)findViewById(R.id.videoBackground);
		// Playback is stopped before leaving so the player no longer plays behind the next
		// activity.
		videoBackground.stopPlayback();
		videoBackground.destroyDrawingCache();
	}
	
	
	OnClickListener loginHandler = new OnClickListener(){
		@Override
		public void onClick(View v) {
			//stop to play the video
			stopVideo();
	        // getTracker creates the tracker on the first call for a TrackerName, then returns the
	        // cached one.
	        Tracker t = ((GlobalClass) getApplication()).getTracker(TrackerName.APP_TRACKER);
	        // Build and send an Event.
	        t.send(new HitBuilders.EventBuilder().setCategory("Accueil").setAction("_Accueil_Connexion").setLabel("Evenement").build());

			// The tracker returned may still be finishing its setup on the background thread that
			// GlobalClass started.
			S4MAnalytic s4mT = ((GlobalClass) getApplication()).getS4MTracker();
			S4MBrowsingDataObject browsingDataObject = new S4MBrowsingDataObject();
			browsingDataObject.setViewURI("Accueil");
			browsingDataObject.setViewTitle("_Accueil_Connexion");
			// Send view title
			s4mT.trackBrowsing(browsingDataObject);

			// switch to user activity
			Intent userActivity = new Intent(Home.this, User.class);
			Bundle extras = new Bundle();
			// The register handler puts "register" under the same "type" key.
			extras.putString("type", "login");
			userActivity.putExtras(extras);
			startActivity(userActivity);
			// Finishing removes Home from the back stack, so pressing back in User does not return
			// here.
			finish();			
		}
	};
	
	OnClickListener registerHandler = new OnClickListener(){
		@Override
		public void onClick(View v) {
			//stop to play the video
			stopVideo();
			Tracker t = ((GlobalClass) getApplication()).getTracker(TrackerName.APP_TRACKER);
	        // Build and send an Event.
	        t.send(new HitBuilders.EventBuilder().setCategory("Accueil").setAction("_Accueil").setLabel("Evenement").build());

			S4MAnalytic s4mT = ((GlobalClass) getApplication()).getS4MTracker();
			S4MBrowsingDataObject browsingDataObject = new S4MBrowsingDataObject();
			browsingDataObject.setViewURI("Accueil");
			browsingDataObject.setViewTitle("_Accueil");
			// Send view title
			s4mT.trackBrowsing(browsingDataObject);

			// switch to user activity
			Intent userActivity = new Intent(Home.this, User.class);
			Bundle extras = new Bundle();
			extras.putString("type", "register");
			userActivity.putExtras(extras);
			startActivity(userActivity);
			finish();
		}
	};
	
	OnClickListener continueHandler = new OnClickListener(){
		@Override
		public void onClick(View v) {
			//stop to play the video
			stopVideo();
			Tracker t = ((GlobalClass) getApplication()).getTracker(TrackerName.APP_TRACKER);
	        // Build and send an Event.
	        t.send(new HitBuilders.EventBuilder().setCategory("Accueil").setAction("_Accueil_Inscription").setLabel("Evenement").build());

			S4MAnalytic s4mT = ((GlobalClass) getApplication()).getS4MTracker();
			S4MBrowsingDataObject browsingDataObject = new S4MBrowsingDataObject();
			browsingDataObject.setViewURI("Accueil");
			browsingDataObject.setViewTitle("_Accueil_Inscription");
			// Send view title
			s4mT.trackBrowsing(browsingDataObject);

			// switch to bonPlan activity
			Intent bonPlanActivity = new Intent(Home.this, Deal.class);
			// Unlike the other two handlers, this one opens Deal and adds no extras.
			startActivity(bonPlanActivity);
			finish();
		}
	};
	
}
