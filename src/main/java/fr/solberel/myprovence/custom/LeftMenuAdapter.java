/*
 * Feeds a RecyclerView side menu with one header row followed by five fixed entries built in the
 * constructor from string and drawable resources. getItemViewType marks only position 0 as the
 * header, onCreateViewHolder inflates one layout per type, and the ViewHolder looks up the views
 * for that type and records it in holderId, which onBindViewHolder switches on. Entry rows read
 * items at index position - 1 because the header takes position 0.
 */
package fr.solberel.myprovence.custom;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import fr.solberel.myprovence.GlobalClass;
import fr.solberel.myprovence.R;
import fr.solberel.myprovence.model.User;

import java.util.ArrayList;
import java.util.List;

public class LeftMenuAdapter extends RecyclerView.Adapter<LeftMenuAdapter.ViewHolder> {

    /**
     * Insertion order is display order; entry rows read this list at adapter position - 1.
     */
    private List<MenuItem> items = new ArrayList<MenuItem>();

    /**
     * Type codes returned by getItemViewType; any other type reaches the default branch of
     * onCreateViewHolder and gets a null holder.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM_SECOND_SECTION = 2;
    /**
     * Labels are resolved through GlobalClass.getContext(), so the application context must exist
     * before the adapter is built; every entry starts with defaultSelected false, so no entry is
     * set bold.
     */
    public LeftMenuAdapter() {

        // Shown at adapter position 1, right under the header.
        MenuItem favoriteDealsItem = new MenuItem();
        favoriteDealsItem.label = GlobalClass.getContext().getResources().getString(R.string.menu_deals_favorites);
        favoriteDealsItem.icon = R.drawable.menu_left_heart;
        favoriteDealsItem.defaultSelected = false;
        items.add(favoriteDealsItem);

        MenuItem favoriteContributorsItem = new MenuItem();
        favoriteContributorsItem.label = GlobalClass.getContext().getResources().getString(R.string.menu_contributors_favorites);
        favoriteContributorsItem.icon = R.drawable.menu_left_contributor;
        favoriteContributorsItem.defaultSelected = false;
        items.add(favoriteContributorsItem);

        MenuItem discoverItem = new MenuItem();
        discoverItem.label = GlobalClass.getContext().getResources().getString(R.string.menu_dicover_application);
        discoverItem.icon = R.drawable.menu_left_arrow;
        discoverItem.defaultSelected = false;
        items.add(discoverItem);

        // suggest
        MenuItem suggestItem = new MenuItem();
        suggestItem.label = GlobalClass.getContext().getResources().getString(R.string.menu_suggest);
        suggestItem.icon = R.drawable.menu_left_suggest;
        suggestItem.defaultSelected = false;
        items.add(suggestItem);

        MenuItem whoItem = new MenuItem();
        whoItem.label = GlobalClass.getContext().getResources().getString(R.string.menu_who);
        whoItem.icon = R.drawable.menu_left_arrow;
        whoItem.defaultSelected = false;
        items.add(whoItem);
    }

