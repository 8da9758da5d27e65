/*
 * Converts a unit's truss model to and from a comma-separated structural-analysis input text, and
 * reads node displacements and member forces back from two kinds of result listing. Export writes
 * five blocks in order: a header, the nodes plus one extra locked support node, a truss element
 * group, a column group with section properties taken from the unit's database, and loads on T
 * nodes. ImportSAPInput reads the same layout back into a new Unit and appends to the caller's
 * node and connection lists. The two result readers then match rows to those lists by 1-based
 * position, so the lists must keep the order the input file used. Node roles travel as name
 * prefixes: U for locked, T for top, B for bottom.
 */
package org.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jallatix.Connection;
import org.jallatix.Node;
import org.zenvatro.AISCFileDatabaseHandler;
import org.brararix.Unit;
import org.brararix.Unit1;
import org.brararix.Unit10;
import org.brararix.Unit11;
import org.brararix.Unit2;
import org.brararix.Unit3;
import org.brararix.Unit4;
import org.brararix.Unit5;
import org.brararix.Unit6;
import org.brararix.Unit7;
import org.brararix.Unit8;
import org.brararix.Unit9;

/**
 * Holds no fields; every method is static and shares data only through the Unit and the node and
 * connection lists that callers pass in.
 */
public class SAPHandler {

