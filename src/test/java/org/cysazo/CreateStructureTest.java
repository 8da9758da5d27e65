package org.cysazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.brararix.Unit;
import org.jallatix.Connection;
import org.jallatix.Node;
import org.junit.Test;
import org.web3d.x3d.sai.X3DScene;

/** The New Project dialog and InitUnit: the structure each configuration builds. */
public class CreateStructureTest {

    private static MainWindow build(MainWindow.UnitType type, MainWindow.SupportType support, int sx, int sz) {
        MainWindow mw = new MainWindow();
        mw.InitUnit(type, support, new float[] { 1200, 1200 }, new int[] { sx, sz }, 1200f / sx, 60, 120, 10, 30, 0, "");
        return mw;
    }

    private static X3DScene scene(MainWindow mw) {
        return (X3DScene) mw.x3dComponent.getBrowser().getExecutionContext();
    }

    /** {T nodes, B nodes, top members, bottom members, web members}; columns and U nodes left out. */
    private static int[] counts(Unit u) {
        int[] c = new int[5];
        for (Node n : u.getPointList()) {
            c[0] += n.getName().startsWith("T") ? 1 : 0;
            c[1] += n.getName().startsWith("B") ? 1 : 0;
        }
        for (Connection m : u.getConnectionList()) {
            String ends = m.getP1().getName().substring(0, 1) + m.getP2().getName().substring(0, 1);
            if (!m.isColumn()) {
                c[ends.equals("TT") ? 2 : ends.equals("BB") ? 3 : 4]++;
            }
        }
        return c;
    }

    /**
     * What the grid of each configuration gives for X by Z modules (after setNumberOfModules), from
     * processData. L(a, b) = a(b+1) + b(a+1) is the number of bars of a full a-by-b square lattice.
     */
    private static int[] expected(MainWindow.UnitType type, int x, int z) {
        int mids = x * (z + 1) + z * (x + 1);   // module edge midpoints (diagonal top layers)
        int ring = 2 * (x + z) + 4;              // outer top ring half a module out: its nodes, and their ties to corners
        int checker = ((x + 1) / 2) * ((z + 1) / 2) + (x / 2) * (z / 2); // Unit9: modules with i, j of one parity
        switch (type) {
            case UNIT1: // cells X = 2x: top (X+2)^2 lattice, bottom (X+1)^2 lattice, 4 webs per bottom node
                x *= 2;
                z *= 2;
                return new int[] { (x + 2) * (z + 2), (x + 1) * (z + 1), lat(x + 1, z + 1), lat(x, z), 4 * (x + 1) * (z + 1) };
            case UNIT2: // top 4x4 per module stepping 2/3; bottom ring of 8 on the third-grid, no centres
                return new int[] { (2 * x + 2) * (2 * z + 2), (2 * x + 1) * (2 * z + 1) - x * z, lat(2 * x + 1, 2 * z + 1),
                        lat(2 * x, 2 * z) - 4 * x * z, 4 * ((2 * x + 1) * (2 * z + 1) - x * z) };
            case UNIT3: { // bottom: corners, centres, perimeter midpoints; centre-corner diagonals + perimeter
                int b = (x + 1) * (z + 1) + x * z + 2 * (x + z);
                return new int[] { (2 * x + 2) * (2 * z + 2), b, lat(2 * x + 1, 2 * z + 1), 4 * x * z + 4 * (x + z), 4 * b };
            }
            case UNIT4: // bottom corners + centres; top edge midpoints + outer ring
                return new int[] { mids + ring, (x + 1) * (z + 1) + x * z, 4 * x * z + 3 * (ring - 4) + 4,
                        4 * x * z + 2 * (x + z), 2 * mids + 4 * x * z + ring };
            case UNIT5: // 3x3 per module in both layers, verticals, diagonal diamonds round the border
                return new int[] { (2 * x + 1) * (2 * z + 1), (2 * x + 1) * (2 * z + 1), lat(2 * x, 2 * z) + 4 * (x + z - 1),
                        lat(2 * x, 2 * z), (2 * x + 1) * (2 * z + 1) + lat(2 * x, 2 * z) };
            case UNIT6: // Unit4's top over a full half-module bottom lattice, verticals under the midpoints
                return new int[] { mids + ring, (2 * x + 1) * (2 * z + 1), 4 * x * z + 3 * (ring - 4) + 4,
                        lat(2 * x, 2 * z), 3 * mids + 4 * x * z + ring };
            case UNIT7: // Unit4's top over Unit2's ring bottom
                return new int[] { mids + ring, (2 * x + 1) * (2 * z + 1) - x * z, 4 * x * z + 3 * (ring - 4) + 4,
                        lat(2 * x, 2 * z) - 4 * x * z, 3 * mids + ring };
            case UNIT8: { // both layers corners + centres, verticals, corner-to-top-centre webs, zig-zag edge webs
                int n = (x + 1) * (z + 1) + x * z;
                int bars = 4 * x * z + 2 * (x + z);
                return new int[] { n, n, bars, bars, n + bars };
            }
            case UNIT9: // Unit4's top; bottom corners, centres on a checkerboard
                return new int[] { mids + ring, (x + 1) * (z + 1) + checker, 4 * x * z + 3 * (ring - 4) + 4,
                        2 * (x + z) + 4 * checker, 2 * mids + 4 * checker + ring };
            case UNIT10: {
                // Both layers: Z+1 module-edge rows of 2X+1 nodes, Z mid rows of 2X+2.
                int n = (z + 1) * (2 * x + 1) + z * (2 * x + 2);
                int bars = 2 * x * (z + 1) + z * (2 * x + 1) + z * (8 * x + 4);
                return new int[] { n, n, bars, bars, n + 6 * x * z + (x - 1) * (2 * z + 2) + 8 * z + 2 * x };
            }
            case UNIT11: {
                // c = 2x-1 columns of half-module cells. Bottom: z+1 rows of c+1 odd-place nodes, between
                // them z rows of c centres plus an edge node each side. Top: z+1 rows of c+2 (ends
                // included), z rows of c+1 plus an edge node each side, one last row of c+1 (no ends).
                // Top bars: row bars, 2z per side edge, 4 diagonals per inner-row node + 2 per last-row
                // node. Bottom: row bars, 2z per side edge, 4 diagonals per centre. Webs: 3 from each
                // node under a top triangle and 3 into each top edge node, that is 3 per bottom node.
                int c = 2 * x - 1;
                int b = (z + 1) * (c + 1) + z * (c + 2);
                return new int[] { (z + 1) * (c + 2) + z * (c + 3) + c + 1, b,
                        (z + 1) * (c + 1) + z * (c + 2) + c + 4 * z + 4 * z * (c + 1) + 2 * (c + 1),
                        (z + 1) * c + z * (c + 1) + 4 * z + 4 * c * z, 3 * b };
            }
            default:
                return null;
        }
    }

