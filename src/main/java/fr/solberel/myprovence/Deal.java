/*
 * Hosts one list section at a time in the container and a left drawer menu whose rows switch
 * sections, open the tutorial or start the account flow. Each section is a PlaceholderFragment
 * that posts the user's token to a server endpoint chosen by its section number, then fills its
 * ListView when the reply arrives through processFinish. The activity keeps four image fetchers
 * for the adapters and handles one reply itself: the profile request started from the account row.
 * Favourite deals and contributors received from the server are also stored in GlobalClass.
 */
package fr.solberel.myprovence;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import fr.solberel.myprovence.custom.BonPlanAdapter;
import fr.solberel.myprovence.custom.ContributorAdapter;
import fr.solberel.myprovence.custom.LeftMenuAdapter;
import fr.solberel.myprovence.model.BonPlan;
import fr.solberel.myprovence.model.User;
import fr.solberel.myprovence.parser.JSONParser;
import fr.solberel.myprovence.request.HttpManager;
import fr.solberel.myprovence.request.HttpResponseInterface;
import fr.solberel.myprovence.utils.ImageFetcher;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main screen: one section at a time in R.id.container, and the left menu. Sections: 1 the deals,
 * 2 the favourite deals, 3 the favourite contributors, 100 one contributor's deals.
 */
public class Deal extends FragmentActivity implements HttpResponseInterface {

