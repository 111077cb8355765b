/*
 * Models the app's single configured entity, which is persisted with ORMLite, filled from
 * Gson-parsed JSON, and cached in a static field that a BehaviorSubject broadcasts. A fetch parses
 * an EntityData, whose afterDeserialization calls onFromJson to flatten the nested application
 * block into columns and link child rows to the entity. storeEntity then writes the entity row,
 * replaces the contact, facility, service and request tables through store, and refreshes the
 * entity so its foreign collections read back from the database. Locations and group members are
 * kept as JSON strings in columns and parsed lazily into object trees; the nested Location class
 * walks that tree. Several static helpers, including the colour getters, Location.getLocation and
 * getAllAtLevel, read the cached entity, so getEntity or a fetch must have filled it first.
 */
package com.zalletra.services;

import android.graphics.Color;
import android.support.annotation.Nullable;
import android.webkit.URLUtil;

import bolts.Task;

import com.renleren.common.BaseDatabase;
import com.renleren.common.extensions.StringUtils;
import com.renleren.common.utils.CFListUtils;
import com.renleren.common.utils.CodeUtils;
import com.renleren.common.utils.JSONDeserializable;
import com.renleren.common.utils.LocalizationUtils;
import com.renleren.common.utils.Log;
import com.renleren.common.utils.NetworkingUtils;
import com.renleren.common.utils.Result;
import com.renleren.common.utils.TaskUtils;
import com.renleren.common.utils.UnitUtils;
import com.renleren.common.utils.UrlUtils;
import com.renleren.common.utils.uris.Coordinates;
import com.renleren.common.utils.uris.Instagram;
import com.renleren.common.utils.uris.Skype;
import com.renleren.common.utils.uris.Twitter;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.zalletra.app.MultimediaDownloader;
import com.zalletra.common.Registry;
import com.zalletra.entity.EntityMember;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.table.DatabaseTable;

import de.greenrobot.event.EventBus;

import io.reactivex.subjects.BehaviorSubject;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

import pt.beware.RouteCore.RCLocation;
import pt.beware.common.Localization;
import pt.beware.common.TranslationsJSON;

@DatabaseTable(tableName = Entity.TABLE_NAME)
@ParametersAreNonnullByDefault
public class Entity extends BaseDaoEnabled implements Comparable<Entity> {
    /**
     * Public label constant; nothing in this class reads it.
     */
    public static final String FETCH_ENTITY = "Fetch Entity";
    protected static final String TABLE_NAME = "entity";
    private static final String TAG = Entity.class.getSimpleName();

    /**
     * Process-wide cache of the current entity; getEntity fills it from the first database row,
     * fetchEntity and getEntityV2 replace it, and clear empties it.
     */
    private static Entity entity;
    private static boolean offlineAllowed = true;
    /**
     * Subscribers receive the latest Result on subscribe, because a BehaviorSubject replays the
     * last emission; a Result holding null tells them there is no entity.
     */
    public static BehaviorSubject<Result<Entity>> subject = BehaviorSubject.create();

    @DatabaseField(id = true) int id;
    /**
     * The foreign collections are filled by ORMLite from the child tables after a refresh; the
     * plain "contacts", "facilities" and "services" JSON arrays land in the *JSON lists below
     * instead.
     */
    @SerializedName("_contacts") @ForeignCollectionField(orderColumnName = "id") ForeignCollection<Contact> contacts;
    @SerializedName("_facilities") @ForeignCollectionField public ForeignCollection<Facility> facilities;
    @SerializedName("_requestTypesEntities") @ForeignCollectionField public ForeignCollection<EntityRequest>
            entityRequests;
    @SerializedName("_services") @ForeignCollectionField public ForeignCollection<Service> services;
    /**
     * Parsed-only lists used by the save* methods; they are not database columns, so they are null
     * on an entity loaded from the database.
     */
    @SerializedName("contacts") ArrayList<Contact> contactsJSON;
    @SerializedName("facilities") ArrayList<Facility> facilitiesJSON;
    @SerializedName("services") ArrayList<Service> servicesJSON;
    @DatabaseField String logoBC;
    @DatabaseField String logoSC;
    @DatabaseField String multimediaBackground;
    /**
     * ARGB ints produced by Color.parseColor in onFromJson, so the colour getters hand out
     * ready-to-use values.
     */
    @DatabaseField int HexMain;
    @DatabaseField int HexInactive;
    @DatabaseField int HexBackground;
    @DatabaseField int HexMainText;
    @DatabaseField int HexSecondary;
    @DatabaseField int HexSubtitle;
    @DatabaseField boolean showCities;
    @DatabaseField boolean showCountries;
    @DatabaseField boolean showContinents;
    @DatabaseField boolean showMeteo = true;
    @DatabaseField private boolean cabifyActive;
    @DatabaseField private boolean uberActive;
    @DatabaseField private boolean cityMapperActive;
    @DatabaseField private boolean hasInAppRequests;
    @DatabaseField private boolean hasInAppConcierge;
    @DatabaseField private boolean hasInDestinationAppRequests;
    @DatabaseField private boolean hasInDestinationAppConcierge;

    @DatabaseField
    String nameCode;

    /**
     * Stored as one serialized blob; getMultimediaUrls returns an empty list when it is null.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE) private ArrayList<String> multimedias;
    private ArrayList<File> multimediaFiles;
    /**
     * With useGetSet ORMLite writes and reads this column through getEntityMembersStr and
     * setEntityMembersStr, which keep it in step with the parsed entityMembers list.
     */
    @DatabaseField(useGetSet = true) private String entityMembersStr;
    @DatabaseField private String locationNameCode;
    @DatabaseField boolean showSettings;
    @DatabaseField boolean showEvents = true;
    @DatabaseField boolean showNearBy = true;
    @DatabaseField boolean showFacilities = true;
    @DatabaseField boolean showPointsOfInterest = true;
    @DatabaseField boolean showRoutes = true;
    @DatabaseField @Nullable String poiLabelCode;
    @DatabaseField @Nullable String routesLabelCode;
    @DatabaseField @Nullable String facilitiesLabelCode;
    @DatabaseField @Nullable String nearByLabelCode;
    @DatabaseField @Nullable String settingsLabelCode;
    @DatabaseField @Nullable String eventLabelCode;
    @DatabaseField String descriptionCode;
    @DatabaseField @Nullable String measurementSystem;
    @DatabaseField @Nullable public String memberChangeLabel;
    @DatabaseField @Nullable public String memberSelectLabel;
    @DatabaseField @Nullable public String memberChangeConfirmationLabel;
    @DatabaseField public int opacityLevel;
    @DatabaseField @Nullable String experiencesUrl;
    @DatabaseField public boolean isCalendar;
    @DatabaseField int appId;
    /**
     * Column copy of contentLevels_list as a JSON array string, written in onFromJson and parsed
     * back lazily by getContentLevels.
     */
    @SerializedName("_contentLevels") @DatabaseField private String contentLevels;
    @DatabaseField private boolean isNearbyInHome;
    @SerializedName("contentLevels") private ArrayList<Integer> contentLevels_list;
    @SerializedName("groupmembers") private ArrayList<EntityMember> entityMembers;
    /**
     * Column copy of the location tree as JSON, read and written through getLocationsJson and
     * setLocationsJson; the parsed tree in locations is rebuilt on demand.
     */
    @DatabaseField(useGetSet = true) String locationsJson;
    List<Location> locations;
    @DatabaseField
    private int entityTypeId;
    @DatabaseField
    private int gameId = 0;
    @DatabaseField
    @Deprecated
    private String languages;
    @DatabaseField @Deprecated @Nullable
    String label = null;
    @DatabaseField public boolean hasBrand;
    @DatabaseField public boolean isShortcutBarVisible;

