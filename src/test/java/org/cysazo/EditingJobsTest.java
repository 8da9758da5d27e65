/*
 * Drives editing on a 2 by 2 Unit5 through the same calls and X3D events the window gets: group
 * selection, removal with undo and redo, morph drags and morphSelected, columns, loads and section
 * changes. Events are pushed into the stub scene with Events.emit and read back by node and field
 * name, so each check covers both the Unit's data and what the scene shows. fakeResults and
 * assertResultsCleared bracket every edit that must throw analysis results away. The first plants
 * a stress and the post-analysis state, and the second, after draining the Swing thread, expects
 * both to be gone.
 */
package org.cysazo;

import static org.junit.Assert.*;

import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.beltetro.Cylinder;
import org.beltetro.Geometry;
import org.brararix.Unit;
import org.jallatix.Connection;
import org.jallatix.Node;
import org.junit.Test;
import org.web3d.x3d.sai.MFNode;
import org.web3d.x3d.sai.X3DField;
import org.web3d.x3d.sai.X3DScene;
import org.web3d.x3d.sai.stub.Events;
import org.zenvatro.AISCFileDatabaseHandler;

public class EditingJobsTest {

    // Unit5 2x2: node 13 is T5 (-300, 30, -300), 10 T2 and 12 T4 300 in. from it, 4 B5 under it;
    // member 12 is top T1-T2, 157 a corner column
    static MainWindow build() {
        return build(new MainWindow());
    }

    /**
     * Takes an existing window so that a tool chosen before any structure exists can be tested;
     * the module size 600 is 1200 / 2.
     */
    static MainWindow build(MainWindow mw) {
        mw.InitUnit(MainWindow.UnitType.UNIT5, MainWindow.SupportType.CORNER, new float[] { 1200, 1200 },
                new int[] { 2, 2 }, 600, 60, 120, 10, 30, 0, "");
        assertNotNull(mw.unit);
        return mw;
    }

    static X3DScene scene(MainWindow mw) {
        return (X3DScene) mw.x3dComponent.getBrowser().getExecutionContext();
    }

    /** The stand-in field's value (SFColor and SFInt32 have no public getter) */
    static Object value(X3DScene s, String node, String field) {
        return Events.value(s.getNamedNode(node).getField(field));
    }

    /** Old results, as an import leaves them */
    static void fakeResults(MainWindow mw) {
        // Sets the post-analysis flag and a stress of 100 on member 0, the two things
        // assertResultsCleared looks at, so both must change together.
        mw.setPostAnalysis(true);
        mw.unit.getConnectionList().get(0).setStress(100);
    }

    static void assertResultsCleared(MainWindow mw) throws Exception {
        SwingUtilities.invokeAndWait(() -> { });
        // The Swing thread is drained first, since the menu state may be set there; then member
        // 0's stress must be 0 and the first post-analysis item disabled.
        assertEquals(0, mw.unit.getConnectionList().get(0).getStress(), 0);
        assertFalse(mw.postAnalysisItems.get(0).isEnabled());
    }

    static JMenuItem menuItem(MainWindow mw, String menu, String text) {
        // An item is matched only inside the menu whose own text equals menu; a missing item fails
        // with its text.
        for (int m = 0; m < mw.getJMenuBar().getMenuCount(); m++) {
            for (java.awt.Component item : mw.getJMenuBar().getMenu(m).getMenuComponents()) {
                if (mw.getJMenuBar().getMenu(m).getText().equals(menu) && item instanceof JMenuItem
                        && ((JMenuItem) item).getText().equals(text)) {
                    return (JMenuItem) item;
                }
            }
        }
        throw new AssertionError(text);
    }

    static float y(X3DScene s, int i) throws Exception {
        // The second component of the node's translation is its height in the scene.
        return ((float[]) value(s, "node-" + i, "translation"))[1];
    }

    static void emit(X3DScene s, String node, String field, Object v) {
        Events.emit(s.getNamedNode(node).getField(field), v);
    }

    static float[] colour(X3DScene s, String material) throws Exception {
        return (float[]) value(s, material, "diffuseColor");
    }

    /** A press and release on node i, in the order the browser delivers them */
    static void click(X3DScene s, int i) {
        emit(s, "sensor-" + i, "isActive", true);
        emit(s, "touchsensor_node-" + i, "isActive", true);
        emit(s, "sensor-" + i, "isActive", false);
        emit(s, "touchsensor_node-" + i, "isActive", false);
    }

    /** A drag on node i in MORPHING: hover, press, move, release, and the last move after it */
    static void drag(X3DScene s, int i, float[] t) {
        emit(s, "touchsensor_node-" + i, "isOver", true);
        emit(s, "sensor-" + i, "isActive", true);
        emit(s, "touchsensor_node-" + i, "isActive", true);
        emit(s, "sensor-" + i, "translation_changed", t);
        emit(s, "sensor-" + i, "isActive", false);
        emit(s, "touchsensor_node-" + i, "isActive", false);
        emit(s, "sensor-" + i, "translation_changed", t);
        emit(s, "touchsensor_node-" + i, "isOver", false);
    }

