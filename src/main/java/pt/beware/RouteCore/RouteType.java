package pt.beware.RouteCore;

/**
 * How a route is shown; the constant names are the route's "type" values in the server JSON
 * (see Route.getType).
 */
public enum RouteType {
    /** Stops in order, joined on the map by the route line. */
    sequential,
    /** Stops listed with their texts. */
    expanded,
    /** Stops in order without the route line. */
    invisible_sequence,
    /** Stops without an order. */
    no_sequence;

    /** The initials of the name, for log text: "S", "E", "IS", "NS". */
    public String toShortString() {
        final StringBuilder initials = new StringBuilder();
        for (String word : name().split("_")) initials.append(Character.toUpperCase(word.charAt(0)));
        return initials.toString();
    }
}
