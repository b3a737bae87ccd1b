/*
 * A checked base exception, extended by the collector's other exceptions, carrying a message and
 * an optional cause.
 */
package oracle.sysman.ccr.common.exception;

public class CCRException extends Exception
{
    public CCRException(String message)
    {
        super(message);
    }

    public CCRException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