    @Test
    public void toolAndGroupSelection() throws Exception {
        // A tool chosen before any structure exists is applied to the next one
        MainWindow mw = new MainWindow();
        mw.setAction(MainWindow.Action.SELECTION);
        // In SELECTION the drag sensor of node 13 has maxPosition {0, 0}, so it cannot move;
        // MORPHING opens it to {0, -1}.
        X3DScene s = scene(build(mw));
        assertArrayEquals(new float[] { 0, 0 }, (float[]) value(s, "sensor-13", "maxPosition"), 0);
        mw.setAction(MainWindow.Action.MORPHING);
        assertArrayEquals(new float[] { 0, -1 }, (float[]) value(s, "sensor-13", "maxPosition"), 0);

        List<Node> pl = mw.unit.getPointList();
        Connection column = mw.unit.getConnectionList().get(157);
        // Group 4 selects T5 (node 13) but not B5 (node 4), and group 7 selects the corner column
        // 157; both show the selected colour until group 8 clears them and restores the node
        // colour.
        mw.selectGroup(4);
        mw.selectGroup(7);
        assertTrue(pl.get(13).isSelected() && column.isSelected());
        assertFalse(pl.get(4).isSelected());
        assertArrayEquals(Unit.getSelectedColor(), colour(s, "material-13"), 0);
        assertArrayEquals(Unit.getSelectedColor(), colour(s, "member_material-157"), 0);
        mw.selectGroup(8);
        assertFalse(pl.get(13).isSelected() || column.isSelected());
        assertArrayEquals(Unit.getNodeColor(), colour(s, "material-13"), 0);
    }

    @Test
    public void removeUndoRedoKeepsFiveSteps() throws Exception {
        MainWindow mw = build();
        X3DScene s = scene(mw);
        Unit u = mw.unit;
        // Group 0 takes top member 12 but not member 0, which stays active; a removed member's
        // switch shows choice -1 and a shown one 0.
        Connection top = u.getConnectionList().get(12);
        mw.selectGroup(0);
        u.removeSelected();
        assertFalse(top.isActive());
        assertTrue(u.getConnectionList().get(0).isActive());
        assertEquals(-1, value(s, "switch_connection-12", "whichChoice"));
        u.undo();
        assertTrue(top.isActive());
        assertEquals(0, value(s, "switch_connection-12", "whichChoice"));
        u.redo();
        assertFalse(top.isActive());
        assertEquals(-1, value(s, "switch_connection-12", "whichChoice"));
        // five more recorded steps push out the one that holds the removed members
        for (int i = 0; i < 5; i++) {
            mw.morphSelected(0, 12, 0);
        }
        // The removal plus five morphs make six steps, but only the last five are kept, so the
        // sixth undo finds nothing and member 12 stays removed.
        for (int i = 0; i < 6; i++) {
            u.undo();
        }
        assertFalse(top.isActive());
    }

    @Test
    public void morphDragMovesNodesInsideTheRadiusAndUndoes() throws Exception {
        MainWindow mw = build();
        X3DScene s = scene(mw);
        List<Node> pl = mw.unit.getPointList();
        drag(s, 13, new float[] { 0, 50, 0 });
        // default Sphere of radius 600, smooth curve: full move at the centre, half at 300 in.
        assertEquals(80, pl.get(13).getY(), 1e-3);
        assertEquals(80, y(s, 13), 1e-3);
        // T2 is 300 in. from T5, half the radius, so it rises half of 50: 30 + 25 = 55; B5 under
        // T5 also moves up from -30.
        assertEquals(55, pl.get(10).getY(), 1e-3);
        assertTrue(pl.get(4).getY() > -30);
        mw.unit.undo();
        // Undo restores both the Unit's coordinates and the scene translation.
        assertEquals(30, pl.get(13).getY(), 0);
        assertEquals(30, y(s, 13), 0);
        assertEquals(30, pl.get(10).getY(), 0);
    }

