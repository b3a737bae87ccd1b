/*
 * Looks up collector properties, preferring the system file under the configuration home over the
 * home file. It builds the service endpoint from the ccr.endpoint and ccr.endpoint.is_repeater
 * values.
 */
package oracle.sysman.ccr.collector.util;

import HTTPClient.ParseException;

import java.io.File;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.common.Config;
import oracle.sysman.ccr.netmgr.EndPointAddr;
import oracle.sysman.ccr.util.FileSpec;

/**
 * The collector's system configuration, config/collector.properties of the CCR_CONFIG_HOME;
 * the home configuration gives what that file lacks.
 */
public class UplinkSystemConfig
{
    private static String getProperty(String name)
    {
        // Both files are read again on each lookup, so edits on disk are seen at once. A key
        // present in the system file hides the home value even when it is empty.
        String value = new Config(new File(FileSpec.catfile(new String[] {Collector.getCCRConfigHome(),
            "config", "collector.properties"}))).getProperty(name);
        return (value != null) ? value : UplinkHomeConfig.getInstance().getProperty(name);
    }

    public static EndPointAddr getOCMServiceEndPoint() throws ParseException
    {
        // Boolean.valueOf treats a missing value, or any value other than true in any case, as
        // false.
        return new EndPointAddr(getProperty("ccr.endpoint"),
                                Boolean.valueOf(getProperty("ccr.endpoint.is_repeater")).booleanValue());
    }
}
