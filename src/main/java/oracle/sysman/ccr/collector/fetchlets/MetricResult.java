package oracle.sysman.ccr.collector.fetchlets;

import java.util.Vector;

/**
 * The rows a fetchlet collected, each a String[] of columns.
 */
public class MetricResult
{
    /**
     * Rows stay in the order they were added. getRows hands out this list itself, not a copy.
     */
    private Vector m_rows = new Vector();

    public void addRow(String[] row)
    {
        m_rows.add(row);
    }

    public Vector getRows()
    {
        return m_rows;
    }
}
