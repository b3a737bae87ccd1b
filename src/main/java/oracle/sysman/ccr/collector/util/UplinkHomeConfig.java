/*
 * Builds a fresh Config on every call for collector.properties under ORACLE_HOME. A missing file
 * reads as empty, so every lookup returns null.
 */
package oracle.sysman.ccr.collector.util;

import java.io.File;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.common.Config;
import oracle.sysman.ccr.util.FileSpec;

/**
 * The collector's home configuration, ccr/config/default/collector.properties of the ORACLE_HOME.
 */
public class UplinkHomeConfig
{
    public static Config getInstance()
    {
        return new Config(new File(FileSpec.catfile(new String[] {Collector.getOracleHome(),
            "ccr", "config", "default", "collector.properties"})));
    }
}