    /**
     * Writes the model to filename and overwrites any existing file; element numbers in the file
     * come from list positions, and node references come from pointList.indexOf plus 1.
     */
    public static void Export(String filename, String name, Unit unit, ArrayList<Node> pointList, ArrayList<Connection> connectionList) {
        System.out.println("SAPHandler.Export()");
        // The unit number is the first header field and picks the Unit subclass again on import;
        // any unit that is not Unit1 to Unit10, Unit11 included, falls to the else branch and is
        // written as 11.
        int unit_number;
        if (unit instanceof Unit1) {
            unit_number = 1;
        } else if (unit instanceof Unit2) {
            unit_number = 2;
        } else if (unit instanceof Unit3) {
            unit_number = 3;
        } else if (unit instanceof Unit4) {
            unit_number = 4;
        } else if (unit instanceof Unit5) {
            unit_number = 5;
        } else if (unit instanceof Unit6) {
            unit_number = 6;
        } else if (unit instanceof Unit7) {
            unit_number = 7;
        } else if (unit instanceof Unit8) {
            unit_number = 8;
        } else if (unit instanceof Unit9) {
            unit_number = 9;
        } else if (unit instanceof Unit10) {
            unit_number = 10;
        } else {
            unit_number = 11;
        }

        try {
            FileOutputStream out = new FileOutputStream(filename);
            PrintStream p = new PrintStream(out);

            //write header
            int[] numModules = unit.getNumModules();
            // Letters separate the values so that import can cut them apart with indexOf. For
            // example, unit 3, 4x6 modules, dead load 15, snow 30, depth 2.5, height 3 and name
            // Demo give "u3m4x6d15.0s30.0e2.5h3.0,Demo".
            p.format(Locale.US, "u%dm%dx%dd%.1fs%.1fe%.1fh%.1f,%s\n", unit_number, numModules[0], numModules[1], unit.getSuperImposedDeadLoad(), unit.getSnowLoad(), unit.getDepth(), unit.getHeight(), name);

            //write points
            int element_groups = 2; // do not change
            int structure_load = 1; // do not change
            int number_of_frequency = 0; // do not change
            // The node count includes the extra support node written after the loop, so 10 model
            // nodes give "11,2,1,0,0,0,0".
            p.format("%d,%d,%d,%d,0,0,0\n", pointList.size() + 1, element_groups, structure_load, number_of_frequency);
            for (int i = 0; i < pointList.size(); i++) {
                Node p1 = pointList.get(i);
                // The six flags are all 1 for U nodes. On import a nonzero first flag creates a
                // node named "UB" plus its index, which still starts with U and so exports the
                // same way again.
                if (p1.getName().startsWith("U")) {
                    p.format(Locale.US, " %d, %d,%d,%d,%d,%d,%d,%.3f,%.3f,%.3f,0,0\n", i + 1, 1, 1, 1, 1, 1, 1, p1.getX(), p1.getZ(), p1.getY());
                } else if (p1.getName().startsWith("T")) {
                    // T nodes are written with all flags 0 and one space before the first flag.
                    // Coordinates go out as X, Z, Y, and import reads them in that same order.
                    p.format(Locale.US, " %d, %d,%d,%d,%d,%d,%d,%.3f,%.3f,%.3f,0,0\n", i + 1, 0, 0, 0, 0, 0, 0, p1.getX(), p1.getZ(), p1.getY());
                } else if (p1.getName().startsWith("B")) {
                    // The extra space before the first flag is the only thing that tells a B node
                    // from a T node: import sees the field "  0" start with two spaces and names
                    // the node B. Nodes whose names start with none of U, T or B get no line, yet
                    // the count above still includes them.
                    p.format(Locale.US, " %d,  %d,%d,%d,%d,%d,%d,%.3f,%.3f,%.3f,0,0\n", i + 1, 0, 0, 0, 0, 0, 0, p1.getX(), p1.getZ(), p1.getY());
                }
            }
            // The support node takes the number after the last model node and has all six flags
            // set; every column line later names it as its reference node, and import skips this
            // line.
            p.format(" %d, 1,1,1,1,1,1,252000,252000,300000,0,0\n", pointList.size() + 1);

            int numColumns = 0;
            int numInactive = 0;
            int numInactiveColumns = 0;

            // Groups the active truss members by cross-section area. Each distinct area becomes
            // one material, and the lists hold the members' indexes in connectionList.
            Map<Float, List<Integer>> m = new HashMap<Float, List<Integer>>();

            // Counts columns and inactive trusses. Those counts decide whether an extra material
            // or section row for inactive members must be written.
            for (int i = 0; i < connectionList.size(); i++) {
                Connection c = connectionList.get(i);
                if (c.isColumn()) {
                    numColumns++;
                } else {
                    if (!c.isActive()) {
                        numInactive++;
                    }
                }
                if (!c.isColumn()) {
                    if (c.isActive()) {
                        List<Integer> l = m.get(c.getArea());
                        if (l == null) {
                            m.put(c.getArea(), l = new ArrayList<Integer>());
                        }
                        l.add(i);
                    }
                }
            }

            // Same grouping as above, but for active columns; these areas become the column
            // section rows.
            Map<Float, List<Integer>> mcolumns = new HashMap<Float, List<Integer>>();

            for (int i = 0; i < connectionList.size(); i++) {
                Connection c = connectionList.get(i);
                if (c.isColumn()) {
                    if (!c.isActive()) {
                        numInactiveColumns++;
                    }
                    if (c.isActive()) {
                        List<Integer> l = mcolumns.get(c.getArea());
                        if (l == null) {
                            mcolumns.put(c.getArea(), l = new ArrayList<Integer>());
                        }
                        l.add(i);
                    }
                }
            }

            // Pass 0 writes element group 1 (truss members) and pass 1 writes group 2 (columns); i
            // + 1 is the group number at the start of each group header.
            for (int i = 0; i < 2; i++) {
                //write materials
                if (i == 0) {
                    Set<Float> k = m.keySet();
                    if (numInactive == 0) {
                        // The element count is every non-column connection, active or not, which
                        // equals the number of element lines the loop below writes. The material
                        // count has one more entry when any truss is inactive.
                        p.format("%d,%d,%d\n", i + 1, connectionList.size() - numColumns, k.size());
                    } else {
                        p.format("%d,%d,%d\n", i + 1, connectionList.size() - numColumns, k.size() + 1);
                    }
                    int j = 0;
                    // A material's number is its 1-based position in this iteration over the key
                    // set. The element loop walks the same unchanged set, so each element's number
                    // points at the row for its area.
                    for (Iterator<Float> itr = k.iterator(); itr.hasNext();) {
                        Float f = itr.next();
                        p.format(Locale.US, "%d,29E6,0,0,%f,3.0E-1\n", j + 1, f);
                        j++;
                    }
                    if (numInactive > 0) {
                        // Inactive trusses share one last material with area 1.0E-4. On import,
                        // that exact area marks a member as inactive.
                        p.format("%d,29E6,0,0,1.0E-4,3.0E-1\n", k.size() + 1);
                    }

                    // These four fixed lines are skipped line for line by import after it reads
                    // the materials, so their count must stay four.
                    p.println("0,0,0,0"); // do not change
                    p.println("0,0,0,0"); // do not change
                    p.println("-1,0,0,0"); // do not change
                    p.println("0,0,0,0"); // do not change

                    //write elements
                    int counter = 0;
                    // j is reused, now as the index into connectionList. counter numbers the truss
                    // elements from 1 without gaps, skipping columns, so truss element n is the
                    // nth non-column connection.
                    for (j = 0; j < connectionList.size(); j++) {
                        Connection c = connectionList.get(j);
                        Node p1 = c.getP1();
                        Node p2 = c.getP2();
                        if (!c.isColumn()) {
                            if (c.isActive()) {
                                int aux = 1;
                                // aux ends at the 1-based position of this member's area in the
                                // key set. For example, with keys iterated as 2.5, 4.1, a member
                                // of area 4.1 gets material 2.
                                for (Iterator<Float> itr = k.iterator(); itr.hasNext();) {
                                    Float f = itr.next();
                                    if (f == c.getArea()) {
                                        break;
                                    }
                                    aux++;
                                }
                                // The node numbers are 1-based positions in pointList and so match
                                // the order of the node lines; a node that is not in the list
                                // would be written as 0.
                                p.format("%d,%d,%d,%d,0,0\n", counter + 1, pointList.indexOf(p1) + 1, pointList.indexOf(p2) + 1, aux);
                                counter++;
                            } else {
                                // Inactive members point at the extra 1.0E-4 material, numbered
                                // one past the last area.
                                p.format("%d,%d,%d,%d,0,0\n", counter + 1, pointList.indexOf(p1) + 1, pointList.indexOf(p2) + 1, k.size() + 1);
                                counter++;
                            }
                        }
                    }
                } else {
                    //write columns
                    Set<Float> k = mcolumns.keySet();
                    if (numInactiveColumns == 0) {
                        // This column group header gives the column count and the number of
                        // section rows; import reads the second and third fields as those two
                        // counts.
                        p.format("%d,%d,%d,0,1\n", i + 1, numColumns, k.size());
                    } else {
                        p.format("%d,%d,%d,0,1\n", i + 1, numColumns, k.size() + 1);
                    }
                    // One fixed material line for the whole column group; import reads this line
                    // and ignores it.
                    p.println("1,29E6,0.3,0,3.0E-1");
                    //write column section properties
                    int element = 0;
                    for (Iterator<Float> itr = k.iterator(); itr.hasNext();) {
                        Float f = itr.next();
                        List<Integer> l = mcolumns.get(f);
                        // The first column with this area supplies the section name. Columns
                        // sharing an area are assumed to share one section.
                        String EDIName = connectionList.get(l.get(0)).getEDIName();

                        AISCFileDatabaseHandler databaseHandler = unit.getDatabase();
                        int index = 0;
                        // The scan stops at the first database entry whose EDI_Std_Nomenclature
                        // equals the section name.
                        while (index < databaseHandler.GetNumberOfEntries()
                                && !EDIName.equals(databaseHandler.GetColumn("EDI_Std_Nomenclature", index))) {
                            index++;
                        }
                        // Each section row is: number, A, 0.9·A written twice, J, Iy and Ix, all
                        // from the matched database entry. Import reads back only the second
                        // field, A.
                        p.format(Locale.US, "%d,%.3f,%.3f,%.3f,%.3f,%.3f,%.3f\n", element + 1, Float.parseFloat(databaseHandler.GetColumn("A", index)),
                                .9f * Float.parseFloat(databaseHandler.GetColumn("A", index)), .9f * Float.parseFloat(databaseHandler.GetColumn("A", index)),
                                Float.parseFloat(databaseHandler.GetColumn("J", index)),
                                Float.parseFloat(databaseHandler.GetColumn("Iy", index)), Float.parseFloat(databaseHandler.GetColumn("Ix", index)));
                        element++;
                    }

                    if (numInactiveColumns > 0) {
                        // The section row for inactive columns has a fixed area of 3.49E-4, which
                        // import compares against 0.000349f to mark a column as inactive.
                        p.format("%d,3.49E-4,3.14E-4,3.14E-4,1.99E-3,9.94E-4,9.94E-4\n", k.size() + 1);
                    }

                    // Three fixed lines follow the column sections, and import skips exactly
                    // three.
                    p.println("0,0,0,0"); // do not change
                    p.println("0,0,0,0"); // do not change
                    p.println("-1,0,0,0"); // do not change

                    //write columns
                    numColumns = 0;
                    // numColumns is reset and now serves as the running 1-based column number, so
                    // the columns are numbered 1..n in list order.
                    for (int j = 0; j < connectionList.size(); j++) {
                        if (connectionList.get(j).isColumn()) {
                            numColumns++;
                            Connection c = connectionList.get(j);
                            Node p1 = c.getP1();
                            Node p2 = c.getP2();

                            if (c.isActive()) {
                                int aux = 1;
                                for (Iterator<Float> itr = k.iterator(); itr.hasNext();) {
                                    Float f = itr.next();
                                    if (f == c.getArea()) {
                                        break;
                                    }
                                    aux++;
                                }
                                // Each column line holds: number, from node, to node, the support
                                // node as reference, 1, and the section number found the same way
                                // as aux for trusses.
                                p.format("%d,%d,%d,%d,1,%d,0,0,0,0,0,0\n", numColumns, pointList.indexOf(p1) + 1, pointList.indexOf(p2) + 1, pointList.size() + 1, aux);
                            } else {
                                // Inactive columns use the 3.49E-4 section row, numbered one past
                                // the last area.
                                p.format("%d,%d,%d,%d,1,%d,0,0,0,0,0,0\n", numColumns, pointList.indexOf(p1) + 1, pointList.indexOf(p2) + 1, pointList.size() + 1, k.size() + 1);
                            }
                        }
                    }
                }

            }

            //write loads
            for (int i = 0; i < pointList.size(); i++) {
                Node p1 = pointList.get(i);
                // Only T nodes get a load line. The components follow the X, Z, Y order used for
                // coordinates, so the third value is the model Y direction.
                if (p1.getName().startsWith("T")) {
                    // The vertical component is the negated node load minus extra Y. For example,
                    // load 5 with extra (1, 2, 3) writes "1.000,3.000,-7.000".
                    p.format(Locale.US, "%d,1,%.3f,%.3f,%.3f,0,0,0\n", i + 1, p1.getExtraLoadVector(0), p1.getExtraLoadVector(2), -p1.getLoad() - p1.getExtraLoadVector(1));
                }
            }
            // Writes a blank line followed by the closing record. Import stops reading before the
            // loads, so nothing here is read back.
            p.println("\n1,0,0,0"); // do not change

            p.close();
        } catch (Exception e) {
            // Failures are only printed and logged; the caller gets no return value or exception
            // to tell that the file is incomplete.
            System.err.println("Error writing to file");
            Logger.getLogger(SAPHandler.class.getName()).log(Level.SEVERE, null, e);
        }
    }

