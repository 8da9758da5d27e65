/*
 * Runs the file jobs on a 2 by 2 Unit5 built fresh for each test: saving and listing decks,
 * reopening them for editing or in a side-by-side compare view, exporting X3D and a CIS/2 deck,
 * and reading result listings. create records describe of the first Unit, so a reloaded structure
 * must reproduce it line for line. close deletes both deck files under resources and the temp
 * file, whatever the test left. Anything the window posts to the Swing thread is waited for before
 * the output or the menu state is read.
 */
package org.cysazo;

import static org.junit.Assert.*;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.swing.SwingUtilities;

import org.brararix.Unit;
import org.brararix.Unit5;
import org.io.SAPHandler;
import org.jallatix.Connection;
import org.jallatix.Node;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.web3d.x3d.sai.SFRotation;
import org.web3d.x3d.sai.X3DScene;
import org.web3d.x3d.sai.stub.Events;

/** File jobs: save/list/open, compare view, mirror, X3D export, CIS/2 deck. */
public class FileJobsTest {
    /**
     * Where saveProject and exportCis2 put the decks named filejobs-sap and filejobs-cis: an
     * input_ prefix, then a .txt or a .cis2.txt ending.
     */
    static final String SAP = "resources/input_filejobs-sap.txt", CIS = "resources/input_filejobs-cis.cis2.txt";
    private MainWindow mw;
    private Unit first;
    private List<String> structure;
    private File tmp;

    @Before
    public void create() throws Exception {
        mw = new MainWindow();
        mw.InitUnit(MainWindow.UnitType.UNIT5, MainWindow.SupportType.CORNER, new float[] { 1200, 1200 },
                new int[] { 2, 2 }, 600, 60, 120, 10, 30, 0, "");
        first = mw.unit;
        structure = describe(first);
        // A scratch file for cut-short decks and result listings, which each test writes as it
        // needs.
        tmp = File.createTempFile("filejobs", ".txt");
    }

    @After
    public void close() {
        mw.dispose();
        new File(SAP).delete();
        new File(CIS).delete();
        tmp.delete();
    }

    static X3DScene scene(org.web3d.x3d.sai.X3DComponent c) {
        return (X3DScene) c.getBrowser().getExecutionContext();
    }

    static float angleX(X3DScene s) {
        // The fourth value of an SFRotation is its angle, here the angle of the ViewpointX camera.
        float[] r = new float[4];
        ((SFRotation) s.getNamedNode("ViewpointX").getField("rotation")).getValue(r);
        return r[3];
    }

    String output() throws Exception {
        SwingUtilities.invokeAndWait(() -> {});
        return mw.output.getText();
    }

    /**
     * Sends a mouse event to view3D on the Swing thread and waits for it; x is always 400, so only
     * y moves a drag.
     */
    void mouse(int id, int mods, int y, int button) throws Exception {
        SwingUtilities.invokeAndWait(() -> mw.view3D.dispatchEvent(new MouseEvent(mw.view3D, id,
                System.currentTimeMillis(), mods, 400, y, 1, false, button)));
    }

    /** Node kinds, places and loads, members with their ends, areas and sections, and the area loads */
    static List<String> describe(Unit u) {
        // One line per node gives its first letter, coordinates to 3 places and load to 2; members
        // are written by the point-list indices of their ends, so two Units compare without
        // sharing objects.
        List<String> d = new ArrayList<String>();
        List<Node> nodes = u.getPointList();
        for (Node n : nodes) {
            d.add(String.format("%c %.3f %.3f %.3f %.2f", n.getName().charAt(0), n.getX(), n.getY(), n.getZ(), n.getLoad()));
        }
        for (Connection c : u.getConnectionList()) {
            d.add(nodes.indexOf(c.getP1()) + "-" + nodes.indexOf(c.getP2()) + " " + c.getArea() + " " + c.getEDIName()
                    + (c.isColumn() ? " column" : ""));
        }
        d.add(u.getSuperImposedDeadLoad() + " psf " + u.getSnowLoad() + " psf");
        return d;
    }

