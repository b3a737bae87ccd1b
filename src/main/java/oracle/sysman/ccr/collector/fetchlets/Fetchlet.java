package oracle.sysman.ccr.collector.fetchlets;

import java.util.Properties;

/**
 * A collection method: gathers one metric from the properties it is given.
 */
public interface Fetchlet
{
    /**
     * FetchletManager makes a new instance for every lookup, through its no-argument constructor.
     */
    public MetricResult getMetric(Properties props) throws FetchletException;
}
