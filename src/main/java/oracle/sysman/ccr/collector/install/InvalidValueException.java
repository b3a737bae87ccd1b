package oracle.sysman.ccr.collector.install;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * A configuration value that is not valid; the message comes from the ConfigResponse bundle.
 */
public class InvalidValueException extends CCRException
{
    public InvalidValueException(String msgId)
    {
        this(msgId, null);
    }

    public InvalidValueException(String msgId, String[] args)
    {
        // msgId must be a key of the ConfigResponse bundle. args fill its {0}, {1} placeholders,
        // and the message has no id prefix.
        super(ConfigurationResponseInfo.s_msgBundle.getMessage(msgId, false, args));
    }
}