    /**
     * Only present right after JSON parsing; it is not a column, so onFromJson must copy
     * everything needed out of it before the entity is stored.
     */
    EntityApplication application;
    @DatabaseField @Deprecated String shortNameCode;
    private EnumSet<Options> mOptions;

    /**
     * True only when the destination flag is set and at least one request survives the filtering
     * in getEntityRequests.
     */
    public boolean canShowRequests() {
        return hasInDestinationAppRequests() && !getEntityRequests().isEmpty();
    }

    /**
     * Must run on a freshly parsed entity before storeEntity: it serializes the parsed lists into
     * their string columns, turns the application's colour strings into ints, and links each child
     * row to this entity. When application is null, only the locations JSON is written.
     */
    public void onFromJson() {
        if (locations != null) locationsJson = new Gson().toJson(locations);
        if (application != null) {
            appId = application.id;
            // Each null colour string is replaced by the hex fallback before parsing; a non-null
            // string that Color.parseColor rejects throws IllegalArgumentException and aborts the
            // rest of the copy.
            HexBackground = parseColor(application.HexBackground, "#242325");
            HexInactive = parseColor(application.HexInactive, "#FFFFFF");
            HexMain = parseColor(application.HexMain, "#EB645B");
            HexMainText = parseColor(application.HexMainText, "#808080");
            HexSecondary = parseColor(application.HexSecondary, "#FFFFFF");
            HexSubtitle = parseColor(application.HexSubtitle, "#878585");

            hasInAppConcierge = application.hasInAppConcierge;
            hasInAppRequests = application.hasInAppRequests;
            isCalendar = application.isCalendar;

            multimediaBackground = application.multimediaBackground;

            // Example: contentLevels_list [1, 3] is stored as the column string "[1,3]".
            if (contentLevels_list != null) contentLevels = new Gson().toJson(contentLevels_list);

            // Fix model
            for (Contact contact : contactsJSON) contact.entity = this;
            for (Facility facility : facilitiesJSON) facility.entity = this;
            for (Service service : servicesJSON) service.entity = this;

            // Giving each contact, facility, service and request this entity as its foreign
            // reference lets the rows saved by the save* methods be found again through the
            // entity's foreign collections after the refresh in storeEntity.
            for (EntityRequest entityRequest : application.entityRequests) {
                entityRequest.entity = this;
            }

            // These assignments overwrite the field defaults of true (showMeteo, showEvents and so
            // on) with whatever the server sent; EntityApplication keeps true only for hasNearBy
            // and hasFacilities when the key is absent.
            showMeteo = application.hasMeteo;
            showEvents = application.hasEvents;
            eventLabelCode = application.eventLabel;
            // stripToNull turns a blank URL into null, and isExperiences relies on that to report
            // false.
            experiencesUrl = StringUtils.stripToNull(application.experiencesurl);
            showFacilities = application.hasFacilities;
            facilitiesLabelCode = application.facilitiesLabel;
            showPointsOfInterest = application.hasPointsOfInterest;
            poiLabelCode = application.poilabel;
            showRoutes = application.hasRoutes;
            routesLabelCode = application.routeslabel;
            showSettings = application.hasSettings;
            settingsLabelCode = application.settingsLabel;
            showNearBy = application.hasNearBy;
            nearByLabelCode = application.nearByLabel;
            measurementSystem = application.measurementSystem;
            showContinents = application.showContinents;
            showCountries = application.showCountries;
            showCities = application.showCities;
            gameId = application.idgame;
            isNearbyInHome = application.isNearbyInHome;
            isShortcutBarVisible = application.hasShortcutBarVisible;
            uberActive = application.activateUber;
            cabifyActive = application.activateCabify;
            cityMapperActive = application.activateCityMapper;
            hasBrand = application.hasBrand;
            memberChangeLabel = application.memberChangeLabel;
            memberChangeLabel = application.memberChangeLabel;
            memberSelectLabel = application.memberSelectLabel;
            memberChangeConfirmationLabel = application.memberChangeConfirmationLabel;
            opacityLevel = application.opacityLevelInHomeButtons;
        }
    }

    @Override
    public boolean equals(Object o) {
        // Equality covers the id, the name code, five colours, the background and the two logos,
        // the same fields hashCode hashes, so equal entities hash alike; HexInactive is not
        // compared.
        if (this == o) return true;
        if (!(o instanceof Entity)) return false;
        Entity entity = (Entity) o;

        return id == entity.id &&
                CodeUtils.equals(nameCode, entity.nameCode) &&
                HexMain == entity.HexMain &&
                HexBackground == entity.HexBackground &&
                HexSecondary == entity.HexSecondary &&
                HexMainText == entity.HexMainText &&
                HexSubtitle == entity.HexSubtitle &&
                CodeUtils.equals(multimediaBackground, entity.multimediaBackground) &&
                CodeUtils.equals(logoBC, entity.logoBC) &&
                CodeUtils.equals(logoSC, entity.logoSC);
    }

    @Override
    public int hashCode() {
        // Keep this field list identical to the one in equals, or equal entities could land in
        // different hash buckets.
        return CodeUtils.hash(id, nameCode, HexMain, HexBackground, HexSecondary, HexMainText, HexSubtitle,
                multimediaBackground, logoBC, logoSC);
    }

    public int compareTo(Entity another) {
        // Orders by id only, ascending: ids 3 and 7 give -1, two entities with id 5 give 0 even
        // when their other fields differ.
        return (id < another.id)
                ? -1
                : ((id == another.id)
                ? 0
                : 1);
    }

    private static int parseColor(@Nullable String colorString, String fallback) {
        // Example: a null string with fallback "#FFFFFF" yields the int for opaque white.
        if (colorString == null) colorString = fallback;
        return Color.parseColor(colorString);
    }

    public String getTranslatedName(TranslationsJSON translationsJSON) {
        return translationsJSON.getSomeTranslation(nameCode);
    }

    public String getName() {
        return Localization.t(nameCode);
    }

    public String getNameEn() {
        return Localization.tfEN(nameCode);
    }

    public String getDescription() {
        return Localization.t(descriptionCode);
    }


    public int getAppId() {
        return appId;
    }

    @Nullable
    public String getEventLabel() {
        return (eventLabelCode != null) ? Localization.t(eventLabelCode) : null;
    }

