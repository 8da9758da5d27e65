/*
 * Exercises the analysis stage of a freshly built window: design checks, deck export, result
 * import, force colours and glyphs, deflection and animation, selection by stress range, and the
 * return to editing. Each test gets a new MainWindow and scene from setUp; most tests import the
 * results listing first, then drive Unit's view methods and read the outcome back from the X3D
 * scene. Scene values are found by DEF names built from zero-based list indices, so member k of
 * the listing is index k-1. Helpers that read menus, output or status first drain the Swing event
 * queue. edgeDesignLog builds and disposes its own EDGE-supported windows.
 */
package org.cysazo;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.brararix.Unit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.web3d.x3d.sai.MFNode;
import org.web3d.x3d.sai.X3DField;
import org.web3d.x3d.sai.X3DNode;
import org.web3d.x3d.sai.X3DScene;
import org.web3d.x3d.sai.stub.Events;

/** Analysis jobs and selection by stress range on a UNIT5 1x1 CORNER structure (22 nodes, 49 trusses, 4 columns). */
public class AnalysisJobsTest {
    /**
     * Listing read by most tests; member 4 and node 14 in it land at connection index 3 and point
     * index 13.
     */
    static final String LISTING = "src/test/resources/results_unit5_1x1.txt";

    /**
     * Rebuilt by setUp for every test, so results and view changes never leak between tests.
     */
    MainWindow mw;
    X3DScene scene;
    File tmp;

    @Before
    public void setUp() throws Exception {
        mw = new MainWindow();
        mw.InitUnit(MainWindow.UnitType.UNIT5, MainWindow.SupportType.CORNER, new float[] { 600, 600 },
                new int[] { 1, 1 }, 600, 60, 120, 10, 30, 0, "");
        // Every lookup helper below resolves its DEF names against this scene.
        scene = (X3DScene) mw.x3dComponent.getBrowser().getExecutionContext();
        // Scratch file for the exported deck and the hand-written listings; tearDown deletes it.
        tmp = File.createTempFile("analysis", ".txt");
    }

    @After
    public void tearDown() {
        tmp.delete();
        // Disposing matters because each test opens a new window.
        mw.dispose();
    }

    /** A field's value in the stand-in: float[] for colours and vectors, X3DNode for SFNode */
    static Object value(X3DField f) {
        return Events.value(f);
    }

    float[] color(int member) throws Exception {
        // Index is the zero-based position in getConnectionList, the same index the force and
        // stress asserts use.
        return (float[]) value(scene.getNamedNode("member_material-" + member).getField("diffuseColor"));
    }

    float[] nodeAt(int node) throws Exception {
        // The translation field holds the drawn position, so it shows deflection and animation
        // offsets.
        return (float[]) value(scene.getNamedNode("node-" + node).getField("translation"));
    }

    /** Geometry type of the force glyph drawn beside a member's own shape, or null if none */
    String glyph(int member) throws Exception {
        MFNode children = (MFNode) scene.getNamedNode("connectionRotationXZ-" + member).getField("children");
        // Child 0 is the member's own shape, so a glyph exists only when there is a second child.
        return children.getSize() < 2 ? null : shapeIn(children.get1Value(1));
    }

    /**
     * Walks down first children until a Shape is reached and returns its geometry node's name, for
     * example "Cone"; an empty group yields null.
     */
    static String shapeIn(X3DNode n) throws Exception {
        if (n.getNodeName().equals("Shape")) {
            return ((X3DNode) value(n.getField("geometry"))).getNodeName();
        }
        MFNode children = (MFNode) n.getField("children");
        return children.getSize() == 0 ? null : shapeIn(children.get1Value(0));
    }

    /** True when every post-analysis menu item is enabled (or, for false, every one disabled) */
    boolean postItemsEnabled(boolean enabled) throws Exception {
        // An empty invokeAndWait returns only after every event already queued on the Swing thread
        // has run. The isEmpty check stops an empty item list from passing, since allMatch on an
        // empty stream is true.
        SwingUtilities.invokeAndWait(() -> { });
        return !mw.postAnalysisItems.isEmpty() && mw.postAnalysisItems.stream().allMatch(i -> i.isEnabled() == enabled);
    }

