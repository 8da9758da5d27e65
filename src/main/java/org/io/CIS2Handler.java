/*
 * Writes a truss-and-column model to a comma-separated analysis input file, reads such a file
 * back, and reads analysis results into the model. Export and ImportSAPInput use the same layout
 * in opposite directions: a title line, a control line, node lines, a truss element group, a
 * column element group and load lines. ImportSAPInput appends all trusses before all columns, so
 * Import can use member numbers from the output's truss table directly as connectionList indices.
 * Node name prefixes U, T and B decide the support flags on the way out and are rebuilt from those
 * flags on the way back in. ListSAPInputFiles and ReadFileHeaders list the input_*.txt files in
 * resources and pull each file's name out of its title line.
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
 * This class is responsible to generate a CIS2 Input file and to read a CIS2 file after the analysis is called.
 */
public class CIS2Handler
{

	/**
	 * Simple function to export the current unit to a CIS2 file.
	 * 
	 * @param filename
	 * @param name
	 * @param unit
	 * @param pointList
	 * @param connectionList
	 */
	public static void Export(String filename, String name, Unit unit, ArrayList<Node> pointList,
			ArrayList<Connection> connectionList)
	{

		System.out.println("SAPHandler.Export()");
		// The instanceof chain maps the unit's concrete class to 1–11, and any class other than
		// Unit1–Unit10 falls through to 11; ImportSAPInput reads this number back from between "u"
		// and the first "m".
		int unit_number = 1;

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
		} else { // Unit 11
			unit_number = 11;
		}

