package pt.beware.RouteCore.UI;

/**
 * Static counterparts of MapItem's default methods, returning the same 0, null or false values.
 * The receiver is not used. Keep these in step with MapItem.
 */
public final /* synthetic */ class BaseRouteCoreGoogleMapBridge$MapItem_CC {
	public static int $default$getId(BaseRouteCoreGoogleMapBridge.MapItem $this) {
		return 0;
	}

	public static java.lang.Double $default$getItemLatitude(BaseRouteCoreGoogleMapBridge.MapItem $this) {
		return null;
	}

	public static java.lang.Double $default$getItemLongitude(BaseRouteCoreGoogleMapBridge.MapItem $this) {
		return null;
	}

	public static java.lang.String $default$getName(BaseRouteCoreGoogleMapBridge.MapItem $this) {
		return null;
	}

	public static java.lang.String $default$getTitle(BaseRouteCoreGoogleMapBridge.MapItem $this) {
		return null;
	}

	public static boolean $default$hasLocation(BaseRouteCoreGoogleMapBridge.MapItem $this) {
		return false;
	}
}