    @Test
    public void morphGeometryFunctionInfluenceLocksRadial() throws Exception {
        MainWindow mw = build();
        X3DScene s = scene(mw);
        List<Node> pl = mw.unit.getPointList();
        // applyTo(1) is the top-only influence that keeps B5 at -30 below; the next two calls
        // switch to the morph geometry of size 400 and to transfer function 1.
        mw.unit.applyTo(1);
        mw.setMorphGeometry(true, 400);
        mw.setTransferFunction(1);
        drag(s, 13, new float[] { 0, 50, 0 });
        assertEquals(80, pl.get(12).getY(), 1e-3); // on the cylinder's X axis
        assertEquals(42.5, pl.get(10).getY(), 1e-3); // linear: 1 - 300/400
        assertEquals(-30, pl.get(4).getY(), 0); // the top-only influence carried over
        mw.unit.undo();

        Geometry g = mw.unit.getGeometry();
        ((Cylinder) g).SetOrientation(90);
        // The cylinder is turned by 90, X is freed, Y is locked and the push becomes radial, so
        // the drag's 50 in Y is dropped: T5 keeps Y 30 and moves 20 in X to -280.
        g.setXLocked(false);
        g.setYLocked(true);
        g.setRadial(true);
        mw.setTransferFunction(3); // replaces the curve the first drag cached
        drag(s, 13, new float[] { 20, 50, 0 });
        assertEquals(-280, pl.get(13).getX(), 1e-3);
        assertEquals(30, pl.get(13).getY(), 1e-3);
        // T2 now lies on the axis, T4 300 in. off it; both pushed 30 in. away from T5, in full
        assertEquals(-280, pl.get(10).getX(), 1e-3);
        assertEquals(30, pl.get(10).getZ(), 1e-3);
        // T4's X is the drag's 20 plus the 30 in. radial push.
        assertEquals(20 + 30, pl.get(12).getX(), 1e-3);
    }

    @Test
    public void morphSelectedMovesAroundTheSelectedNode() throws Exception {
        MainWindow mw = build();
        X3DScene s = scene(mw);
        List<Node> pl = mw.unit.getPointList();
        mw.setAction(MainWindow.Action.SELECTION);
        // click selects only in SELECTION; MORPHING is chosen after it, and hovering over the
        // unselected far corner and leaving must not take node 13's selected colour away.
        click(s, 13);
        assertTrue(pl.get(13).isSelected());
        mw.setAction(MainWindow.Action.MORPHING);
        emit(s, "touchsensor_node-46", "isOver", true); // the far corner, not selected
        emit(s, "touchsensor_node-46", "isOver", false);
        assertArrayEquals(Unit.getSelectedColor(), colour(s, "material-13"), 0);
        fakeResults(mw);
        // With node 13 selected, a Y of 12 raises it to 42 and T2, 300 in. away, by half, to 36;
        // since fakeResults ran just before, the morph must clear the results.
        mw.morphSelected(0, 12, 0);
        assertEquals(42, pl.get(13).getY(), 1e-3);
        assertEquals(42, y(s, 13), 1e-3);
        assertEquals(36, pl.get(10).getY(), 1e-3);
        assertResultsCleared(mw);
    }

    @Test
    public void columnsByBasePlacementAndOnSelectedNodes() throws Exception {
        MainWindow mw = build();
        X3DScene s = scene(mw);
        Unit u = mw.unit;
        int nodes = u.getPointList().size(), members = u.getConnectionList().size();
        // In BASE_PLACEMENT, a hover and then a click on B5 (node 4) add one U node at the end of
        // the point list and one column from node 4 to it, with section HSS10X.500 and a transform
        // named after the new member index.
        mw.setAction(MainWindow.Action.BASE_PLACEMENT);
        emit(s, "touchsensor_node-4", "isOver", true);
        click(s, 4);
        assertEquals(nodes + 1, u.getPointList().size());
        assertEquals(members + 1, u.getConnectionList().size());
        Connection c = u.getConnectionList().get(members);
        assertTrue(c.isColumn() && c.getP1() == u.getPointList().get(4));
        assertTrue(u.getPointList().get(nodes).getName().startsWith("U"));
        assertEquals("HSS10X.500", c.getEDIName());
        assertNotNull(s.getNamedNode("connectionTransform-" + members));
        // One undo takes back both the new node and the column.
        u.undo();
        assertEquals(nodes, u.getPointList().size());
        assertEquals(members, u.getConnectionList().size());

        // Column kind 1 gives several legs per node, as the count below expects; node 22 is
        // selected by a click, and the menu item adds the legs, every new member a column.
        mw.setColumnKind(1);
        mw.setAction(MainWindow.Action.SELECTION);
        click(s, 22);
        fakeResults(mw);
        menuItem(mw, "Columns", "Add columns to selected nodes").doClick();
        assertTrue(u.getConnectionList().size() > members + 1); // a pyramid has several legs
        for (int i = members; i < u.getConnectionList().size(); i++) {
            assertTrue(u.getConnectionList().get(i).isColumn());
        }
        assertResultsCleared(mw);
    }