    @Override
    public LeftMenuAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null when viewType matches neither handled type.
        LeftMenuAdapter.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch(viewType){
            case TYPE_HEADER:
                View itemViewHeader = inflater.inflate(R.layout.activity_deal_menu_header,parent,false);
                // The holder receives the application context rather than the parent view's
                // context.
                viewHolder = new LeftMenuAdapter.ViewHolder(itemViewHeader,viewType,GlobalClass.getContext());
                break;
            case TYPE_ITEM_SECOND_SECTION:
                // second section
                View itemViewWhiteSection = inflater.inflate(R.layout.activity_deal_menu_white,parent,false);
                viewHolder = new LeftMenuAdapter.ViewHolder(itemViewWhiteSection,viewType,GlobalClass.getContext());
                break;
            default :
                break;
        }
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(LeftMenuAdapter.ViewHolder holder, int position) {
        // Switches on the type recorded when the holder was created, not on position.
        switch (holder.holderId) {
            case TYPE_HEADER:

                Drawable backgroundHeader = GlobalClass.getContext().getResources().getDrawable(R.drawable.category_pattern);
                // mutate() gives this drawable its own state so the colour filter does not tint
                // other drawables loaded from the same resource.
                backgroundHeader = backgroundHeader.mutate();
                // MULTIPLY tints the pattern red while keeping its light and dark areas.
                backgroundHeader.setColorFilter(GlobalClass.getContext().getResources().getColor(R.color.myp_red), PorterDuff.Mode.MULTIPLY);
                holder.menuHeader.setBackground(backgroundHeader);

                Drawable backgroundFirstSection = GlobalClass.getContext().getResources().getDrawable(R.drawable.category_pattern);
                backgroundFirstSection = backgroundFirstSection.mutate();
                backgroundFirstSection.setColorFilter(GlobalClass.getContext().getResources().getColor(R.color.myp_light_red), PorterDuff.Mode.MULTIPLY);
                holder.menuColor.setBackground(backgroundFirstSection);

                // The cast requires getContext() to return the GlobalClass application instance.
                GlobalClass globalVariable = (GlobalClass) GlobalClass.getContext();
                User currentUser = globalVariable.getCurrentUser();
                String labelMyAccount = GlobalClass.getContext().getResources().getString(R.string.menu_my_account);
                // Without a logged-in user the account row shows the logged-out label.
                if(currentUser==null){
                    labelMyAccount = GlobalClass.getContext().getResources().getString(R.string.menu_my_account_off);
                }
                CustomTextView textMyAccount = (CustomTextView) holder.menuColor.findViewById(R.id.rowTextMyAccount);
                textMyAccount.setText(labelMyAccount);

                CustomTextView textVitrineApplication = (CustomTextView) holder.menuColor.findViewById(R.id.rowTextHome);
                textVitrineApplication.setFont("mostra.nuova.bold.ttf");
                break;
            case TYPE_ITEM_SECOND_SECTION:
                // Position 1 reads items[0] (favourite deals) and position 5 reads items[4] (the
                // last entry).
                MenuItem itemSecond = items.get(position - 1);
                holder.whiteSection.setText(itemSecond.label);
                // The bold font is applied only when the entry is flagged; otherwise the font is
                // left as inflated.
                if (itemSecond.defaultSelected) {
                    holder.whiteSection.setFont("mostra.nuova.bold.ttf");
                }
                // icon is a boxed Integer, so an entry without one keeps the layout's image.
                if (itemSecond.icon != null) {
                    holder.imageView.setImageResource(itemSecond.icon);
                }
                // With five items, positions 1 to 4 get a bottom border and the last row, position
                // 5, does not.
                if (position < items.size()) {
                    holder.whiteSectionContainer.setBackground(GlobalClass.getContext().getResources().getDrawable(R.drawable.white_flat_border_bottom));
                }
                break;
        }
    }
    @Override
    public int getItemCount() {
        // Five entries plus the header give six rows.
        return items.size() + 1; // we add 1 categories to add the list header menu
    }
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }
        else {
            return TYPE_ITEM_SECOND_SECTION;
        }
    }

    // Static inner class to initialize the views of rows
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Context currentContext;
        /**
         * View type the holder was built for; onBindViewHolder uses it to pick which views to
         * fill.
         */
        int holderId;

        ImageView imageView;
        CustomTextView whiteSection;
        LinearLayout whiteSectionContainer;
        LinearLayout menuColor;
        RelativeLayout menuHeader;

        public ViewHolder(View itemView,int viewType, Context c) {
            super(itemView);
            currentContext = c;

            itemView.setClickable(true);
            // Clicks on a row only log its adapter position.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("CLICK", "1The Item Clicked is: " + getPosition());
                }
            });

            holderId = viewType;

            // Only the fields for this view type are looked up; the other type's fields stay null.
            switch(viewType){
                case TYPE_HEADER:
                    menuHeader = (RelativeLayout)itemView.findViewById(R.id.menuHeader);
                    menuColor = (LinearLayout)itemView.findViewById(R.id.containerMenuColor);
                    break;
                case TYPE_ITEM_SECOND_SECTION:
                    whiteSection = (CustomTextView) itemView.findViewById(R.id.rowText);
                    imageView = (ImageView)itemView.findViewById(R.id.rowIcon);
                    whiteSectionContainer = (LinearLayout) itemView.findViewById(R.id.rowTextContainer);
                    break;

            }
        }

        @Override
        public void onClick(View v) {
            Log.d("CLICK","2The Item Clicked is: " + getPosition());
        }
    }

    /**
     * Fields are boxed, so icon may be null and is checked before use.
     */
    public class MenuItem {
        Boolean defaultSelected;
        Integer icon;
        String label;
    }
}
