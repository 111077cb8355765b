/*
 * Maps a category key such as "gallery", "audios" or "icon" to a list of file names or URLs, and
 * is converted to and from JSON with Gson. Relative entries become full URLs by prefixing
 * RouteCore's base multimedia URL, or local files through Utils.getFullPath. getGalleryUrls caches
 * its first result, so later changes to the "gallery" list do not show up through it.
 */
package pt.beware.RouteCore;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renleren.common.utils.CFListUtils;
import com.renleren.common.utils.Log;
import com.google.gson.Gson;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pt.beware.common.Localization;

public class Multimedia extends HashMap<String, ArrayList<String>> implements Serializable {

    private static final String TAG = Multimedia.class.getSimpleName();
    public static final String kAUDIOS = "audios";
    static final String kGALLERY = "gallery";

    /**
     * Type.toString returns these pipe-separated extension strings.
     */
    static final String image_exts = "jpg|jpeg|gif|bmp|png";
    static final String audio_exts = "mp3";
    static final String video_exts = "mp4";

    public interface Contains {
        Multimedia getMultimedia();
    }

    @Nullable
    private static String wrapWithBaseUrl(@Nullable String fileUrl) {
        if (fileUrl == null) return null;
        // Any value starting with "http", including "https", passes through unchanged. "img/a.jpg"
        // becomes the base URL followed directly by "img/a.jpg", with no separator added.
        if (fileUrl.startsWith("http")) return fileUrl;
        return RouteCore.getCore().getAnyBaseMultimediaUrl() + fileUrl;
    }

    public void addAudioUrls(List<String> audioUrls) {
        append(kAUDIOS, audioUrls);
    }

    @SuppressWarnings("UnusedDeclaration")
    public void addGalleryUrls(List<String> galleryUrls) {
        append(kGALLERY, galleryUrls);
    }

    @NonNull
    private ArrayList<String> wrapWithBaseUrl(@Nullable ArrayList<String> raw) {
        // A missing key yields a new empty list, so callers never receive null.
        return raw == null ? new ArrayList<String>() : CFListUtils.map(raw, Multimedia::wrapWithBaseUrl);
    }

    @Nullable
    String getFirstGalleryUrl() {
        return CFListUtils.first(getGalleryUrls());
    }

    private ArrayList<String> cachedGalleryUrls = null;

    @NonNull
    public ArrayList<String> getGalleryUrls() {
        if (cachedGalleryUrls == null) cachedGalleryUrls = getUrls(kGALLERY);
        return cachedGalleryUrls;
    }

    @NonNull
    private ArrayList<String> getUrls(final String key) {
        return wrapWithBaseUrl(get(key));
    }

    private static Multimedia FromJSON(String v) {
        return new Gson().fromJson(v, Multimedia.class);
    }

    @SuppressWarnings("unused")
    public enum Type {
        IMAGE, AUDIO, VIDEO;

        @Override
        public String toString() {
            switch (this) {
                case IMAGE:
                    return image_exts;
                case AUDIO:
                    return audio_exts;
                case VIDEO:
                    return video_exts;
                default:
                    // Unreachable for the three declared constants.
                    throw new UnsupportedOperationException("uh?");
            }
        }
    }

    @NonNull
    static Multimedia createMultimediaObject(String v) {
        // Null, empty and the literal "null" all give an empty map. Any exception from Gson is
        // logged and also gives an empty map.
        if (v == null || v.isEmpty() || "null".equals(v)) {
            return new Multimedia();
        } else {
            try {
                return FromJSON(v);
            } catch (Exception e) {
                Log.e(TAG, "" + e.getMessage(), e);
                return new Multimedia();
            }
        }
    }

    // ---------- FILES AND URLS ----------

    @Nullable
    private String getFirst(String key) {

        ArrayList<String> val = get(key);
        if (val == null || val.isEmpty()) return null;

        String first = val.get(0);
        if (first == null) return null;

        // Only audio entries go through Localization.t before machinify; entries under other keys
        // are used as stored.
        if (kAUDIOS.equals(key)) {
            first = Localization.t(first);
        }

        return Utils.machinify(first);
    }

    @Nullable
    File getFirstFile(String key) {
        final String first = getFirst(key);
        // Shares getFirst with getFirstUrl. This method resolves the entry to a local path, while
        // getFirstUrl turns it into a remote URL.
        return first != null ? Utils.getFullPath(first) : null;
    }

    /**
     * Returns the first of a list of urls under the key specified by type.
     *
     * @return the first value for the key or null if it's not found or the key does not exist
     */
    @Nullable
    public String getFirstUrl(String key) {
        final String first = getFirst(key);
        return first != null ? wrapWithBaseUrl(first) : null;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    /**
     * Creates the list on first use and otherwise appends to the existing one, keeping duplicates.
     */
    private void append(String key, List<String> items) {
        ArrayList<String> list = get(key);
        if (list == null) {
            list = new ArrayList<>();
            put(key, list);
        }
        list.addAll(items);
    }

}