    /**
     * Returns the name stored in the header, meaning the text between the first and second comma
     * of the first line, or an empty string when that line does not start with "u".
     */
    private static String ReadFileHeader(String file) throws FileNotFoundException {
        System.out.println("SAPHandler.ReadFileHeader()");

        String header = "";

        // This will reference one line at a time
        String line = null;

        File fFile = new File(file);
        Scanner scanner = new Scanner(fFile);

        int numberOfNodes = 0;
        boolean readingNodes = false;
        boolean readingConnections = false;
        Unit unit = null;

        try {
            if (scanner.hasNextLine()) {
                line = scanner.nextLine();
                // For "u3m4x6d15.0s30.0e2.5h3.0,Demo" the first token is skipped and "Demo" is
                // returned. A name that contains a comma is cut off at that comma.
                if (line.startsWith("u")) {
                    Scanner scanner_in = new Scanner(line).useDelimiter(",");
                    // skip the unit description, the name follows it
                    scanner_in.next();

                    line = scanner_in.next();
                    header = line;
                }
            }
        } finally {
            // The file scanner is closed even if reading the header throws.
            scanner.close();
        }

        return header;
    }

    /**
     * Reads the header name of each file under resources/; the result lines up index by index with
     * the input array.
     */
    public static String[] ReadFileHeaders(String[] files) {
        System.out.println("SAPHandler.ReadFileHeaders()");
        String[] headers = new String[files.length];
        try {
            for (int i = 0; i < files.length; i++) {
                // The names are expected without a directory, as ListSAPInputFiles returns them,
                // so "resources/" is added here.
                headers[i] = ReadFileHeader("resources/" + files[i]);
            }
        } catch (Exception e) {
            // The first failure ends the loop, so that entry and every later one stay null; the
            // entries before it keep their names.
            e.printStackTrace();
        }

        return headers;
    }

