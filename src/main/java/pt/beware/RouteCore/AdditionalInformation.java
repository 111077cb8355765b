package pt.beware.RouteCore;

/**
 * An additional-information entry of a place as the server's content JSON sends it
 * (Place.additionalInformation); converted to the AdditionalInfo that Point uses.
 */
public class AdditionalInformation {

    private int id;
    private String name;
    private String description;
    private String multimedia;
    private String icon;

    /** The name and description texts take the place of AdditionalInfo's translation keys. */
    public AdditionalInfo toAdditionalInfo() {
        return new AdditionalInfo(id, name, description, multimedia, icon);
    }
}
