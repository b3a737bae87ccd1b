/*
 * Opens an HTTPClient connection to an endpoint address, through a proxy when the properties name
 * a proxy host, and sends GET requests on it. Static helpers build query strings, check schemes
 * and set the class-wide authorization prompter.
 */
package oracle.sysman.ccr.netmgr;

import HTTPClient.AuthorizationPrompter;
import HTTPClient.DefaultAuthHandler;
import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.ModuleException;
import HTTPClient.NVPair;
import HTTPClient.ParseException;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;

import javax.net.ssl.SSLContext;

/**
 * A connection to an endpoint address, through the proxy of http.proxyHost and
 * http.proxyPort where a host is given.
 */
public class EndPoint
{
    private HTTPConnection m_connection;

    public EndPoint(EndPointAddr addr, Properties proxy) throws SSLInitializationException, IOException, ParseException
    {
        // For https, SSLContext.getDefault is called first, so a platform without a default SSL
        // context fails with SSLInitializationException before any connection is made.
        if (addr.getURI().getScheme().equalsIgnoreCase("https"))
        {
            try
            {
                SSLContext.getDefault();
            }
            catch (NoSuchAlgorithmException e)
            {
                throw new SSLInitializationException("Unable to initialize SSL", e);
            }
        }
        m_connection = new HTTPConnection(addr.getURI());
        String proxyHost = proxy.getProperty("http.proxyHost");
        if (proxyHost != null)
        {
            // The port defaults to 80 when only a host is given. A non-numeric port throws
            // NumberFormatException.
            m_connection.setCurrentProxy(proxyHost, Integer.parseInt(proxy.getProperty("http.proxyPort", "80")));
        }
    }

    public HTTPResponse get(String path) throws IOException, ModuleException
    {
        return m_connection.Get(path);
    }

    public static void setAuthorizationHandler(AuthorizationPrompter prompter)
    {
        // A static setter, so the prompter applies to every connection, not just this one.
        DefaultAuthHandler.setAuthorizationPrompter(prompter);
    }

    /**
     * @return the parameters as a URL query, a=1&b=2, URL-encoded; "" for none
     */
    public static String getURLParamString(NVPair[] params)
    {
        StringBuffer query = new StringBuffer();
        for (int i = 0; (params != null) && (i < params.length); i++)
        {
            // Names and values are UTF-8 encoded, so a space becomes +. The pairs (a, "x y") and
            // (b, "2") give a=x+y&b=2.
            query.append(i == 0 ? "" : "&").append(URLEncoder.encode(params[i].getName(), StandardCharsets.UTF_8))
                 .append("=").append(URLEncoder.encode(params[i].getValue(), StandardCharsets.UTF_8));
        }
        return query.toString();
    }

    public static boolean isValidScheme(String scheme)
    {
        // Accepts only http and https, in any case. Null returns false.
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }
}
