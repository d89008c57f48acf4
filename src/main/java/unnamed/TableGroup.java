/*
 * Keeps certificate tables in insertion order; getOtherTables copies the set and drops the given
 * table, leaving the group unchanged.
 */
package unnamed;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Certificate tables that share one selection.
 */
public final class TableGroup {

    Set tables = new LinkedHashSet();

    public final Set getOtherTables(CertificateTable table) {
        Set others = new LinkedHashSet(tables);
        others.remove(table);
        return others;
    }
}
