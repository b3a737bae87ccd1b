package oracle.sysman.ccr.collector.install;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * An HTTP failure answered by the server or proxy; the message comes from the ConfigResponse bundle.
 */
public class ConnectionException extends CCRException
{
    public ConnectionException(String msgId)
    {
        this(msgId, null);
    }

    public ConnectionException(String msgId, Object[] args)
    {
        // msgId must be a key of the ConfigResponse bundle. args fill its {0}, {1} placeholders,
        // and the message carries no id prefix.
        super(ConfigurationResponseInfo.s_msgBundle.getMessage(msgId, false, args));
    }
}
