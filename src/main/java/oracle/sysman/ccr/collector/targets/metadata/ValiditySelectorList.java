/*
 * Holds ValidIf conditions in order and accepts a target only if each one holds, stopping at the
 * first that fails. An empty list accepts every target.
 */
package oracle.sysman.ccr.collector.targets.metadata;

import java.util.Vector;

import oracle.sysman.ccr.collector.targets.Target;

/**
 * ValidIf conditions that must all hold.
 */
public class ValiditySelectorList
{
    private Vector m_validIfs = new Vector();

    public void add(ValidIf validIf)
    {
        m_validIfs.add(validIf);
    }

    public boolean isValid(Target target)
    {
        for (int i = 0; i < m_validIfs.size(); i++)
        {
            if (!((ValidIf) m_validIfs.get(i)).isValid(target))
            {
                return false;
            }
        }
        return true;
    }
}
