/*
 * Keeps one MessageBundle per base name in a shared table. The ResourceBundle is loaded only when
 * the first message is asked for, and each message's text is formatted with MessageFormat,
 * optionally prefixed with its id.
 */
package oracle.sysman.ccr.common;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.ResourceBundle;

/**
 * The messages of one resource bundle, loaded when a message is first asked for.
 */
public class MessageBundle
{
    private static Hashtable s_bundles = new Hashtable();

    private String m_baseName;
    private ResourceBundle m_bundle = null;

    private MessageBundle(String baseName)
    {
        m_baseName = baseName;
    }

    /**
     * Synchronized so that two threads asking for the same name get the same instance.
     */
    public static synchronized MessageBundle getInstance(String baseName)
    {
        MessageBundle bundle = (MessageBundle) s_bundles.get(baseName);
        if (bundle == null)
        {
            bundle = new MessageBundle(baseName);
            s_bundles.put(baseName, bundle);
        }
        return bundle;
    }

    public String getMessage(String id, boolean withId)
    {
        return getMessage(id, withId, null);
    }

    public synchronized String getMessage(String id, boolean withId, Object[] args)
    {
        if (m_bundle == null)
        {
            // A missing bundle throws MissingResourceException here, at first use, not in
            // getInstance.
            m_bundle = ResourceBundle.getBundle(m_baseName);
        }
        // Text always goes through MessageFormat, so an apostrophe in the bundle must be doubled
        // to show. With withId set, ERR_X gives "ERR_X: text".
        String message = MessageFormat.format(m_bundle.getString(id), args);
        return withId ? id + ": " + message : message;
    }
}