    String output() throws Exception {
        // Drained for the same reason as postItemsEnabled, so text written on the Swing thread is
        // visible.
        SwingUtilities.invokeAndWait(() -> { });
        return mw.output.getText();
    }

    String status() throws Exception {
        SwingUtilities.invokeAndWait(() -> { });
        return mw.status.getText();
    }

    @Test
    public void designCheckResizesEveryLayerForTheCurrentLoads() throws Exception {
        mw.unit.setSuperImposedDeadLoad(200); // top members were sized 0.625 in2 at 10 psf
        // Index 12 is a top member and index 30 a web member, so this checks that both layers are
        // resized.
        mw.designCheck();
        assertEquals(2.82f, mw.unit.getConnectionList().get(12).getArea(), 1e-4);
        assertEquals(17.2f, mw.unit.getConnectionList().get(30).getArea(), 1e-4);
        // designCheck writes a "Sections:" heading, while building a structure writes the "Design
        // check:" heading seen below.
        assertTrue(output().startsWith("Sections: top HSS3.500X.300, bottom W12X40, web HSS10X.625"));

        // UNIT2's long top members (k*l/r above Cc) take the elastic allowable stress
        MainWindow slender = new MainWindow();
        // A second window that tearDown does not know about, so it is disposed by hand.
        slender.InitUnit(MainWindow.UnitType.UNIT2, MainWindow.SupportType.CORNER, new float[] { 600, 600 },
                new int[] { 1, 1 }, 600, 60, 120, 10, 30, 0, "");
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(slender.output.getText().startsWith("Design check: top W10X49, bottom HSS4X.313, web W10X22"));
        slender.dispose();
    }

    @Test
    public void exportWritesTheDeckHeaderNodesAndTopNodeLoads() throws Exception {
        mw.unit.exportSAPFile(tmp.getPath(), "Deck");
        List<String> deck = Files.readAllLines(tmp.toPath());
        assertEquals("u5m1x1d10.0s30.0e60.0h120.0,Deck", deck.get(0));
        // The leading 23 equals the node lines that follow: node k sits at list index k+1, so node
        // 23 is at index 24.
        assertEquals("23,2,1,0,0,0,0", deck.get(1));
        assertEquals(" 1,  0,0,0,0,0,0,300.000,300.000,-30.000,0,0", deck.get(2));
        assertEquals(" 14, 0,0,0,0,0,0,0.000,0.000,30.000,0,0", deck.get(15));
        assertEquals(" 19, 1,1,1,1,1,1,300.000,300.000,-150.000,0,0", deck.get(20));
        assertEquals(" 23, 1,1,1,1,1,1,252000,252000,300000,0,0", deck.get(24));
        // This control line comes right after the node block; its 49 matches the 49 trusses.
        assertEquals("1,49,3", deck.get(25));
        assertEquals("1,0,0,0", deck.get(deck.size() - 1));
        // One load line per top node (10..18); together they carry (10 + 30) psf on 50 x 50 ft
        List<String> loads = deck.subList(deck.size() - 11, deck.size() - 2);
        double total = 0;
        for (int i = 0; i < loads.size(); i++) {
            String[] f = loads.get(i).split(",");
            assertEquals(String.valueOf(10 + i), f[0]);
            assertEquals("0.000", f[2]);
            total += Double.parseDouble(f[4]);
        }
        // 40 psf on a 50 by 50 ft area is 40 × 2500 = 100000 lb; the sign is negative because the
        // load points down.
        assertEquals(-100000, total, 0.01);
        assertEquals("", deck.get(deck.size() - 2));
    }

    @Test
    public void importStoresResultsEntersAnalyzingAndEnablesPostAnalysis() throws Exception {
        assertTrue(postItemsEnabled(false));
        // Here the flag is false; the fixed-column listings below pass true.
        assertTrue(mw.importResults(mw.unit, LISTING, false));
        assertEquals(8320f, mw.unit.getConnectionList().get(3).getForce(), 0);
        assertEquals(4000f, mw.unit.getConnectionList().get(3).getStress(), 0);
        assertEquals(-2500f, mw.unit.getConnectionList().get(15).getForce(), 0);
        // Indices 0 to 48 are the 49 trusses, so 49 is the first column.
        assertEquals(0f, mw.unit.getConnectionList().get(49).getForce(), 0); // column block is not read
        // the file's (dx, dy, dz) are (x, z, y): dz is the vertical one
        assertEquals(0.002, mw.unit.getPointList().get(13).getXDisplacement(), 1e-6);
        assertEquals(-0.310, mw.unit.getPointList().get(13).getYDisplacement(), 1e-6);
        assertEquals(0.005, mw.unit.getPointList().get(13).getZDisplacement(), 1e-6);
        assertTrue(output().contains("RESULTS FROM SAP IV"));
        assertEquals("ANALYZING", status());
        assertTrue(postItemsEnabled(true));
        mw.unit.clearResults(); // every clearResults calls disablePostAnalysis
        assertTrue(postItemsEnabled(false));
    }

