/*
 * Loads a comma-separated table from a file once: the first line becomes the column names and each
 * later line becomes a DatabaseEntry row. GetColumn looks a name up in the header and returns the
 * field at that position from the chosen row. UnloadDatabase empties everything and allows a fresh
 * load, while the file path stays fixed from construction. Fields are split at every comma, with
 * no handling of quotes.
 */
package org.zenvatro;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AISCFileDatabaseHandler {

    private String filename;
    private ArrayList<DatabaseEntry> rows;
    private ArrayList<String> columns;
    /**
     * Guards LoadDatabase so that repeated calls do not append the file a second time; only
     * UnloadDatabase resets it.
     */
    private boolean isLoaded;

    public AISCFileDatabaseHandler(String aiscfile) {
        System.out.println(this.getClass().toString() + ".AISCFileDatabaseHandler()");

        filename = aiscfile;
        rows = new ArrayList<DatabaseEntry>();
        columns = new ArrayList<String>();
        isLoaded = false;
    }

    public void LoadDatabase() {
        System.out.println(this.getClass().toString() + ".LoadDatabase()");

        if (!isLoaded) {
            // Set before the file is opened, so after a FileNotFoundException later calls still
            // return at once until UnloadDatabase runs.
            isLoaded = true;

            // Open the file 
            try {
                File fFile = new File(filename);
                Scanner scanner = new Scanner(fFile);

                try {
                    boolean readingColumns = true;
                    while (scanner.hasNextLine()) {
                        String line = scanner.nextLine();
                        if (readingColumns) {
                            // search for the first ',' character
                            int commaIndex = 0;
                            int nextCommaIndex;
                            do {
                                // Trace for "a,b,c": the search from index 1 finds 1 and stores
                                // substring(0,1), "a". From 2 it finds 3 and stores "b". The next
                                // search returns -1, and the tail after index 3 gives "c".
                                nextCommaIndex = line.indexOf(',', commaIndex + 1);
                                if (nextCommaIndex >= 0) {
                                    // a field between neighbouring commas is kept as an empty string
                                    if (nextCommaIndex - commaIndex > 0) {
                                        if (commaIndex > 0) {
                                            columns.add(line.substring(commaIndex + 1, nextCommaIndex));
                                        } else {
                                            columns.add(line.substring(commaIndex, nextCommaIndex));
                                        }
                                    }
                                }
                                // read the last column item
                                if (nextCommaIndex == -1) {
                                    // An empty line, or one with no comma, yields a single field
                                    // holding the whole line.
                                    columns.add(line.substring(commaIndex > 0 ? commaIndex + 1 : 0));
                                }
                                commaIndex = nextCommaIndex;
                            } while (nextCommaIndex >= 0);
                            // Only the first line is read as the header; every later line, empty
                            // ones included, becomes a row.
                            readingColumns = false;
                        } else {
                            DatabaseEntry dbe = new DatabaseEntry();
                            // search for the first ',' character
                            int commaIndex = 0;
                            int nextCommaIndex;
                            do {
                                nextCommaIndex = line.indexOf(',', commaIndex + 1);
                                if (nextCommaIndex >= 0) {
                                    // a field between neighbouring commas is kept as an empty string
                                    if (nextCommaIndex - commaIndex > 0) {
                                        if (commaIndex > 0) {
                                            dbe.AddColumnItem(line.substring(commaIndex + 1, nextCommaIndex));
                                        } else {
                                            dbe.AddColumnItem(line.substring(commaIndex, nextCommaIndex));
                                        }
                                    }
                                }
                                // read the last column item
                                if (nextCommaIndex == -1) {
                                    dbe.AddColumnItem(line.substring(commaIndex > 0 ? commaIndex + 1 : 0));
                                }
                                commaIndex = nextCommaIndex;
                            } while (nextCommaIndex >= 0);
                            // A row may hold more or fewer fields than the header, since nothing
                            // checks the count.
                            rows.add(dbe);
                        }
                    }
                } finally {
                    scanner.close();
                }

            } catch (FileNotFoundException ex) {
                // A missing file is only logged, which leaves rows and columns empty.
                Logger.getLogger(AISCFileDatabaseHandler.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    public void UnloadDatabase() {
        System.out.println(this.getClass().toString() + ".UnloadDatabase()");

        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).clear();
        }
        rows.clear();
        columns.clear();

        isLoaded = false;
    }

    public String GetColumn(String col, int i) {
        if (i < rows.size()) {
            // convert the column name to a column index
            int n = columns.indexOf(col);
            if (n >= 0 && n < columns.size()) {
                // get the row entry
                DatabaseEntry e = rows.get(i);
                // A row shorter than the header makes ArrayList.get throw
                // IndexOutOfBoundsException here, and a negative i throws earlier at rows.get.
                return e.GetColumnItem(n);
            }
        }

        return null;
    }

    public int GetNumberOfEntries() {
        return rows.size();
    }
}
