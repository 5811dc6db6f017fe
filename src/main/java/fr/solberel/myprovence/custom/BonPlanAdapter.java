/*
 * Binds a list of deals into recycled rows showing the title, place, city, first photo, one icon
 * per distinct category parent, the suggesting contributor and a favorite toggle. Tapping the
 * toggle either offers a signed-out user the way to Home, or posts the deal id and the user's
 * token to a wishlist create or delete endpoint through HttpManager. Each request carries the row
 * position as its id and the icon and list as its views, and names this adapter as its delegate.
 * processFinish then updates the deal, and either refreshes the rows or, in favorite mode, fades
 * the row out and removes it. The hosting context must be a Deal activity, because the constructor
 * takes three image fetchers from it.
 */
package fr.solberel.myprovence.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import fr.solberel.myprovence.Deal;
import fr.solberel.myprovence.GlobalClass;
import fr.solberel.myprovence.Home;
import fr.solberel.myprovence.R;
import fr.solberel.myprovence.model.BonPlan;
import fr.solberel.myprovence.model.Category;
import fr.solberel.myprovence.model.User;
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
 * Implements HttpResponseInterface so the adapter itself can receive the replies of the wishlist
 * requests it starts from row clicks.
 */
public class BonPlanAdapter extends ArrayAdapter<BonPlan> implements HttpResponseInterface{

    private Context mContext;
    private LayoutInflater layoutInflater;
    /**
     * The same list handed to ArrayAdapter, so getView and getItem read the deals the super class
     * holds, and remove() in processFinish takes the deal out of this list too.
     */
    private List<BonPlan> mObjects;
    private Integer mResource;
    private ImageFetcher mImageFetcher;
    private Drawable placeholderDeal;
    private Drawable placeholderContributor;
    private ImageFetcher mCategoryFetcher;
    private ImageFetcher mContributorFetcher;
    /**
     * When true, a successful delete fades out and removes the row instead of only refreshing it;
     * set from outside through setIsFavoriteAdapter.
     */
    private Boolean isFavoriteAdapter = false;
    /**
     * Read once in the constructor; null means no one is signed in, and the favorite click then
     * shows a sign-in dialog instead of calling the endpoints.
     */
    private User user;

    public BonPlanAdapter(Context context, Integer resource, List<BonPlan> objects) {
        super(context, resource, objects);
        mContext = context;
        mResource = resource;
        mObjects = objects;
        layoutInflater = LayoutInflater.from(context);
        // These casts need the context to be a Deal activity; any other host throws
        // ClassCastException while the adapter is being built.
        mImageFetcher = ((Deal)mContext).getImageFetcher();
        mCategoryFetcher = ((Deal)mContext).getCategoryFetcher();
        mContributorFetcher = ((Deal)mContext).getContributorFetcher();
        placeholderDeal = mContext.getResources().getDrawable(R.drawable.no_photo);
        placeholderContributor = mContext.getResources().getDrawable(R.drawable.icon_contributor);
        // The signed-in user comes from the application-wide GlobalClass, not from the activity
        // passed in.
        GlobalClass globalVariable = (GlobalClass) GlobalClass.getContext();
        user = globalVariable.getCurrentUser();
    }

    public void setIsFavoriteAdapter(Boolean isFavorite){
        isFavoriteAdapter = isFavorite;
    }