	/**
	 * Four separate fetchers, so each keeps its own record of the latest image asked for each
	 * view.
	 */
	private ImageFetcher mImageFetcher;
	private ImageFetcher mCategoryFetcher;
	private ImageFetcher mContributorFetcher;
	private ImageFetcher mFavoriteContributorFetcher;
	private DrawerLayout drawerLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_deal);

		mImageFetcher = new ImageFetcher(this);
		mCategoryFetcher = new ImageFetcher(this);
		mContributorFetcher = new ImageFetcher(this);
		mFavoriteContributorFetcher = new ImageFetcher(this);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
		findViewById(R.id.menuButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				drawerLayout.openDrawer(Gravity.START);
			}
		});

		final RecyclerView leftMenu = (RecyclerView) findViewById(R.id.leftMenu);
		leftMenu.setLayoutManager(new LinearLayoutManager(this));
		leftMenu.setAdapter(new LeftMenuAdapter());
		// Each menu row, once shown, leads to its target.
		leftMenu.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
			@Override
			public void onChildViewAttachedToWindow(final View row) {
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The position is read at click time, so a row view rebound to another
						// item reports the new position. An unbound row gives -1, which no branch
						// of onMenuItem handles.
						onMenuItem(leftMenu.getChildAdapterPosition(row));
					}
				});
			}

			@Override
			public void onChildViewDetachedFromWindow(View row) {
			}
		});

		// After a recreation the fragment manager restores the section that was showing, so a new
		// fragment is put in only on a first start. The "fragment" extra defaults to the deals
		// section, 1.
		if (savedInstanceState == null) {
			int section = getIntent().getIntExtra("fragment", 1);
			getFragmentManager().beginTransaction()
					.replace(R.id.container, PlaceholderFragment.newInstance(section, null))
					.commit();
		}
	}

	public ImageFetcher getImageFetcher() {
		return mImageFetcher;
	}

	public ImageFetcher getCategoryFetcher() {
		return mCategoryFetcher;
	}

	public ImageFetcher getContributorFetcher() {
		return mContributorFetcher;
	}

	public ImageFetcher getFavoriteContributorFetcher() {
		return mFavoriteContributorFetcher;
	}

	/**
	 * Row 0 is the account header; rows 1 and 2 the favourites; row 3 the tutorial.
	 */
	private void onMenuItem(int position) {
		// Any position other than 0 to 3 only closes the drawer.
		drawerLayout.closeDrawers();
		GlobalClass globalVariable = (GlobalClass) getApplicationContext();

		if (position == 0) {
			User currentUser = globalVariable.getCurrentUser();
			if (currentUser == null) {
				startActivity(new Intent(Deal.this, Home.class));
				finish();
			} else {
				// For a logged-in user, the account row first posts the token to user/profile; the
				// Profile screen opens only from processFinish, once the reply checks out.
				HttpManager profile = PlaceholderFragment.request(currentUser, null);
				profile.delegate = Deal.this;
				profile.execute("user/profile");
			}
		} else if (position == 1 || position == 2) {
			// Menu rows 1 and 2 map to sections 2 and 3. This swap is not put on the back stack,
			// unlike a contributor's deals.
			getFragmentManager().beginTransaction()
					.replace(R.id.container, PlaceholderFragment.newInstance(position + 1, null))
					.commit();
		} else if (position == 3) {
			Intent videoActivity = new Intent(Deal.this, Video.class);
			videoActivity.putExtra("from", "menu");
			startActivity(videoActivity);
			finish();
		}
	}

	@Override
	public void processFinish(String output, List<View> views) {
		try {
			JSONObject response = new JSONObject(output);
			if (!response.isNull("status") && response.getInt("status") == 0
					&& JSONParser.parseUser(output) != null) {
				Intent profileActivity = new Intent(Deal.this, Profile.class);
				profileActivity.putExtra("type", "edit");
				startActivity(profileActivity);
				finish();
			} else {
				PlaceholderFragment.showError(this, response);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * One section of the screen, filled from the server.
	 */
	public static class PlaceholderFragment extends Fragment implements HttpResponseInterface {

		/**
		 * Set in onCreateView and filled by processFinish once the server replies.
		 */
		private ListView listView;

		/**
		 * The contributor is read only for section 100, which needs one; other sections pass null.
		 */
		public static PlaceholderFragment newInstance(int section, User contributor) {
			PlaceholderFragment fragment = new PlaceholderFragment();
			Bundle args = new Bundle();
			args.putInt("section", section);
			args.putSerializable("contributor", contributor);
			fragment.setArguments(args);
			return fragment;
		}

		/**
		 * A POST whose "data" field holds the user's token (none for a guest) and the id, if any.
		 */
		static HttpManager request(User user, Integer id) {
			// For example, a user with token "abc" and id 7 gives data={"token":"abc","id":7},
			// while a guest with no id gives data={}.
			JSONObject data = new JSONObject();
			try {
				if (user != null) {
					data.put("token", user.getToken());
				}
				if (id != null) {
					data.put("id", id);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			List<NameValuePair> params = new ArrayList<NameValuePair>(1);
			params.add(new BasicNameValuePair("data", data.toString()));
			HttpManager request = new HttpManager();
			request.method = "post";
			request.params = params;
			return request;
		}

		static void showError(android.content.Context context, JSONObject response) {
			// The server's "message" when present, else the generic internal error text.
			String message = response.optString("message",
					context.getResources().getString(R.string.error_internal));
			new AlertDialog.Builder(context)
					.setTitle(R.string.error)
					.setMessage(message)
					.setPositiveButton(R.string.ok, null)
					.show();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_deal, container, false);
			listView = (ListView) view.findViewById(R.id.dealList);

			int section = getArguments().getInt("section");
			User contributor = (User) getArguments().getSerializable("contributor");
			User currentUser = ((GlobalClass) getActivity().getApplicationContext()).getCurrentUser();

			// Only section 100 sends an id, the contributor's; every other section sends only the
			// token.
			HttpManager request = request(currentUser, section == 100 ? contributor.getId() : null);
			request.delegate = this;
			// The request runs asynchronously: the view returns empty and the list fills in
			// processFinish. Sections other than 2, 3 and 100 fall back to the full deal list.
			if (section == 2) {
				request.execute("bonplan/whishlist/list");
			} else if (section == 3) {
				request.execute("contributor/whishlist/list");
			} else if (section == 100) {
				request.execute("bonplan/contributor");
			} else {
				request.execute("bonplan/list");
			}
			return view;
		}

		@Override
		public void processFinish(String output, List<View> views) {
			// A reply that arrives after the fragment has left its activity is dropped.
			final Deal activity = (Deal) getActivity();
			if (activity == null) {
				return;
			}
			try {
				JSONObject response = new JSONObject(output);
				// A missing or positive status is an error; zero and negative values pass.
				if (response.isNull("status") || response.getInt("status") > 0) {
					showError(activity, response);
					return;
				}
				GlobalClass globalVariable = (GlobalClass) activity.getApplicationContext();
				String wsUrl = response.getString("ws_url");

				// The kind of list is chosen from the "ws_url" echoed by the server, not from the
				// section number.
				if (wsUrl.equals("api/contributor/whishlist/list")) {
					final List<User> contributors = JSONParser.parseContributor(output);
					globalVariable.setFavoriteContributorList(contributors);
					listView.setAdapter(new ContributorAdapter(activity, R.layout.row_contributor, contributors));
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
							// A contributor's deals go on the back stack, so back returns to this
							// list.
							activity.getFragmentManager().beginTransaction()
									.addToBackStack("dealFragement")
									.replace(R.id.container, newInstance(100, contributors.get(position)))
									.commit();
						}
					});
				} else {
					List<BonPlan> deals = JSONParser.parseBonPlan(output);
					BonPlanAdapter adapter = new BonPlanAdapter(activity, R.layout.row_bon_plan, deals);
					// Only the favourites reply marks its adapter as favourite and replaces the
					// stored favourite deals; the full list and a contributor's deals leave both
					// alone.
					if (wsUrl.equals("api/bonplan/whishlist/list")) {
						adapter.setIsFavoriteAdapter(true);
						globalVariable.setFavoriteDealList(deals);
					}
					listView.setAdapter(adapter);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