    @Test
    public void classicListingIsReadByFixedColumnsAndAMissingFileIsRefused() throws Exception {
        // The member row uses widths 5, 10, 15 and 15: member 4, then 1, then 4000.000 and
        // 8320.000, of which the last becomes the force.
        Files.write(tmp.toPath(), Arrays.asList(" N O D E   D I S P L A C E M E N T S / R O T A T I O N S",
                "", " NODE", " NUMBER", "", "    14     1   0.002   0.005  -0.310   0 0 0",
                "   TRUSS MEMBER ACTIONS", " MEMBER", " NUMBER", String.format(" %5d%10d%15.3f%15.3f", 4, 1, 4000.0, 8320.0),
                " .....BEAM FORCES AND MOMENTS"));
        // A missing file is refused before anything changes, so the state stays EDITING.
        assertFalse(mw.importResults(mw.unit, tmp.getPath() + ".missing", true));
        assertEquals(Unit.UnitState.EDITING, mw.unit.getInteractionState());
        assertTrue(mw.importResults(mw.unit, tmp.getPath(), true));
        assertEquals(8320f, mw.unit.getConnectionList().get(3).getForce(), 0);
        assertEquals(-0.310, mw.unit.getPointList().get(13).getYDisplacement(), 1e-6);
        assertEquals(Unit.UnitState.ANALYZING, mw.unit.getInteractionState());
        assertTrue(postItemsEnabled(true));
    }

    @Test
    public void malformedListingsAreRefusedAndTheStateStaysEditing() throws Exception {
        // One listing has a non-numeric force ("four") and the other a row missing its last field;
        // both must be refused as a whole.
        String[][] bad = { { "TRUSS MEMBER ACTIONS", "", "", "", "  1  1  2000.0  4160.0", "  2  1  2000.0  four" },
            { "TRUSS MEMBER ACTIONS", "", "", "", "  1  1  2000.0" } };
        for (String[] listing : bad) {
            Files.write(tmp.toPath(), Arrays.asList(listing));
            assertFalse(mw.importResults(mw.unit, tmp.getPath(), false));
            assertEquals(Unit.UnitState.EDITING, mw.unit.getInteractionState());
            // The message starts with the path, so a caller can tell which listing failed.
            assertTrue(output().startsWith("The result listing " + tmp.getPath() + " could not be read."));
            assertTrue(postItemsEnabled(false));
        }
        // A fixed-column row whose value columns hold asterisks instead of digits is refused too.
        Files.write(tmp.toPath(), Arrays.asList("   TRUSS MEMBER ACTIONS", "", "", "     4         1***************"));
        assertFalse(mw.importResults(mw.unit, tmp.getPath(), true));
        assertEquals(Unit.UnitState.EDITING, mw.unit.getInteractionState());
    }

    @Test
    public void forceColoursAndTheirHighlightRecolourMembers() throws Exception {
        mw.importResults(mw.unit, LISTING, false);
        // Force colours follow the sign and size of each member's force.
        mw.unit.ShowForceColor(true);
        assertArrayEquals(Unit.getTensionColor(), color(3), 1e-6f);      // 8320, the largest tension
        assertArrayEquals(Unit.getCompressionColor(), color(27), 1e-6f); // -5640, the largest compression
        assertArrayEquals(Unit.getNoForceColor(), color(31), 1e-6f);     // 0
        // With the second flag false, only each layer's extreme forces keep a strong colour, so
        // member 0 at 4160 drops to the no-force colour.
        mw.unit.HighlightForceColor(true, false);
        assertArrayEquals(Unit.getNoForceColor(), color(0), 1e-6f);      // 4160, half the bottom maximum
        assertArrayEquals(Unit.getTensionColor(), color(3), 1e-6f);
        assertArrayEquals(Unit.getCompressionColor(), color(15), 1e-6f); // -2500, the top minimum
        mw.unit.HighlightForceColor(false, false); // hands back to the force colours
        // Turning the highlight off brings back a graded force colour for member 0, not the
        // no-force colour.
        assertArrayEquals(new float[] { 0.3f, 0.3f, 0.6f }, color(0), 1e-6f);
    }