    @Test
    public void loads() throws Exception {
        MainWindow mw = build();
        X3DScene s = scene(mw);
        Unit u = mw.unit;
        List<Node> pl = u.getPointList();
        float perPsf = pl.get(13).getLoad() / 40; // 10 psf dead + 30 psf snow
        // perPsf is node 13's load per psf, from the starting 10 + 30 = 40; a dead load of 20 then
        // gives 50 * perPsf, and snow 0 leaves 20 * perPsf.
        u.setSuperImposedDeadLoad(20);
        assertEquals(50 * perPsf, pl.get(13).getLoad(), 1e-2);
        u.setSnowLoad(0);
        assertEquals(20 * perPsf, pl.get(13).getLoad(), 1e-2);

        // Group 6 takes node 13 but not node 4, and addExtraLoad sets the Y component to -1000 on
        // the selected top node.
        mw.selectGroup(6);
        fakeResults(mw);
        mw.addExtraLoad(0, -1000, 0);
        assertEquals(-1000, pl.get(13).getExtraLoadVector(1), 0);
        assertEquals(0, pl.get(4).getExtraLoadVector(1), 0); // bottom nodes take no point load
        assertResultsCleared(mw);

        // The load glyph is a second child of node-13, removed again when hidden; load colour
        // turns the material red, with green equal to blue and below 1.
        u.ShowLoadGlyph(true);
        assertEquals(2, ((MFNode) s.getNamedNode("node-13").getField("children")).getSize());
        u.ShowLoadGlyph(false);
        assertEquals(1, ((MFNode) s.getNamedNode("node-13").getField("children")).getSize());
        u.ShowLoadColor(true);
        float[] red = colour(s, "material-13");
        assertEquals(1, red[0], 0);
        assertTrue(red[1] < 1 && red[1] == red[2]);
        // Tessellation adds a scene node named coordinate-0.
        u.Tesselate(true);
        assertNotNull(s.getNamedNode("coordinate-0"));
    }

    @Test
    public void sectionChangesRadiusAreaAndWeight() throws Exception {
        MainWindow mw = build();
        X3DScene s = scene(mw);
        Unit u = mw.unit;
        mw.showWeight();
        // showWeight writes through the Swing thread, so the thread is drained before the output
        // is read; the text rounds to whole pounds.
        SwingUtilities.invokeAndWait(() -> { });
        double before = u.calculateTotalWeight();
        assertEquals("Total weight: " + String.format("%.0f", before) + " lb", mw.output.getText());

        AISCFileDatabaseHandler db = u.getDatabase();
        int row = 0;
        // Scans the section table row by row for W14X48; the row index is what assignSection
        // takes.
        while (!"W14X48".equals(db.GetColumn("EDI_Std_Nomenclature", row))) {
            row++;
        }
        double topLength = 0;
        for (Connection c : u.getConnectionList()) {
            // Every top-to-top member starts as W8X31, and their lengths are summed for the weight
            // check.
            if (c.getP1().getName().startsWith("T") && c.getP2().getName().startsWith("T")) {
                assertEquals("W8X31", c.getEDIName());
                topLength += c.getLength();
            }
        }
        mw.selectGroup(0);
        fakeResults(mw);
        mw.assignSection(row);
        Connection top = u.getConnectionList().get(12);
        // Radius and area come from the rx and A columns of that row, and the X scale of the
        // scene's cylinder follows the radius.
        assertEquals(Float.parseFloat(db.GetColumn("rx", row)), top.getRadius(), 0);
        assertEquals(Float.parseFloat(db.GetColumn("A", row)), top.getArea(), 0);
        assertEquals(top.getRadius(), ((float[]) value(s, "connectionScaleY-12", "scale"))[0], 0);
        // This holds only if group 0 is exactly the top-to-top members; the test takes each
        // section's trailing number as weight per foot, so a 300 in. bar adds 300 / 12 * 17 = 425.
        assertEquals(before + topLength / 12 * (48 - 31), u.calculateTotalWeight(), 1e-3);
        assertResultsCleared(mw);
    }

    @Test
    public void removeMorphUndoWithNothingToActOnChangeNothing() throws Exception {
        MainWindow mw = build();
        X3DScene s = scene(mw);
        Unit u = mw.unit;
        // With nothing selected and no history, undo, redo, remove and morph each change nothing:
        // every member stays shown, and every node stays active with Yo 0 and Y at ±30 unless it
        // is a U node.
        u.undo();
        u.redo();
        u.removeSelected();
        mw.morphSelected(0, 12, 0);
        for (int i = 0; i < u.getConnectionList().size(); i++) {
            assertTrue(u.getConnectionList().get(i).isActive());
            assertEquals(0, value(s, "switch_connection-" + i, "whichChoice"));
        }
        for (Node n : u.getPointList()) {
            assertTrue(n.isActive());
            assertEquals(0, n.getYo(), 0);
            assertTrue(n.getY() == 30 || n.getY() == -30 || n.getName().startsWith("U"));
        }
        assertEquals(30, y(s, 13), 0);
    }
}
