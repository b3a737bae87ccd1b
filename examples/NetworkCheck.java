/*
 * Tests the connection to the collector's configured endpoint, optionally through a proxy:
 *   java -DORACLE_HOME=home -cp "target/classes:target/dependency/*" examples/NetworkCheck.java [proxyHost proxyPort [user password]]
 */
import oracle.sysman.ccr.collector.install.ConnectionException;
import oracle.sysman.ccr.collector.install.NetworkConfiguration;

public class NetworkCheck
{
    public static void main(String[] args) throws Exception
    {
        // Arguments are positional: two set the proxy; a third without a fourth is ignored.
        NetworkConfiguration config = new NetworkConfiguration();
        if (args.length >= 2)
        {
            config.setProxyHost(args[0]);
            config.setProxyPort(Integer.parseInt(args[1]));
        }
        if (args.length >= 4)
        {
            // The password becomes bytes in the platform default charset.
            config.setProxyCreds(args[2], args[3].getBytes());
        }
        try
        {
            // A null from the test means no connection was made.
            System.out.println((config.testProxyConnection() != null) ? "connected" : "failed: no connection to the endpoint");
        }
        catch (ConnectionException e)
        {
            System.out.println("failed: " + e.getMessage());
        }
    }
}
