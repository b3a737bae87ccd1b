/*
 * Stand-in for the HTTPClient package: the HTTPClient that Maven Central serves lacks
 * HTTPConnection.getDefaultConnectionTimeout() and setDefaultConnectionTimeout(int), so the
 * members the collector calls are written here over java.net.HttpURLConnection.
 */
package HTTPClient;

/** Gives the user and password that a server or proxy asks for. */
public interface AuthorizationPrompter
{
    public NVPair getUsernamePassword(AuthorizationInfo challenge, boolean forProxy);
}
