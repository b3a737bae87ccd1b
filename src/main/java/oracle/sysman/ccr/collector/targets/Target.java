package oracle.sysman.ccr.collector.targets;

import java.util.Properties;

import oracle.sysman.ccr.collector.util.Hostname;

/**
 * One discovered target: its type, name and properties.
 */
public class Target
{
    private String m_type;
    private String m_name;
    private Properties m_props;

    public Target(String type, String name, Properties props)
    {
        m_type = type;
        m_name = name;
        // The properties are held as given, not copied.
        m_props = props;
    }

    public String getTargetType()
    {
        return m_type;
    }

    public String getTargetName()
    {
        return m_name;
    }

    /**
     * @return the host the target runs on, this host
     */
    public String getTargetHost()
    {
        // Does not use the target's properties: every target reports this host.
        return Hostname.getHostname();
    }

    public String getTargetProperty(String name)
    {
        // null when the target lacks the property.
        return m_props.getProperty(name);
    }
}
