package oracle.sysman.ccr.util;

/**
 * Paths of the collector home, relative to the ORACLE_HOME or the state directory.
 */
public class UplinkPath
{
    public static final String LIVE_LINK_PATH = "ccr";
    /**
     * "ccr/sysman/admin/discover" on Unix.
     */
    public static final String DISCOVER_PATH =
        FileSpec.catfile(new String[] {LIVE_LINK_PATH, "sysman", "admin", "discover"});
    public static final String LOG_PATH = "log";

    /**
     * @return whether the collector runs in grid agent mode (property ccr.agentMode)
     */
    public static boolean gridAgentMode()
    {
        // True only when the property equals "true", ignoring case; an unset property gives false.
        return Boolean.getBoolean("ccr.agentMode");
    }
}
