/*
 * Holds one message id whose value is spelled like its constant name.
 */
package oracle.sysman.ccr.collector.targets.metadata;

public interface TargetsMetadataMsgID
{
    public static final String DUPLICATE_QUERY_DESCRIPTOR = "DUPLICATE_QUERY_DESCRIPTOR";
}
