package pt.beware.RouteCore;

/**
 * Something shown to the user as content, with a name and a description in the current language.
 */
public interface Content {
    String getName();

    String getDescription();
}