    @Test
    public void aSavedProjectIsListedAndOpensAgainForEditing() throws Exception {
        Locale home = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY); // a decimal comma would split the deck's fields
        try {
            mw.saveProject("filejobs-sap");
        } finally {
            // The locale is restored in finally so that later tests and describe format with the
            // usual default.
            Locale.setDefault(home);
        }
        // listProjects(false) lists saved decks and listProjects(true) CIS/2 decks; the header
        // read back is the name given to saveProject.
        ArrayList<String> decks = MainWindow.listProjects(false);
        assertTrue(decks.contains("input_filejobs-sap.txt"));
        assertEquals("filejobs-sap", SAPHandler.ReadFileHeaders(new String[] { "input_filejobs-sap.txt" })[0]);
        assertFalse(MainWindow.listProjects(true).contains("input_filejobs-sap.txt"));

        // Reopening for editing makes a new Unit5 that matches the first in describe, with depth
        // 60, height 120 and the EDITING state.
        assertTrue(mw.openProject(SAP, false, false));
        assertNotSame(first, mw.unit);
        assertTrue(mw.unit instanceof Unit5);
        assertEquals(structure, describe(mw.unit));
        assertEquals(60, mw.unit.getDepth(), 0);
        assertEquals(120, mw.unit.getHeight(), 0);
        assertEquals(Unit.UnitState.EDITING, mw.unit.getInteractionState());
        // Editable: the morph tool's hover has a geometry, a morph moves the top nodes, columns can be added
        X3DScene s = scene(mw.x3dComponent);
        Events.emit(s.getNamedNode("touchsensor_node-10").getField("isOver"), true);
        // The morph must raise node 10 above 30; group 8 then clears the selection, and group 5
        // picks the nodes that addColumnsToSelectedNodes gives new members.
        mw.selectGroup(4);
        mw.morphSelected(0, 12, 0);
        assertTrue(mw.unit.getPointList().get(10).getY() > 30);
        mw.selectGroup(8);
        mw.selectGroup(5);
        int members = mw.unit.getConnectionList().size();
        mw.unit.addColumnsToSelectedNodes();
        assertTrue(mw.unit.getConnectionList().size() > members);
    }

    @Test
    public void theCompareViewShowsTheSavedStructureAndFollowsTheMirroredCamera() throws Exception {
        mw.saveProject("filejobs-sap");
        mw.setMirror(true); // checked before the compare view opens: it mirrors once there
        // Opening with compare true keeps the main Unit and puts the deck into compareUnit, shown
        // as a second component of viewPanel with its own scene.
        assertTrue(mw.openProject(SAP, false, true));
        assertSame(first, mw.unit);
        assertEquals(structure, describe(mw.compareUnit));
        assertEquals(2, mw.viewPanel.getComponentCount());
        X3DScene main = scene(mw.x3dComponent), other = scene(mw.compareComponent);
        assertNotSame(main, other);
        // View-only: hovering is harmless (no morph geometry), and clicks reach nothing even with the selection tool
        Events.emit(other.getNamedNode("touchsensor_node-10").getField("isOver"), true);
        // Even with the selection action set on compareUnit, a full press and release on node 10
        // leaves it unselected.
        mw.compareUnit.setAction(MainWindow.Action.SELECTION.ordinal());
        for (boolean down : new boolean[] { true, false }) {
            Events.emit(other.getNamedNode("sensor-10").getField("isActive"), down);
            Events.emit(other.getNamedNode("touchsensor_node-10").getField("isActive"), down);
        }
        assertFalse(mw.compareUnit.getPointList().get(10).isSelected());

        // Viewpoint 4 puts the compare camera's angle at -π/2; with mirror on, the right drag that
        // turns the main camera turns the compare one to the same angle.
        mw.setViewpoint(4);
        assertEquals(-Math.PI / 2, angleX(other), 1e-4);
        // A right drag on the main view turns both cameras
        mouse(MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON3_DOWN_MASK, 300, MouseEvent.BUTTON3);
        mouse(MouseEvent.MOUSE_DRAGGED, InputEvent.BUTTON3_DOWN_MASK, 320, MouseEvent.NOBUTTON);
        mouse(MouseEvent.MOUSE_RELEASED, 0, 320, MouseEvent.BUTTON3);
        assertNotEquals(-Math.PI / 2, angleX(main), 1e-4);
        assertEquals(angleX(main), angleX(other), 1e-6);
        // With mirror off, viewpoint 0 resets only the main camera, so the compare one keeps its
        // dragged angle.
        mw.setMirror(false);
        mw.setViewpoint(0);
        assertEquals(0, angleX(main), 1e-6);
        assertNotEquals(0, angleX(other), 1e-4);

        // Results go into the compare unit, not the main one
        Files.write(tmp.toPath(), Arrays.asList("TRUSS MEMBER ACTIONS", "", "", "", "  1  1  2000.0  4160.0"));
        assertTrue(mw.importResults(mw.compareUnit, tmp.getPath(), false));
        assertEquals(4160f, mw.compareUnit.getConnectionList().get(0).getForce(), 0);
        assertEquals(Unit.UnitState.ANALYZING, mw.compareUnit.getInteractionState());
        assertEquals(Unit.UnitState.EDITING, mw.unit.getInteractionState());
        assertEquals(0f, mw.unit.getConnectionList().get(0).getForce(), 0);

        // closeCompare drops compareUnit and its view component.
        mw.closeCompare();
        assertNull(mw.compareUnit);
        assertEquals(1, mw.viewPanel.getComponentCount());
    }

    @Test
    public void x3dExportWritesEveryMemberAndShownNodeAndCopiesTheTextures() throws Exception {
        Path dir = Files.createTempDirectory("filejobs");
        try {
            mw.unit.exportX3D(dir.resolve("roof.x3d").toString());
            String x3d = new String(Files.readAllBytes(dir.resolve("roof.x3d")));
            List<Node> nodes = mw.unit.getPointList();
            List<Connection> members = mw.unit.getConnectionList();
            // Splitting with limit -1 keeps trailing pieces, so the piece count minus one is the
            // tag count: one Cylinder per member and one Sphere per node not named UB, which also
            // have no node-i DEF.
            assertEquals(members.size(), x3d.split("<Cylinder ", -1).length - 1);
            assertEquals(nodes.stream().filter(n -> !n.getName().startsWith("UB")).count(),
                    x3d.split("<Sphere ", -1).length - 1);
            for (int i = 0; i < nodes.size(); i++) {
                assertEquals(!nodes.get(i).getName().startsWith("UB"), x3d.contains("DEF='node-" + i + "'"));
            }
            assertTrue(x3d.contains("DEF='cylinder-" + (members.size() - 1) + "'"));
            // Each texture must be a byte-for-byte copy of its file in resources, placed in a
            // textures folder beside the export.
            String[] textures = { "rays_south.png", "rays_north.png", "rays_east.png", "rays_west.png", "rays_up.png",
                "rays_down.png", "concrete1.JPG", "ground_grass_1024_tile.jpg", "tree1.png", "tree2.png", "tree3.png",
                "tree4.png" };
            for (String t : textures) {
                assertArrayEquals(t, Files.readAllBytes(new File("resources", t).toPath()),
                        Files.readAllBytes(dir.resolve("textures").resolve(t)));
            }
        } finally {
            // Cleanup goes innermost first, since File.delete removes only empty folders.
            for (File f : dir.resolve("textures").toFile().listFiles()) {
                f.delete();
            }
            dir.resolve("textures").toFile().delete();
            dir.resolve("roof.x3d").toFile().delete();
            dir.toFile().delete();
        }
    }

    @Test
    public void theCis2DeckRoundTripsApartFromTheSapDecksAndTakesResults() throws Exception {
        mw.saveProject("filejobs-sap");
        mw.exportCis2("filejobs-cis");
        // The deck starts with a fixed line that ends in the given name, and listProjects(true)
        // lists it while the saved deck shows only under false.
        assertTrue(new String(Files.readAllBytes(new File(CIS).toPath())).startsWith("u5m2x2d10.0s30.0,filejobs-cis\n"));
        assertTrue(MainWindow.listProjects(true).contains("input_filejobs-cis.cis2.txt"));
        assertFalse(MainWindow.listProjects(true).contains("input_filejobs-sap.txt"));
        assertFalse(MainWindow.listProjects(false).contains("input_filejobs-cis.cis2.txt"));
        // A CIS/2 deck under a saved project's name leaves that project in place
        mw.exportCis2("filejobs-sap");
        assertTrue(MainWindow.listProjects(false).contains("input_filejobs-sap.txt"));
        // close deletes only SAP and CIS, so the deck made under the saved name is removed here.
        new File(SAP.replace(".txt", ".cis2.txt")).delete();
        // Neither reader takes the other's header
        assertFalse(mw.openProject(CIS, false, false));
        assertFalse(mw.openProject(SAP, true, false));
        assertSame(first, mw.unit);

        // The CIS/2 reader gives back the same describe lines but depth 0 and height 150, where
        // the saved deck gave 60 and 120.
        assertTrue(mw.openProject(CIS, true, false));
        assertEquals(structure, describe(mw.unit));
        assertEquals(0, mw.unit.getDepth(), 0);
        assertEquals(150, mw.unit.getHeight(), 1e-3);

        // A listing that cannot be read returns false and names its path in the output.
        assertFalse(mw.importCis2(tmp.getPath() + ".missing"));
        assertEquals("The result listing " + tmp.getPath() + ".missing could not be read.", output());
        // A fixed-width row of member number 4, then 1, 4000 and 8320; member 4 is list index 3
        // and takes the last value as its force.
        Files.write(tmp.toPath(), Arrays.asList("   TRUSS MEMBER ACTIONS", " MEMBER", " NUMBER",
                String.format(" %5d%10d%15.3f%15.3f", 4, 1, 4000.0, 8320.0), " .....BEAM FORCES AND MOMENTS"));
        assertTrue(mw.importCis2(tmp.getPath()));
        assertEquals(8320f, mw.unit.getConnectionList().get(3).getForce(), 0);
        // Taking results moves the Unit to ANALYZING and, once the Swing thread is drained,
        // enables the first post-analysis item.
        assertEquals(Unit.UnitState.ANALYZING, mw.unit.getInteractionState());
        SwingUtilities.invokeAndWait(() -> {});
        assertTrue(mw.postAnalysisItems.get(0).isEnabled());
    }

    @Test
    public void aFileThatIsNotADeckIsRefusedAndTheStructureStays() throws Exception {
        mw.saveProject("filejobs-sap");
        List<String> lines = Files.readAllLines(new File(SAP).toPath());
        // The first 20 lines of a real deck, so the header is right but the body stops short.
        Files.write(tmp.toPath(), lines.subList(0, 20)); // a deck cut short
        // pom.xml is no deck and resources/none.txt does not exist; each path is tried for editing
        // and for compare, and each must leave the same unit, no compareUnit, one view and the
        // message.
        for (String path : new String[] { "pom.xml", tmp.getPath(), "resources/none.txt" }) {
            for (boolean compare : new boolean[] { false, true }) {
                assertFalse(mw.openProject(path, false, compare));
                assertEquals(path + " is not a saved structure.", output());
                assertSame(first, mw.unit);
                assertNotNull(mw.unit);
                assertNull(mw.compareUnit);
                assertEquals(1, mw.viewPanel.getComponentCount());
            }
        }
        assertNotNull(scene(mw.x3dComponent).getNamedNode("node-10")); // the world was not replaced
    }
}
