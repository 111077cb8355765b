package pt.beware.RouteCore;

/**
 * A place or route the user can go and experience, found through its location.
 */
public interface HasExperiences {
    RCLocation getLocation();
}
