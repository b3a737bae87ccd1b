package oracle.sysman.ccr.collector;

import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

/**
 * The collector's homes and run settings, from the system properties it is started with.
 */
public class Collector
{
    public static String getOracleHome()
    {
        return System.getProperty("ORACLE_HOME");
    }

    /**
     * @return CCR_CONFIG_HOME, else the ccr directory of the ORACLE_HOME
     */
    public static String getCCRConfigHome()
    {
        // CCR_CONFIG_HOME, when set, wins even when ORACLE_HOME is also set.
        String configHome = System.getProperty("CCR_CONFIG_HOME");
        if (configHome == null)
        {
            configHome = FileSpec.catfile(new String[] {getOracleHome(), UplinkPath.LIVE_LINK_PATH});
        }
        return configHome;
    }

    public static boolean failOnError()
    {
        // True only when the property is "true", in any case; unset or other values give false.
        return Boolean.getBoolean("ccr.failOnError");
    }

    /**
     * Print the message of each exception in the cause chain to stderr, outermost first.
     */
    public static void logExceptionChainToStderr(Throwable t)
    {
        // Prints outermost first, one line per cause; a cause without a message prints "null".
        for (Throwable cause = t; cause != null; cause = cause.getCause())
        {
            System.err.println(cause.getMessage());
        }
    }
}
