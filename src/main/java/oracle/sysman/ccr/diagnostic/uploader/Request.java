package oracle.sysman.ccr.diagnostic.uploader;

/**
 * A request of the diagnostic uploader.
 */
public abstract class Request
{
}
