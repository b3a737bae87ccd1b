/*
 * Wraps a java.util.logging logger named after a class, mapping DEBUG to FINE and WARN to WARNING.
 * Each getInstance call makes a new wrapper, while java.util.logging shares the underlying logger
 * by name.
 */
package oracle.sysman.ccr.common.logging;

import java.util.logging.Level;

/**
 * The collector's logger, over java.util.logging.
 */
public class Logger
{
    public static final Level DEBUG = Level.FINE;
    public static final Level WARN = Level.WARNING;

    private java.util.logging.Logger m_logger;
    private String m_name;

    private Logger(Class cls)
    {
        m_name = cls.getName();
        m_logger = java.util.logging.Logger.getLogger(m_name);
    }

    public static Logger getInstance(Class cls)
    {
        return new Logger(cls);
    }

    public boolean isDebugEnabled()
    {
        return isEnabledFor(DEBUG);
    }

    public boolean isEnabledFor(Level level)
    {
        return m_logger.isLoggable(level);
    }

    public void debug(String message)
    {
        // logp names the class as the record's source, so records do not depend on inferring the
        // caller from the stack.
        m_logger.logp(DEBUG, m_name, null, message);
    }

    public void debug(String message, Throwable t)
    {
        m_logger.logp(DEBUG, m_name, null, message, t);
    }

    /**
     * Log a warning: the message id followed by its arguments.
     */
    public void warn(String msgId, Object[] args)
    {
        // warn("ERR", {"a", 2}) logs "ERR: a, 2", and an empty array logs just the id.
        StringBuffer message = new StringBuffer(msgId);
        for (int i = 0; i < args.length; i++)
        {
            message.append(i == 0 ? ": " : ", ").append(args[i]);
        }
        m_logger.logp(WARN, m_name, null, message.toString());
    }
}