    private static int lat(int a, int b) {
        return a * (b + 1) + b * (a + 1);
    }

    @Test
    public void everyConfigurationBuildsItsGridWithCornerSupports() throws Exception {
        for (MainWindow.UnitType type : MainWindow.UnitType.values()) {
            MainWindow mw = build(type, MainWindow.SupportType.CORNER, 2, 3);
            SwingUtilities.invokeAndWait(() -> { });
            assertNotNull(type + " ready", mw.unit);
            int[] got = counts(mw.unit);
            assertFalse(type + " coincident nodes", mw.unit.findDuplicates());
            java.util.Set<java.util.Set<Node>> ends = new java.util.HashSet<>();
            for (Connection m : mw.unit.getConnectionList()) {
                assertTrue(type + " bar twice " + m.getP1().getName() + m.getP2().getName(),
                        ends.add(new java.util.HashSet<>(java.util.Arrays.asList(m.getP1(), m.getP2()))));
            }
            assertEquals(type + " T,B,top,bottom,web", java.util.Arrays.toString(expected(type, 2, 3)),
                    java.util.Arrays.toString(got));
            X3DScene scene = scene(mw);
            List<Node> points = mw.unit.getPointList();
            if (type == MainWindow.UnitType.UNIT11) { // no bottom bar spans two of the 3 bays (last row's B7 to B5)
                double lo = Double.MAX_VALUE, hi = -lo;
                for (Node n : points) {
                    lo = n.getName().startsWith("B") ? Math.min(lo, n.getX()) : lo;
                    hi = n.getName().startsWith("B") ? Math.max(hi, n.getX()) : hi;
                }
                for (Connection m : mw.unit.getConnectionList()) {
                    assertTrue(!(m.getP1().getName() + m.getP2().getName()).matches("B\\d+B\\d+")
                            || Math.abs(m.getP1().getX() - m.getP2().getX()) < (hi - lo) / 3 + 1e-3);
                }
            }
            for (int i = 0; i < points.size(); i++) {
                if (!points.get(i).getName().startsWith("U")) {
                    assertNotNull(scene.getNamedNode("node-" + i));
                }
            }
            for (int i = 0; i < mw.unit.getConnectionList().size(); i++) {
                assertNotNull(scene.getNamedNode("member_material-" + i));
            }
            assertEquals("EDITING", mw.status.getText());
            assertTrue(mw.output.getText(), mw.output.getText().startsWith("Design check: top "));
            mw.dispose();
        }
    }

