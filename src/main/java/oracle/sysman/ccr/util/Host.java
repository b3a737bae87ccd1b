/*
 * Reports whether a host name resolves, mapping a failed lookup to false.
 */
package oracle.sysman.ccr.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class Host
{
    /**
     * @return whether the name resolves to an address
     */
    public static boolean isValidHostname(String hostname)
    {
        try
        {
            InetAddress.getByName(hostname);
            // A null name is rejected here, since getByName resolves null to the loopback address.
            return hostname != null;
        }
        catch (UnknownHostException e)
        {
            return false;
        }
    }
}
