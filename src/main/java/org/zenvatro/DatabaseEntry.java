/*
 * Holds one parsed row as its field strings in file order, so index n matches the n-th header
 * name; GetColumnItem throws for an index outside the row.
 */
package org.zenvatro;

import java.util.ArrayList;

class DatabaseEntry {

    private ArrayList<String> columns;

    public DatabaseEntry() {
        columns = new ArrayList<String>();
    }

    public void clear() {
        columns.clear();
    }

    public void AddColumnItem(String item) {
        columns.add(item);
    }

    public String GetColumnItem(int column) {
        return columns.get(column);
    }

    public int GetNumItems() {
        return columns.size();
    }

}
