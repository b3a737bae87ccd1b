package oracle.sysman.ccr.util;

/**
 * A proxy specification that can't be used: return code 1 for a malformed
 * specification, 2 for a host that does not resolve, 3 for a port outside 1..65535.
 */
public class OCMProxySpecException extends Exception
{
    private int m_retCode;
    private String m_parsedValue;

    public OCMProxySpecException(int retCode, String parsedValue)
    {
        // For example "Invalid proxy specification (3): 70000". parsedValue is null when the
        // specification itself was null.
        super("Invalid proxy specification (" + retCode + "): " + parsedValue);
        m_retCode = retCode;
        m_parsedValue = parsedValue;
    }

    public int getRetCode()
    {
        return m_retCode;
    }

    public String getParsedValue()
    {
        return m_parsedValue;
    }
}