    @Test
    public void forceGlyphsAndTheirHighlights() throws Exception {
        mw.importResults(mw.unit, LISTING, false);
        // Only the extreme members get cones: member 15 (-2500, the top minimum) does, member 12
        // does not.
        mw.unit.HighlightForceGlyphCones(true, false);
        assertEquals("Cone", glyph(15));
        assertNull(glyph(12));
        // showing cones while the maximum-cone highlight is on keeps the highlight's cones
        mw.unit.ShowForceGlyphCones(true);
        assertEquals("Cone", glyph(15));
        assertNull(glyph(12));
        // Once the highlight is off, the cones shown at 204 cover every member, member 12
        // included.
        mw.unit.HighlightForceGlyphCones(false, false);
        assertEquals("Cone", glyph(12));
        mw.unit.ShowForceGlyphCones(false);
        assertNull(glyph(12));
        mw.unit.ShowForceGlyphCylinders(true);
        assertEquals("Cylinder", glyph(12));
        mw.unit.ShowForceGlyphCylinders(false);
        // With the second flag true the highlight picks the force nearest zero instead of the
        // extremes.
        mw.unit.HighlightForceGlyphCylinders(true, true);
        assertEquals("Cylinder", glyph(31)); // 0, the web force nearest zero
        assertNull(glyph(27));
    }

    @Test
    public void deflectedShapeAndAnimationMoveNodesByScaledDisplacement() throws Exception {
        mw.importResults(mw.unit, LISTING, false);
        mw.unit.setScaleFactor(20);
        mw.unit.setFractionAnimation(0.5f);
        // Node 13 rests at (0, 30, 0); the asserted offsets equal 20 times its displacement:
        // 0.002×20 = 0.04, -0.310×20 = -6.2, 0.005×20 = 0.1.
        assertArrayEquals(new float[] { 0.04f, 30 - 6.2f, 0.1f }, nodeAt(13), 1e-4f);
        // Removing the deflection puts the node back exactly at its undeformed position.
        mw.unit.removeDeflection();
        assertArrayEquals(new float[] { 0, 30, 0 }, nodeAt(13), 1e-4f);

        mw.unit.changeCycleInterval(4);
        mw.unit.loadAnimation();
        X3DNode sensor = scene.getNamedNode("myTimeSensor");
        // loadAnimation copies the interval set by changeCycleInterval onto the sensor and makes
        // it loop.
        assertEquals(4.0, (Double) value(sensor.getField("cycleInterval")), 1e-9);
        assertEquals(true, value(sensor.getField("loop")));
        // A sensor fraction event moves the nodes just as setFractionAnimation did at 223.
        Events.emit(sensor.getField("fraction_changed"), 0.5f);
        assertArrayEquals(new float[] { 0.04f, 30 - 6.2f, 0.1f }, nodeAt(13), 1e-4f);
        Events.emit(sensor.getField("time"), 2.5);
        mw.unit.pauseAnimation();
        // Pausing records the sensor's last time event as its pauseTime.
        assertEquals(2.5, (Double) value(sensor.getField("pauseTime")), 1e-9);
        mw.unit.removeAnimation();
        assertArrayEquals(new float[] { 0, 30, 0 }, nodeAt(13), 1e-4f);
        // After removeAnimation the sensor's events no longer move the nodes.
        Events.emit(sensor.getField("fraction_changed"), 0.5f);
        assertArrayEquals(new float[] { 0, 30, 0 }, nodeAt(13), 1e-4f);
    }

