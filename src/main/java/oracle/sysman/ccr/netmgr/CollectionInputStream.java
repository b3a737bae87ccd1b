/*
 * A FileInputStream that opens one collection file at construction and throws
 * FileNotFoundException if the file cannot be opened.
 */
package oracle.sysman.ccr.netmgr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * The stream of one collection file.
 */
public class CollectionInputStream extends FileInputStream
{
    public CollectionInputStream(File file) throws FileNotFoundException
    {
        super(file);
    }
}
