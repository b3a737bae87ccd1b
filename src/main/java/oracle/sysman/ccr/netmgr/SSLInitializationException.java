/*
 * A NetworkException subtype carrying a message and its underlying cause.
 */
package oracle.sysman.ccr.netmgr;

public class SSLInitializationException extends NetworkException
{
    public SSLInitializationException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
