/*
 * Tests a target against the CategoryProp children of one ValidIf element. It holds only when
 * every named target property equals one of that child's listed choices.
 */
package oracle.sysman.ccr.collector.targets.metadata;

import java.util.Vector;

import oracle.sysman.ccr.collector.targets.Target;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A ValidIf element: holds when, for each CategoryProp child, the target's property
 * NAME is one of the '|'-separated CHOICES.
 */
public class ValidIf
{
    private Vector m_categoryProps = new Vector();

    public ValidIf(Element element)
    {
        // All CategoryProp descendants are kept as DOM elements, and their attributes are read on
        // each isValid call. With none, isValid returns true.
        NodeList list = element.getElementsByTagName("CategoryProp");
        for (int i = 0; i < list.getLength(); i++)
        {
            m_categoryProps.add(list.item(i));
        }
    }

    public boolean isValid(Target target)
    {
        for (int i = 0; i < m_categoryProps.size(); i++)
        {
            Element prop = (Element) m_categoryProps.get(i);
            String value = target.getTargetProperty(prop.getAttribute("NAME"));
            // Wrapping both sides in | makes each choice match whole. With CHOICES A|B, value A
            // finds |A| in |A|B|, but AB does not. An absent property never matches.
            String choices = "|" + prop.getAttribute("CHOICES") + "|";
            if (value == null || choices.indexOf("|" + value + "|") < 0)
            {
                return false;
            }
        }
        return true;
    }
}
