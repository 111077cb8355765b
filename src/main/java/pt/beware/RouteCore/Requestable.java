package pt.beware.RouteCore;

public interface Requestable {
    /**
     * Point delegates this check to Utils.isRequestable.
     */
    boolean isRequestable();

    /** @return the Request url, or null if there is none.*/
    String getRequestURL();

    /** @return the Request Type id. */
    int getRequestTypeId();

    /** @return the Request content id. */
    Integer getRequestContentId();
}
