/*
 * Tests AISCFileDatabaseHandler on a comma-separated table whose first line names the columns,
 * with cells looked up by column name and zero-based row index after the header. Each test writes
 * its own temporary file; LoadDatabase reads it once and keeps that data until UnloadDatabase
 * clears it.
 */
package org.zenvatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class AISCFileDatabaseHandlerTest {

    private static File csv(String text) throws Exception {
        File f = File.createTempFile("aisc", ".csv");
        // The temporary file is removed when the JVM exits.
        f.deleteOnExit();
        Files.writeString(f.toPath(), text);
        return f;
    }

    @Test
    public void readsHeaderAndRowsByColumnName() throws Exception {
        File f = csv("EDI_Std_Nomenclature,A,W,rx\nHSS10X.500,13.6,48.9,3.36\nW14X90,26.5,90,6.14\n");
        AISCFileDatabaseHandler db = new AISCFileDatabaseHandler(f.getPath());
        db.LoadDatabase();
        assertEquals(2, db.GetNumberOfEntries());
        assertEquals("HSS10X.500", db.GetColumn("EDI_Std_Nomenclature", 0));
        assertEquals("26.5", db.GetColumn("A", 1));
        assertEquals("6.14", db.GetColumn("rx", 1));
        // An unknown column or a row past the end gives null rather than an exception.
        assertNull(db.GetColumn("Zx", 0));
        assertNull(db.GetColumn("A", 2));
    }

    @Test
    public void missingFileGivesEmptyTableAndUnloadRereads() throws Exception {
        AISCFileDatabaseHandler missing = new AISCFileDatabaseHandler("no/such/file.csv");
        // A missing file leaves an empty table instead of throwing.
        missing.LoadDatabase();
        assertEquals(0, missing.GetNumberOfEntries());
        assertNull(missing.GetColumn("A", 0));

        File f = csv("EDI_Std_Nomenclature,A\nHSS10X.500,13.6\n");
        AISCFileDatabaseHandler db = new AISCFileDatabaseHandler(f.getPath());
        db.LoadDatabase();
        Files.writeString(f.toPath(), "EDI_Std_Nomenclature,A\nHSS10X.500,13.6\nW14X90,26.5\n");
        // A second load while already loaded does not reread the file, so the count stays at 1.
        db.LoadDatabase();
        assertEquals(1, db.GetNumberOfEntries());
        db.UnloadDatabase();
        // After unloading, the next load reads the file again and sees both rows.
        db.LoadDatabase();
        assertEquals(2, db.GetNumberOfEntries());
        assertEquals("W14X90", db.GetColumn("EDI_Std_Nomenclature", 1));
    }
}