    @Test
    public void stressRangeSelectsOnlyMembersInRangeOfTheChosenLayers() throws Exception {
        mw.importResults(mw.unit, LISTING, false);
        // Only the web flag is true, and the range -1100 to -900 takes in the -1000 psi members.
        mw.selectByStressRange(-1100, -900, false, true, false); // top, web, bottom
        List<Integer> selected = new ArrayList<Integer>();
        for (int i = 0; i < mw.unit.getConnectionList().size(); i++) {
            if (mw.unit.getConnectionList().get(i).isSelected()) {
                selected.add(i);
            }
        }
        // the web members at -1000 psi; the top diagonals at -1000 psi are left out
        assertEquals(Arrays.asList(28, 30, 32, 34, 42, 43), selected);
        // Selected members are drawn in the selection colour rather than a layer or force colour.
        assertArrayEquals(Unit.getSelectedColor(), color(28), 1e-6f);
        mw.selectByStressRange(5000, 6000, true, true, true);
        // An empty match writes this message in place of a selection, with the bounds printed as
        // floats.
        assertEquals("No member has a stress between 5000.0 and 6000.0 psi.", output());
    }

    @Test
    public void backToEditingClearsTheForceViewsButKeepsTheResults() throws Exception {
        mw.importResults(mw.unit, LISTING, false);
        mw.unit.ShowForceColor(true);
        mw.unit.ShowForceGlyphCones(true);
        mw.unit.setFractionAnimation(0.5f);
        // Returning to EDITING puts back layer colours, removes glyphs and undoes the deflection,
        // while the imported forces stay stored.
        mw.unit.setInteractionState(Unit.UnitState.EDITING);
        assertArrayEquals(Unit.getBotColor(), color(3), 1e-6f);
        assertArrayEquals(Unit.getTopColor(), color(12), 1e-6f);
        assertNull(glyph(12));
        assertArrayEquals(new float[] { 0, 30, 0 }, nodeAt(13), 1e-4f);
        assertEquals(8320f, mw.unit.getConnectionList().get(3).getForce(), 0);
        assertEquals("EDITING", status());
        // the force views do nothing while editing
        mw.unit.ShowForceColor(true);
        mw.unit.setFractionAnimation(0.5f);
        assertArrayEquals(Unit.getBotColor(), color(3), 1e-6f);
        // In EDITING, ShowForceColor and setFractionAnimation leave colours and positions
        // unchanged.
        assertArrayEquals(new float[] { 0, 30, 0 }, nodeAt(13), 1e-4f);
    }

    /** The design log of an EDGE-supported structure, 200 ft square */
    static String edgeDesignLog(MainWindow.UnitType type, int modules) {
        MainWindow w = new MainWindow();
        // The module size is the 2400 width divided by the module count, so the overall size stays
        // fixed as the grid gets finer.
        w.InitUnit(type, MainWindow.SupportType.EDGE, new float[] { 2400, 2400 }, new int[] { modules, modules },
                2400f / modules, 60, 120, 10, 30, 0, "");
        // The log is read before dispose, so the window is closed whether or not the caller's
        // asserts pass.
        String log = w.unit.getDesignDebug();
        w.dispose();
        return log;
    }

    @Test
    public void forceCorrectionsHoldTheirValueBeyondTheFittedGrid() throws Exception {
        // UNIT1 past 14 units (7 modules) keeps the 14-unit corrections
        assertEquals(Arrays.stream(edgeDesignLog(MainWindow.UnitType.UNIT1, 7).split("\n")).filter(l -> l.contains("alpha1")).toList(),
                Arrays.stream(edgeDesignLog(MainWindow.UnitType.UNIT1, 8).split("\n")).filter(l -> l.contains("alpha1")).toList());
        // UNIT9 with 6 modules holds its bottom correction at 14, so the bottom layer stays in tension
        String layer = "";
        for (String line : edgeDesignLog(MainWindow.UnitType.UNIT9, 6).split("\n")) {
            // Each line containing "LAYER" becomes the current heading, so the check below applies
            // only to lines under a BOTTOM heading.
            layer = line.contains("LAYER") ? line : layer;
            if (layer.startsWith("BOTTOM") && line.contains("Calculated Force")) {
                // The value after ": " must be positive, which means tension; the failing line is
                // used as the assertion message.
                assertTrue(line, Float.parseFloat(line.split(": ")[1]) > 0);
            }
        }
    }
}