    @Nullable
    public String getEventLabel(String ifBlankL) {
        return getLabelOrFallback(getEventLabel(), ifBlankL);
    }

    @Nullable
    public String getBookingEmail() {
        Contact emailOfType = getContact(Contact.Type.BookingMail);
        return emailOfType != null ? emailOfType.getContact() : null;
    }

    public List<String> getMultimediaUrls() {
        return CFListUtils.emptyIfNull(multimedias);
    }


    public boolean hasInAppConcierge() {
        return hasInAppConcierge;
    }

    public boolean hasInAppDestinationConcierge() {
        return hasInDestinationAppConcierge;
    }

    public boolean hasInDestinationAppRequests() {
        return hasInDestinationAppRequests;
    }


    public String getLogoBC() {
        return logoBC;
    }

    public String getLogoSC() {
        return logoSC;
    }


    @Override
    public String toString() {
        return String.format("[Entity:%s %s]", appId, getName());
    }

    public void saveContacts() {
        try {
            // Primary keys are the list positions 0..n-1; this works because store wipes the table
            // first, so ids never clash with rows left over from an earlier fetch.
            for (int i = 0; i < contactsJSON.size(); i++) contactsJSON.get(i).id = i;
            // store calls afterDeserialization again on each contact, but the first call sets
            // contactType to null, so that second call changes nothing.
            for (Contact contact : contactsJSON) { contact.afterDeserialization(); }
            Log.d("ENTITY", "Save contacts: " + contactsJSON);
            store(AppDatabaseHelper.getContactDao(), contactsJSON);
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage(), e);
        }
    }

    public void saveFacilities() {
        try {

            // Same positional ids as contacts; the facility table is cleared by store before these
            // rows are inserted.
            for (int i = 0; i < facilitiesJSON.size(); i++) {
                facilitiesJSON.get(i).id = i;
            }

            store(AppDatabaseHelper.getFacilityDao(), facilitiesJSON);
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage(), e);
        }
    }

    public void saveServices() {
        try {

            for (int i = 0; i < servicesJSON.size(); i++) {
                servicesJSON.get(i).id = i;
            }

            store(AppDatabaseHelper.getServicesDao(), servicesJSON);
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage(), e);
        }
    }
    public void saveEntityRequests() {
        try {
            // EntityRequest uses a generated id, so the ids are assigned on insert rather than by
            // position as for the other children.
            store(AppDatabaseHelper.getEntityRequestsDao(), application.entityRequests);
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage(), e);
        }
    }

    void downloadMultimedias() {
        MultimediaDownloader multimediaDownloader = new MultimediaDownloader();
        // Collects every URL from the entity's media list and from each contact, facility and
        // service, then starts one download batch; the foreign collections are only populated
        // after storeEntity has refreshed this entity.
        for (String multimedia : multimedias) multimediaDownloader.addURL(multimedia);
        for (Contact contact : contacts) multimediaDownloader.addURL(contact.multimedia);
        for (Facility facility : facilities) multimediaDownloader.addURL(facility.multimedia);
        for (Service service : services) multimediaDownloader.addURL(service.multimedia);
        multimediaDownloader.download();
    }

    /**
     * Replaces a whole table: a delete builder with no where clause removes every row, then each
     * item is inserted. A failure in the delete leaves the table unchanged, while an exception
     * from a create leaves the rows inserted so far in place.
     */
    protected static <T> void store(RuntimeExceptionDao<T, Integer> dao, ArrayList<T> items) {
        try {
            //noinspection rawtypes
            final DeleteBuilder deleteBuilder = dao.deleteBuilder();
            deleteBuilder.delete();
            // Clearing the object cache stops the DAO from handing back cached instances of the
            // rows just deleted, which share ids with the new ones.
            dao.clearObjectCache();
            for (T item : items) {
                // Runs the post-parse hook for item types that have one; Contact guards its hook
                // so a repeated call is a no-op.
                if (item instanceof JSONDeserializable) ((JSONDeserializable) item).afterDeserialization();
                Log.v(TAG, "Storing " + item);
                dao.create(item);
            }
        } catch (SQLException e) {
            Log.w(TAG, e);
        }
    }

    /**
     * Drops the lazily built multimedia file list and option set so they are rebuilt on next use.
     */
    private void clearCache() {
        multimediaFiles = null;
        mOptions = null;
    }

    
    public @Nullable ForeignCollection<Facility> getFacilities() {
        return facilities;
    }


    public Collection<Contact> getContacts() {
        // A null collection means the foreign fields have not been loaded yet; refresh reloads the
        // row and its collections, and a database error yields an empty list instead of null.
        if (contacts == null) {
            try {
                refresh();
            } catch (SQLException e) {
                Log.w(TAG, e);
                return Collections.emptyList();
            }
        }
        return contacts;
    }

    public boolean hasRequests() {
        return CFListUtils.isNotEmpty(getEntityRequests());
    }

    public ArrayList<EntityRequest> getEntityRequests() {
        ArrayList<EntityRequest> requests = entityRequests != null
                ? new ArrayList<>(entityRequests)
                : new ArrayList<EntityRequest>();
        // A request with a requestURL is always kept; one without a URL is dropped when its type
        // cannot be found in the configuration or is not implemented. Dropped requests are only
        // logged.
        List<EntityRequest> ignoredRequests = CFListUtils.selectAndRemove(requests, requestObject -> {
            if (requestObject.requestURL != null) return false;
            RequestType rt = requestObject.getRequestType();
            if (rt == null || !rt.isImplemented()) return true;
            return false;
        });
        Log.i(TAG, "Ignored requests: " + ignoredRequests);
        return requests;
    }

    public List<Contact> getContacts(final Contact.Type type) {
        // Filters a copy of the loaded contacts by type, for example every Phone contact in the
        // order of the id column.
        return CFListUtils.filter(new ArrayList<>(contacts), contact -> contact.getType() == type);
    }

    @Nullable
    public String getPhone() {
        Contact phone = getContact(Contact.Type.Phone);
        return (phone != null) ? StringUtils.stripToNull(phone.getContact()) : null;
    }

    public @Nullable
    Contact getContact(Contact.Type type) {
        for (Contact contact : getContacts()) {
            if (contact.getType() == type) return contact;
        }
        return null;
    }

    public ArrayList<Integer> getContentLevels() {
        // The parsed list is cached after the first call, so later changes to the contentLevels
        // string are not seen until the list is reset.
        if (contentLevels_list == null) {
            // A stored array holding one empty string is treated as no levels and gives an empty
            // list.
            if (contentLevels == null || "[\"\"]".equals(contentLevels)) {
                contentLevels_list = new ArrayList<>();
            } else {
                try {
                    // Example: the string "[2,4]" parses to the list [2, 4].
                    contentLevels_list = new Gson().fromJson(contentLevels, new TypeToken<ArrayList<Integer>>() {
                    }.getType());
                } catch (JsonSyntaxException e) {
                    Log.e(TAG, "" + e.getMessage(), e);
                    // On bad JSON the list stays null and this call returns null; the string is
                    // cleared, so the next call takes the branch above and returns an empty list.
                    contentLevels = null;
                }
            }
        }
        return contentLevels_list;
    }

    public boolean canShowMeteo() {
        return showMeteo;
    }

    public boolean canShowNearBy() {
        // Shown only when the flag is set and the nearby table has at least one row, so the answer
        // can change without the entity changing.
        return showNearBy && NearByPoint.count() > 0L;
    }

    public boolean canShowFacilities() {
        // Reads the facilities of the cached static entity, not of this instance.
        return showFacilities && CFListUtils.isNotEmpty(getEntity().facilities);
    }

    public List<EntityMember> getEntityMembers() {
        // Parses the stored string once and caches the list; a missing string, or one that parses
        // to null, throws, so callers such as isGroup see an exception for entities without member
        // data.
        if (entityMembers == null) {
            if (getEntityMembersStr() == null) throw new RuntimeException("Not a group.");
            entityMembers = new Gson().fromJson(getEntityMembersStr(),
                    new TypeToken<ArrayList<EntityMember>>() {
                    }.getType());
            if (entityMembers == null) throw new RuntimeException("Not a group.");
        }
        return entityMembers;
    }

    @Nullable public String getExperiencesUrl() { return experiencesUrl; }

    public boolean isExperiences() { return experiencesUrl != null; }

    @Nullable
    public String getLocationsJson() {
        // Serializes the parsed tree into the column only when no string exists yet, so ORMLite
        // always has a value to write when a tree is present.
        if (locationsJson == null) if (locations != null) locationsJson = new Gson().toJson(locations);
        return locationsJson;
    }

    public void setLocationsJson(String locationsJson) {
        this.locationsJson = locationsJson;
        // Dropping the parsed tree forces getLocations to rebuild it, with fresh levels, from the
        // new string.
        this.locations =null;
    }

    @Nullable
    private List<Location> getLocations() {
        // Parses lazily and then labels the three nesting depths 0, 1 and 2; nodes deeper than
        // that keep level -1. The tree is built again only after setLocationsJson clears it.
        if (locations == null) {
            if (locationsJson != null) {
                locations = new Gson().fromJson(locationsJson,
                        new TypeToken<ArrayList<Location>>() {
                        }.getType());
                for (Location location : locations) {
                    location.level = 0;
                    if (location.locations != null) {
                        for (Location locationLevel1 : location.locations) {
                            locationLevel1.level = 1;
                            if (locationLevel1.locations != null) {
                                for (Location locationLevel2 : locationLevel1.locations) {
                                    locationLevel2.level = 2;
                                }
                            }
                        }
                    }
                }
            }
        }
        return locations;
    }


    @Nullable
    public String getEntityMembersStr() {
        if (entityMembersStr == null) {
            if (entityMembers != null) {
                entityMembersStr = new Gson().toJson(entityMembers);
            }
        }
        return entityMembersStr;
    }

    public void setEntityMembersStr(String entityMembersStr) {
        entityMembers = new Gson().fromJson(entityMembersStr, new TypeToken<ArrayList<EntityMember>>() {
        }.getType());
        this.entityMembersStr = entityMembersStr;
    }


    /**
     * Maps the tree depths to their visibility flags: 0 is continents, 1 countries, 2 cities; any
     * other value is reported as hidden.
     */
    public boolean isLevelActive(int level) {
        switch (level) {
            case 0:
                return showContinents();
            case 1:
                return showCountries();
            case 2:
                return showCities();
            default:
                return false;
        }
    }


    /**
     * A node of the location tree parsed from locationsJson; getLocations sets its level, and the
     * members at a node are those whose locationId matches this node or any node below it.
     */
    public static class Location implements Comparable<Location> {

        public int id;
        public String nameCode;
        @Nullable
        public ArrayList<Location> locations;

        /**
         * Stays -1 until getLocations assigns a level, so nodes built any other way are treated as
         * neither country nor city by computeChildren.
         */
        public int level = -1; // 0, 1, 2 Continent, Country, City

        public static class ChildrenOfLocation {
            ArrayList<Location> locations;
            ArrayList<EntityMember> members;

            private ChildrenOfLocation(@Nullable ArrayList<Location> locations, @Nullable ArrayList<EntityMember> members) {
                this.locations = locations;
                this.members = members;
            }
            static ChildrenOfLocation withLocations(@Nullable ArrayList<Location> locations) {
                return new ChildrenOfLocation(locations, null);
            }
            static ChildrenOfLocation withMembers(ArrayList<EntityMember> members) {
                return new ChildrenOfLocation(null, members);
            }
            public boolean containsLocations() {  return locations != null;  }
            public boolean containsMembers() {  return members != null;  }
            public ArrayList<Location> getLocations() { return locations; }
            public ArrayList<EntityMember> getMembers() { return members; }
        }

        /**
         * Transient, so Gson neither reads nor writes it; computed once per node by getChildren.
         */
        private transient ChildrenOfLocation children;

        public ChildrenOfLocation getChildren() {
            if (children == null) {
                children = computeChildren();
            }
            return children;
        }

        private ChildrenOfLocation computeChildren() {
            // Chooses what the UI shows under a node. A city has members. Under a continent (level
            // 0): countries when they are shown, otherwise, with cities shown, every descendant
            // flattened; under a country: its cities when shown. Any case left over falls through
            // to members.
            if (level != 2) {
                final Entity entity = getEntity();
                boolean showCountries = entity.showCountries();
                boolean showCities = entity.showCities();

                // Example: with showCountries false and showCities true, a continent holding two
                // countries of three cities each gets eight locations, both countries followed by
                // their six cities.
                if (level + 1 == 1) {
                    if (showCountries) {
                        return ChildrenOfLocation.withLocations(locations);
                    } else if (showCities) {
                        return ChildrenOfLocation.withLocations(getAllSubLocations());
                    }
                } else {
                    if (showCities) {
                        return ChildrenOfLocation.withLocations(locations);
                    }
                }
            }
            // Base Case: children are Members
            return ChildrenOfLocation.withMembers(getMembers());
        }

        @Override
        public String toString() {
            return "EntityLocation:" + level + "," + getName() + "," + locations;
        }

        public String toSimpleString() {
            String s = level + "/" + id + ":" + getName2() + " [";
            if (locations != null) for (Location location : locations) s += location.getName2() + " ";
            return s + "]";
        }

        /**
         * -1 marks "not counted yet"; the count is taken once from getMembers and cached, so it
         * does not follow later member changes.
         */
        private transient int entityCount = -1;

        public int getEntityCount() {
            if (entityCount == -1) entityCount = getMembers().size();
            return entityCount;
        }

        @Nullable
        private Location findLocationId(int locationId) {
            // Depth-first search of this node's subtree; the first match in list order wins when
            // ids repeat.
            if (this.locations == null) return null;
            for (Location location : locations) {
                if (location.id == locationId) return location;
                @Nullable Location location1 = location.findLocationId(locationId);
                if (location1 != null) return location1;
            }
            return null;
        }

        @Nullable
        public static Location getLocation(int locationId) {
            // Ids of zero or less return null. The search reads the static cached entity, so that
            // cache must be filled before this is called.
            if (locationId <= 0) return null;
            List<Location> locations = entity.getLocations();
            if (locations != null) {
                for (Location location : locations) {
                    if (location.id == locationId) return location;
                    @Nullable Location location1 = location.findLocationId(locationId);
                    if (location1 != null) return location1;
                }
            }
            return null;
        }



        public static List<Location> getAllAtLevel(int level) {
            List<Location> locations = entity.getLocations();
            if (locations == null) return new ArrayList<>();
            // Level 0 returns the cached root list itself, not a copy; callers that change it
            // change the tree.
            if (level == 0) return locations;
            ArrayList<Location> result = new ArrayList<>();
            for (Location location : locations) {
                if (location.locations != null) result.addAll(location.locations);
            }
            if (level == 1) return result;
            // Any level other than 0 or 1 ends here and returns the grandchildren of the roots,
            // the cities when the tree is continent, country, city.
            ArrayList<Location> result2 = new ArrayList<>();
            for (Location location : result) {
                if (location.locations != null) result2.addAll(location.locations);
            }
            return result2;
        }

        public String getName() {
            return Localization.tf(nameCode);
        }

        public String getName2() {
            return Localization.tOtherLangs(nameCode);
        }

        //region Children

        public ArrayList<EntityMember> getMembers() {
            // Gathers this node's id and every descendant id, then keeps the cached entity's
            // members whose locationId is in that set; the cost grows with the member count times
            // the id count.
            ArrayList<Integer> ids = getChildrenIds();
            ArrayList<EntityMember> ret = new ArrayList<>();
            final List<EntityMember> allMembers = getEntity().getEntityMembers();
            for (EntityMember member : allMembers) {
                if (ids.contains(member.locationId)) ret.add(member);
            }
            return ret;
        }

        private ArrayList<Integer> getChildrenIds() {
            // Seeds the list with this node's own id so members placed directly on it are counted
            // too.
            ArrayList<Integer> ids = CFListUtils.list(id);
            getChildrenIds(locations, ids);
            return ids;
        }

        private void getChildrenIds(@Nullable ArrayList<Location> locations, ArrayList<Integer> ids) {
            if (locations == null) return;
            for (Location loc : locations) {
                ids.add(loc.id);
                // Recursion reaches any depth, unlike getLocations, which labels only three
                // levels.
                if (loc.locations != null) getChildrenIds(loc.locations, ids);
            }
        }
        //endregion

        @Override
        public int compareTo(Location anotherLocation) {
            // Sorts alphabetically by the translated name from getName2, so the order depends on
            // the current translations.
            return getName2().compareTo(anotherLocation.getName2());
        }

        public int getId() {
            return this.id;
        }

        public ArrayList<Location> getAllSubLocations() {
            // Returns direct children followed by all deeper descendants, children before their
            // own subtrees; a leaf gives an empty list.
            if (locations == null) return new ArrayList<>();
            ArrayList<Location> subs = new ArrayList<>(this.locations);
            for (Location location : locations) {
                ArrayList<Location> locationAllSubLocs = location.getAllSubLocations();
                subs.addAll(locationAllSubLocs);
            }
            return subs;
        }
    }

    @SuppressWarnings("FieldCanBeLocal")
    public static class EntityData implements JSONDeserializable {
        public Entity entity;
        public TranslationsJSON translations;

        @Override
        public void afterDeserialization() {
            // Flattening and linking must happen right after Gson fills the object, before the
            // entity is stored.
            entity.onFromJson();
        }
    }


    public void setLocationNameCode(String locationNameCode) {
        this.locationNameCode = locationNameCode;
        try {
            // Writes the new code to the entity's row at once; on SQLException the field keeps the
            // new value even though the row does not.
            this.update();
        } catch (SQLException e) {
            Log.e(TAG, "" + e.getMessage(), e);
        }
    }

    @Nullable
    public String getLocationName() {
        if (locationNameCode == null) return null;
        return Localization.tOtherLangs(locationNameCode);
    }

    public int getGameID() {
        return gameId;
    }

    public boolean canHaveGame() {
        return gameId > 0;
    }


    public boolean isUberActive() {
        return uberActive;
    }

    public boolean isCabifyActive() {
        return cabifyActive;
    }

    public boolean isCityMapperActive() {
        return cityMapperActive;
    }

    @Nullable
    public String getSettingsLabel() {
        return (settingsLabelCode != null) ? Localization.t(settingsLabelCode) : null;
    }

    public String getSettingsLabel(String ifBlankL) {
        return getLabelOrFallback(getSettingsLabel(), ifBlankL);
    }

    @Nullable
    public String getNearByLabel() {
        return (nearByLabelCode != null) ? Localization.t(nearByLabelCode) : null;
    }

    public String getNearByLabel(String ifBlankL) {
        return getLabelOrFallback(getNearByLabel(), ifBlankL);
    }

    @Nullable
    public String getFacilitiesLabel() {
        return (facilitiesLabelCode != null) ? Localization.t(facilitiesLabelCode) : null;
    }

    public String getFacilitiesLabel(String ifBlankL) {
        return getLabelOrFallback(getFacilitiesLabel(), ifBlankL);
    }

    // Uses the entity's label when set, otherwise the translation of the fallback key
    protected static String getLabelOrFallback(@Nullable String label, String fallbackCode) {
        if (StringUtils.isNotBlank(label)) return label;
        return Localization.tf(fallbackCode);
    }


    @DatabaseTable(tableName = "EntityRequests")
    public static class EntityRequest extends BaseDaoEnabled {
        @DatabaseField(foreign = true) public Entity entity;
        @DatabaseField(generatedId = true) Integer id;
        @DatabaseField int requestTypeId;
        @DatabaseField int mobileApplicationId;
        @DatabaseField String email;
        @DatabaseField String timeChange;
        @DatabaseField String requestURL;
        /**
         * Caches the looked-up type; a null lookup is not cached, so an unknown id is looked up
         * again on every call.
         */
        @Nullable transient RequestType requestTypeCache;

        public int getRequestTypeId() {
            return requestTypeId;
        }

        public String getRequestURL() {
            return requestURL;
        }

        @Nullable
        public RequestType getRequestType() {
            // The type is found by id in the current configuration, so ConfigurationManager must
            // already hold a configuration when this runs.
            if (requestTypeCache == null) requestTypeCache = ConfigurationManager.getConfiguration().getRequestTypeById(requestTypeId);
            return requestTypeCache;
        }


        @Override public String toString() {
            return "Entity.EntityRequest(requestTypeId=" + this.getRequestTypeId() + ")";
        }

        public Integer getId() {
            return id;
        }

        public String getEmail() {
            return email;
        }
    }

    /**
     * Exists only to receive the nested application object from JSON; onFromJson copies its values
     * into the entity's columns.
     */
    private static class EntityApplication {
        public boolean hasBrand;
        boolean hasMeteo;
        @SuppressWarnings("WeakerAccess") String HexMain;
        String HexInactive;
        String HexBackground;
        String HexMainText;
        @SuppressWarnings("WeakerAccess") String HexSecondary;
        String HexSubtitle;

        boolean hasInAppRequests;
        boolean hasInAppConcierge;

        boolean hasPointsOfInterest;
        boolean hasSettings;
        boolean isNearbyInHome;
        boolean hasEvents;
        boolean hasShortcutBarVisible;
        String eventLabel;
        boolean hasRoutes;
        String routeslabel;
        String settingsLabel;
        String poilabel;
        /**
         * Gson builds this class through its no-argument constructor, so these two flags stay true
         * when the JSON leaves them out.
         */
        boolean hasNearBy = true;
        String nearByLabel;
        String facilitiesLabel;
        boolean hasFacilities = true;

        public boolean activateUber;
        public boolean activateCabify;
        public boolean activateCityMapper;

        String multimediaBackground;
        @SerializedName("requestTypes") ArrayList<EntityRequest> entityRequests;
        boolean isCalendar;
        boolean showContinents;
        boolean showCountries;
        boolean showCities;
        String measurementSystem;
        @SuppressWarnings("WeakerAccess") int id;
        int idgame = 0;
        public String memberChangeLabel;
        public String memberSelectLabel;
        public String memberChangeConfirmationLabel;
        public int opacityLevelInHomeButtons;
        String experiencesurl;
    }

    public enum Options {
        EVENTS, FACILITIES, POINTS_INTEREST, BOOKING, SETTINGS, GAME, ROUTES
    }

    @DatabaseTable(tableName = "contact")
    public static class Contact extends BaseDaoEnabled implements JSONDeserializable {
        @DatabaseField(id = true) int id;
        @DatabaseField(foreign = true) transient Entity entity;
        @DatabaseField String refCode;
        @DatabaseField Type type;
        @DatabaseField @Deprecated @Nullable String nameCode;
        @DatabaseField String description;
        @DatabaseField @Nullable String contact;
        @DatabaseField String multimedia;
        ContactType contactType;

        @Override
        public String toString() {
            return "Entity.Contact(" + this.getContact() + ", " + this.getType() + ")";
        }

        @Nullable public String getContact() {
            // Social and review links are shortened for display; every other type returns the
            // stored text as is.
            switch (type) {
                case Social:
                case Review:
                    return UrlUtils.simplifyUrlForDisplay(contact);
                default:
                    return contact;
            }
        }

        public String getMultimedia() {
            return multimedia;
        }

        private static class ContactType {
            String nameCode;
            boolean isSocial;
            boolean isReview;
            String multimedia;
            String refCode;
            boolean isAddress;
            boolean isCoordinates;
        }

        public Type getType() {
            return type;
        }

        public String getRefCode() {
            return refCode;
        }

        @Nullable public String getDescription() {
            return Localization.tOrNull(description);
        }

        public enum Type {
            Social, Address, Coordinates, Email, Phone, Review, Other, Site, BookingMail
        }


        public @Nullable String getURL() {
            switch (type) {
                case Phone:
                    return UrlUtils.urlForTel(contact);
                case Email:
                    return UrlUtils.urlForEmail(contact);
                case Coordinates:
                    return Coordinates.urlForCoordinates(getEntity().getName(), contact);
                default:
                    // Fallback for the other types: a full network URL is returned as is, text
                    // with an inner space gives null, and a value with refCode SKYPE is passed
                    // through.
                    if (contact == null) return null;
                    if (URLUtil.isNetworkUrl(contact)) return contact;
                    if (contact.trim().contains(" ")) return null;
                    if (CodeUtils.equals(refCode, "SKYPE")) return contact;
                    try {
                        return new URI("http://" + contact).toString();
                    } catch (URISyntaxException e) {
                        Log.w(TAG, e);
                        return null;
                    }
            }
        }

        public @Nullable RCLocation getLocation() {
            if (contact == null || type != Type.Coordinates) return null;
            // Expects the "lat,lon" form produced by afterDeserialization, for example
            // "38.722345,-9.139336"; any other number of parts gives null.
            String[] strings = contact.split(",");
            if (strings.length != 2) return null;
            // A part that is not a number throws NumberFormatException to the caller.
            double y = Double.parseDouble(strings[0]);
            double x = Double.parseDouble(strings[1]);
            return new RCLocation(y, x);
        }

        @Override
        public void afterDeserialization() {
            // Runs only while contactType is set and clears it at the end, so the conversion
            // happens once per parsed contact even though saveContacts and store both call it.
            if (contactType != null) {
                nameCode = contactType.nameCode;
                multimedia = contactType.multimedia;
                // The flags are checked in a fixed order, review, social, address, coordinates, so
                // a type marked both review and social becomes Review; none set gives Other.
                type = contactType.isReview ? Type.Review :
                        (contactType.isSocial ? Type.Social :
                                (contactType.isAddress ? Type.Address :
                             (contactType.isCoordinates ? Type.Coordinates : Type.Other)));
                contact = (contact != null ? contact.trim() : null);
                // Commas become dots, then each number separated by "||" is cut to six decimals
                // and the pair is joined with a comma: "38.7223456||-9.1393366" becomes
                // "38.722345,-9.139336".
                if (type == Type.Coordinates) contact = (contact != null ? contact.replace(",", ".").replaceAll("([-\\d]+\\.\\d{1,6})\\d*\\|\\|([-\\d]+\\.\\d{1,6})\\d*", "$1" +
                        "," + "$2") : null);
                if (type == Type.Other) {
                    if ("BookingMail".equals(contactType.refCode)) type = Type.BookingMail;
                    else if ("SITE".equals(contactType.refCode)) type = Type.Site;
                    else if ("EMAIL".equals(contactType.refCode)) type = Type.Email;
                    else if ("TELEPHONE".equals(contactType.refCode)) type = Type.Phone;
                    else if (contact != null && contact.matches("[^@]*@[^@]+\\.[^@]+")) type = Type.Email;
                    else if (contact != null && contact.matches("[0-9 .()+]+")) type = Type.Phone;
                    else Log.w(TAG, "Contact type " + contactType.refCode + " isn't being handled!");
                }
                // Set only after the Other mapping above, which reads the code from contactType
                // directly.
                refCode = contactType.refCode;
                // A social value that does not start with "http" is treated as a user name and
                // turned into a profile URL; both spellings of the Instagram code end up as
                // "INSTAGRAM", and other codes keep the value unchanged.
                if (contact != null && type == Type.Social && !contact.startsWith("http") && refCode != null) {
                    switch (refCode) {
                        case "ISTAGRAM":
                        case "INSTAGRAM":
                            contact = Instagram.getUserUrl(contact);
                            refCode = "INSTAGRAM";
                            break;
                        case "TWITTER":
                            contact = Twitter.getUserUrl(contact);
                            break;
                        case "SKYPE":
                            contact = Skype.getUserUri(contact, "call");
                            break;
                    }
                }
                // Clearing the parsed type is what marks this contact as converted.
                contactType = null;
            }
        }
    }

    @DatabaseTable(tableName = "facilities")
    public static class Facility extends BaseDaoEnabled {

        @DatabaseField(id = true) int id;
        @DatabaseField(foreign = true) Entity entity;
        @DatabaseField String nameCode;
        @DatabaseField String multimedia;
        @DatabaseField @Nullable String link;
        @DatabaseField String multimediaFacility;
        @DatabaseField String descriptionCode;

        public String getName() {
            return Localization.t(nameCode);
        }

        public @Nullable String getDescription() {
            return descriptionCode != null ? Localization.t(descriptionCode) : null;
        }

        public String getIconURL() {
            return multimedia;
        }

        public @Nullable String getMultimediaURL() {
            return multimediaFacility;
        }

        public @Nullable String getLink() {
            // The stored link goes through filterHttp before it is handed out.
            return UrlUtils.filterHttp(link);
        }

        @Override
        public String toString() {
            return "Entity.Facility(id=" + this.id + ")";
        }
    }

    @DatabaseTable(tableName = "services")
    public static class Service extends BaseDaoEnabled {
        @DatabaseField(id = true) int id;
        @DatabaseField(foreign = true) transient Entity entity;
        @DatabaseField String summaryCode;
        @DatabaseField String descriptionCode;
        @DatabaseField @Nullable String multimedia;

        public String getSummary() {
            return Localization.t(summaryCode);
        }

        public String getDescription() {
            return Localization.t(descriptionCode);
        }

        @Override
        public String toString() {
            return "Entity.Service(id=" + this.id + ")";
        }

        public @Nullable String getMultimedia() {
            return multimedia;
        }
    }

    //region Color

    public static int getMainColor() {
        // These colour getters read the cached entity through getEntity and assume it is non-null;
        // with no entity stored they throw NullPointerException.
        return getEntity().HexMain;
    }

    public static int getInactiveColor() {
        return getEntity().HexInactive;
    }

    public static int getBackgroundColor() {
        return getEntity().HexBackground;
    }

    public static int getMainTextColor() {
        return getEntity().HexMainText;
    }

    public static int getSecondaryColor() {
        return getEntity().HexSecondary;
    }

    public static int getSubtitleColor() {
        return getEntity().HexSubtitle;
    }
    //endregion

    public String getMultimediaBackground() {
        return multimediaBackground;
    }

    public int getId() {
        return id;
    }

    /**
     * An id of 0 marks an entity that holds no data from the server.
     */
    public boolean isValid() {
        return id != 0;
    }

    public boolean isGroup() {
        // Throws instead of returning false when no member data is stored, because
        // getEntityMembers does.
        return CFListUtils.isNotEmpty(getEntityMembers());
    }

    //region Location levels
    public boolean showCities() {
        return showCities;
    }

    public boolean showContinents() {
        return showContinents;
    }

    public boolean showCountries() {
        return showCountries;
    }


    public boolean showLocations() {
        return showContinents || showCountries || showCities;
    }
    //endregion


    public static @Nullable Entity getEntity() {
        // Returns the cache when set; otherwise loads the first row of the table, which
        // deleteOthers keeps as the only one after each fetch.
        if (entity != null) return entity;
        // An empty table leaves the cache null, returns null and emits nothing to subscribers.
        List<Entity> list = AppDatabaseHelper.getEntityDao().queryForAll();
        if (list.isEmpty()) {
            Log.i(TAG, "No entity! Looking for json file.");
        } else {
            entity = list.get(0);
            if (entity == null) {
                Log.i(TAG, "No entity!");
            } else {
                // A null measurement system falls back to metric before it becomes the default for
                // unit formatting.
                UnitUtils.setDefaultSystem((entity.measurementSystem != null)
                        ? entity.measurementSystem
                        : UnitUtils.System.METRIC.name());
            }
            // Each load from the database re-emits to subscribers; calls served from the cache do
            // not.
            emitEntity(entity);
        }
        return entity;
    }

    private static void emitEntity(@Nullable Entity entity) {
        // The error slot is left null; null as the value means there is no entity.
        subject.onNext(new Result<>(entity, null));
    }

    public static @Nullable Entity tryGetEntity() {
        // Returns null without touching the database when no database class is set or the app id
        // is 0, and turns any failure of getEntity into null.
        if (BaseDatabase.DBClass == null || Registry.getAppId() == 0) return null;
        try {
            return getEntity();
        } catch (Exception e) {
            Log.w(TAG, "Failed to get entity. Returning NULL. " + e.getMessage());
            return null;
        }
    }


    public static @Nullable Entity getEntityFirstTime() {
        try {
            return getEntity();
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage(), e);
            try {
                // Any failure on the first load rebuilds the entity table, which discards the
                // stored entity, and the caller gets null.
                BaseDatabase.recreateTables(AppDatabaseHelper.getEntityDao().getConnectionSource(), Entity.class);
            } catch (SQLException e1) {
                Log.e(TAG, "" + e1.getMessage(), e1);
            }
            return null;
        }
    }

    protected static String getEntityData(@Nullable Entity entity) {
        // A fingerprint of the visual fields used by fetchEntity to detect a visible change; a
        // null entity gives the empty string, so the first fetch after startup counts as a change.
        return (entity == null) ? "" :
                "" +
                        entity.HexMain +
                        entity.HexBackground +
                        entity.HexSecondary +
                        entity.HexMainText +
                        entity.HexSubtitle +
                        entity.multimediaBackground +
                        entity.logoBC +
                        entity.logoSC;
    }

    protected static void deleteOthers(Entity entity, RuntimeExceptionDao<Entity, Integer> dao) {
        try {
            //noinspection rawtypes
            final DeleteBuilder deleteBuilder = dao.deleteBuilder();

            // Deletes every row whose id differs from the given entity's, leaving that one row for
            // getEntity to read first.
            deleteBuilder.where().ne("id", entity.id);

            deleteBuilder.delete();
        } catch (SQLException e) {
            Log.e(TAG, "" + e.getMessage(), e);
        }
    }

    public static void clear() {
        entity = null;
        // Subscribers get a Result holding null; the database rows are left untouched.
        subject.onNext(new Result<Entity>(null, null));
    }

    // region fetchEntity()
    public static Task<Entity> fetchEntity() {
        return fetchEntity(false);
    }
    //endregion

    public static Task<Entity> tryFetchEntity() {
        // Offline, this answers from the cache or the database instead of the network.
        if (NetworkingUtils.isConnectedToANetwork()) return fetchEntity(false);
        return Task.forResult(getEntity());
    }

    public static Task<Boolean> hasEntityUpdate() {
        return API.getEntitySilent()
                .onSuccess(task -> {
                    final EntityData result = task.getResult();
                    if (result == null) {
                        Log.w(TAG, "NO ENTITY FROM JSON");
                        CodeUtils.toast("NO ENTITY FROM JSON");
                        return false;
                    }
                    // Reports an update when nothing is cached or the server returns a different
                    // id; nothing is stored, and a change that keeps the same id reports false.
                    return entity == null || entity.id != result.entity.id;
                });
    }

    public static Task<Entity> getEntityFromDB() {
        Log.d("ENTITY", "GET FROM DB");
        // An empty table makes get(0) throw, so the returned task faults instead of producing
        // null.
        return Task.callInBackground(() -> AppDatabaseHelper.getEntityDao().queryForAll().get(0));
    }

    public static Task<Entity> getEntityV2() {
        return API.getEntity()
                .onSuccess(task -> {
                    Log.d("ENTITY", "GOT ENTITY FROM SERVER");
                    final EntityData data = task.getResult();
                    final Entity fetchedEntity = data.entity;
                    // Translations are stored without the connection tag and without the language
                    // filtering that fetchEntity applies.
                    data.translations.store();

                    UnitUtils.setDefaultSystem(fetchedEntity.measurementSystem);

                    storeEntity(fetchedEntity);
                    // The cache is replaced only after storeEntity, so subscribers receive an
                    // entity whose foreign collections were refreshed from the database.
                    entity = fetchedEntity;
                    subject.onNext(new Result<Entity>(entity, null));

                    entity.downloadMultimedias();

                    Log.d("ENTITY", "FINISHED PROCESSING ENTITY");

                    return fetchedEntity;
                });
    }

    /**
     * Synchronized so two fetches cannot interleave their table wipes and inserts. The order
     * matters: the entity row must exist before its children reference it, and the final refresh
     * reloads the foreign collections that downloadMultimedias reads.
     */
    private static synchronized void storeEntity(Entity fetchedEntity) {
        Log.d("ENTITY", "STORE ENTITY");
        final RuntimeExceptionDao<Entity, Integer> dao = AppDatabaseHelper.getEntityDao();
        // Inserts or updates by id, so a new server id adds a second row for a moment, and
        // deleteOthers then removes the old one.
        dao.createOrUpdate(fetchedEntity);
        deleteOthers(fetchedEntity, dao);
        fetchedEntity.saveContacts();
        fetchedEntity.saveFacilities();
        fetchedEntity.saveServices();
        fetchedEntity.saveEntityRequests();
        // Refresh reloads the row and its foreign collections from the tables just written.
        dao.refresh(fetchedEntity);
    }

    public static Task<Entity> fetchEntity(boolean useLocalJSON) {

        // If the table was emptied while a cached entity remained, the cache is dropped and a null
        // Result is emitted before fetching.
        if (AppDatabaseHelper.getEntityDao().countOf() <= 0 && entity != null) {
            entity = null;
            subject.onNext(new Result<Entity>(null, null));
        }

        // Taken before the request so the comparison below measures what the new data changed.
        final String oldEntityData = getEntityData(entity);

        // With useLocalJSON the entity comes from a bundled JSON file instead of the server; every
        // step after it is the same.
        return (useLocalJSON ? API.loadEntity() : API.getEntity())
                .onSuccess(task -> {
                    final EntityData result = task.getResult();
                    if (result == null) {
                        CodeUtils.toast("NO ENTITY FROM JSON");
                        // Throwing inside onSuccess faults the task, and the continueWith below
                        // logs and rethrows that error.
                        throw new RuntimeException("NO ENTITY FROM JSON");
                    }
        /* --- Store Entity */

                    final Entity fetchedEntity = result.entity;

                    // -- Translations
                    Localization.deleteTranslationsForConnection(TAG);
                    // Old translations from this source are removed first, then the new ones are
                    // stored under the same tag and cut down to the languages listed in the
                    // configuration.
                    result.translations.store(TAG);
                    result.translations.retainLanguages(LocalizationUtils.Lang.toCodeList(ConfigurationManager.getConfiguration().getLangs()));

                    // -- Entity

                    if (entity != null && entity.locationNameCode != null) fetchedEntity.locationNameCode = entity.locationNameCode;

                    // A location the user chose earlier is carried over to the fetched entity
                    // above, so a refresh does not clear it when the row is overwritten here.
                    storeEntity(fetchedEntity);

                    entity = fetchedEntity;
                    emitEntity(entity);
                    UnitUtils.setDefaultSystem(StringUtils.stripToNull(fetchedEntity.measurementSystem));
                    // Posts the entity on the EventBus only when its colours, background or logos
                    // changed, as measured by getEntityData.
                    if (!oldEntityData.equals(getEntityData(entity))) EventBus.getDefault().post(entity);

                    Log.put(TAG, "Entity", entity.toString());
                    // Media downloads start only after storeEntity, when the refreshed foreign
                    // collections hold the saved rows.
                    entity.downloadMultimedias();
                    return entity;
                })
                .continueWith(task -> {
                    // Errors are logged under TAG and rethrown, so callers see a faulted task
                    // rather than a null result.
                    if (TaskUtils.hasErrors(TAG, "Error requesting Entity", task)) throw task.getError();
                    return task.getResult();
                });
    }

    // region locations
    public static ArrayList<Location> getLocations(Entity entity) {
        final boolean showContinents = entity.showContinents();
        final boolean showCountries = entity.showCountries();

        // Picks the top visible level: continents give 0, otherwise countries give 1, otherwise 2,
        // even when cities are hidden too. Example: continents off and countries on gives 1, every
        // country.
        int level = showContinents ? 0 : (showCountries ? 1 : 2);

        // The locations come from the cached static entity; only the visibility flags come from
        // the argument.
        List<Location> levelLocations = Location.getAllAtLevel(level);

        return cleanAndSortLocations(levelLocations);
    }

    public static ArrayList<Location> cleanAndSortLocations(List<Location> levelLocations) {
        // Works on a copy, so the level list, which may be the cached root list itself, is not
        // changed by the removal or the sort.
        ArrayList<Location> copy = new ArrayList<>(levelLocations);
        Iterator<Location> iterator = copy.iterator();
        while (iterator.hasNext()) if (iterator.next().getEntityCount() == 0) iterator.remove();
        // Locations with no members were removed just above; the rest are sorted by translated
        // name through Location.compareTo.
        Collections.sort(copy);
        return copy;
    }

    public boolean hasLocations() {
        // Parses the location JSON on first use; an empty top-level list counts as no locations.
        return getLocations() != null && !getLocations().isEmpty();
    }

    // endregion

    public boolean isNearbyInHome() {
        return isNearbyInHome;
    }
    
    
    public int getEntityTypeId() {
        return entityTypeId;
    }

    public @Nullable RCLocation getLocation() {
        Contact coords = getContact(Contact.Type.Coordinates);
        return coords != null ? coords.getLocation() : null;
    }
    public @Nullable String getSite() {
        Contact site = getContact(Contact.Type.Site);
        if (site == null) return null;
        // getURL can still return null for a site contact whose text has an inner space or is not
        // a valid URI.
        String url = site.getURL();
        if (url == null) return null;
        return url;
    }
}
