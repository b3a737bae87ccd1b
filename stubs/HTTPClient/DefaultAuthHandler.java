/*
 * Stand-in for the HTTPClient package: the HTTPClient that Maven Central serves lacks
 * HTTPConnection.getDefaultConnectionTimeout() and setDefaultConnectionTimeout(int), so the
 * members the collector calls are written here over java.net.HttpURLConnection.
 */
package HTTPClient;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/** Answers a proxy's request for credentials (407) with those of the prompter. */
public class DefaultAuthHandler
{
    public static void setAuthorizationPrompter(final AuthorizationPrompter prompter)
    {
        Authenticator.setDefault(new Authenticator()
        {
            protected PasswordAuthentication getPasswordAuthentication()
            {
                // A server asking for credentials gets null here; HTTPClient's handler answers
                // servers too.
                if (getRequestorType() != RequestorType.PROXY)
                {
                    return null;
                }
                NVPair creds = prompter.getUsernamePassword(new AuthorizationInfo(), true);
                return (creds == null) ? null : new PasswordAuthentication(creds.getName(), creds.getValue().toCharArray());
            }
        });
    }
}
