/*
 * Shows the top-level categories as expandable colored panels, each filled with tappable tags for
 * its subcategories, lets the user pick which subcategories to keep, and posts the chosen ids to
 * the server. onCreate builds every panel and seeds the shared categories list with the ids that
 * start selected; the three click listeners then keep each tag's [state, id] list, its look and
 * that shared list in step. Tapping a panel title opens that panel and closes the one recorded in
 * openLayout, using the two animation classes. The submit button logs analytics and posts the list
 * to user/edit, and processFinish stores the returned token and moves to the next screen.
 */
package fr.solberel.myprovence;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.sam4mobile.S4MAnalytic;
import com.sam4mobile.model.S4MBrowsingDataObject;

import fr.solberel.myprovence.custom.PredicateLayout;
import fr.solberel.myprovence.model.Category;
import fr.solberel.myprovence.request.HttpManager;
import fr.solberel.myprovence.request.HttpResponseInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Profile extends Activity implements HttpResponseInterface, View.OnClickListener {

	/**
	 * Parallel arrays indexed by top-level category position: the tag panel and the title view of
	 * each panel.
	 */
	PredicateLayout[] predicateArray;
	TextView[] textViewArray;
	/**
	 * Number of top-level categories; bounds every loop over the two arrays.
	 */
	Integer predicateCount;
	/**
	 * Panel currently expanded, or null; set by the show animation's constructor and cleared by
	 * the hide animation's constructor.
	 */
	View openLayout;
	RelativeLayout categoryButtonBottom;
	TextView categorySubmitText;
	/**
	 * Ids of the subcategories currently selected; this is the exact list posted as profiling, and
	 * the click handlers keep it in step with each tag's state.
	 */
	List<Integer> categories;
	/**
	 * Localized labels shown on each panel's select-all/none toggle.
	 */
	String allKey;
	String noneKey;

	/**
	 * Progress dialog shown while the edit request runs; dismissed in processFinish.
	 */
	public ProgressDialog dialog;

	/**
	 * Stays empty when the activity starts without extras; "edit" changes both the initial
	 * selection and where back and submit lead.
	 */
	public String type = "";

	/**
	 * Builds the whole screen by hand: one inflated panel per top-level category, holding a
	 * none/all toggle followed by one tag per subcategory. The toggle must be the first child of
	 * each panel, because every handler reads child 0 as the toggle and loops over tags from child
	 * 1.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		// Stays empty unless editing a user whose profiling is known, so in edit mode with no
		// profiling every tag starts unselected.
		List<Integer> currentProfiling = new ArrayList<Integer>();

		if (bundle != null) {
			type = bundle.getString("type");
			if (type.equals("edit")) {
				GlobalClass globalVariable = (GlobalClass) GlobalClass
						.getContext();
				fr.solberel.myprovence.model.User currentUser = globalVariable.getCurrentUser();
				if (currentUser != null) {
					if (currentUser.getProfiling() != null) {
						currentProfiling = currentUser.getProfiling();
					}
				}
			}
		}

		// Window features must be requested before setContentView, which is called at the end of
		// this method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		allKey = getResources().getText(R.string.all).toString();
		noneKey = getResources().getText(R.string.noone).toString();
		GlobalClass globalVariable = (GlobalClass) getApplicationContext();

		List<Category> categoryList = globalVariable.getCategoryList();

		Category categoryTool = new Category();
		List<Category> mainCategory = categoryTool
				.AllParentCategory(categoryList);

		predicateCount = mainCategory.size();

		predicateArray = new PredicateLayout[predicateCount];
		textViewArray = new TextView[predicateCount];

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		RelativeLayout parent = (RelativeLayout) inflater.inflate(
				R.layout.activity_profile, null);

		categorySubmitText = (TextView) parent
				.findViewById(R.id.categorySubmitText);

		categoryButtonBottom = (RelativeLayout) parent
				.findViewById(R.id.categorySubmit);
		categoryButtonBottom.setOnClickListener(submitHandler);

		LinearLayout categoryContainer = (LinearLayout) parent
				.findViewById(R.id.categoryLinearContent);

		// Filled below only with the ids of tags that start selected.
		categories = new ArrayList<Integer>();

		for (int i = 0; i < predicateCount; i++) {

			View custom = inflater.inflate(R.layout.custom_template_profile,
					null);

			// Coloring arrow if exist and color map
			Integer color = getResources().getColor(R.color.gray2);

			textViewArray[i] = (TextView) custom.findViewById(R.id.textCategory);
			// The title view takes the category id as its view id; hideOthers matches a tapped
			// title to its panel by that id.
			textViewArray[i].setId(mainCategory.get(i).getId());
			textViewArray[i].setOnClickListener(this);
			textViewArray[i].setText(mainCategory.get(i).getName());
			predicateArray[i] = (PredicateLayout) custom
					.findViewById(R.id.panelCategory);

			Drawable newDrawable = getResources().getDrawable(
					R.drawable.category_pattern);
			// mutate gives this panel its own drawable state, so the color filter does not tint
			// the same resource in the other panels.
			newDrawable = newDrawable.mutate();
			// Falls back to gray2 when the category has no color; Color.parseColor throws on a
			// string it cannot read.
			if (mainCategory.get(i).getColor() != null) {
				color = Color.parseColor(mainCategory.get(i).getColor());
			}
			newDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

			LinearLayout linearLayoutContainer = (LinearLayout) custom
					.findViewById(R.id.linearlayoutcontainer);
			linearLayoutContainer.setBackground(newDrawable);

			LinearLayout linearLayoutTagContainer = (LinearLayout) custom
					.findViewById(R.id.categorytagcontainer);
			linearLayoutTagContainer.setBackgroundColor(color);

			if (mainCategory.get(i).getIcon() != null) {
				// The icon is a Base64-encoded image.
				byte[] decodedByte = Base64.decode(
						mainCategory.get(i).getIcon(), Base64.DEFAULT);
				Bitmap icon = BitmapFactory.decodeByteArray(decodedByte, 0,
						decodedByte.length);
				BitmapDrawable iconDrawable = new BitmapDrawable(getResources(),
						Bitmap.createScaledBitmap(icon, icon.getWidth(),
								icon.getHeight(), false));
				ImageView categoryItemImage = (ImageView) custom
						.findViewById(R.id.categoryItemImage);
				categoryItemImage.setBackground(iconDrawable);
			}

			TextView categorySelector = new TextView(this);
			categorySelector.setText("x " + noneKey + " ");
			// The tag string, not the text, holds the toggle's mode: "uncheckAll" means the next
			// tap deselects every tag in the panel.
			categorySelector.setTag("uncheckAll");
			categorySelector.setTextColor(getResources().getColor(
					R.color.white));
			categorySelector.setBackgroundResource(R.drawable.tag_black);
			categorySelector.setOnClickListener(categorySelectorHandler);
			categorySelector.setPadding(10, 10, 10, 10);
			categorySelector.setGravity(Gravity.CENTER);
			predicateArray[i].addView(categorySelector,
					new PredicateLayout.LayoutParams(20, 20));

			List<Category> subCategory = categoryTool.AllSubCategory(
					mainCategory.get(i).getId(), categoryList);
			for (int t = 0; t < subCategory.size(); t++) {
				// Each subcategory tag carries a two-element list: index 0 is "selected" or
				// "unselected", index 1 is the id as a string; all handlers read and replace this
				// list.
				List<String> data = new ArrayList<String>(2);
				TextView category = new TextView(this);
				category.setText(subCategory.get(t).getName());
				category.setSingleLine(true);
				category.setOnClickListener(categoryHandler);

				// In edit mode a tag starts selected only if its id is in the user's profiling;
				// otherwise every tag starts selected. Selected tags use tag_white, unselected
				// ones tag_selected with white text.
				if (type.equals("edit")) {
					if (currentProfiling.contains(subCategory.get(t).getId())) {
						data.add("selected");
						category.setBackgroundResource(R.drawable.tag_white);
					} else {
						data.add("unselected");
						category.setBackgroundResource(R.drawable.tag_selected);
						category.setTextColor(getResources().getColor(
								R.color.white));
					}
				} else {
					data.add("selected");
					category.setBackgroundResource(R.drawable.tag_white);
				}

				data.add(String.valueOf(subCategory.get(t).getId()));

				category.setTag(data);

				category.setPadding(10, 10, 10, 10);
				predicateArray[i].addView(category,
						new PredicateLayout.LayoutParams(20, 20));

				// Only selected categories are part of the submitted profiling
				if (data.get(0).equals("selected")) {
					categories.add(subCategory.get(t).getId());
				}
			}

			categoryContainer.addView(custom);
		}

		setContentView(parent);
	}

	/**
	 * In edit mode, back opens Deal on fragment 1 and finishes this screen instead of returning to
	 * the previous activity.
	 */
	@Override
	public void onBackPressed() {
		if (type.equals("edit")) {
			Intent dealActivity = new Intent(Profile.this, Deal.class);
			Bundle extras = new Bundle();
			extras.putInt("fragment", 1);

			dealActivity.putExtras(extras);
			startActivity(dealActivity);
			finish();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Receives taps on panel titles only. The submit label switches to the validate string, which
	 * the submit handler compares to pick its analytics action; then the tapped panel is opened or
	 * closed.
	 */
	@Override
	public void onClick(View v) {

		categorySubmitText.setText(R.string.validate);

		hideOthers(v);

	}

	/**
	 * Logs the submit to both analytics trackers, then posts {token, profiling} as a single "data"
	 * form field to user/edit; the reply arrives in processFinish, which dismisses the progress
	 * dialog shown here. The action is "_Profiling_valider" once any panel title has been tapped,
	 * else "_Profiling_passer".
	 */
	View.OnClickListener submitHandler = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
		      Tracker t = ((GlobalClass) getApplication()).getTracker(
			          GlobalClass.TrackerName.APP_TRACKER);
			      t.send(new HitBuilders.EventBuilder()
			      .setCategory("Profiling")
			      .setAction("_Profiling_"+(categorySubmitText.getText().toString().equals(getResources().getString(R.string.validate))?"valider":"passer"))
			      .setLabel("Evenement")
			      .build());

				S4MAnalytic s4mT=((GlobalClass)getApplication()).getS4MTracker();
				S4MBrowsingDataObject browsingDataObject=new S4MBrowsingDataObject();
				browsingDataObject.setViewURI("Profiling");
				browsingDataObject.setViewTitle("_Profiling_"+(categorySubmitText.getText().toString().equals(getResources().getString(R.string.validate))?"valider":"passer"));
				s4mT.trackBrowsing(browsingDataObject);

			dialog = ProgressDialog.show(Profile.this, "",
					getResources().getString(R.string.preferences_update_wait),
					true);

			try {

				GlobalClass globalVariable = (GlobalClass) getApplicationContext();
				// Built from the current categories list; for example ids 4 and 9 give [4,9].
				JSONArray profiling = new JSONArray(categories);
				JSONObject data = new JSONObject();

				// Requires a current user to be set in the application object.
				data.put("token", globalVariable.getCurrentUser().getToken());
				data.put("profiling", profiling);

				List<NameValuePair> params = new ArrayList<NameValuePair>(1);
				params.add(new BasicNameValuePair("data", data.toString()));

				HttpManager edit = new HttpManager();
				edit.method = "post";
				edit.params = params;
				edit.delegate = Profile.this;

				edit.execute("user/edit");

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Applies the toggle's current mode to every tag in its panel, then flips the mode and label.
	 * For "uncheckAll" each tag becomes unselected and its id is removed from categories;
	 * otherwise each becomes selected and its id is added once.
	 */
	View.OnClickListener categorySelectorHandler = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			PredicateLayout parent = (PredicateLayout) v.getParent();
			TextView blackButton = (TextView) parent.getChildAt(0);
			// Either "uncheckAll" or "checkAll".
			String state = blackButton.getTag().toString();

			for (int i = 1; i < parent.getChildCount(); i++) {
				TextView category = (TextView) parent.getChildAt(i);
				String id = ((List<String>) category.getTag()).get(1);
				List<String> data = new ArrayList<String>(2);

				// uncheckAll
				if (state.equals("uncheckAll")) {
					data.add("unselected");
					data.add(id);
					category.setBackgroundResource(R.drawable.tag_selected);
					category.setTag(data);
					category.setTextColor(getResources().getColor(R.color.white));

					if (categories.contains(Integer.parseInt(id))) {
						// Integer.valueOf makes this remove(Object); passing an int would remove
						// by index instead.
						categories.remove(Integer.valueOf(id));
					}

				} else {
					data.add("selected");
					data.add(id);
					category.setBackgroundResource(R.drawable.tag_white);
					category.setTag(data);
					category.setTextColor(getResources().getColor(R.color.black));

					if (!categories.contains(Integer.parseInt(id))) {
						categories.add(Integer.valueOf(id));
					}
				}
			}

			if (state.equals("uncheckAll")) {
				blackButton.setTag("checkAll");
				blackButton.setText(allKey);
			} else {
				blackButton.setTag("uncheckAll");
				blackButton.setText("x " + noneKey);
			}

		}
	};

	/**
	 * Toggles one tag and updates categories, then recounts the panel's selected tags to set the
	 * toggle: when all are selected it offers "none", otherwise "all". For example, with 4 tags of
	 * which 3 are selected, childCount 5 minus 1 is 4, not 3, so the toggle becomes checkAll.
	 */
	View.OnClickListener categoryHandler = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			TextView category = (TextView) v;
			String state = ((List<String>) category.getTag()).get(0);
			String id = ((List<String>) category.getTag()).get(1);
			PredicateLayout parent = (PredicateLayout) v.getParent();
			TextView blackButton = (TextView) parent.getChildAt(0);
			List<String> data = new ArrayList<String>(2);

			// Toggling the tapped category
			if (state.equals("selected")) {
				data.add("unselected");
				data.add(id);
				category.setBackgroundResource(R.drawable.tag_selected);
				category.setTextColor(getResources().getColor(R.color.white));
				category.setTag(data);

				if (categories.contains(Integer.parseInt(id))) {
					categories.remove(Integer.valueOf(id));
				}
			} else {
				data.add("selected");
				data.add(id);
				category.setBackgroundResource(R.drawable.tag_white);
				category.setTextColor(getResources().getColor(R.color.black));
				category.setTag(data);

				// The contains check keeps each id at most once in categories.
				if (!categories.contains(Integer.parseInt(id))) {
					categories.add(Integer.valueOf(id));
				}
			}

			Integer numberSelected = 0;

			for (int i = 1; i < parent.getChildCount(); i++) {
				TextView categoryAll = (TextView) parent.getChildAt(i);
				if (((List<String>) categoryAll.getTag()).get(0)
						.equals("selected")) {
					numberSelected++;
				}
			}

			if (parent.getChildCount() - 1 == numberSelected) {
				blackButton.setTag("uncheckAll");
				blackButton.setText("x " + noneKey);
			} else {
				blackButton.setTag("checkAll");
				blackButton.setText(allKey);
			}
		}
	};

	/**
	 * Starts the collapse animation on the panel held in openLayout, if it is one of the panels;
	 * the hide animation's constructor clears openLayout at once, before any frame runs.
	 */
	private void hideThemAll() {
		if (openLayout != null) {
			if (Arrays.asList(predicateArray).contains(openLayout)) {
				int indexOfOpenLayout = Arrays.asList(predicateArray).indexOf(
						openLayout);
				predicateArray[indexOfOpenLayout]
						.startAnimation(new ScaleAnimToHide(1.0f, 1.0f, 1.0f,
								0.0f, 500,
								predicateArray[indexOfOpenLayout], true));
			}
		}
	}

	/**
	 * Finds the panel whose title id matches the tapped view. If that panel was not visible it is
	 * made visible, the open panel is collapsed, and it is expanded; if it was already visible
	 * only the collapse runs. hideThemAll must run before the show animation is built, because
	 * that constructor records the new panel in openLayout.
	 */
	private void hideOthers(View layoutView) {
		for (int i = 0; i < predicateCount; i++) {
			if (layoutView.getId() == textViewArray[i].getId()) {
				int visibility = predicateArray[i].getVisibility();
				if (visibility != View.VISIBLE) {
					predicateArray[i].setVisibility(View.VISIBLE);
				}
				hideThemAll();
				if (visibility != View.VISIBLE) {
					predicateArray[i]
							.startAnimation(new ScaleAnimToShow(1.0f, 1.0f,
									1.0f, 0.0f, 500, predicateArray[i], true));
				}
				break;
			}
		}
	}

	/**
	 * HANDLE HTTP RESPONSE
	 */

	@Override
	public void processFinish(String output, List<View> listView) {

		// Handles only the user/edit reply; replies with any other ws_url are ignored.
		try {

			JSONObject response = new JSONObject(output);

			// A reply without a status keeps 900, which, like any value above 0, is treated as a
			// failure.
			Integer status = 900;

			if (response.isNull("status") == false) {
				status = Integer.parseInt(response.getString("status"));
			}

			if (response.isNull("ws_url") == false) {

				// user edit
				if (response.getString("ws_url").equals("api/user/edit")) {

					// Dismissed before branching, so the progress dialog closes on both success
					// and failure.
					this.dialog.dismiss();

					if (status > 0) {

						AlertDialog.Builder builder = new AlertDialog.Builder(
								this);
						builder.setMessage(R.string.preferences_error);
						builder.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});

						AlertDialog dialog = builder.create();
						dialog.show();
					} else {

						GlobalClass globalVariable = (GlobalClass) GlobalClass
								.getContext();
						fr.solberel.myprovence.model.User currentUser = globalVariable.getCurrentUser();
						// A token in the response replaces the stored one; without one the stored
						// token is kept.
						currentUser.setToken(response.optString("token", currentUser.getToken()));
						globalVariable.setUser(currentUser);

						// The token is saved as userToken in userCredential, which SplashScreen
						// reads on the next launch to choose Deal over Home.
						SharedPreferences userCredential = getSharedPreferences(
								"userCredential", MODE_PRIVATE);
						userCredential.edit()
								.putString("userToken", currentUser.getToken())
								.commit();

						// Edit mode returns to Deal on fragment 1; otherwise the flow continues to
						// User with type "prehome".
						if (type.equals("edit")) {
							Intent dealActivity = new Intent(Profile.this,
									Deal.class);
							Bundle extras = new Bundle();
							extras.putInt("fragment", 1);

							dealActivity.putExtras(extras);
							startActivity(dealActivity);
						} else {
							Intent userActivity = new Intent(Profile.this,
									User.class);
							Bundle extras = new Bundle();
							extras.putString("type", "prehome");
							userActivity.putExtras(extras);
							startActivity(userActivity);
						}

						this.finish();
					}

				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Scales a panel vertically while moving its bottom margin from -height toward 0, so the views
	 * below slide down with it. Called as (1,1,1,0); with this parameter order that hands
	 * ScaleAnimation fromY 0 and toY 1. Building it sets openLayout to the panel.
	 */
	public class ScaleAnimToShow extends ScaleAnimation {

		private View mView;
		private boolean mVanishAfter = false;

		private LinearLayout.LayoutParams mLayoutParams;
		private int mMarginBottomFromY;
		private int mMarginBottomToY;

		public ScaleAnimToShow(float toX, float fromX, float toY, float fromY,
				int durationMillis, View v, boolean vanishAfter) {

			super(fromX, toX, fromY, toY);
			openLayout = v;
			setDuration(durationMillis);
			mView = v;
			mVanishAfter = vanishAfter;

			mLayoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
			mView.setVisibility(View.VISIBLE);

			// Height is read once, when the animation is built.
			int height = mView.getHeight();
			mMarginBottomFromY = 0;
			mMarginBottomToY = height;

		}

		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {

			super.applyTransformation(interpolatedTime, t);

			if (interpolatedTime < 1.0f) {

				// For height 200 at interpolatedTime 0.5: 100 - 200 = -100.
				int newMarginBottom = (int) (mMarginBottomToY * interpolatedTime)
						- mMarginBottomToY;

				mLayoutParams.setMargins(mLayoutParams.leftMargin,
						mLayoutParams.topMargin, mLayoutParams.rightMargin,
						newMarginBottom);

				// requestLayout on the parent makes the changed margin take effect on each frame.
				mView.getParent().requestLayout();

			}

		}

	}

	/**
	 * Collapses a panel: scales Y from fromY to toY and moves its bottom margin from
	 * mMarginBottomFromY to mMarginBottomToY, then sets it to GONE on the final frame when
	 * vanishAfter is set. Building it clears openLayout.
	 */
	public class ScaleAnimToHide extends ScaleAnimation {

		private View mView;
		private boolean mVanishAfter = false;

		private LinearLayout.LayoutParams mLayoutParams;
		private int mMarginBottomFromY;
		private int mMarginBottomToY;

		public ScaleAnimToHide(float fromX, float toX, float fromY, float toY,
				int durationMillis, View v, boolean vanishAfter) {

			super(fromX, toX, fromY, toY);
			setDuration(durationMillis);
			openLayout = null;
			mView = v;
			mVanishAfter = vanishAfter;

			mLayoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();

			int height = mView.getHeight();
			// With fromY 1 and toY 0, as hideThemAll passes, the start is the current bottom
			// margin and the end is -(bottomMargin + height); height 200 and margin 0 give 0 and
			// -200.
			mMarginBottomFromY = (int) (height * fromY)
					+ mLayoutParams.bottomMargin - height;
			mMarginBottomToY = (int) (0 - ((height * toY) + mLayoutParams.bottomMargin))
					- height;

		}

		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {

			super.applyTransformation(interpolatedTime, t);

			if (interpolatedTime < 1.0f) {

				// Linear interpolation: at 0.5, from 0 to -200, the margin is -100.
				int newMarginBottom = mMarginBottomFromY
						+ (int) ((mMarginBottomToY - mMarginBottomFromY) * interpolatedTime);

				mLayoutParams.setMargins(mLayoutParams.leftMargin,
						mLayoutParams.topMargin, mLayoutParams.rightMargin,
						newMarginBottom);

				mView.getParent().requestLayout();

			} else {

				// Reached at interpolatedTime 1.0; once GONE, hideOthers sees the panel as not
				// visible and will expand it on the next tap.
				if (mVanishAfter) {
					mView.setVisibility(View.GONE);
				}

			}
		}
	}
}
