/*
 * A point of interest built from JSON that maps its own JSON-shaped fields onto the inherited
 * RouteCore Point fields. afterDeserialization copies name, description, coordinates, category and
 * type into the Point fields that the rest of the Point code reads. The class also travels between
 * Android components as a Parcelable, with the constructor reading values in exactly the order
 * writeToParcel writes them. Multimedia is built lazily from the image and audio URL lists.
 */
package com.zalletra.screens.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.renleren.common.utils.CFListUtils;
import com.renleren.common.utils.JSONDeserializable;

import java.util.ArrayList;
import java.util.List;

import pt.beware.RouteCore.AdditionalInfo;
import pt.beware.RouteCore.AdditionalInformation;
import pt.beware.RouteCore.Multimedia;
import pt.beware.RouteCore.Point;
import pt.beware.RouteCore.RatingPoints;

public class Place extends Point implements Parcelable, JSONDeserializable {

    private String name;
    private String summary;
    private String description;
    private double latitude;
    private double longitude;
    private String placeType;

    private String contentCategoryName;
    private String contentCategoryIcon;
    private Integer viewId;

    private ArrayList<AdditionalInformation> additionalInformation;


    private String subTypeMultimedia;
    private String subType;


    private List<String> images;
    private List<String> audios;


    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    /**
     * There is no separate English field, so this returns the same value as getName.
     */
    @Override
    public String getNameEn() {
        return name;
    }

    /**
     * Must run after JSON parsing and before any Point code reads code_name, lat or lng, because
     * those stay unset until this copy. additionalInformation is mapped item by item into the
     * inherited AdditionalInfo list.
     */
    @Override
    public void afterDeserialization() {
        code_name = name;
        code_description = description;
        lat = latitude;
        lng = longitude;
        subTypeMultimedia = contentCategoryIcon;
        subTypeNameCode = contentCategoryName;
        point_type = placeType;

        additionalInfo = CFListUtils.map(additionalInformation, AdditionalInformation::toAdditionalInfo);
    }

    @Override
    public Multimedia getMultimedia() {
        // Built on the first call from the current images and audios lists and then kept. Later
        // changes to those lists do not reach the returned object.
        if (multimediaObj == null) {
            multimediaObj = new Multimedia();
            multimediaObj.addGalleryUrls(images);
            multimediaObj.addAudioUrls(audios);
        }
        return multimediaObj;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order and types of the reads must match writeToParcel one for one; inserting or moving a
     * field on one side only shifts every later value. A null viewId written as 0 comes back as 0,
     * not null. The point type is restored from its ordinal, so reordering PointType changes the
     * meaning of any parcel already written.
     */
    protected Place(Parcel in) {
        id = in.readInt();
        viewId = in.readInt();
        name = in.readString();
        summary = in.readString();
        description = in.readString();
        lat = in.readDouble();
        lng = in.readDouble();
        radius = in.readInt();
        setPointType(Point.PointType.values()[in.readInt()]);
        link = in.readString();
        icon_link = in.readString();
        subTypeNameCode = in.readString();
        subTypeMultimedia = in.readString();
        subType = in.readString();
        images = in.createStringArrayList();
        audios = in.createStringArrayList();
        tripProfiles_list = intArrayToList(in.createIntArray());
        isTop = in.readInt() == 1;
        additionalInfo = in.createTypedArrayList(AdditionalInfo.CREATOR);
        ratingsCache = in.createTypedArrayList(RatingPoints.CREATOR);
        requestTypeId = in.readInt();
        requestURL = in.readString();
    }

    /**
     * Boxes each int in order. The array must not be null.
     */
    private ArrayList<Integer> intArrayToList(int[] array) {
        ArrayList<Integer> integers = new ArrayList<>(array.length);
        for (int i : array) {
            integers.add(i);
        }
        return integers;
    }

    /**
     * Unboxes each element in order into an array of the same length.
     */
    private int[] intListToArray(List<Integer> list) {
        int[] ints = new int[list.size()];
        for (int i = 0; i < list.size(); i++) {
            ints[i] = list.get(i);
        }
        return ints;
    }

    public static final Creator<Place> CREATOR = new Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel in) {
            return new Place(in);
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };

    @Override
    public String getSubTypeMultimedia() {
        return subTypeMultimedia;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(id);
        // A Parcel cannot hold a null int here, so a missing viewId is written as 0.
        dest.writeInt(viewId == null ? 0 : viewId);
        dest.writeString(name);
        dest.writeString(summary);
        dest.writeString(description);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeInt(radius);
        // Written as an ordinal; the constructor maps it back with PointType.values().
        dest.writeInt(getType().ordinal());
        dest.writeString(link);
        dest.writeString(icon_link);
        dest.writeString(subTypeNameCode);
        dest.writeString(subTypeMultimedia);
        dest.writeString(subType);
        dest.writeStringList(images);
        dest.writeStringList(audios);
        dest.writeIntArray(intListToArray(tripProfiles_list));
        dest.writeInt(isTop ? 1 : 0);
        dest.writeTypedList(additionalInfo);

        // Prefers ratingsJSON over ratingsCache. The reading side stores the list into
        // ratingsCache, so after a round trip the ratings sit there. If both are null,
        // writeTypedList records a null list and the reader gets null back.
        List ratings = null;
        if (ratingsJSON != null) ratings = ratingsJSON;
        else if (ratingsCache != null) ratings = ratingsCache;
        dest.writeTypedList(ratings);

        dest.writeInt(requestTypeId);
        dest.writeString(requestURL);
    }
}