    /**
     * Lists the names, without a path, of files in resources/ named input_*.txt; File.list gives
     * no guaranteed order.
     */
    public static String[] ListSAPInputFiles() {
        System.out.println("SAPHandler.ListSAPInputFiles()");
        File dir = new File("resources/");

        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith("input_") && name.endsWith(".txt");
            }
        };

        // File.list returns null when the directory does not exist or cannot be read, so callers
        // get null rather than an empty array.
        String[] files = dir.list(filter);

        return files;
    }

    /**
     * Rebuilds a Unit from a file written by Export and appends its nodes, then its truss members,
     * then its columns to the lists passed in. It does not clear them, so they should be empty for
     * file numbers to match list positions.
     */
    public static Unit ImportSAPInput(String filename, ArrayList<Node> pointList, ArrayList<Connection> connectionList) throws FileNotFoundException {
        System.out.println("SAPHandler.ImportSAPInput()");

        // This will reference one line at a time
        String line = null;

        File fFile = new File(filename);
        Scanner scanner = new Scanner(fFile);

        int numberOfNodes = 0;
        boolean readingNodes = false;
        boolean readingConnections = false;
        Unit unit = null;

        try {
            if (scanner.hasNextLine()) {
                line = scanner.nextLine();
                // The first line is always consumed, but it only sets up the unit when it starts
                // with "u". The parsing below relies on the letters m, x, d, s, e and h each
                // appearing once, after the unit number.
                if (line.startsWith("u")) {
                    Scanner scanner_in = new Scanner(line).useDelimiter(",");

                    //Read unit type
                    line = scanner_in.next();

                    // For "u11m4x6..." the text between "u" and "m" is "11", which selects Unit11.
                    String unitNumber = line.substring(1, line.indexOf("m"));

                    if (unitNumber.equals("1")) {
                        unit = new Unit1();
                    } else if (unitNumber.equals("2")) {
                        unit = new Unit2();
                    } else if (unitNumber.equals("3")) {
                        unit = new Unit3();
                    } else if (unitNumber.equals("4")) {
                        unit = new Unit4();
                    } else if (unitNumber.equals("5")) {
                        unit = new Unit5();
                    } else if (unitNumber.equals("6")) {
                        unit = new Unit6();
                    } else if (unitNumber.equals("7")) {
                        unit = new Unit7();
                    } else if (unitNumber.equals("8")) {
                        unit = new Unit8();
                    } else if (unitNumber.equals("9")) {
                        unit = new Unit9();
                    } else if (unitNumber.equals("10")) {
                        unit = new Unit10();
                    } else if (unitNumber.equals("11")) {
                        unit = new Unit11();
                    }

                    // From "m4x6d" the module counts are "4" and "6", taken from between m and x
                    // and between x and d.
                    String[] modules = {line.substring(line.indexOf("m") + 1, line.indexOf("x")), line.substring(line.indexOf("x") + 1, line.indexOf("d"))};

                    float deadload = Float.parseFloat(line.substring(line.indexOf("d") + 1, line.indexOf("s")));

                    float snowload = Float.parseFloat(line.substring(line.indexOf("s") + 1, line.indexOf("e")));

                    float depth = Float.parseFloat(line.substring(line.indexOf("e") + 1, line.indexOf("h")));

                    // The height runs from "h" to the end of the first comma token; the name is in
                    // the next token.
                    float height = Float.parseFloat(line.substring(line.indexOf("h") + 1, line.length()));

                    System.out.println("Depth:" + depth + "    Height:" + height);
                    // The drawing size is fixed at 1200 by 1200, and the scale is 1200 divided by
                    // the first module count using integer division. For example, 4 modules give
                    // 300 and 7 give 171.
                    unit.setSize(1200, 1200);
                    unit.setNumberOfModules(Integer.parseInt(modules[0]), Integer.parseInt(modules[1]));
                    unit.setScale(1200 / Integer.parseInt(modules[0]));
                    unit.setDepth(depth);
                    unit.setHeight(height);
                    unit.setSuperImposedDeadLoad(deadload);
                    unit.setSnowLoad(snowload);

                    // The name after the comma becomes the unit's save file name.
                    unit.setSaveFilename(scanner_in.next());
                }

                //Read number of nodes
                line = scanner.nextLine();
                Scanner scanner_in = new Scanner(line).useDelimiter(",");
                // This count includes the support node Export appends, so the loop below reads one
                // line fewer and the support node line is skipped afterwards.
                int pointListSize = Integer.parseInt(scanner_in.next());

                //Read nodes
                for (int i = 0; i < pointListSize - 1; i++) {
                    // Each node line holds the number, six flags, the coordinates X, Z, Y, and two
                    // zeros. The leading number is discarded because position in the list already
                    // gives the number.
                    line = scanner.nextLine();

                    scanner_in = new Scanner(line).useDelimiter(",");

                    //Node number(ignored)
                    int temp;
                    int utb = -1;
                    temp = Integer.parseInt(scanner_in.next().replaceAll(" ", ""));

                    //1st kinematic degree of freedom. 0/free, 1/locked
                    String str = scanner_in.next();
                    // Two spaces at the start of the first flag field mark a B node, as Export
                    // writes it. A field such as " 0" or " 1" has only one space.
                    if (str.charAt(0) == ' ' && str.charAt(1) == ' ') {
                        utb = 2;
                    }
                    int DOF1 = Integer.parseInt(str.replaceAll(" ", ""));

                    //Ignored - remaining degrees of freedom
                    int temp2;
                    int temp3;
                    temp2 = Integer.parseInt(scanner_in.next());
                    temp3 = Integer.parseInt(scanner_in.next());

                    float temp5, temp6, temp7;
                    temp5 = Integer.parseInt(scanner_in.next());
                    temp6 = Integer.parseInt(scanner_in.next());
                    temp7 = Integer.parseInt(scanner_in.next());

                    // Without the B marker, a first flag of 0 gives a T node and any other value
                    // gives a locked node (utb 0).
                    if (utb == -1) {
                        if (DOF1 == 0) {
                            utb = 1;
                        } else {
                            utb = 0;
                        }
                    }

                    //XYZ
                    float x = Float.parseFloat(scanner_in.next());
                    // The file's second coordinate is the model Z and its third is Y, so Node
                    // receives (x, y, z) with the swap reversed.
                    float z = Float.parseFloat(scanner_in.next());
                    float y = Float.parseFloat(scanner_in.next());

                    Node p;
                    if (utb == 0) {
                        // Each name is the role prefix plus the node's 0-based line index, for
                        // example "T0" or "UB3"; later code relies only on the leading letter.
                        p = new Node(x, y, z, "UB" + i, 0, 0);
                    } else if (utb == 1) {
                        p = new Node(x, y, z, "T" + i, 0, 0);
                    } else {
                        p = new Node(x, y, z, "B" + i, 0, 0);
                    }

                    // The list position gives the node its file number: index 0 is node 1.
                    pointList.add(p);

                }

                //Ignored - support node
                line = scanner.nextLine();

                //Read element group header
                line = scanner.nextLine();

                //Read number of connections
                scanner_in = new Scanner(line).useDelimiter(",");
                // The truss group header holds the group number (discarded), the number of element
                // lines and the number of material lines.
                int ignored_temp = Integer.parseInt(scanner_in.next());
                int connectionListSize = Integer.parseInt(scanner_in.next());

                //Read number of materials
                int numMaterials = Integer.parseInt(scanner_in.next());

                //Read materials
                ArrayList<Float> materials = new ArrayList<Float>();
                // Each material line holds group, modulus, two flags, area and one last value.
                // Only the area is kept.
                for (int i = 0; i < numMaterials; i++) {
                    line = scanner.nextLine();
                    scanner_in = new Scanner(line).useDelimiter(",");

                    //Ignored - Group no.
                    ignored_temp = Integer.parseInt(scanner_in.next());

                    //Ignored - Scale factor
                    float ignored_flpt = Float.parseFloat(scanner_in.next());

                    //Ignored - Behavior
                    ignored_temp = Integer.parseInt(scanner_in.next());

                    //Ignored - Buckling analysis switch
                    ignored_temp = Integer.parseInt(scanner_in.next());

                    //Area
                    float area = Float.parseFloat(scanner_in.next());

                    //Depth factor
                    float depth_factor = Float.parseFloat(scanner_in.next());

                    // The material index in element lines is 1-based into this list.
                    materials.add(area);

                }

                //Ignored - Group data
                line = scanner.nextLine();
                // Together with the line before, skips the four fixed lines Export writes after
                // the truss materials.
                line = scanner.nextLine();
                line = scanner.nextLine();
                line = scanner.nextLine();

                //Read connections
                for (int i = 0; i < connectionListSize; i++) {
                    // Each truss line holds the element number (discarded), from node, to node,
                    // material number and two zeros; the node and material numbers are 1-based.
                    line = scanner.nextLine();
                    scanner_in = new Scanner(line).useDelimiter(",");

                    //Ignored - IM
                    ignored_temp = Integer.parseInt(scanner_in.next());

                    //Node from
                    int p1index;
                    p1index = Integer.parseInt(scanner_in.next());

                    //Node to
                    int p2index;
                    p2index = Integer.parseInt(scanner_in.next());

                    //Material no.
                    int matindex;
                    matindex = Integer.parseInt(scanner_in.next());

                    //Ignored - Release code at start of element
                    ignored_temp = Integer.parseInt(scanner_in.next());

                    //Ignored - Release code at end of element
                    ignored_temp = Integer.parseInt(scanner_in.next());

                    //Create connection
                    Connection c = new Connection(pointList.get(p1index - 1), pointList.get(p2index - 1));
                    // The area 1.0E-4 that Export writes for inactive trusses marks the member as
                    // inactive; such members get no area, name or radius.
                    if (materials.get(matindex - 1) == 0.0001f) {
                        c.setActive(false);
                    } else {
                        c.setArea(materials.get(matindex - 1));
                        // load connection name
                        AISCFileDatabaseHandler databaseHandler = unit.getDatabase();
                        // The section is found again by scanning the database for the first entry
                        // whose parsed A equals the area exactly, and that entry's name and rx set
                        // the member's EDI name and radius.
                        int myIndex = 0;
                        // find the connection type
                        while (myIndex < databaseHandler.GetNumberOfEntries() && c.getArea() != Float.parseFloat(databaseHandler.GetColumn("A", myIndex))) {
                            myIndex++;
                        }
                        c.setEDIName(databaseHandler.GetColumn("EDI_Std_Nomenclature", myIndex));
                        c.setRadius(Float.parseFloat(databaseHandler.GetColumn("rx", myIndex)));
                    }

                    // Trusses are appended before any column, which keeps connection index plus 1
                    // equal to the truss element number used by the result readers.
                    connectionList.add(c);
                }

                //Read column group header
                line = scanner.nextLine();

                //Ignored type/flag
                scanner_in = new Scanner(line).useDelimiter(",");
                // The column group header holds the group number (discarded), the number of
                // columns and the number of section rows.
                ignored_temp = Integer.parseInt(scanner_in.next());

                //Number of columns
                int columnListSize = Integer.parseInt(scanner_in.next());

                //Number of materials
                int numElements = Integer.parseInt(scanner_in.next());

                //Ignored column group data
                line = scanner.nextLine();

                //Read materials
                ArrayList<Float> elements = new ArrayList<Float>();
                // Section rows hold number, A, two 0.9·A values, J, Iy and Ix; only A, the second
                // field, is kept.
                for (int i = 0; i < numElements; i++) {
                    line = scanner.nextLine();
                    scanner_in = new Scanner(line).useDelimiter(",");

                    //Ignored - Group no.
                    ignored_temp = Integer.parseInt(scanner_in.next());

                    //Area
                    float area = Float.parseFloat(scanner_in.next());

                    elements.add(area);

                }

                //Ignored - Group data
                line = scanner.nextLine();
                // Together with the line before, skips the three fixed lines after the column
                // sections.
                line = scanner.nextLine();
                line = scanner.nextLine();

                //Read columns
                for (int i = 0; i < columnListSize; i++) {
                    // Each column line holds number, from node, to node, reference node, a flag
                    // and section number; the reference node and flag are discarded.
                    line = scanner.nextLine();
                    scanner_in = new Scanner(line).useDelimiter(",");

                    //Ignored - Element number
                    ignored_temp = Integer.parseInt(scanner_in.next());

                    //Node from
                    int p1index;
                    p1index = Integer.parseInt(scanner_in.next());

                    //Node to
                    int p2index;
                    p2index = Integer.parseInt(scanner_in.next());

                    //Ignored - Reference node
                    ignored_temp = Integer.parseInt(scanner_in.next());

                    //Ignored - node with load
                    ignored_temp = Integer.parseInt(scanner_in.next());

                    //Element no.
                    int elementindex;
                    elementindex = Integer.parseInt(scanner_in.next());

                    //Create column
                    Connection c = new Connection(pointList.get(p1index - 1), pointList.get(p2index - 1));
                    // The 3.49E-4 section that Export writes for inactive columns turns the column
                    // off.
                    if (elements.get(elementindex - 1) == 0.000349f) {
                        c.setActive(false);
                    } else {
                        c.setArea(elements.get(elementindex - 1));

                        // load connection name
                        AISCFileDatabaseHandler databaseHandler = unit.getDatabase();
                        int myIndex = 0;
                        // find the connection type
                        while (myIndex < databaseHandler.GetNumberOfEntries() && c.getArea() != Float.parseFloat(databaseHandler.GetColumn("A", myIndex))) {
                            myIndex++;
                        }
                        c.setEDIName(databaseHandler.GetColumn("EDI_Std_Nomenclature", myIndex));
                        c.setRadius(Float.parseFloat(databaseHandler.GetColumn("rx", myIndex)));                    
                    }
                    // Every connection read in this loop is flagged as a column, active or not, so
                    // Export puts it back in group 2.
                    c.setColumn(true);
                    connectionList.add(c);
                }
            }
        } finally {
            scanner.close();
        }      
        
        // Finds the lowest node Y. Because the search starts at 0, the result is never above 0.
        double smallestY = 0;
        for(int i=0;i<pointList.size();i++){
            Node n = pointList.get(i);
            if(n.getY() < smallestY){
                smallestY = n.getY();
            }
        }
        
        // Returns the unit that the header line created.
        return unit;

    }

    /**
     * Reads a fixed-layout result listing: displacement rows update nodes, and truss member rows
     * set each connection's force and stress. Force and stress extremes over non-column members
     * are stored on the unit. Returns false when the file is missing or when a member row contains
     * "*".
     */
    public static boolean ImportSAPIV(String filename, Unit unit, boolean animated, ArrayList<Node> pointList, ArrayList<Connection> connectionList) throws FileNotFoundException {
        System.out.println("ImportSAPInput.ImportSAPIV()");

        boolean displacement = false;
        boolean actions = false;

        // Each maximum starts at -1 and each minimum at 1, and only non-negative values can raise
        // a maximum or non-positive values lower a minimum. With forces 3, -2 and 0 the result is
        // max 3, min -2. With only -2, max stays -1.
        float max_stress = -1;
        float min_stress = 1;

        float max_force = -1;
        float min_force = 1;

        float max_force_top = -1;
        float min_force_top = 1;

        float max_force_bottom = -1;
        float min_force_bottom = 1;

        float max_force_web = -1;
        float min_force_web = 1;

        try {
            // This will reference one line at a time
            String line = null;

            File fFile = new File(filename);
            Scanner scanner = new Scanner(fFile);

            try {
                // The section headers switch the mode flags, and every other non-blank line is
                // read as a row of the current section; blank lines are passed over in any mode.
                while (scanner.hasNextLine()) {
                    line = scanner.nextLine();
                    // Four header lines follow this title and are skipped before the rows start.
                    if (line.equals(" N O D E   D I S P L A C E M E N T S / R O T A T I O N S")) {
                        scanner.nextLine();
                        scanner.nextLine();
                        scanner.nextLine();
                        scanner.nextLine();
                        displacement = true;

                    } else if (line.equals("   TRUSS MEMBER ACTIONS")) {
                        // Two header lines are skipped. Turning displacement off here is the only
                        // way displacement mode ends.
                        scanner.nextLine();
                        scanner.nextLine();
                        displacement = false;
                        actions = true;

                    } else if (line.equals(" S T A T I C   S O L U T I O N   T I M E   L O G") || line.equals(" .....BEAM FORCES AND MOMENTS")) {
                        // Either of these titles ends member rows, so the lines that follow are no
                        // longer read as truss actions.
                        actions = false;

                    } else if (line.equals("")) {
                        // do nothing
                    } else if (displacement) {

                        // skip(" ") requires the row to begin with a space; if it does not,
                        // Scanner throws NoSuchElementException, which this method does not catch.
                        Scanner scanner_in = new Scanner(line).skip(" ");

                        int node_number = Integer.parseInt(scanner_in.next());

                        // Node numbers above the list size are skipped, which drops the appended
                        // support node.
                        if (node_number <= pointList.size()) {
                            int tempOne = Integer.parseInt(scanner_in.next());

                            float displacement_x = Float.parseFloat(scanner_in.next());

                            float displacement_y = Float.parseFloat(scanner_in.next());

                            float displacement_z = Float.parseFloat(scanner_in.next());

                            //Ignored - Rotation x,y,z
                            Float.parseFloat(scanner_in.next());
                            Float.parseFloat(scanner_in.next());
                            Float.parseFloat(scanner_in.next());

                            Node p = pointList.get(node_number - 1);
                            // The file reports X, Z, Y, in the same axis order the input file
                            // used, so the second and third values are swapped back.
                            p.setNodeDisplacement(displacement_x, displacement_z, displacement_y);
                        }

                    } else if (actions) {
                        Scanner scanner_in = new Scanner(line).skip(" ");

                        int member_number = Integer.parseInt(scanner_in.next());

                        // The member number is a 1-based index into connectionList. This matches
                        // truss element numbers when trusses come first, as ImportSAPInput builds
                        // the list.
                        if (member_number <= connectionList.size()) {

                            // Returns at once without storing any extremes on the unit; nodes and
                            // members read before this row keep their new values.
                            if (line.substring(16, line.length()).contains("*")) {
                                return false;
                            }

                            // Stress sits in character columns 16 to 30 and force runs from column
                            // 31 to the end of the line.
                            float stress = Float.parseFloat(line.substring(16, 31));

                            float force = Float.parseFloat(line.substring(31, line.length()));

                            Connection c = connectionList.get(member_number - 1);

                            Node p1 = c.getP1();
                            Node p2 = c.getP2();

                            // Columns still receive their force and stress, but only non-column
                            // members count toward the extremes.
                            c.setForce(force);
                            c.setStress(stress);

                            // A member between two B nodes counts as bottom and one between two T
                            // nodes counts as top. Any other pair, including one with a UB node,
                            // counts as web.
                            if (!connectionList.get(member_number - 1).isColumn()) {
                                if (p1.getName().startsWith("B") && p2.getName().startsWith("B")) {
                                    if (force >= 0 && force > max_force_bottom) {
                                        max_force_bottom = force;
                                    }
                                    if (force <= 0 && force < min_force_bottom) {
                                        min_force_bottom = force;
                                    }
                                } else if (p1.getName().startsWith("T") && p2.getName().startsWith("T")) {
                                    if (force >= 0 && force > max_force_top) {
                                        max_force_top = force;
                                    }
                                    if (force <= 0 && force < min_force_top) {
                                        min_force_top = force;
                                    }
                                } else {
                                    if (force >= 0 && force > max_force_web) {
                                        max_force_web = force;
                                    }
                                    if (force <= 0 && force < min_force_web) {
                                        min_force_web = force;
                                    }
                                }

                                // The overall stress and force extremes cover all three groups of
                                // truss members.
                                if (stress >= 0 && stress > max_stress) {
                                    max_stress = stress;
                                }
                                if (stress <= 0 && stress < min_stress) {
                                    min_stress = stress;
                                }

                                if (force >= 0 && force > max_force) {
                                    max_force = force;
                                }
                                if (force <= 0 && force < min_force) {
                                    min_force = force;
                                }
                            }
                        }

                    }
                }
                // The extremes are stored only after the whole file has been read without an early
                // return.
                unit.setMinStress(min_stress);
                unit.setMaxStress(max_stress);
                unit.setMaxForce(max_force);
                unit.setMinForce(min_force);
                unit.setMaxForceTop(max_force_top);
                unit.setMinForceTop(min_force_top);
                unit.setMaxForceBottom(max_force_bottom);
                unit.setMinForceBottom(min_force_bottom);
                unit.setMaxForceWeb(max_force_web);
                unit.setMinForceWeb(min_force_web);
            } finally {
                scanner.close();
            }
        } catch (FileNotFoundException ex) {
            // A missing file is reported as false instead of the exception the signature declares.
            return false;
        }
        return true;
    }

    /**
     * Does the same work as ImportSAPIV for a whitespace-separated listing. It uses different
     * section titles, skips three header lines after each, and adds a load-case column to member
     * rows. A row with too few tokens makes the method return false.
     */
    public static boolean ImportSAP2000(String filename, Unit unit, boolean animated, ArrayList<Node> pointList, ArrayList<Connection> connectionList) throws FileNotFoundException {
        System.out.println("ImportSAPInput.ImportSAP2000()");

        boolean displacement = false;
        boolean actions = false;

        float max_stress = -1;
        float min_stress = 1;

        float max_force = -1;
        float min_force = 1;

        float max_force_top = -1;
        float min_force_top = 1;

        float max_force_bottom = -1;
        float min_force_bottom = 1;

        float max_force_web = -1;
        float min_force_web = 1;

        try {
            // This will reference one line at a time
            String line = null;

            File fFile = new File(filename);
            Scanner scanner = new Scanner(fFile);
            System.out.println("import");
            try {
                while (scanner.hasNextLine()) {
                    line = scanner.nextLine();
                    // Three header lines follow this title before the node rows start.
                    if (line.equals("Nodal Displacements")) {
                        scanner.nextLine();
                        scanner.nextLine();
                        scanner.nextLine();
                        displacement = true;

                    } else if (line.equals("TRUSS MEMBER ACTIONS")) {
                        // Three header lines are skipped, and displacement rows end here.
                        scanner.nextLine();
                        scanner.nextLine();
                        scanner.nextLine();
                        displacement = false;
                        actions = true;

                    } else if (line.equals("BEAM FORCES AND MOMENTS")) {
                        // Member rows end at the beam section, and the lines after it are passed
                        // over.
                        actions = false;

                    } else if (line.equals("")) {
                        // do nothing
                    } else if (displacement) {

                        // Tokens are split on whitespace, so values only need to be in the right
                        // order, not in fixed columns.
                        Scanner scanner_in = new Scanner(line);

                        int node_number = Integer.parseInt(scanner_in.next());

                        if (node_number <= pointList.size()) {
                            int tempOne = Integer.parseInt(scanner_in.next());
                            //Ignored - Load case

                            float displacement_x = Float.parseFloat(scanner_in.next());

                            float displacement_y = Float.parseFloat(scanner_in.next());

                            float displacement_z = Float.parseFloat(scanner_in.next());

                            //Ignored - Rotation x,y,z
                            Float.parseFloat(scanner_in.next());
                            Float.parseFloat(scanner_in.next());
                            Float.parseFloat(scanner_in.next());

                            Node p = pointList.get(node_number - 1);
                            p.setNodeDisplacement(displacement_x, displacement_z, displacement_y);
                        }

                    } else if (actions) {
                        Scanner scanner_in = new Scanner(line);

                        // The load case is read before the size check, so a row needs at least two
                        // tokens even when it is skipped.
                        int member_number = Integer.parseInt(scanner_in.next());

                        //Ignored - Load case
                        int ignored_temp = Integer.parseInt(scanner_in.next());

                        // Numbers above the list size are skipped, as in ImportSAPIV; member
                        // numbers index connectionList from 1.
                        if (member_number <= connectionList.size()) {

                            float stress = Float.parseFloat(scanner_in.next());

                            float force = Float.parseFloat(scanner_in.next());

                            Connection c = connectionList.get(member_number - 1);

                            Node p1 = c.getP1();
                            Node p2 = c.getP2();

                            c.setForce(force);
                            c.setStress(stress);

                            // Only non-column members count, split into bottom, top and web by
                            // their end node prefixes, as in ImportSAPIV.
                            if (!connectionList.get(member_number - 1).isColumn()) {
                                if (p1.getName().startsWith("B") && p2.getName().startsWith("B")) {
                                    if (force >= 0 && force > max_force_bottom) {
                                        max_force_bottom = force;
                                    }
                                    if (force <= 0 && force < min_force_bottom) {
                                        min_force_bottom = force;
                                    }
                                } else if (p1.getName().startsWith("T") && p2.getName().startsWith("T")) {
                                    if (force >= 0 && force > max_force_top) {
                                        max_force_top = force;
                                    }
                                    if (force <= 0 && force < min_force_top) {
                                        min_force_top = force;
                                    }
                                } else {
                                    if (force >= 0 && force > max_force_web) {
                                        max_force_web = force;
                                    }
                                    if (force <= 0 && force < min_force_web) {
                                        min_force_web = force;
                                    }
                                }

                                if (stress >= 0 && stress > max_stress) {
                                    max_stress = stress;
                                }
                                if (stress <= 0 && stress < min_stress) {
                                    min_stress = stress;
                                }

                                if (force >= 0 && force > max_force) {
                                    max_force = force;
                                }
                                if (force <= 0 && force < min_force) {
                                    min_force = force;
                                }
                            }
                        }

                    }
                }
                // Stored only when the whole file has been read without a missing token.
                unit.setMinStress(min_stress);
                unit.setMaxStress(max_stress);
                unit.setMaxForce(max_force);
                unit.setMinForce(min_force);
                unit.setMaxForceTop(max_force_top);
                unit.setMinForceTop(min_force_top);
                unit.setMaxForceBottom(max_force_bottom);
                unit.setMinForceBottom(min_force_bottom);
                unit.setMaxForceWeb(max_force_web);
                unit.setMinForceWeb(min_force_web);
            } catch (NoSuchElementException ex) {
                // A row with too few tokens ends the import with false; the nodes and members
                // already updated keep their new values, and the unit keeps its old extremes.
                return false;
            } finally {
                scanner.close();

            }
        } catch (FileNotFoundException ex) {
            // A missing file gives false, as in ImportSAPIV.
            return false;
        }

        return true;
    }

}
