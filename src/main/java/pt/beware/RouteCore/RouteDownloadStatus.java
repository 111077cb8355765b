package pt.beware.RouteCore;

/**
 * How much of a route is stored on the device; kept in the routes table.
 */
public enum RouteDownloadStatus {
    /** Only the route listing entry. */
    NOT_DOWNLOADED,
    /** The route description (points and texts), without its multimedia files. */
    TEXT_DOWNLOADED,
    /** The description and its multimedia files. */
    ALL_DOWNLOADED
}
