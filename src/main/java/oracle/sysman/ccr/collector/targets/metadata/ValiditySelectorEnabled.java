package oracle.sysman.ccr.collector.targets.metadata;

import oracle.sysman.ccr.collector.targets.Target;

import org.xml.sax.SAXException;

/**
 * A metadata element that applies only to the targets its conditions select.
 */
public interface ValiditySelectorEnabled
{
    /**
     * Answers whether this element applies to the given target.
     */
    public boolean isElementValid(Target target) throws SAXException;
}