    @Test
    public void oneModuleRowOrColumnClosesItsFarEdges() throws Exception {
        for (MainWindow.UnitType type : new MainWindow.UnitType[] { MainWindow.UnitType.UNIT3, MainWindow.UnitType.UNIT4,
                MainWindow.UnitType.UNIT5, MainWindow.UnitType.UNIT6, MainWindow.UnitType.UNIT7, MainWindow.UnitType.UNIT8,
                MainWindow.UnitType.UNIT9, MainWindow.UnitType.UNIT11 }) {
            for (int[] span : new int[][] { { 1, 3 }, { 3, 1 }, { 1, 1 } }) {
                MainWindow mw = new MainWindow();
                mw.InitUnit(type, MainWindow.SupportType.CORNER, new float[] { 480, 480 }, span, 480f / span[0], 60, 120, 10,
                        30, 0, "");
                assertNotNull(type + " ready", mw.unit);
                assertFalse(type + " coincident nodes", mw.unit.findDuplicates());
                if (type != MainWindow.UnitType.UNIT11) { // the UNIT11 formula counts two or more rows
                    assertEquals(type + " T,B,top,bottom,web", java.util.Arrays.toString(expected(type, span[0], span[1])),
                            java.util.Arrays.toString(counts(mw.unit)));
                }
                mw.dispose();
            }
        }
    }

    @Test
    public void edgePyramidAndTreeSupportsAddColumns() throws Exception {
        for (MainWindow.SupportType support : new MainWindow.SupportType[] { MainWindow.SupportType.EDGE,
                MainWindow.SupportType.PYRAMID, MainWindow.SupportType.TREE }) {
            MainWindow mw = build(MainWindow.UnitType.UNIT5, support, 2, 2);
            SwingUtilities.invokeAndWait(() -> { });
            assertNotNull(support + " ready", mw.unit);
            List<Node> bases = new ArrayList<Node>();
            for (Connection c : mw.unit.getConnectionList()) {
                if (c.isColumn()) {
                    // every column reaches down to a U node
                    assertTrue(c.getP1().getName().startsWith("U") || c.getP2().getName().startsWith("U"));
                    Node top = c.getP1().getName().startsWith("B") ? c.getP1() : c.getP2();
                    if (top.getName().startsWith("B") && !bases.contains(top)) {
                        bases.add(top);
                    }
                }
            }
            if (support == MainWindow.SupportType.EDGE) {
                // every node on the border of the 5x5 bottom grid of 2x2 modules carries a column
                assertEquals(16, bases.size());
            } else {
                assertTrue(support + " columns", bases.size() >= 4);
            }
            assertTrue(mw.output.getText().startsWith("Design check: top "));
            mw.dispose();
        }
    }

    private static <T extends Component> List<T> find(Container root, Class<T> kind, List<T> into) {
        for (Component c : root.getComponents()) {
            if (kind.isInstance(c)) {
                into.add(kind.cast(c));
            }
            if (c instanceof Container) {
                find((Container) c, kind, into);
            }
        }
        return into;
    }

    private static void create(NewProject dialog) throws Exception {
        for (AbstractButton b : find(dialog.getContentPane(), AbstractButton.class, new ArrayList<AbstractButton>())) {
            if ("Create New Structure".equals(b.getText())) {
                SwingUtilities.invokeAndWait(() -> b.doClick());
                return;
            }
        }
        throw new AssertionError("no Create New Structure button");
    }

    @Test
    public void newProjectDialogCreatesAndReplacesStructures() throws Exception {
        MainWindow mw = new MainWindow();
        NewProject first = new NewProject(mw);
        create(first); // defaults: square-on-square, 4 by 4 members (2x2 modules), 100 by 100 ft, corners
        assertNotNull(mw.unit);
        assertFalse(first.isDisplayable());
        Unit old = mw.unit;
        assertEquals("org.brararix.Unit5", old.getClass().getName());
        assertEquals(java.util.Arrays.toString(expected(MainWindow.UnitType.UNIT5, 2, 2)),
                java.util.Arrays.toString(counts(old)));

        // A width that is not a number: the handler throws before InitUnit, the dialog stays open
        X3DScene firstScene = scene(mw);
        NewProject bad = new NewProject(mw);
        for (JTextField f : find(bad.getContentPane(), JTextField.class, new ArrayList<JTextField>())) {
            if ("100".equals(f.getText())) { // the first one is read as the width
                f.setText("abc");
                break;
            }
        }
        try {
            create(bad);
        } catch (java.lang.reflect.InvocationTargetException e) {
            assertTrue(e.getCause() instanceof NumberFormatException);
        }
        assertTrue(bad.isDisplayable());
        assertSame(old, mw.unit);
        assertSame(firstScene, scene(mw));
        bad.dispose();

        // A second structure replaces the first: the old unit is cleared, a fresh world is loaded
        NewProject second = new NewProject(mw);
        create(second);
        assertNotNull(mw.unit);
        assertNotSame(old, mw.unit);
        assertEquals(0, old.getPointList().size());
        X3DScene scene = scene(mw);
        assertNotSame(firstScene, scene);
        assertNotNull(scene.getNamedNode("node-" + (mw.unit.getPointList().size() - 5)));
        assertNotNull(scene.getNamedNode("member_material-" + (mw.unit.getConnectionList().size() - 1)));
        mw.dispose();
    }
}
