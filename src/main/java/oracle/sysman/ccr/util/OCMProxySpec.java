/*
 * Parses a proxy specification into the fields the getters return. It rejects a specification with
 * a numbered OCMProxySpecException at the first check that fails: shape, then host resolution,
 * then port range.
 */
package oracle.sysman.ccr.util;

import org.apache.regexp.RE;

/**
 * A proxy specification: NONE, or [user@]host[:port] with the port 80 by default.
 */
public class OCMProxySpec
{
    private static final String NO_PROXY = "NONE";
    /**
     * Group 2 is the user before an '@', group 3 the host, which holds no '@' or ':', and group 5
     * the digits of the port; "scott@localhost:3128" gives scott, localhost and 3128.
     */
    private static final String PROXY_REGEXP = "^((.*?)@)?([^@:]+)(:(\\d+))?$";

    private boolean m_bProxyNone = false;
    private String m_strHost = "";
    private int m_nPort = 80;
    private String m_strUser = null;

    public void validateAndParse(String spec) throws OCMProxySpecException
    {
        if (NO_PROXY.equals(spec))
        {
            m_bProxyNone = true;
            return;
        }
        RE proxyRegExp = new RE(PROXY_REGEXP);
        if (spec == null || !proxyRegExp.match(spec))
        {
            throw new OCMProxySpecException(1, spec);
        }
        String host = proxyRegExp.getParen(3);
        if (!Host.isValidHostname(host))
        {
            throw new OCMProxySpecException(2, host);
        }
        // Without a port the field keeps its current value, which is 80 on a new object.
        String port = proxyRegExp.getParen(5);
        if (port != null)
        {
            try
            {
                m_nPort = Integer.parseInt(port);
            }
            catch (NumberFormatException e)
            {
                // Digits too long for an int, such as 99999999999, become 0, so the range check
                // below reports them as code 3.
                m_nPort = 0;
            }
            if (m_nPort < 1 || m_nPort > 65535)
            {
                throw new OCMProxySpecException(3, port);
            }
        }
        m_strHost = host;
        m_strUser = proxyRegExp.getParen(2);
    }

    public boolean isProxyNone()
    {
        return m_bProxyNone;
    }

    public String getProxyHost()
    {
        return m_strHost;
    }

    public int getProxyPort()
    {
        return m_nPort;
    }

    public String getProxyUser()
    {
        return m_strUser;
    }
}
