/*
 * The checked exception that FetchletManager and OSLineTokenFetchlet throw, carrying a message and
 * optionally the underlying cause.
 */
package oracle.sysman.ccr.collector.fetchlets;

import oracle.sysman.ccr.common.exception.CCRException;

public class FetchletException extends CCRException
{
    public FetchletException(String message)
    {
        super(message);
    }

    public FetchletException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
