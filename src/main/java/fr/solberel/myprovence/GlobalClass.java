package fr.solberel.myprovence;

import android.app.Application;
import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.sam4mobile.S4MAnalytic;
import com.sam4mobile.sevices.S4MAnalyticConstants;

import fr.solberel.myprovence.custom.LifecycleHandler;
import fr.solberel.myprovence.model.BonPlan;
import fr.solberel.myprovence.model.Category;
import fr.solberel.myprovence.model.Ideal;
import fr.solberel.myprovence.model.Tag;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * Shared app state for all screens. The list fields and the current user stay null until their
 * setters run, and the setters keep the reference they are given.
 */
public class GlobalClass extends Application {

	//use to return the context for non activity classes.
	private static Context mContext;
		
    private List<Category> categoryList;
    private List<BonPlan> favoriteDealList;
    private List<Ideal> idealList;
    private List<Tag> tagList;
    private List<fr.solberel.myprovence.model.User> favoriteContributorList;
    private S4MAnalytic mTracker;
    
    //to know if a user is log and wich user
   	private fr.solberel.myprovence.model.User currentUser;  

    /**
     * Null until onCreate has run.
     */
    public static Context getContext(){
        return mContext;
    }
    
    @Override
	public void onCreate() {
		super.onCreate();
	    // Crash reporting is set up first, so failures in the later steps are reported.
	    Fabric.with(this, new Crashlytics());
		mContext = getApplicationContext();
		registerActivityLifecycleCallbacks(new LifecycleHandler());
		//initialise the sam4mobile sdk here
		initS4MSdk(this);
	}
	   
    public void setCategoryList(List<Category> catList){
    	categoryList = catList;
    }
    
    public List<Category> getCategoryList(){
    	return categoryList;
    }
    
    public void setUser(fr.solberel.myprovence.model.User user){
    	currentUser = user;
    }
    
    public fr.solberel.myprovence.model.User getCurrentUser(){
    	return currentUser;
    }
    
    public void setFavoriteDealList(List<BonPlan> dealList){
    	favoriteDealList = dealList;
    }
    
    public List<BonPlan> getFavoriteDealList(){
    	return favoriteDealList;
    }
    public void setIdealList(List<Ideal> idList){
    	idealList = idList;
    }
    
    public List<Ideal> getIdealList(){
    	return idealList;
    }
    public void setTagList(List<Tag> tList){
    	tagList = tList;
    }
    
    public List<Tag> getTagList(){
    	return tagList;
    }
    public void setFavoriteContributorList(List<fr.solberel.myprovence.model.User> contributorList){
    	favoriteContributorList = contributorList;
    }
    
    public List<fr.solberel.myprovence.model.User> getFavoriteContributorList(){
    	return favoriteContributorList;
    }
	
	/**
	 * Enum used to identify the tracker that needs to be used for tracking.
	 */
	public enum TrackerName {
		APP_TRACKER, // Tracker used only in this app.
	}

	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	/**
	 * One Tracker is built on the first request for a given TrackerName and reused afterwards. The
	 * method is synchronized so two threads cannot both build one.
	 */
	synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			Tracker t = analytics.newTracker(getResources().getString(R.string.analytics_id));
			mTrackers.put(trackerId, t);
		}
		return mTrackers.get(trackerId);
	}
	
	//S4M SDK
	public void initS4MSdk(final Context context){
		// The tracker is assigned here, so callers have it at once. getAdvertisingIdInfo throws
		// IllegalStateException on the main thread, so the rest of the work runs on its own thread.
		mTracker = S4MAnalytic.getInstance(context);
		Thread thread = new Thread() {
			@Override
			public void run() {
				AdvertisingIdClient.Info adInfo = null;
				try {
					adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (GooglePlayServicesNotAvailableException e) {
					e.printStackTrace();
				} catch (IllegalStateException e){
					e.printStackTrace();
				} catch(GooglePlayServicesRepairableException e){
					e.printStackTrace();
				}
				// If any of the caught exceptions occurred, adInfo stays null and init goes ahead
				// without an ad id.
				if(adInfo!= null){
					String id = adInfo.getId();
					mTracker.setIDFA(id);
				}
				try {
					// The ad id, when present, is set before this call.
					mTracker.initWithTrackId(getResources().getString(R.string.s4m_id),S4MAnalyticConstants.LocalEnv.EU, true, false, null);
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	/**
	 * Returns the tracker that initS4MSdk assigned before starting its thread; the tracker may
	 * still be waiting for that thread to finish its init.
	 */
	public synchronized S4MAnalytic getS4MTracker(){
		if(mTracker == null){
			initS4MSdk(this);
		}
		return mTracker;
	}
}
