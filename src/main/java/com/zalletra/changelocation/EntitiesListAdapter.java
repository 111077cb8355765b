/*
 * Shows a list of entities as grid cells with name, image, a partner badge and the distance from
 * the device, kept sorted nearest first once a device location is known. The constructor takes the
 * last known location, or waits for one, and sorts through sortEntities; setEntities swaps the
 * data and sorts again. getView binds recycled cells through a Holder stored as the view tag, and
 * setDistance reads the lastCalculatedDistance that sortEntities wrote into each item. Clicks go
 * to the listener set by setListener, if any.
 */
package com.zalletra.changelocation;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renleren.common.extensions.ScalarExtensions;
import com.renleren.common.utils.CFLocation;
import com.renleren.common.utils.ImageUtils;
import com.renleren.common.utils.Log;
import com.renleren.common.utils.UIL;
import com.zalletra.R;
import com.zalletra.app.BaseApp;
import com.zalletra.common.LocationManager;
import com.zalletra.concierge.utils.Utils;
import com.zalletra.entity.EntityMember;
import com.zalletra.services.ConfigurationManager;

import java.util.ArrayList;
import java.util.List;

public class EntitiesListAdapter extends ArrayAdapter<EntitiesListAdapter.EntityItem> {

    private LayoutInflater inflater;
    private OnEntityClick mListener;
    private String mFallbackImage;
    private List<EntityItem> entities;
    private Drawable partnerDrawable;
    /**
     * Device location used for distances; null until a location is known, and while null no
     * sorting happens and no distance is shown.
     */
    private Location currentLocation;

    public void setListener(OnEntityClick onMemberClick) {
        this.mListener = onMemberClick;
    }

    public EntitiesListAdapter(Context context, String fallbackImage, ArrayList<EntityItem> items) {
        super(context, 0, items);
        entities = items;
        currentLocation = LocationManager.getManager().getLastLocation();
        // With no cached location, this waits for the location task and then sorts and redraws
        // with the result.
        if (currentLocation==null) LocationManager.getManager().getLastLocationTask().onSuccess(t -> {
            currentLocation = t.getResult();
            sortEntities();
            notifyDataSetChanged();
            return null;
        });

        // Sorts at once when a cached location exists; otherwise sortEntities returns early and
        // the continuation above sorts later.
        sortEntities();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        partnerDrawable = ImageUtils.tint(context, R.drawable.iconpartner, ConfigurationManager.getMainColor());
        mFallbackImage = fallbackImage;
    }

    @Override public int getCount() {
        return entities != null ? entities.size(): 0;
    }

