/*
 * A checked exception, a CCRException subclass, that carries a message and optionally the cause
 * that led to it.
 */
package oracle.sysman.ccr.collector.cmd;

import oracle.sysman.ccr.common.exception.CCRException;

public class DiscoveryCommandException extends CCRException
{
    public DiscoveryCommandException(String message)
    {
        super(message);
    }

    public DiscoveryCommandException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
