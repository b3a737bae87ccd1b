/*
 * Returns the local host's name through InetAddress, falling back to the literal localhost when
 * the local host cannot be resolved.
 */
package oracle.sysman.ccr.collector.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class Hostname
{
    /**
     * @return the name of this host
     */
    public static String getHostname()
    {
        try
        {
            return InetAddress.getLocalHost().getHostName();
        }
        catch (UnknownHostException e)
        {
            return "localhost";
        }
    }
}
