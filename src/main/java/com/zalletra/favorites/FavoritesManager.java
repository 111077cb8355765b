/*
 * Keeps the ids of favorite points as a JSON array of integers under the "favorites" key of the
 * shared Metadata map. The list is read on first use and cached in a static field, and every later
 * call works on that cached list. Each change writes the whole list back as JSON. Points are
 * matched by getOriginalId().
 */
package com.zalletra.favorites;

import android.support.annotation.NonNull;

import com.renleren.common.utils.CFListUtils;
import com.renleren.common.utils.Log;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

import pt.beware.RouteCore.Metadata;
import pt.beware.RouteCore.Point;

public final class FavoritesManager {

  private static final String FAVORITES_METADATA_KEY = "favorites";
  private static final String TAG                    = "FavoritesManager";

  private FavoritesManager() {
  }

  private static ArrayList<Integer> getFavoritesFromMetadata() {
    ArrayList<Integer> favs = null;
    String favsJson = (String) Metadata.getMetadata().get(FAVORITES_METADATA_KEY);
    try {
      // A missing entry makes Gson return null, and malformed JSON is logged. Both cases end in an
      // empty list.
      favs = new Gson().fromJson(favsJson, new TypeToken<ArrayList<Integer>>(){}.getType());
    } catch (JsonSyntaxException e) {
      Log.w(TAG, "" + e.getMessage());
    }
    return favs == null ? new ArrayList<>() : CFListUtils.removeNullElements(favs);
  }

  /**
   * Once loaded this cache is never reloaded, so changes made to the "favorites" metadata
   * elsewhere afterwards are not seen here.
   */
  private static ArrayList<Integer> favorites;

  private static ArrayList<Integer> getFavorites() {
    if (favorites == null) {favorites = getFavoritesFromMetadata();}
    return favorites;
  }

  private static void save(ArrayList<Integer> favorites) {
    String json     = new Gson().toJson(favorites);
    Metadata.getMetadata().put(FAVORITES_METADATA_KEY, json);
  }

  private static void setFavorite(@NonNull Integer id, boolean favorite) {
    ArrayList<Integer> favorites = getFavorites();
    if (favorite) {
      // Adding an id that is already present writes nothing, so this path never stores duplicates.
      if (!favorites.contains(id)) {
        favorites.add(id);
        save(favorites);
      }
    } else if (favorites.remove(id)) {
      save(favorites);
    }
  }

  public static void setFavorite(@NonNull Point item, boolean favorite) {
    // A null original id fails this assertion before the private overload is reached.
    Assert.assertNotNull(item.getOriginalId());
    setFavorite(item.getOriginalId(), favorite);
  }

  public static boolean isFavorite(Point point) {
    return getFavorites().contains(point.getOriginalId());
  }

  public static List<Point> selectFavorites(List<Point> points) {
    ArrayList<Integer> favorites = getFavorites();
    // Keeps the input order and returns only the points whose original id is in the cached list.
    return CFListUtils.filter(points, point -> favorites.contains(point.getOriginalId()));
  }

  public static boolean isEmpty() {
    return getFavorites().isEmpty();
  }

  public static boolean isNotEmpty() {
    return !getFavorites().isEmpty();
  }
}