		try
		{
			FileOutputStream out = new FileOutputStream(filename);
			PrintStream p = new PrintStream(out);

			// The title reads u<unit>m<modules0>x<modules1>d<dead>s<snow>,<name>; Unit3 with
			// modules {4,2}, dead load 10 and snow 20 gives "u3m4x2d10.0s20.0,name".
			// ImportSAPInput splits it at m, x, d and s, and Locale.US keeps '.' as the decimal
			// point so Float.parseFloat can read it.
			int[] numModules = unit.getNumModules();

			// Title
			p.format(Locale.US, "u%dm%dx%dd%.1fs%.1f,%s\n", unit_number, numModules[0], numModules[1], unit.getSuperImposedDeadLoad(), unit.getSnowLoad(),
					name);
			// Control line: the node count is pointList.size()+1 because of the extra fictitious
			// node written after the real ones, followed by two element groups (trusses, then
			// columns) and one load case.
			int element_groups = 2; // Default Value
			int structure_load = 1;
			int number_of_frequency = 0;

			p.format("%d,%d,%d,%d,0,0,0\n", pointList.size() + 1, element_groups, structure_load,
					number_of_frequency);

			// Nodal Coordinates
			for (int i = 0; i < pointList.size(); i++)
			{
				Node p1 = pointList.get(i);

				// Only names starting with U, T or B produce a node line. U nodes get all six
				// flags set to 1, while T and B nodes get 0. Coordinates are written in X, Z, Y
				// order, and the importer reads them back in that same order.
				if (p1.getName().startsWith("U"))
				{
					p.format(Locale.US, " %d, %d,%d,%d,%d,%d,%d,%.3f,%.3f,%.3f,0,0\n", i + 1, 1, 1, 1, 1, 1, 1, p1.getX(),
							p1.getZ(), p1.getY());
				} else if (p1.getName().startsWith("T"))
				{
					p.format(Locale.US, " %d, %d,%d,%d,%d,%d,%d,%.3f,%.3f,%.3f,0,0\n", i + 1, 0, 0, 0, 0, 0, 0, p1.getX(),
							p1.getZ(), p1.getY());
				} else if (p1.getName().startsWith("B"))
				{
					// The extra space before the first flag on B lines is the only thing that
					// tells bottom nodes apart from top nodes in the file, because both have
					// all-zero flags; ImportSAPInput checks for this double space.
					p.format(Locale.US, " %d,  %d,%d,%d,%d,%d,%d,%.3f,%.3f,%.3f,0,0\n", i + 1, 0, 0, 0, 0, 0, 0, p1.getX(),
							p1.getZ(), p1.getY());
				}
			}

			// Fictitious Node
			p.format(" %d, 1,1,1,1,1,1,252000,252000,300000,0,0\n", pointList.size() + 1);

			// Truss elements
			int numColumns = 0, numInactive = 0, numInactiveColumns = 0;
			// Count columns and inactive connections, and group the active non-column connections by area
			Map<Float, List<Integer>> m = new HashMap<Float, List<Integer>>();
			// First pass: numColumns counts every column, active or not. numInactive counts only
			// inactive non-columns (else-if). m groups the indices of active trusses by area, so
			// each distinct area becomes one material.
			for (int i = 0; i < connectionList.size(); i++)
			{
				Connection c = connectionList.get(i);
				if (c.isColumn() == true)
				{
					numColumns++;
				} else if (c.isActive() == false)
				{
					numInactive++;
				}
				if (c.isColumn() == false && c.isActive() == true)
				{
					List<Integer> l = m.get(c.getArea());
					if (l == null)
					{
						m.put(c.getArea(), l = new ArrayList<Integer>());
					}
					l.add(i);
				}
			}
			Map<Float, List<Integer>> mcolumns = new HashMap<Float, List<Integer>>();
			// Second pass over columns only: it counts inactive columns and groups active columns
			// by area in mcolumns, giving one section property set per distinct area.
			for (int i = 0; i < connectionList.size(); i++)
			{
				Connection c = connectionList.get(i);
				if (c.isColumn() == true)
				{
					if (c.isActive() == false)
					{
						numInactiveColumns++;
					}
					if (c.isActive() == true)
					{
						List<Integer> l = mcolumns.get(c.getArea());
						if (l == null)
						{
							mcolumns.put(c.getArea(), l = new ArrayList<Integer>());
						}
						l.add(i);
					}
				}
			}

			// Pass 0 writes element group 1 (trusses), and pass 1 writes group 2 (columns).
			for (int i = 0; i < 2; i++)
			{

				if (i == 0)
				{
					Set<Float> k = m.keySet();
					if (numInactive == 0)
					{
						// Header fields are the group number, the truss element count (all
						// non-columns, inactive included) and the material count. The material
						// count is the number of distinct active areas, plus one extra when
						// inactive trusses exist.
						p.format("%d,%d,%d\n", i + 1, connectionList.size() - numColumns, k.size());
					} else
					{
						p.format("%d,%d,%d\n", i + 1, connectionList.size() - numColumns, k.size() + 1);
					}

					int j = 0;
					for (Iterator<Float> itr = k.iterator(); itr.hasNext();)
					{
						Float f = itr.next();
						// Material j+1 carries area f in its fifth field, which is the field
						// ImportSAPInput reads back. The order follows k's iteration, and the
						// element lines below repeat that same iteration to find material numbers.
						p.format(Locale.US, "%d,29E6,0,0,%f,3.0E-1\n", j + 1, f);
						j++;
					}

					if (numInactive > 0)
					{
						// Inactive trusses share this final material with area 1.0E-4; on import,
						// an area equal to 0.0001f is what marks a connection inactive.
						p.format("%d,29E6,0,0,1.0E-4,3.0E-1\n", k.size() + 1);
					}

					// Void lines
					p.println("0,0,0,0");
					// Together with the line above, these make four filler lines. ImportSAPInput
					// skips exactly four lines after the materials, so the count must stay in
					// step.
					p.println("0,0,0,0");
					p.println("-1,0,0,0");
					p.println("0,0,0,0");

					// counter numbers truss elements 1, 2, … while skipping columns. Element
					// numbers therefore equal connectionList positions only when every truss comes
					// before every column, as in lists built by ImportSAPInput.
					int counter = 0;
					for (j = 0; j < connectionList.size(); j++)
					{
						Connection c = connectionList.get(j);
						Node p1 = c.getP1();
						Node p2 = c.getP2();
						if (c.isColumn() == false && c.isActive() == true)
						{
							// aux becomes the 1-based position of the connection's area in k. For
							// example, if k iterates 2.5 then 1.2, an area of 1.2 gets material 2,
							// matching the material lines written above from the same unchanged
							// key set.
							int aux = 1;
							for (Iterator<Float> itr = k.iterator(); itr.hasNext();)
							{
								Float f = itr.next();
								if (f.floatValue() == c.getArea())
								{
									break;
								}
								aux++;
							}

							// Node numbers are 1-based pointList positions; indexOf returns -1 for
							// a node that is not in the list, which would be written as 0.
							p.format("%d,%d,%d,%d,0,0\n", counter + 1, pointList.indexOf(p1) + 1,
									pointList.indexOf(p2) + 1, aux);
							counter++;
						} else if (c.isColumn() == false)
						{
							// Inactive trusses point to the extra material k.size()+1 written
							// above.
							p.format("%d,%d,%d,%d,0,0\n", counter + 1, pointList.indexOf(p1) + 1,
									pointList.indexOf(p2) + 1, k.size() + 1);
							counter++;
						}
					}
				} else
				{ // Columns

					Set<Float> k = mcolumns.keySet();

					if (numInactiveColumns == 0)
					{
						// The column group header counts all columns, inactive ones included. It
						// adds one property set for inactive columns, and the trailing "0,1"
						// fields are constants.
						p.format("%d,%d,%d,0,1\n", i + 1, numColumns, k.size());
					} else
					{
						p.format("%d,%d,%d,0,1\n", i + 1, numColumns, k.size() + 1);
					}

					// This fixed line is written once per column group, and ImportSAPInput reads
					// and discards exactly one line after the header.
					p.println("1,29E6,0.3,0,3.0E-1");
					int element = 0;
					for (Iterator<Float> itr = k.iterator(); itr.hasNext();)
					{
						Float f = itr.next();
						List<Integer> l = mcolumns.get(f);
						// Look up the shape in the database and get its section values
						String EDIName = connectionList.get(l.get(0)).getEDIName();

						AISCFileDatabaseHandler databaseHandler = unit.getDatabase();
						int index = 0;
						while (index < databaseHandler.GetNumberOfEntries() && !EDIName.equals(
								databaseHandler.GetColumn("EDI_Std_Nomenclature", index)))
						{
							index++;
						}

						// Property row: number, A, 0.9·A twice, J, Iy, Ix. On import only the
						// second field (A) is read back, and it serves as the key that identifies
						// the property set.
						p.format(Locale.US, "%d,%.3f,%.3f,%.3f,%.3f,%.3f,%.3f\n", element + 1, Float.parseFloat(databaseHandler.GetColumn("A", index)),
								0.9f * Float.parseFloat(databaseHandler.GetColumn("A", index)),
								0.9f * Float.parseFloat(databaseHandler.GetColumn("A", index)),
								Float.parseFloat(databaseHandler.GetColumn("J", index)),
								Float.parseFloat(databaseHandler.GetColumn("Iy", index)),
								Float.parseFloat(databaseHandler.GetColumn("Ix", index)));
						element++;
					}

					if (numInactiveColumns > 0)
					{
						// Inactive columns share this final property set. On import, an area equal
						// to 0.000349f (the 3.49E-4 written here) marks a column inactive.
						p.format("%d,3.49E-4,3.14E-4,3.14E-4,1.99E-3,9.94E-4,9.94E-4\n", k.size() + 1);
					}

					// Void lines
					p.println("0,0,0,0");
					p.println("0,0,0,0");
					// The column group has three filler lines, and ImportSAPInput skips exactly
					// three.
					p.println("-1,0,0,0");

					// numColumns is reused here as the running 1-based column element number.
					numColumns = 0;
					for (int j = 0; j < connectionList.size(); j++)
					{
						if ((connectionList.get(j).isColumn() == true))
						{

							numColumns++;

							Connection c = connectionList.get(j);
							Node p1 = c.getP1();
							Node p2 = c.getP2();
							if (c.isActive() == true)
							{
								int aux = 1;
								for (Iterator<Float> itr = k.iterator(); itr.hasNext();)
								{
									Float f = itr.next();
									if (f.floatValue() == c.getArea())
									{
										break;
									}
									aux++;
								}
								// Each column line uses the fictitious node pointList.size()+1 as
								// its third node, and aux picks the property set in the same way
								// as for trusses.
								p.format("%d,%d,%d,%d,1,%d,0,0,0,0,0,0\n", numColumns, pointList.indexOf(p1) + 1,
										pointList.indexOf(p2) + 1, pointList.size() + 1, aux);
							} else
							{ // Non active connection
								p.format("%d,%d,%d,%d,1,%d,0,0,0,0,0,0\n", numColumns, pointList.indexOf(p1) + 1,
										pointList.indexOf(p2) + 1, pointList.size() + 1, k.size() + 1);
							}
						}
					}

				}

			}

			// Loads
			for (int i = 0; i < pointList.size(); i++)
			{
				Node p1 = pointList.get(i);
				if (p1.getName().startsWith("T"))
				{
					// Only T nodes get a load line under load case 1, with each component negated.
					// For a default load of 5 and extra vector (1,2,3), the line carries -1, -3
					// and -(5+2) = -7.
					p.format(Locale.US, "%d,1,%.3f,%.3f,%.3f,0,0,0\n", i + 1, -p1.getExtraLoadVector(0), -p1.getExtraLoadVector(2),
							-p1.getLoad() - p1.getExtraLoadVector(1)); // getLoad is the default load
				}
			}

			// Considered Loads
			p.println("\n1,0,0,0");

			// Closing the PrintStream also closes the underlying FileOutputStream.
			p.close();

		} catch (Exception e)
		{
			// Any exception inside the try is only logged. Export returns normally either way, so
			// callers cannot tell whether the file was written.
			System.err.println("Error writing to file");
			Logger.getLogger(CIS2Handler.class.getName()).log(Level.SEVERE, null, e);
		}

	}

	/**
	 * Private function used to obtain the header (the name after the first comma of the u line) of a saved file
	 * 
	 * @param file
	 * @return
	 * @throws FileNotFoundException
	 */
	private static String ReadFileHeader(String file) throws FileNotFoundException
	{
		// Returns the second comma-separated field of the first line when that line starts with
		// "u", and "" otherwise; "u3m4x2d10.0s20.0,Roof" yields "Roof". If the line has no comma,
		// the second next() throws, and the exception propagates after the file scanner is closed.
		System.out.println("SAPHandler.ReadFileHeader()");
		String header = "";
		File fFile = new File(file);

		Scanner scanner = new Scanner(fFile);

		int numberOfNodes = 0;
		boolean readingNodes = false;
		boolean readingConnections = false;
		Unit unit = null;

		try
		{
			if (scanner.hasNextLine()) // Check if it is a valid u line
			{
				String line = scanner.nextLine();
				if (line.startsWith("u"))
				{
					Scanner scanner_in = new Scanner(line).useDelimiter(",");
					scanner_in.next();

					line = scanner_in.next();
					header = line;

				}
			}
		} finally
		{
			scanner.close();
		}

		return header;
	}

	/**
	 * Obtains the header of SAP saved files
	 * 
	 * @param files
	 * @return
	 */
	public static String[] ReadFileHeaders(String[] files)
	{
		System.out.println("SAPHandler.ReadFileHeaders()");
		// Names are resolved under resources/. The first exception ends the loop, so the headers
		// for that file and all later files stay null.
		String[] headers = new String[files.length];

		try
		{
			for (int i = 0; i < files.length; i++)
			{
				headers[i] = ReadFileHeader("resources/" + files[i]);

			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return headers;
	}

	/**
	 * Function to list all input files saved in the resources folder
	 * 
	 * @return
	 */
	public static String[] ListSAPInputFiles()
	{
		System.out.println("SAPHandler.ListSAPInputFiles()");
		// Lists the file names in resources/ that match input_*.txt. File.list returns null when
		// the directory cannot be read.
		File dir = new File("resources/");
		FilenameFilter filter = new FilenameFilter()
		{
			@Override
			public boolean accept(File dir, String name)
			{
				return name.startsWith("input_") && name.endsWith(".txt");
			}
		};
		String[] files = dir.list(filter);

		return files;

	}

	/**
	 * Reads a saved input file and fills the node and connection lists
	 * 
	 * @param filename
	 * @param pointList
	 * @param connectionList
	 */
	public static Unit ImportSAPInput(String filename, ArrayList<Node> pointList, ArrayList<Connection> connectionList)
			throws FileNotFoundException
	{
		// Precondition: the first line must be a title line as written by Export. If the line does
		// not start with "u", or the unit number is not 1–11, unit stays null.
		System.out.println("SAPHandler.ImportSAPInput()");

		File fFile = new File(filename);

		Scanner scanner = new Scanner(fFile);

		int numberOfNodes = 0;
		boolean readingNodes = false;
		boolean readingConnections = false;
		Unit unit = null;

		try
		{
			if (scanner.hasNextLine()) // Check if it is a valid u line
			{
				String line = scanner.nextLine();
				if (line.startsWith("u"))
				{
					Scanner scanner_in = new Scanner(line).useDelimiter(",");
					line = scanner_in.next();
					// The unit number is the text between the leading "u" and the first "m".
					String unitNumber = line.substring(1, line.indexOf("m"));
					if (unitNumber.equals("1"))
					{
						unit = new Unit1();
					} else if (unitNumber.equals("2"))
					{
						unit = new Unit2();
					} else if (unitNumber.equals("3"))
					{
						unit = new Unit3();
					} else if (unitNumber.equals("4"))
					{
						unit = new Unit4();
					} else if (unitNumber.equals("5"))
					{
						unit = new Unit5();
					} else if (unitNumber.equals("6"))
					{
						unit = new Unit6();
					} else if (unitNumber.equals("7"))
					{
						unit = new Unit7();
					} else if (unitNumber.equals("8"))
					{
						unit = new Unit8();
					} else if (unitNumber.equals("9"))
					{
						unit = new Unit9();
					} else if (unitNumber.equals("10"))
					{
						unit = new Unit10();
					} else if (unitNumber.equals("11"))
					{
						unit = new Unit11();
					}

					String[] modules = new String[2];
					// scanner_in.next() stopped at the first comma, so line holds only the title
					// token. The snow value therefore runs from "s" to the end of that token; in
					// "u3m4x2d10.0s20.0" the parts are 4, 2, 10.0 and 20.0.
					modules[0] = line.substring(line.indexOf("m") + 1, line.indexOf("x"));
					modules[1] = line.substring(line.indexOf("x") + 1, line.indexOf("d"));
					float deadload = Float.parseFloat(line.substring(line.indexOf("d") + 1, line.indexOf("s")));
					float snowload = Float.parseFloat(line.substring(line.indexOf("s") + 1, line.length()));

					// The drawing size is fixed at 1200 by 1200, and the scale is 1200 divided by
					// the first module count using integer division (4 modules gives 300). The
					// height set here is replaced at the end by the depth of the lowest node.
					unit.setSize(1200, 1200);

					unit.setNumberOfModules(Integer.parseInt(modules[0]), Integer.parseInt(modules[1]));
					unit.setScale(1200 / Integer.parseInt(modules[0]));

					unit.setDepth(0f);
					unit.setHeight(120f);

					unit.setSuperImposedDeadLoad(deadload);
					unit.setSnowLoad(snowload);

					// The name after the comma becomes the unit's save filename.
					unit.setSaveFilename(scanner_in.next()); // The filename on the header

				}

				// The control line's first field includes the fictitious node, so the loop below
				// reads one node line fewer than that count.
				line = scanner.nextLine(); // Read next line
				Scanner scanner_in = new Scanner(line).useDelimiter(",");
				int pointListSize = Integer.parseInt(scanner_in.next());

				// Read Nodes
				for (int i = 0; i < pointListSize - 1; i++) {
					line = scanner.nextLine();
					scanner_in = new Scanner(line).useDelimiter(",");
					int utb = -1;
					Integer.parseInt(scanner_in.next().replaceAll(" ", "")); // Node Number
					String str = scanner_in.next(); // DOF1 (a leading double space marks a bottom node)

					// Export writes B lines as " n,  0,…", so their second field starts with two
					// spaces, while U and T lines have only one.
					if (str.charAt(0) == ' ' && str.charAt(1) == ' ')
					{
						utb = 2;
					}

					int DOF1 = Integer.parseInt(str.replaceAll(" ", "")); // Degrees of Freedom (DOF)

					Integer.parseInt(scanner_in.next()); // DOF2
					Integer.parseInt(scanner_in.next()); // DOF3
					Integer.parseInt(scanner_in.next()); // DOF4
					Integer.parseInt(scanner_in.next()); // DOF5
					Integer.parseInt(scanner_in.next()); // DOF6

					// Calculate the Type
					if (utb == -1)
					{
						// A first flag of 0 means a top node, and anything else means a support.
						// Rebuilt names are "UB", "T" or "B" plus the 0-based index; "UB" starts
						// with U, so a later Export writes it back as a support.
						if (DOF1 == 0)
						{ // Top chord
							utb = 1;
						} else
						{ // Universal joint
							utb = 0;
						}
					}

					// Coordinates come in x, z, y file order, the same order Export writes them.
					float x = Float.parseFloat(scanner_in.next());
					float z = Float.parseFloat(scanner_in.next());
					float y = Float.parseFloat(scanner_in.next());
					Node p;
					if (utb == 0)
					{
						p = new Node(x, y, z, "UB" + i, 0, 0);
					} else if (utb == 1)
					{
						p = new Node(x, y, z, "T" + i, 0, 0);
					} else
					{
						p = new Node(x, y, z, "B" + i, 0, 0);
					}

					pointList.add(p);
				}

				// This skips the fictitious node line. The next line is the truss group header,
				// which holds the element count and the material count.
				line = scanner.nextLine(); // Fictitious Node
				line = scanner.nextLine();
				scanner_in = new Scanner(line).useDelimiter(",");
				Integer.parseInt(scanner_in.next());
				int connectionListSize = Integer.parseInt(scanner_in.next());

				int numMaterials = Integer.parseInt(scanner_in.next());

				ArrayList<Float> materials = new ArrayList<Float>();
				for (int i = 0; i < numMaterials; i++) {
					line = scanner.nextLine();
					scanner_in = new Scanner(line).useDelimiter(",");
					Integer.parseInt(scanner_in.next());
					Float.parseFloat(scanner_in.next());
					Integer.parseInt(scanner_in.next());
					Integer.parseInt(scanner_in.next());
					// Only the fifth field (area) of each material line is kept. A material's
					// position in the list is its 1-based material number minus one.
					float area = Float.parseFloat(scanner_in.next());
					Float.parseFloat(scanner_in.next());
					materials.add(area);
				}

				// These skip the four filler lines that follow the materials.
				line = scanner.nextLine(); // Void
				line = scanner.nextLine(); // Void
				line = scanner.nextLine(); // Void
				line = scanner.nextLine(); // Void

				// Read the connections
				for (int i = 0; i < connectionListSize; i++) {
					line = scanner.nextLine();
					scanner_in = new Scanner(line).useDelimiter(",");
					Integer.parseInt(scanner_in.next());
					int p1index = Integer.parseInt(scanner_in.next());
					int p2index = Integer.parseInt(scanner_in.next());
					int matindex = Integer.parseInt(scanner_in.next());
					Integer.parseInt(scanner_in.next());
					Integer.parseInt(scanner_in.next());

					// Node numbers are 1-based. A node number of 0 or one above the node count
					// makes pointList.get throw.
					Connection c = new Connection(pointList.get(p1index - 1), pointList.get(p2index - 1));
					// A material area of exactly 0.0001f marks an inactive truss. Any other area
					// is matched against the database "A" column to recover the shape name and the
					// rx radius.
					if (materials.get(matindex - 1) == 0.0001f)
					{ // Inactive connection
						c.setActive(false);
					} else
					{
						c.setArea(materials.get(matindex - 1));
						AISCFileDatabaseHandler databaseHandler = unit.getDatabase();
						int myIndex = 0;
						while (myIndex < databaseHandler.GetNumberOfEntries() && c.getArea() != Float.parseFloat(
								databaseHandler.GetColumn("A", myIndex)))
						{
							myIndex++;
						}

						c.setEDIName(databaseHandler.GetColumn("EDI_Std_Nomenclature", myIndex));
						c.setRadius(Float.parseFloat(databaseHandler.GetColumn("rx", myIndex)));

					}
					connectionList.add(c);

				}

				// Column group header: the second field is the column count and the third is the
				// number of property sets.
				line = scanner.nextLine(); // Column group header
				scanner_in = new Scanner(line).useDelimiter(",");
				Integer.parseInt(scanner_in.next());
				int columnListSize = Integer.parseInt(scanner_in.next());

				int numElements = Integer.parseInt(scanner_in.next());
				// This reads past the single fixed line that Export writes after the header.
				line = scanner.nextLine(); // Data line
				ArrayList<Float> elements = new ArrayList<Float>();
				for (int i = 0; i < numElements; i++) {
					line = scanner.nextLine();
					scanner_in = new Scanner(line).useDelimiter(",");
					Integer.parseInt(scanner_in.next());
					// Only the second field (A) is kept from each property row, so it is the value
					// matched against the database below.
					float area = Float.parseFloat(scanner_in.next());
					elements.add(area);
				}

				// These skip the three filler lines that follow the column properties.
				line = scanner.nextLine(); // Void
				line = scanner.nextLine(); // Void
				line = scanner.nextLine(); // Void

				// Read the columns
				for (int i = 0; i < columnListSize; i++) {
					line = scanner.nextLine();
					scanner_in = new Scanner(line).useDelimiter(",");
					Integer.parseInt(scanner_in.next());
					int p1index = Integer.parseInt(scanner_in.next());
					int p2index = Integer.parseInt(scanner_in.next());

					Integer.parseInt(scanner_in.next());
					Integer.parseInt(scanner_in.next());
					// The fourth field (the fictitious node) and the fifth field are discarded;
					// the sixth field is the 1-based property set number.
					int elementindex = Integer.parseInt(scanner_in.next());

					Connection c = new Connection(pointList.get(p1index - 1), pointList.get(p2index - 1));
					// A property area of exactly 0.000349f marks an inactive column.
					if (elements.get(elementindex - 1) == 0.000349f)
					{ // Inactive connection
						c.setActive(false);
					} else
					{
						c.setArea(elements.get(elementindex - 1));

						AISCFileDatabaseHandler databaseHandler = unit.getDatabase();
						int myIndex = 0;
						while (myIndex < databaseHandler.GetNumberOfEntries() && c.getArea() != Float.parseFloat(
								databaseHandler.GetColumn("A", myIndex)))
						{
							myIndex++;
						}

						c.setEDIName(databaseHandler.GetColumn("EDI_Std_Nomenclature", myIndex));
						c.setRadius(Float.parseFloat(databaseHandler.GetColumn("rx", myIndex)));

					}

					// Columns are appended after every truss and flagged as columns, the ordering
					// that Import's member numbering relies on.
					c.setColumn(true);
					connectionList.add(c);
				}

			}
		} finally
		{
			scanner.close();
		}
		// Set the height from the lowest node (y negative)
		double smallestY = 0;
		// The height becomes the absolute value of the most negative y. Nodes with y ≥ 0 are
		// ignored, so the height is 0 when no node lies below zero.
		for (int i = 0; i < pointList.size(); i++) {
			Node n = pointList.get(i);
			if (n.getY() < smallestY) {
				smallestY = n.getY();
			}
		}

		unit.setDepth(0f);
		unit.setHeight((float) Math.abs(smallestY));

		return unit;

	}

	/**
	 * This function will read the Nodal displacements and the member actions
	 * 
	 * @param filename
	 * @param unit
	 * @param animated
	 * @param pointList
	 * @param connectionList
	 * @throws FileNotFoundException
	 */
	public static boolean Import(String filename, Unit unit, boolean animated, ArrayList<Node> pointList,
			ArrayList<Connection> connectionList) throws FileNotFoundException
	{

		// Scans the output file line by line. Exact header lines switch between displacement mode
		// and member-action mode, and the data lines are read only while one of those modes is
		// active.
		System.out.println("ImportSAPInput.Import()");

		boolean displacement = false;
		boolean actions = false;

		// Because only non-negative values can raise a maximum and only non-positive values can
		// lower a minimum, a maximum stays -1 when no qualifying member has a non-negative value.
		// Likewise, a minimum stays 1 when none has a non-positive value.
		float max_stress = -1, min_stress = 1, max_force = -1, min_force = 1, max_force_top = -1, min_force_top = 1,
				max_force_bottom = -1, min_force_bottom = 1, max_force_web = -1, min_force_web = 1;

		try
		{

			File fFile = new File(filename);

			Scanner scanner = new Scanner(fFile);

			try
			{
				while (scanner.hasNextLine()) {
					String line = scanner.nextLine();
					// After this header, four lines are skipped, and each following non-blank line
					// is a node row until another recognized header appears.
					if (line.equals(" N O D E   D I S P L A C E M E N T S / R O T A T I O N S"))
					{
						scanner.nextLine(); // First comment line
						scanner.nextLine(); // Second comment line
						scanner.nextLine(); // Void
						scanner.nextLine(); // Table header
						displacement = true;
						continue; // Or read the next line
					} else if (line.equals("   TRUSS MEMBER ACTIONS"))
					{
						scanner.nextLine(); // Comment line
						scanner.nextLine(); // Header
						displacement = false;
						actions = true;
						continue;
					} else if (line.equals(" S T A T I C   S O L U T I O N   T I M E   L O G") || line.equals(
							" .....BEAM FORCES AND MOMENTS"))
					{
						actions = false;
						continue;
					}

					if (!line.equals(""))
					{ // Line not blank
						if (displacement == true)
						{
							// A node row holds the node number, the load case and six values. Only
							// the three translations are used.
							Scanner scanner_in = new Scanner(line).skip(" ");
							int node_number = Integer.parseInt(scanner_in.next());
							// Node numbers above pointList.size(), such as the fictitious node,
							// are skipped.
							if (node_number <= pointList.size())
							{ // Ignore the fictitious node

								// Load Case Number
								int load_case_number = Integer.parseInt(scanner_in.next());
								float displacement_x = Float.parseFloat(scanner_in.next()); // 1
								float displacement_y = Float.parseFloat(scanner_in.next()); // 2
								float displacement_z = Float.parseFloat(scanner_in.next()); // 3
								float rotation_x = Float.parseFloat(scanner_in.next()); // 4
								float rotation_y = Float.parseFloat(scanner_in.next()); // 5
								float rotation_z = Float.parseFloat(scanner_in.next()); // 6
								Node p = pointList.get(node_number - 1);
								// The displacements are passed in x, z, y order, following the
								// file's axis order used for coordinates.
								p.setNodeDisplacement(displacement_x, displacement_z, displacement_y);
							}

						} else if (actions == true)
						{
							Scanner scanner_in = new Scanner(line).skip(" ");
							int member_number = Integer.parseInt(scanner_in.next()); // Member number
							// The member number directly indexes connectionList, which lines up
							// with truss element numbering only when all trusses precede all
							// columns.
							if (member_number <= connectionList.size())
							{
								// An asterisk in the stress/force columns means an unreadable value

								if (line.substring(16, line.length()).contains("*"))
								{
									return false;
								}
								float stress = Float.parseFloat(line.substring(16, 31)); // value in specified location
								float force = Float.parseFloat(
										line.substring(31, line.length())); // value in specified location

								// Add the force to the corresponding element
								Connection c = connectionList.get(member_number - 1);
								Node p1 = c.getP1();
								Node p2 = c.getP2();
								c.setForce(force);
								c.setStress(stress);
								// Only non-column members feed the extremes. Members with both
								// ends B count as bottom, both ends T count as top, and all
								// others, including those touching UB nodes, count as web.
								if (connectionList.get(member_number - 1).isColumn() == false)
								{

									// Separate top, bottom and web forces
									if (p1.getName().startsWith("B") && p2.getName().startsWith("B"))
									{ // Bottom
										// Check max and min relative forces
										if (force >=0 && force > max_force_bottom)
										{
											max_force_bottom = force;
										}
										if (force <=0 && force < min_force_bottom)
										{
											min_force_bottom = force;
										}
									} // Top
									else if (p1.getName().startsWith("T") && p2.getName().startsWith("T"))
									{
										if (force >=0 && force > max_force_top)
										{
											max_force_top = force;
										}
										if (force <=0 && force < min_force_top)
										{
											min_force_top = force;
										}
									} // Web
									else {
										if (force >=0 && force > max_force_web)
										{
											max_force_web = force;
										}
										if (force <=0 &&  force < min_force_web)
										{
											min_force_web = force;
										}
									}

									// These overall stress and force extremes cover every
									// non-column member, whatever its chord type.
									if (stress >=0 && stress > max_stress)
									{
										max_stress = stress;
									}
									if (stress <=0 && stress < min_stress)
									{
										min_stress = stress;
									}
									if (force >=0 && force > max_force)
									{
										max_force = force;
									}
									if (force <=0 && force < min_force)
									{
										min_force = force;
									}

								}

							}

						}
					}

				}
				// Update the min and max values for the whole unit
				unit.setMinStress(min_stress);
				// The extremes are stored only when the whole file was read without a '*' value.
				unit.setMaxStress(max_stress);
				unit.setMaxForce(max_force);
				unit.setMinForce(min_force);
				unit.setMaxForceTop(max_force_top);
				unit.setMinForceTop(min_force_top);
				unit.setMaxForceBottom(max_force_bottom);
				unit.setMinForceBottom(min_force_bottom);
				unit.setMaxForceWeb(max_force_web);
				unit.setMinForceWeb(min_force_web);

			} finally
			{
				scanner.close();
			}

		} catch (FileNotFoundException ex)
		{
			// Only a missing file returns false here. A malformed number throws
			// NumberFormatException, which propagates to the caller after the scanner is closed.
			return false;
		}

		// A missing file is caught above and returns false.
		return true;

	}

}
