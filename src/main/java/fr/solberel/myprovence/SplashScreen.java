/*
 * Fires three GET requests at start-up, for categories, ideals and tags, and handles their replies
 * in processFinish, storing each parsed list in the application object. The count field tallies
 * successful replies; when it reaches three, the stored token picks the next screen: with a token
 * the user is restored, the location service is started and Deal opens, and without one Home
 * opens. A failed reply instead shows a single error dialog whose OK button exits the process.
 */
package fr.solberel.myprovence;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import fr.solberel.myprovence.custom.LocationServiceManager;
import fr.solberel.myprovence.model.Category;
import fr.solberel.myprovence.model.Ideal;
import fr.solberel.myprovence.model.Tag;
import fr.solberel.myprovence.parser.JSONParser;
import fr.solberel.myprovence.request.HttpManager;
import fr.solberel.myprovence.request.HttpResponseInterface;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends Activity implements HttpResponseInterface {

	private static int SPLASHSCREEN_TIME_OUT = 3000;
	/**
	 * Ensures only one error dialog appears even if several requests fail.
	 */
	Boolean isDialogOpen = false;
	/**
	 * Successful replies handled so far; reaching 3 triggers navigation.
	 */
	int count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_splashscreen);

		// Get categories
		HttpManager categories = new HttpManager();
		categories.method = "get";
		categories.delegate = SplashScreen.this;

		categories.execute("categories/all");

		// Get Ideals
		HttpManager ideals = new HttpManager();
		ideals.method = "get";
		ideals.delegate = SplashScreen.this;

		ideals.execute("ideals");

		// Get Tags
		HttpManager tags = new HttpManager();
		tags.method = "get";
		tags.delegate = SplashScreen.this;

		tags.execute("tags");

	}

	/**
	 * Each reply is recognized by its ws_url, so the order in which the three arrive does not
	 * matter.
	 */
	@Override
	public void processFinish(String output, List<View> listView) {

		try {

			JSONObject response = new JSONObject(output);

			// A reply without a status keeps 900 and is treated as a failure, like any status
			// above 0.
			Integer status = 900;

			if (response.isNull("status") == false) {
				status = Integer.parseInt(response.getString("status"));
			}

			if (status > 0) {

				if (!isDialogOpen) {

					isDialogOpen = true;

					if (!isFinishing()) {

						AlertDialog.Builder builder = new AlertDialog.Builder(
								this);
						builder.setMessage(getResources().getString(
								R.string.connection_error));
						builder.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										finish();
										// Ends the whole process after finishing this activity, so
										// the app closes.
										System.exit(0);
									}
								});

						AlertDialog dialog = builder.create();
						dialog.show();

					}
				}
			} else {

				// parsing category
				if (response.isNull("ws_url") == false) {

					if (response.getString("ws_url").equals("api/categories/all")) {

						JSONParser jsonParser = new JSONParser();
						List<Category> categoryList = jsonParser
								.parseCategory(output);

						// A null parse leaves the application object's list as it was, but count
						// still advances.
						if (categoryList != null) {

							GlobalClass globalVariable = (GlobalClass) getApplicationContext();

							globalVariable.setCategoryList(categoryList);

						}
						
						count++;
					}
				}

				// parsing Ideal
				if (response.isNull("ws_url") == false) {

					if (response.getString("ws_url")
							.equals("api/ideals")) {

						JSONParser jsonParser = new JSONParser();
						List<Ideal> idealList = jsonParser
								.parseIdeal(output);

						if (idealList != null) {

							GlobalClass globalVariable = (GlobalClass) getApplicationContext();

							globalVariable.setIdealList(idealList);

						}
						
						count++;
					}
				}

				// parsing Tag
				if (response.isNull("ws_url") == false) {

					if (response.getString("ws_url")
							.equals("api/tags")) {

						JSONParser jsonParser = new JSONParser();
						List<Tag> tagList = jsonParser
								.parseTag(output);

						if (tagList != null) {

							GlobalClass globalVariable = (GlobalClass) getApplicationContext();

							globalVariable.setTagList(tagList);
							
						}
						count++;
					}
				}
				
				// Runs only once all three lists have been handled; replies with any other ws_url
				// never raise count.
				if(count==3){
					
					// Getting user token
					SharedPreferences userCredential = getSharedPreferences(
							"userCredential", MODE_PRIVATE);
					String userToken = userCredential.getString("userToken",
							null);

					if (userToken != null) {
						// Only the saved token is set on this user here.
						fr.solberel.myprovence.model.User user = new fr.solberel.myprovence.model.User();
						user.setToken(userToken);

						GlobalClass globalVariable = (GlobalClass) getApplicationContext();

						globalVariable.setUser(user);

						startService(new Intent(this, LocationServiceManager.class));
						
						// Start bon plan activity
						Intent bonPlanActivity = new Intent(SplashScreen.this,
								Deal.class);
						startActivity(bonPlanActivity);
						
					} else {
						// Start home activity
						Intent homeActivity = new Intent(SplashScreen.this,
								Home.class);

						startActivity(homeActivity);
					}
					
					this.finish();
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