    @NonNull @Override public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        Holder holder = new Holder();
        final EntityItem item = getItem(position);
        // Views are inflated and coloured only once; a recycled convertView already carries its
        // Holder and colours in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.entity_grid_item, parent, false);
            holder.tv = (TextView) convertView.findViewById(R.id.txtNameLocation);
            holder.imgPartner = (ImageView) convertView.findViewById(R.id.imgIcoPartner);
            holder.txtPartner = (TextView) convertView.findViewById(R.id.txtPartner);
            holder.img = (ImageView) convertView.findViewById(R.id.imgLocation);
            holder.gridItem = (FrameLayout) convertView.findViewById(R.id.frmGridItem);
            holder.distance = (TextView) convertView.findViewById(com.xtourmaker.myfriends.R.id.distance_view);
            holder.tv.setTextColor(BaseApp.theme().colorOverImage());
            holder.txtPartner.setTextColor(ConfigurationManager.getMainColor());
            holder.distance.setTextColor(BaseApp.theme().colorOverImage());
            holder.distance.setTextSize(14);
            convertView.setTag(holder);
        }
        holder = (Holder) convertView.getTag();
        holder.tv.setText(item.name);

        UIL.displayImage(item.imageURL != null ? item.imageURL : mFallbackImage, holder.img);

        // Both branches set visibility because a recycled cell may still show the badge state of
        // the item it held before.
        if (item.isPartner) {
            holder.imgPartner.setVisibility(View.VISIBLE);
            holder.txtPartner.setVisibility(View.VISIBLE);
            holder.imgPartner.setImageDrawable(partnerDrawable);
            holder.txtPartner.setText("Official Partner".toUpperCase());
        }
        else {
            holder.imgPartner.setVisibility(View.GONE);
            holder.txtPartner.setVisibility(View.GONE);
        }

        setDistance(holder.distance, item);

        // The listener is set again on every bind, so a recycled cell reports the item it shows
        // now, not the one it was first made for.
        convertView.setOnClickListener(v -> { if (mListener != null) mListener.onEntityClicked(item); });

        return convertView;
    }

    private void setDistance(TextView tv, EntityItem entity) {
        // Hides the label when either end of the distance is unknown; it shows the value from the
        // last sortEntities run, not one computed here.
        if ((currentLocation == null) || entity.location == null) {
            tv.setVisibility(View.GONE);
            return;
        }

        Log.d("EntitiesAdapter", "Current location: " + currentLocation);

        tv.setVisibility(View.VISIBLE);
        tv.setText(Utils.distanceToText(entity.lastCalculatedDistance));

        BitmapDrawable d = (BitmapDrawable) getContext().getResources().getDrawable(R.drawable.map_pin);
        if (d != null) {
            // Pin is drawn at 10 by 13 dp to the left of the text, with 6 dp between them.
            d.setBounds(0, 0, ScalarExtensions.dp(10), ScalarExtensions.dp(13));
            tv.setCompoundDrawables(d, null, null, null);
            tv.setCompoundDrawablePadding(ScalarExtensions.dp(6));
        }
    }

    public void sortEntities() {
        if (currentLocation == null) return;
        boolean allLocated = true;
        // Items with a location get a fresh distance even when sorting is skipped, so setDistance
        // still has current values for them.
        for (EntityItem i: entities) {
            // If any item has no location, sorting is skipped entirely. Every other item still
            // gets its new distance, but the order does not change.
            if (i.location == null) { allLocated = false; continue; }
            i.lastCalculatedDistance = i.location.distanceTo(currentLocation);
        }
        if (!allLocated) return;
        // Sorts the adapter's own list in ascending order. For example, distances of 120.5, 40.0
        // and 300.0 come out as 40.0, 120.5 and 300.0.
        sort((a, b) -> compare(a.lastCalculatedDistance, b.lastCalculatedDistance));
    }

    private static <T extends Comparable<? super T>> int compare(T x, T y) {
        // Nulls sort first. x == y compares references, and for equal but separate values
        // compareTo returns 0.
        return x == y? 0: x == null? -1 : y == null? 1 : x.compareTo(y);
    }

    public void setEntities(ArrayList<EntityItem> entities) {
        // Clears the adapter's list and fills it from a copy, so later changes to the caller's
        // list do not reach the adapter.
        clear();
        this.entities = new ArrayList<>(entities);
        addAll(this.entities);
        sortEntities();
        notifyDataSetChanged();
    }

    public interface OnEntityClick {
        void onEntityClicked(EntityItem item);
    }

    /**
     * View model for one EntityMember. Its fields are fixed at construction except
     * lastCalculatedDistance, which sortEntities rewrites.
     */
    public static class EntityItem {
        public final String name;
        public final String imageURL;
        public final boolean isPartner;
        public final CFLocation location;
        /**
         * The source member is kept so that click handlers can reach the full object behind a
         * cell.
         */
        public final EntityMember originalMember;
        public float lastCalculatedDistance;

        public EntityItem(EntityMember entity) {
            name = entity.getEntityName();
            imageURL = entity.getMultimedia();
            isPartner = false;
            location = entity.getLocation();
            originalMember = entity;
        }

        public static ArrayList<EntityItem> convertMembers(List<EntityMember> entities) {
            final ArrayList<EntityItem> list = new ArrayList<>();
            // Makes one item per member in the same order; an empty list gives an empty result.
            for (EntityMember e : entities) {
                list.add(new EntityItem(e));
            }
            return list;
        }
    }

    public class Holder {
        TextView tv;
        ImageView img;
        FrameLayout gridItem;
        ImageView imgPartner;
        TextView txtPartner;
        TextView distance;
    }
}