    /**
     * Views found once per inflated row and kept in the row's tag, so a recycled row skips the
     * findViewById lookups.
     */
    public static class ViewHolder{
        CustomTextView title;
        CustomTextView location;
        CustomTextView city;
        RecyclingImageView image;
        RecyclingImageView bonPlanFavorite;
        RecyclingImageView contributorImage;
        LinearLayout contributorContainer;
        LinearLayout categories;
        CustomTextView contributor;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent){
        final ViewHolder holder;

        // A null convertView means there is no row to reuse, so one is inflated from mResource and
        // its holder is built; otherwise the holder stored in the tag is reused.
        if(convertView == null){
            convertView = layoutInflater.inflate(mResource, parent, false);

            holder = new ViewHolder();
            holder.title = (CustomTextView) convertView.findViewById(R.id.bonPlanTitle);
            holder.location = (CustomTextView) convertView.findViewById(R.id.bonPlanLocation);
            holder.city = (CustomTextView) convertView.findViewById(R.id.bonPlanCity);
            holder.image = (RecyclingImageView) convertView.findViewById(R.id.bonPlanImage);
            holder.categories = (LinearLayout) convertView.findViewById(R.id.bonPlanCategories);
            holder.contributor = (CustomTextView) convertView.findViewById(R.id.bonPlanContributor);
            holder.contributorImage = (RecyclingImageView) convertView.findViewById(R.id.bonPlanContributorImage);
            holder.bonPlanFavorite = (RecyclingImageView) convertView.findViewById(R.id.bonPlanFavorite);
            holder.contributorContainer = (LinearLayout) convertView.findViewById(R.id.bonPlanContributorContainer);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        final BonPlan currentBonPlan = mObjects.get(position);
        // A new FavoriteItem is made on every bind and set as the button's tag, so a recycled
        // button carries the state of the deal bound now, not of the deal it showed before.
        final FavoriteItem favorite = new FavoriteItem();
        favorite.id = currentBonPlan.getId();
        favorite.isFavorite = currentBonPlan.getIsFavorite();
        // For a deal whose isFavorite is true the icon is favorite_on, otherwise favorite_off; it
        // is applied to the button at the end of getView.
        favorite.icon = favorite.isFavorite ? R.drawable.favorite_on : R.drawable.favorite_off;
        holder.bonPlanFavorite.setTag(favorite);
        // The listener is replaced on each bind and reads the tag when clicked, so it acts on
        // whatever deal the button holds at that moment.
        holder.bonPlanFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final FavoriteItem favoriteTag = (FavoriteItem)v.getTag();
                // With no signed-in user, the dialog either opens Home and finishes this activity,
                // or just closes; no request is sent.
                if(user == null){
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage(R.string.whish_connect);
                    builder.setPositiveButton(R.string.connect, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            Intent userActivity = new Intent(mContext, Home.class);
                            mContext.startActivity(userActivity);
                            ((Activity)mContext).finish();
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }else{
                    final String url;
                    try {
                        // The tag's state is flipped before the request is sent, and "Non" in the
                        // remove dialog puts it back. The icon shown on screen and the deal's own
                        // state change only when processFinish gets a success.
                        if(favoriteTag.isFavorite){
                            url = "bonplan/whishlist/delete";
                            favoriteTag.isFavorite = false;
                        }else{
                            url = "bonplan/whishlist/create";
                            favoriteTag.isFavorite = true;
                        }

                        // After the flip, false means the deal was a favorite, so a removal asks
                        // for confirmation first while an addition is sent at once.
                        if(!favoriteTag.isFavorite){
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setMessage(R.string.confirm_delete_deal);
                            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    // Index 0 is the favorite icon and 1 is the list, which
                                    // processFinish reads. The parent must therefore be a
                                    // ListView.
                                    List<View> views = new ArrayList<>(2);
                                    views.add(v);
                                    views.add((ListView) parent);
                                    JSONObject data = new JSONObject();
                                    // A JSONException here is only printed, and the request is
                                    // still sent with whatever fields were put.
                                    try {
                                        data.put("token", user.getToken());
                                        data.put("id", favoriteTag.id);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // The whole JSON object goes out as a single form field named
                                    // data.
                                    List<NameValuePair> params = new ArrayList<>(1);
                                    params.add(new BasicNameValuePair("data", data.toString()));
                                    HttpManager bonsPlansWhishlist = new HttpManager();
                                    bonsPlansWhishlist.views = views;
                                    bonsPlansWhishlist.params = params;
                                    bonsPlansWhishlist.method = "post";
                                    bonsPlansWhishlist.delegate = BonPlanAdapter.this;
                                    // The row position is sent as the request id and read back by
                                    // processFinish to find the deal to update.
                                    bonsPlansWhishlist.id = String.valueOf(position);
                                    // The reply reaches this adapter through processFinish, as the
                                    // delegate set just above.
                                    bonsPlansWhishlist.execute(url);
                                }
                            });
                            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    favoriteTag.isFavorite = true;
                                }
                            });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }else{
                            // Adding needs no confirmation, so the same request is built and sent
                            // straight away with the create endpoint.
                            List<View> views = new ArrayList<>(2);
                            views.add(v);
                            views.add((ListView) parent);
                            JSONObject data = new JSONObject();
                            data.put("token", user.getToken());
                            data.put("id", favoriteTag.id);
                            List<NameValuePair> params = new ArrayList<>(1);
                            params.add(new BasicNameValuePair("data", data.toString()));
                            HttpManager bonsPlansWhishlist = new HttpManager();
                            bonsPlansWhishlist.views = views;
                            bonsPlansWhishlist.params = params;
                            bonsPlansWhishlist.method = "post";
                            bonsPlansWhishlist.delegate = BonPlanAdapter.this;
                            bonsPlansWhishlist.id = String.valueOf(position);
                            bonsPlansWhishlist.execute(url);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Opens the contributor's page: the User stored in the container's tag by this bind is
        // passed to a new fragment, created with the value 100, that replaces R.id.container and
        // goes on the back stack. This needs the context to be a FragmentActivity.
        holder.contributorContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User contributor = (User)v.getTag();
                FragmentManager fragmentManager = ((FragmentActivity) mContext).getFragmentManager();
                fragmentManager.beginTransaction()
                        .addToBackStack("dealFragement")
                        .replace(R.id.container, Deal.PlaceholderFragment.newInstance(100, contributor))
                        .commit();
            }
        });

        if(currentBonPlan.getCategory() != null){
            holder.categories.destroyDrawingCache();
            // The container is emptied before icons are added, so a recycled row does not keep the
            // icons of the deal it showed before.
            holder.categories.removeAllViews();
            holder.categories.removeAllViewsInLayout();
            List<Integer> categoryParents = new ArrayList<>();
            for(Category category : currentBonPlan.getCategory()){
                // Only the first category of each parent id gets an icon. For example, categories
                // with parents 3, 3 and 5 give two icons, coloured by the first category of parent
                // 3 and by the category of parent 5.
                if(!categoryParents.contains(category.getParentId())){
                    categoryParents.add(category.getParentId());
                    // Color.parseColor throws IllegalArgumentException when the category color is
                    // not in a form it accepts, such as #RRGGBB.
                    int color = Color.parseColor(category.getColor());
                    RecyclingImageView categoryImage = new RecyclingImageView(mContext);
                    // Icon size and right margin come from dimension resources, in pixels after
                    // the cast, so the icons sit in a row with a gap after each one.
                    int iconSize = (int)(mContext.getResources().getDimension(R.dimen.category_icon_size_list));
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iconSize, iconSize);
                    lp.setMargins(0, 0, (int)(mContext.getResources().getDimension(R.dimen.category_margin)), 0);
                    categoryImage.setLayoutParams(lp);
                    mCategoryFetcher.loadImage(category.getIcon(), categoryImage, color);
                    holder.categories.addView(categoryImage);
                }
            }
        }

        holder.title.setText(currentBonPlan.getName());
        // Only the first media is shown; a deal with an empty media list shows the no_photo
        // placeholder.
        if(currentBonPlan.getMedias().size() > 0){
            mImageFetcher.loadImage(currentBonPlan.getMedias().get(0), holder.image);
        }else{
            holder.image.setImageDrawable(placeholderDeal);
        }

        // Only the first location's name and city are shown, so a non-null location list is
        // expected to hold at least one entry.
        if(currentBonPlan.getLocation() != null){
            holder.location.setText(currentBonPlan.getLocation().get(0).getName());
            holder.city.setText(currentBonPlan.getLocation().get(0).getCity());
        }

        // An avatar path containing contributor-default is treated like a missing avatar, so the
        // local placeholder is drawn instead of fetching that image.
        if(currentBonPlan.getContributor().getAvatar() != null && !currentBonPlan.getContributor().getAvatar().contains("contributor-default")){
            mContributorFetcher.loadRoundImage(currentBonPlan.getContributor().getAvatar(), holder.contributorImage);
        }else{
            holder.contributorImage.setImageDrawable(placeholderContributor);
        }
        String contributorUsername = currentBonPlan.getContributor().getUsername();
        // When the username contains facebook_, the contributor's name is shown in its place.
        if(contributorUsername.contains("facebook_")){
            contributorUsername = currentBonPlan.getContributor().getName();
        }
        holder.contributor.setText(mContext.getResources().getString(R.string.suggest) + " " + contributorUsername);
        // Stores the contributor where the container's click listener reads it.
        holder.contributorContainer.setTag(currentBonPlan.getContributor());
        // The icon comes from this bind's FavoriteItem, so it matches the deal's stored state
        // rather than any state flipped by an earlier tap.
        holder.bonPlanFavorite.setImageDrawable(mContext.getResources().getDrawable(favorite.icon));
        return convertView;
    }

    /**
     * Returns the row on screen for pos when pos lies between the first and last visible
     * positions. For example, pos 12 with first visible position 10 gives child index 2. A
     * position off screen gets a newly built view from the adapter that is not attached to the
     * list.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition ) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * Per-row favorite state carried in the favorite button's tag, which the click reads.
     */
    public class FavoriteItem{
        /**
         * Drawable resource id, chosen from isFavorite when the row is bound.
         */
        int icon;
        /**
         * The deal's id, sent in the request body.
         */
        int id;
        /**
         * Flipped by the tap before the server answers.
         */
        Boolean isFavorite;
    }

    /**
     * Reads mObjects directly, which is the same list the super class holds.
     */
    @Override
    public BonPlan getItem(int position) {
        return mObjects.get(position);
    }

    /**
     * Receives the raw reply text and the views list set on the request; only replies whose ws_url
     * is one of the two wishlist endpoints are acted on, and others are ignored.
     */
    @Override
    public void processFinish(String output, List<View> views) {
        JSONObject response;
        try {
            response = new JSONObject(output);
            // A reply without a status keeps 900, which is above zero and so is handled as a
            // failure; only a status of 0 or less counts as success.
            Integer status = 900;
            if(!response.isNull("status")) {
                status = Integer.parseInt(response.getString("status"));
            }
            if(!response.isNull("ws_url") && (response.getString("ws_url").equals("api/bonplan/whishlist/create") || response.getString("ws_url").equals("api/bonplan/whishlist/delete"))) {
                if (status > 0) {
                    String msg = mContext.getResources().getString(R.string.whishlist_bon_plan_error);
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    // The status is appended to the message; a reply with no status shows "(900)".
                    builder.setMessage(msg + " (" + status + ")");
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    // The rows are bound again from the deals, which puts back the state that
                    // the tap flipped.
                    notifyDataSetChanged();
                } else {
                    // The reply's id is the tapped row's position, sent with the request: by now
                    // the button may show another deal. The deal takes the state that the
                    // endpoint sets.
                    final int position = Integer.parseInt(response.getString("id"));
                    final BonPlan itemSelected = getItem(position);
                    itemSelected.setIsFavorite(response.getString("ws_url").equals("api/bonplan/whishlist/create"));
                    // In a favorites list a deal taken off the wishlist no longer belongs there,
                    // so its row fades out for 300 ms and the deal is then removed.
                    if (isFavoriteAdapter && response.getString("ws_url").equals("api/bonplan/whishlist/delete")) {
                        Animation anim = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_out);
                        anim.setDuration(300);
                        // Index 1 is the ListView that the click handler put in the views list.
                        ListView list = (ListView) views.get(1);
                        getViewByPosition(position, list).startAnimation(anim);
                        // Removal waits for the fade's duration so the row disappears after the
                        // animation; new Handler() posts to the looper of the thread running
                        // processFinish.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                remove(itemSelected);
                                notifyDataSetChanged();
                            }
                        }, anim.getDuration());
                    } else {
                        // Otherwise the rows are bound again, so the icon shows the deal's new
                        // state if its row is still on screen.
                        notifyDataSetChanged();
                    }
                }
            }
        } catch (JSONException e) {
            // A reply that is not valid JSON only prints the stack trace: no dialog is shown and
            // the rows are not refreshed.
            e.printStackTrace();
        }
    }
}
