package oracle.sysman.ccr.common;

import oracle.sysman.ccr.collector.Collector;

public class AgentConfig
{
    /**
     * @return the collector's configuration home
     */
    public static String getRootStateDir()
    {
        // Follows the same ORACLE_HOME fallback as the configuration home.
        return Collector.getCCRConfigHome();
    }
}
