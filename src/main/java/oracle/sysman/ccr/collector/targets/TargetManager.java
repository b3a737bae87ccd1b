/*
 * Reads discovered targets from targets.xml in the state directory of the configuration home, and
 * answers lookups by type. Each Target element becomes a Target built from its TYPE and NAME
 * attributes and its Property children's NAME and VALUE pairs. A TYPE_DISPLAY_NAME attribute is
 * remembered per type. getInstance parses the file anew on every call, so each manager reflects
 * the file as it stood when created.
 */
package oracle.sysman.ccr.collector.targets;

import java.io.File;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.util.FileSpec;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The targets of state/targets.xml in the CCR_CONFIG_HOME, the file that discovery writes.
 */
public class TargetManager
{
    private Vector m_targets = new Vector();
    private Hashtable m_displayNames = new Hashtable();

    private TargetManager()
    {
        File file = new File(FileSpec.catfile(new String[] {Collector.getCCRConfigHome(), "state", "targets.xml"}));
        if (!file.exists())
        {
            // A missing file gives a manager with no targets rather than an error.
            return;
        }
        NodeList targets;
        try
        {
            targets = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
                .getElementsByTagName("Target");
        }
        catch (Exception e)
        {
            // Parse and I/O failures become an unchecked RuntimeException carrying the file and
            // the message only.
            throw new RuntimeException("Unable to read " + file + ": " + e.getMessage());
        }
        for (int i = 0; i < targets.getLength(); i++)
        {
            Element target = (Element) targets.item(i);
            Properties props = new Properties();
            // getElementsByTagName searches all descendants, so deeper Property elements are read
            // too. A repeated NAME keeps the last VALUE, and an absent attribute reads as an empty
            // string.
            NodeList properties = target.getElementsByTagName("Property");
            for (int j = 0; j < properties.getLength(); j++)
            {
                Element prop = (Element) properties.item(j);
                props.setProperty(prop.getAttribute("NAME"), prop.getAttribute("VALUE"));
            }
            String type = target.getAttribute("TYPE");
            m_targets.add(new Target(type, target.getAttribute("NAME"), props));
            if (target.hasAttribute("TYPE_DISPLAY_NAME"))
            {
                // When several targets of one type carry a display name, the last one read wins.
                m_displayNames.put(type, target.getAttribute("TYPE_DISPLAY_NAME"));
            }
        }
    }

    public static TargetManager getInstance()
    {
        return new TargetManager();
    }

    public Target[] getTargetInstances(String type)
    {
        Vector instances = new Vector();
        for (int i = 0; i < m_targets.size(); i++)
        {
            Target target = (Target) m_targets.get(i);
            // The match is exact and case-sensitive, and the results keep the order of the file.
            // An unknown type gives an empty array.
            if (target.getTargetType().equals(type))
            {
                instances.add(target);
            }
        }
        Target[] array = new Target[instances.size()];
        instances.copyInto(array);
        return array;
    }

    public String getTargetTypeDisplayName(String type)
    {
        String displayName = (String) m_displayNames.get(type);
        // Falls back to the type itself when no target of that type gave a display name.
        return (displayName != null) ? displayName : type;
    }
}
