// Stand-in for Google Play services' connection result constants.
package play.services.availability;

public final class ConnectionResultCodes {
    /** The lowest Google Play services version code this app accepts. */
    public static final int MIN_VERSION = 12451000;

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;

    private ConnectionResultCodes() {}
}
