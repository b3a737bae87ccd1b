/*
 * A CCRException subclass with a message and optional cause, declared by the repeater connection's
 * request methods.
 */
package oracle.sysman.ccr.netmgr;

import oracle.sysman.ccr.common.exception.CCRException;

public class NetworkException extends CCRException
{
    public NetworkException(String message)
    {
        super(message);
    }

    public NetworkException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
