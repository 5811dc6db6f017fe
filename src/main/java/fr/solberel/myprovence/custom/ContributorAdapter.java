/*
 * Binds a list of users into recycled contributor rows showing the display name, deal count,
 * avatar and badge icons tinted with each user's color. Rows are reused through a ViewHolder kept
 * in the row's tag. The avatar is fetched as a round image through the favorite-contributor
 * fetcher taken from the hosting Deal activity. Each bind loads fresh drawables and mutates them
 * before tinting, so one row's color does not spread to other rows that use the same resources.
 */
package fr.solberel.myprovence.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageSwitcher;

import fr.solberel.myprovence.Deal;
import fr.solberel.myprovence.R;
import fr.solberel.myprovence.model.User;
import fr.solberel.myprovence.utils.ImageFetcher;

import java.util.List;

public class ContributorAdapter extends ArrayAdapter<User> {

    private Context mContext;
    private LayoutInflater layoutInflater;
    private List<User> mObjects;
    private Integer mResource;
    private ImageFetcher mContributorFetcher;
    private Drawable placeholderContributor;

    public ContributorAdapter(Context context, Integer resource, List<User> objects){
        super(context, resource, objects);
        mContext = context;
        mResource = resource;
        mObjects = objects;
        layoutInflater = LayoutInflater.from(context);
        // Needs the context to be a Deal activity; any other host fails this cast.
        mContributorFetcher = ((Deal)mContext).getFavoriteContributorFetcher();
        placeholderContributor = mContext.getResources().getDrawable(R.drawable.icon_contributor);
    }

    public static class ViewHolder{
        CustomTextView username;
        CustomTextView nbDeals;
        CustomTextView textDeals;
        ImageSwitcher backgroundNbDeals;
        RecyclingImageView contributorIcon;
        RecyclingImageView contributorHeartIcon;
        RecyclingImageView contributorFavoriteArrow;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        final ViewHolder holder;

        // With no row to reuse, one is inflated from mResource and its views are stored in a new
        // holder; otherwise the holder in the tag is reused.
        if(convertView == null) {
            convertView = layoutInflater.inflate(mResource, parent, false);
            holder = new ViewHolder();
            holder.username = (CustomTextView) convertView.findViewById(R.id.contributorName);
            holder.nbDeals = (CustomTextView) convertView.findViewById(R.id.contributorCountDeals);
            holder.textDeals = (CustomTextView) convertView.findViewById(R.id.contributorCountDealsText);
            holder.contributorHeartIcon = (RecyclingImageView) convertView.findViewById(R.id.contributorHeartIcon);
            holder.contributorIcon = (RecyclingImageView) convertView.findViewById(R.id.contributorIcon);
            holder.backgroundNbDeals = (ImageSwitcher) convertView.findViewById(R.id.contributorFavoriteCountBackground);
            holder.contributorFavoriteArrow = (RecyclingImageView) convertView.findViewById(R.id.contributorFavoriteArrow);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        User currentUser = mObjects.get(position);
        String contributorUsername = currentUser.getUsername();
        // When the username contains facebook_, the user's name is shown in its place.
        if(contributorUsername.contains("facebook_")){
            contributorUsername = currentUser.getName();
        }
        holder.username.setText(contributorUsername);
        holder.nbDeals.setText(String.valueOf(currentUser.getCountDeals()));
        Drawable newDrawable = mContext.getResources().getDrawable(R.drawable.favorite_on);
        // mutate gives this drawable its own state, so the color filter set below does not change
        // other views that use the same resource.
        newDrawable = newDrawable.mutate();
        Drawable roundDrawable = mContext.getResources().getDrawable(R.drawable.contributor_badge);
        roundDrawable = roundDrawable.mutate();
        Drawable arrowDrawable = mContext.getResources().getDrawable(R.drawable.contributor_arrow);
        arrowDrawable = arrowDrawable.mutate();
        holder.contributorFavoriteArrow.setImageDrawable(arrowDrawable);
        holder.backgroundNbDeals.setBackground(roundDrawable);
        holder.contributorHeartIcon.setImageDrawable(newDrawable);
        Drawable circleDrawable;
        // A real avatar is fetched over the big_round background; a missing avatar, or one
        // containing contributor-default, gets the round background and the local placeholder.
        if(currentUser.getAvatar() != null && !currentUser.getAvatar().contains("contributor-default")){
            circleDrawable = mContext.getResources().getDrawable(R.drawable.big_round);
            mContributorFetcher.loadRoundImage(currentUser.getAvatar(), holder.contributorIcon);
        }else{
            circleDrawable = mContext.getResources().getDrawable(R.drawable.round);
            holder.contributorIcon.setImageDrawable(placeholderContributor);
        }

        // With a color, the heart, badge, arrow and circle are tinted with MULTIPLY, which scales
        // each pixel by the color so white parts take it and dark parts stay dark. Both texts take
        // the same color.
        if(currentUser.getColor() != null){
            int color = Color.parseColor(currentUser.getColor());
            newDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            roundDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            arrowDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            // The circle is mutated only on this path, so without a color it keeps the resource's
            // untinted state.
            circleDrawable = circleDrawable.mutate();
            circleDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            holder.username.setTextColor(color);
            holder.textDeals.setTextColor(color);
        }else{
            // A recycled row may still hold another contributor's color.
            holder.username.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.textDeals.setTextColor(mContext.getResources().getColor(R.color.gray2));
        }
        holder.contributorIcon.setBackground(circleDrawable);
        return convertView;
    }
}
