/*
 * Reads one Property element into its name, a scope index, an optional flag and its trimmed text.
 * An element with an empty or absent NAME is rejected with a SAXException.
 */
package oracle.sysman.ccr.collector.targets.metadata;

import java.util.Arrays;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * A Property element of a QueryDescriptor: its NAME, SCOPE, OPTIONAL flag and text.
 */
public class Property
{
    /**
     * The scope id is the index into this array, so GLOBAL is 0, HOST is 4 and FETCHLET is 7. The
     * null slots hold those positions.
     */
    private static final String[] SCOPES = {"GLOBAL", "INSTANCE", null, "SYSTEMGLOBAL", "HOST", null, null, "FETCHLET"};

    private String m_name;
    private int m_scopeId = 0;
    private boolean m_bOptional;
    private String m_contents;

    public Property(Element element) throws SAXException
    {
        m_name = element.getAttribute("NAME");
        if (m_name.length() == 0)
        {
            throw new SAXException("Property without a NAME");
        }
        String scope = element.getAttribute("SCOPE");
        if (scope.length() > 0)
        {
            // A SCOPE not in the array gives -1 from indexOf. With no SCOPE the id stays 0, the
            // same as GLOBAL.
            m_scopeId = Arrays.asList(SCOPES).indexOf(scope);
        }
        // Only the exact uppercase TRUE marks it optional.
        m_bOptional = "TRUE".equals(element.getAttribute("OPTIONAL"));
        m_contents = element.getTextContent().trim();
    }

    public String getName()
    {
        return m_name;
    }

    public int getScopeId()
    {
        return m_scopeId;
    }

    public boolean isOptional()
    {
        return m_bOptional;
    }

    public String getContents()
    {
        return m_contents;
    }
}
