/*
 * Background service that follows the device location through the network and GPS providers and,
 * while the app is visible, opens an alert screen for favourite deals within 200 m of the last
 * accepted fix. Each LocationListener, on construction and whenever a fix moves at least 100 m,
 * copies the position to the current user and rebuilds the shared alertList from unvoted
 * favourites; the first match is shown through the Alert activity, and isOpenAlert blocks new
 * scans while it is open. If favourites are not loaded yet, the user's token is posted to the
 * wishlist endpoint and detection runs again once the list is stored. A start intent carrying
 * "dealClose" removes that alert and shows the next one, or broadcasts "closeAct" and reopens
 * scanning when none remain.
 */
package fr.solberel.myprovence.custom;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;
import android.view.View;

import fr.solberel.myprovence.Alert;
import fr.solberel.myprovence.GlobalClass;
import fr.solberel.myprovence.model.BonPlan;
import fr.solberel.myprovence.model.User;
import fr.solberel.myprovence.parser.JSONParser;
import fr.solberel.myprovence.parser.Serializer;
import fr.solberel.myprovence.request.HttpManager;
import fr.solberel.myprovence.request.HttpResponseInterface;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationServiceManager extends Service {

    /**
     * Minimum of 10 000 ms and 100 m between provider updates; the 100 m value is also the filter
     * applied in onLocationChanged.
     */
    private static final int LOCATION_INTERVAL = 10000;
    private static final float LOCATION_DISTANCE = 100f;
    /**
     * Radius in metres under which a deal location produces an alert.
     */
    private static final float LOCATION_ALERT = 200f;
    private LocationManager mLocationManager = null;
    /**
     * Static, so both listeners and onStartCommand share the same pending alerts.
     */
    private static List<DealAlert> alertList;
    /**
     * Set by displayDialog and cleared only when the last pending alert is closed.
     */
    private static boolean isOpenAlert = false;


    /**
     * Index 0 is GPS and index 1 network, matching the registrations in onCreate; constructing
     * them here runs detectNearLocations during field initialisation, before onCreate.
     */
    LocationListener[] mLocationListeners = new LocationListener[]{
            new LocationListener(LocationManager.GPS_PROVIDER),
            new LocationListener(LocationManager.NETWORK_PROVIDER)
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // Index in alertList of the alert whose id came in the "dealClose" extra; -1 when there is
        // no intent, no extras or no pending alert with that id.
        int idBonPlanClosed = getParams(intent);
        if (idBonPlanClosed >= 0) {
            if (alertList.get(idBonPlanClosed) != null) {
                alertList.remove(idBonPlanClosed);
            }
            if (alertList != null) {
                if (alertList.size() > 0) {
                    displayDialog(alertList.get(0));
                }
                else{
                    // No alerts left: "closeAct" is broadcast and clearing the flag lets the next
                    // accepted fix start a new scan.
                    sendBroadcast(new Intent("closeAct"));
                    isOpenAlert = false;
                }
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    private void displayDialog(DealAlert dealAlert) {

        // Set before the activity starts so detectNearLocations skips scanning while an alert is
        // pending.
        isOpenAlert = true;

        Intent alertIntent = new Intent(this, Alert.class);
        alertIntent.putExtra("id",dealAlert.id);
        alertIntent.putExtra("name",dealAlert.name);
        alertIntent.putExtra("distance",dealAlert.distance);
        // The serialized deal bytes travel as a Base64 string extra.
        alertIntent.putExtra("dealSelected", Base64.encodeToString(dealAlert.dealSelected, Base64.DEFAULT));
        alertIntent.putExtra("class", LocationServiceManager.class.getCanonicalName());
        // Starting an activity from a service context requires a new task.
        alertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(alertIntent);
    }

    /**
     * With alert ids [12, 7], a dealClose of 7 returns 1 and a dealClose of 5 returns -1.
     */
    private int getParams(Intent intent) {
       int idBonPlanClosed = -1;
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                idBonPlanClosed = extras.getInt("dealClose", -1);
                for(int i = 0; alertList != null && i < alertList.size(); i++) {
                    DealAlert currentAlert = alertList.get(i);
                    if (currentAlert.id == idBonPlanClosed) {
                        return i;
                    }
                }

            }
        }
        return -1;
    }

    @Override
    public void onCreate() {

        // Each provider is registered in its own try so a missing permission or absent provider
        // does not prevent the other registration.
        initializeLocationManager();
        try {
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, LOCATION_INTERVAL, LOCATION_DISTANCE,
                    mLocationListeners[1]);
        } catch (SecurityException ex) {
            ex.printStackTrace();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        try {
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_INTERVAL, LOCATION_DISTANCE,
                    mLocationListeners[0]);
        } catch (SecurityException ex) {
            ex.printStackTrace();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when onCreate never initialised the manager.
        if (mLocationManager != null) {
            for (int i = 0; i < mLocationListeners.length; i++) {
                try {
                    mLocationManager.removeUpdates(mLocationListeners[i]);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    private void initializeLocationManager() {
        if (mLocationManager == null) {
            mLocationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        }
    }

    /**
     * Snapshot of a deal near the last fix, with the whole deal kept as serialized bytes for the
     * alert screen.
     */
    private class DealAlert {
        private byte[] dealSelected;
        private float distance;
        private String name;
        private int id;
    }

    private class LocationListener implements android.location.LocationListener, HttpResponseInterface {
        /**
         * Last accepted fix; distances to deals are measured from it.
         */
        Location mLastLocation;
        public LocationListener(String provider) {
            GlobalClass globalVariable = (GlobalClass) GlobalClass.getContext();
            User currentUser = globalVariable.getCurrentUser();
            // A newly constructed Location holds latitude and longitude 0, so the user's
            // coordinates and the first scan start from that point.
            mLastLocation = new Location(provider);
            if (currentUser != null) {
                currentUser.setLatitude(mLastLocation.getLatitude());
                currentUser.setLongitude(mLastLocation.getLongitude());
            }
            detectNearLocations();
        }
        @Override
        public void onLocationChanged(Location location) {
            // Smaller moves are ignored without updating mLastLocation: after a fix at A, a fix 60
            // m away is dropped and one 110 m from A is accepted.
            if(mLastLocation.distanceTo(location) >= LOCATION_DISTANCE) {
                mLastLocation.set(location);
                GlobalClass globalVariable = (GlobalClass) GlobalClass.getContext();
                User currentUser = globalVariable.getCurrentUser();
                if(currentUser != null){
                    currentUser.setLatitude(mLastLocation.getLatitude());
                    currentUser.setLongitude(mLastLocation.getLongitude());
                }
                detectNearLocations();
            }
        }
        @Override
        public void onProviderDisabled(String provider) {
        }
        @Override
        public void onProviderEnabled(String provider) {
        }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void detectNearLocations() {

            boolean isApplicationVisible = LifecycleHandler.isApplicationVisible();
            // Nothing happens unless the app is reported visible and no alert is already open.
            if (isApplicationVisible && !isOpenAlert) {
                GlobalClass globalVariable = (GlobalClass) GlobalClass.getContext();
                User currentUser = globalVariable.getCurrentUser();
                List<BonPlan> favorites = globalVariable.getFavoriteDealList();
                if (currentUser != null) {

                    if (favorites != null) {
                        // The list is rebuilt from scratch on every scan, replacing earlier
                        // pending alerts.
                        alertList = new ArrayList<DealAlert>();
                        for(int countDeal = 0; countDeal < favorites.size(); countDeal++){
                            BonPlan currentDeal = favorites.get(countDeal);
                            if (currentDeal != null) {
                                List<fr.solberel.myprovence.model.Location> locations = currentDeal.getLocation();
                                // Voted deals are skipped; each location of a deal is checked, so
                                // a deal with two nearby locations yields two alerts.
                                if (!currentDeal.getIsVoted() && locations != null) {
                                    for(int countLocation = 0; countLocation < locations.size(); countLocation++){
                                        fr.solberel.myprovence.model.Location currentLocation = locations.get(countLocation);
                                        if(currentLocation.getLatitude() != null && currentLocation.getLongitude() != null){
                                            Location newLocation = new Location("currentLocation");
                                            newLocation.setLatitude(currentLocation.getLatitude());
                                            newLocation.setLongitude(currentLocation.getLongitude());
                                            float distance = mLastLocation.distanceTo(newLocation);
                                            // A location 150 m away is added; one 250 m away is
                                            // not.
                                            if (distance < LOCATION_ALERT) {
                                                DealAlert newDealNear = new DealAlert();
                                                newDealNear.id = currentDeal.getId();
                                                newDealNear.name = currentDeal.getName();
                                                newDealNear.distance = distance;
                                                newDealNear.dealSelected = Serializer.serializeObject(currentDeal);
                                                alertList.add(newDealNear);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        if (alertList != null && alertList.size() > 0) {
                            // Only the first alert is opened; the rest wait until onStartCommand
                            // receives a close for it.
                            displayDialog(alertList.get(0));
                        }
                    } else {
                        try {
                            HttpManager bonsPlansList = new HttpManager();
                            bonsPlansList.delegate = this;
                            JSONObject data = new JSONObject();
                            // The token is sent as a JSON string in the single form parameter
                            // "data".
                            data.put("token", currentUser.getToken());
                            List<NameValuePair> params = new ArrayList<>(1);
                            params.add(new BasicNameValuePair("data", data.toString()));
                            bonsPlansList.params = params;
                            bonsPlansList.method = "post";
                            // The reply arrives in processFinish through the delegate set above.
                            bonsPlansList.execute("bonplan/whishlist/list");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        @Override
        public void processFinish(String output, List<View> views) {
            try {
                JSONObject response = new JSONObject(output);
                // 900 stands in when "status" is absent, so only an explicit 0 counts as success.
                Integer status = 900;
                if (!response.isNull("status")) {
                    status = Integer.parseInt(response.getString("status"));
                }
                // Only replies whose echoed ws_url contains the wishlist path are handled here.
                if (!response.isNull("ws_url") && response.getString("ws_url").contains("api/bonplan/whishlist/list")) {
                    if (status == 0) {
                        List<BonPlan> deals = JSONParser.parseBonPlan(output);
                        GlobalClass globalVariable = (GlobalClass) GlobalClass.getContext();
                        globalVariable.setFavoriteDealList(deals);
                        // With the list now stored, this pass can take the local scanning branch
                        // instead of requesting again.
                        detectNearLocations();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
