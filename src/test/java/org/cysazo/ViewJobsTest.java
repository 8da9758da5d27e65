/*
 * Drives a MainWindow's 3D view with synthetic AWT mouse and wheel events and menu clicks. It then
 * reads camera, HUD and switch nodes from the X3D scene to check navigation, box selection,
 * viewpoints, layers, mirroring and info output. create builds the same two-by-two structure for
 * every test, and close disposes the window and deletes the project file the mirror test saves.
 * Every event goes through invokeAndWait, so the handler has finished before the scene is read.
 * assertSelected checks each node's and member's selection flag against a position predicate and
 * the visibility of its layer.
 */
package org.cysazo;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.File;
import java.util.function.Predicate;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.jallatix.Connection;
import org.jallatix.Node;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.web3d.x3d.sai.*;
import org.web3d.x3d.sai.stub.Events;

/** View jobs: mouse navigation and box selection, viewpoints, layers, structure info. */
public class ViewJobsTest {
    /**
     * These are modifier masks; the button number is passed separately, and it alone identifies
     * the button at release.
     */
    static final int RIGHT = InputEvent.BUTTON3_DOWN_MASK, SHIFT = InputEvent.SHIFT_DOWN_MASK;
    /**
     * Degrees-to-radians factor, so expected angles read as degrees: 10 * D is ten degrees.
     */
    static final float D = (float) Math.PI / 180;
    private MainWindow mw;
    private X3DScene scene;

    @Before
    public void create() {
        mw = new MainWindow();
        mw.InitUnit(MainWindow.UnitType.UNIT5, MainWindow.SupportType.CORNER, new float[] { 1200, 1200 },
                new int[] { 2, 2 }, 600, 60, 120, 10, 30, 0, "");
        scene = (X3DScene) mw.x3dComponent.getBrowser().getExecutionContext();
    }

    @After
    public void close() {
        mw.dispose();
        new File("resources/input_viewjobs.txt").delete();
    }

    /**
     * n is 4 for rotations, whose last element is the angle the tests compare, and 3 for
     * translations and scales.
     */
    static float[] vec(X3DScene s, String node, String field, int n) {
        float[] v = new float[n];
        X3DField f = s.getNamedNode(node).getField(field);
        if (f instanceof SFRotation) {
            ((SFRotation) f).getValue(v);
        } else {
            ((SFVec3f) f).getValue(v);
        }
        return v;
    }

    float[] vec(String node, String field, int n) {
        return vec(scene, node, field, n);
    }

    /** The stand-in keeps SFInt32 and MFString values without public getters */
    Object value(String node, String field) {
        return Events.value(scene.getNamedNode(node).getField(field));
    }

    static void mouse(Component c, int id, int mods, int x, int y, int button) throws Exception {
        // invokeAndWait dispatches on the event thread and blocks until the listeners return, so
        // the caller can read the scene right away.
        SwingUtilities.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), mods,
                x, y, 1, false, button)));
    }

    /** Press, drag and release as the toolkit sends them: the button's down mask is gone at release */
    void drag(int mods, int button, int x0, int y0, int x1, int y1) throws Exception {
        mouse(mw.view3D, MouseEvent.MOUSE_PRESSED, mods, x0, y0, button);
        // A drag event carries NOBUTTON, so during a drag only the modifiers tell which button is
        // held.
        mouse(mw.view3D, MouseEvent.MOUSE_DRAGGED, mods, x1, y1, MouseEvent.NOBUTTON);
        // Masking with SHIFT keeps only Shift, e.g. RIGHT | SHIFT arrives as SHIFT, so the view
        // has to take the button from the event rather than the mask.
        mouse(mw.view3D, MouseEvent.MOUSE_RELEASED, mods & SHIFT, x1, y1, button);
    }

    static void wheel(Component c, int x, int y, int rotation) throws Exception {
        // One unit-scroll event with the given rotation; a negative rotation zooms in, as the
        // wheel test shows.
        SwingUtilities.invokeAndWait(() -> c.dispatchEvent(new MouseWheelEvent(c, MouseEvent.MOUSE_WHEEL,
                System.currentTimeMillis(), 0, x, y, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, rotation)));
    }

    /**
     * Clicks the first item with exactly this text in any menu and returns the output area's text
     * after the click. getItem gives null for separators, hence the null check.
     */
    String menu(String text) throws Exception {
        for (int m = 0; m < mw.getJMenuBar().getMenuCount(); m++) {
            JMenu menu = mw.getJMenuBar().getMenu(m);
            for (int i = 0; i < menu.getItemCount(); i++) {
                JMenuItem item = menu.getItem(i);
                if (item != null && text.equals(item.getText())) {
                    SwingUtilities.invokeAndWait(item::doClick);
                    return mw.output.getText();
                }
            }
        }
        // Failing rather than returning null makes a renamed menu item break the test loudly.
        throw new AssertionError("no menu item " + text);
    }

    /** Each visible T/B node (and member of the given layers) is selected exactly when inside */
    void assertSelected(Predicate<Node> inside, boolean top, boolean web) {
        for (Node p : mw.unit.getPointList()) {
            // B nodes always count as shown, T nodes only when top is set; U nodes are left out of
            // the check entirely.
            boolean shown = p.getName().startsWith("B") || (top && p.getName().startsWith("T"));
            if (!p.getName().startsWith("U")) {
                assertEquals(p.getName() + " " + p.getX() + "," + p.getZ(), shown && inside.test(p), p.isSelected());
            }
        }
        for (Connection c : mw.unit.getConnectionList()) {
            // Two-letter code from the first letters of the end names, e.g. "TB" for a member
            // running from a top node to a bottom node.
            String n = c.getP1().getName().charAt(0) + "" + c.getP2().getName().charAt(0);
            boolean shown = n.equals("BB") || (top && n.equals("TT")) || (web && (n.equals("TB") || n.equals("BT")));
            if (!n.contains("U")) {
                // A member counts as inside when either end is inside, so a box over one end
                // selects it.
                assertEquals(shown && (inside.test(c.getP1()) || inside.test(c.getP2())), c.isSelected());
            }
        }
    }

    @Test
    public void rightDragTurnsTheCameraAndShiftRightDragMovesIt() throws Exception {
        // Dragging 20 px right and 10 px up gives a 10° yaw and a -5° pitch: half a degree per
        // pixel, with upward motion tilting negatively.
        drag(RIGHT, MouseEvent.BUTTON3, 400, 300, 420, 290);
        assertEquals(10 * D, vec("ViewpointY", "rotation", 4)[3], 1e-4);
        assertEquals(-5 * D, vec("ViewpointX", "rotation", 4)[3], 1e-4);
        // Released: a plain move or a middle drag turns nothing
        mouse(mw.view3D, MouseEvent.MOUSE_MOVED, 0, 500, 100, MouseEvent.NOBUTTON);
        drag(InputEvent.BUTTON2_DOWN_MASK, MouseEvent.BUTTON2, 500, 100, 600, 50);
        assertEquals(10 * D, vec("ViewpointY", "rotation", 4)[3], 1e-4);
        // Turning leaves the camera translation at its starting point of (0, 0, 1600).
        assertArrayEquals(new float[] { 0, 0, 1600 }, vec("ViewpointTranslate", "translation", 3), 1e-3f);
        drag(RIGHT | SHIFT, MouseEvent.BUTTON3, 400, 300, 440, 280);
        // Shift-right dragging by +40, -20 px moves the camera by (20, 10): half a unit per pixel,
        // with upward screen motion raising y.
        assertArrayEquals(new float[] { 20, 10, 1600 }, vec("ViewpointTranslate", "translation", 3), 1e-3f);
        assertEquals(-5 * D, vec("ViewpointX", "rotation", 4)[3], 1e-4);
    }

    @Test
    public void wheelZoomsTowardTheCursorAndBack() throws Exception {
        wheel(mw.view3D, 0, 0, -2);
        float[] t = vec("ViewpointTranslate", "translation", 3);
        // Two notches move z from 1600 to 1590, five units each. Because the cursor sits at the
        // top-left corner, x goes negative and y positive.
        assertEquals(1590, t[2], 1e-3);
        assertTrue(t[0] < 0 && t[1] > 0);
        wheel(mw.view3D, 0, 0, 2);
        // The opposite rotation brings the camera back exactly, so the zoom steps are symmetric.
        assertArrayEquals(new float[] { 0, 0, 1600 }, vec("ViewpointTranslate", "translation", 3), 1e-3f);
    }

    @Test
    public void cameraBelowTheGroundIsRefused() throws Exception {
        // Dragging down tilts the camera under the structure: the pitch is refused, the yaw kept
        drag(RIGHT, MouseEvent.BUTTON3, 400, 300, 430, 340);
        // 30 px right and 40 px down: the 15° yaw is applied, and the whole 20° pitch is dropped
        // rather than clamped.
        assertEquals(15 * D, vec("ViewpointY", "rotation", 4)[3], 1e-4);
        assertEquals(0, vec("ViewpointX", "rotation", 4)[3], 1e-6);
        // A pan down to height + depth/2 below the origin is refused
        drag(RIGHT | SHIFT, MouseEvent.BUTTON3, 400, 300, 400, 600);
        // 300 px down would put y at -150, which is height 120 plus depth 60 / 2, so the pan is
        // refused and the translation stays put.
        assertArrayEquals(new float[] { 0, 0, 1600 }, vec("ViewpointTranslate", "translation", 3), 1e-3f);
    }

    @Test
    public void leftDragBoxSelectsTheEnclosedNodesAndAddsToTheSelection() throws Exception {
        // Preset 4 pitches the camera by -90°, per the presets table below, so the screen box maps
        // onto the x-z plane.
        mw.setViewpoint(4);
        // The box covers the left half of the 800-wide view, which holds exactly the nodes with x
        // < 0.
        drag(InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1, 0, 0, 399, 600);
        assertSelected(p -> p.getX() < 0, true, true);
        // Drawn right to left over the top half; the expected union shows the earlier selection is
        // kept and added to.
        drag(InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1, 800, 0, 0, 299);
        assertSelected(p -> p.getX() < 0 || p.getZ() < 0, true, true);
        // After release the HUD selection box collapses to a tiny scale instead of being removed.
        assertArrayEquals(new float[] { 0.0001f, 0.0001f, 0.0001f }, vec("HUDSelectionBox", "scale", 3), 1e-6f);
    }

    @Test
    public void presetViewpointsSetTheRotationsAndResetKeepsThem() throws Exception {
        // The yaw and pitch expected after each preset index, in radians.
        float[][] presets = { { 0, 0 }, { 180 * D, 0 }, { -90 * D, 0 }, { 90 * D, 0 }, { 0, -90 * D } };
        for (int v = 0; v < presets.length; v++) {
            // Panning first shows that each preset also puts the translation back.
            drag(RIGHT | SHIFT, MouseEvent.BUTTON3, 400, 300, 300, 200);
            mw.setViewpoint(v);
            assertEquals(presets[v][0], vec("ViewpointY", "rotation", 4)[3], 1e-5);
            assertEquals(presets[v][1], vec("ViewpointX", "rotation", 4)[3], 1e-5);
            assertArrayEquals(new float[] { 0, 0, 1600 }, vec("ViewpointTranslate", "translation", 3), 1e-3f);
        }
        float[] axis = vec("AxisWidgetGroup", "translation", 3);
        drag(RIGHT | SHIFT, MouseEvent.BUTTON3, 400, 300, 600, 300);
        // -1 resets the camera translation while keeping the current preset's rotation, here
        // preset 4's -90° pitch.
        mw.setViewpoint(-1);
        assertEquals(-90 * D, vec("ViewpointX", "rotation", 4)[3], 1e-5);
        assertArrayEquals(new float[] { 0, 0, 1600 }, vec("ViewpointTranslate", "translation", 3), 1e-3f);
        // The axis widget and the box selection follow the camera back
        assertArrayEquals(axis, vec("AxisWidgetGroup", "translation", 3), 1e-3f);
        drag(InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1, 0, 0, 399, 600);
        assertSelected(p -> p.getX() < 0, true, true);
    }

    @Test
    public void theMirroredViewFollowsTheWheel() throws Exception {
        // The project is saved to resources/input_viewjobs.txt, which close deletes.
        mw.saveProject("viewjobs");
        assertTrue(mw.openProject("resources/input_viewjobs.txt", false, true));
        mw.setMirror(true);
        X3DScene other = (X3DScene) mw.compareComponent.getBrowser().getExecutionContext();
        wheel(mw.view3D, 100, 100, -3);
        // A wheel on the main view alone must leave the compare view's camera at the same
        // translation.
        assertArrayEquals(vec("ViewpointTranslate", "translation", 3),
                vec(other, "ViewpointTranslate", "translation", 3), 1e-3f);
    }

    @Test
    public void hiddenLayersSwitchOffAndAreLeftOutOfBoxSelection() throws Exception {
        // After hiding these layers only BB members and B nodes keep whichChoice 0; every other
        // switch is -1, which turns it off.
        mw.setLayerVisible(2, false);
        mw.setLayerVisible(0, false);
        for (int i = 0; i < mw.unit.getConnectionList().size(); i++) {
            Connection c = mw.unit.getConnectionList().get(i);
            String n = c.getP1().getName().charAt(0) + "" + c.getP2().getName().charAt(0);
            if (!n.contains("U")) {
                assertEquals(n, n.equals("BB") ? 0 : -1, value("switch_connection-" + i, "whichChoice"));
            }
        }
        for (int i = 0; i < mw.unit.getPointList().size(); i++) {
            String n = mw.unit.getPointList().get(i).getName();
            if (!n.startsWith("U")) {
                assertEquals(n, n.startsWith("T") ? -1 : 0, value("switch_node-" + i, "whichChoice"));
            }
        }
        mw.setViewpoint(4);
        // A box over the whole top view selects only shown elements: B nodes and BB members.
        drag(InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1, 0, 0, 800, 600);
        assertSelected(p -> true, false, false);
        // A top node stays shown while the web that uses it is shown
        mw.setLayerVisible(2, true);
        // Index of the first T node, used to read its switch.
        int t = mw.unit.getPointList().indexOf(mw.unit.getPointList().stream()
                .filter(p -> p.getName().startsWith("T")).findFirst().get());
        assertEquals(0, value("switch_node-" + t, "whichChoice"));
    }

    @Test
    public void infoShowsTheFiguresAndTheChecksReport() throws Exception {
        // The info text must contain each figure; this structure has 54 nodes and 161 members.
        String info = menu("Structure info");
        for (String s : new String[] { "Size: 1200.0 x 1200.0 in.", "Modules: 2 x 2", "Scale: 600.0", "Depth: 60.0",
                "Height: 120.0", "Cantilever ratio: " + mw.unit.getCantileverRatio(),
                "Top size: " + mw.unit.getSizeTop(), "State: EDITING", "Nodes: 54", "Members: 161" }) {
            assertTrue(s + " in " + info, info.contains(s));
        }
        assertEquals("No coincident nodes.", menu("Check coincident nodes"));
        Node a = mw.unit.getPointList().get(0), b = mw.unit.getPointList().get(1);
        // Copying node 0's coordinates onto node 1 creates the coincident pair the check should
        // report.
        b.setX(a.getX());
        b.setY(a.getY());
        b.setZ(a.getZ());
        assertTrue(menu("Check coincident nodes").startsWith("Coincident nodes found"));
        mw.unit.setSaveFilename("Hall A");
        // updateHUD is what pushes the new file name into the HUD string node.
        mw.unit.updateHUD();
        assertArrayEquals(new String[] { "File \"Hall A\"" }, (String[]) value("HUDStringFilename", "string"));
    }

    @Test
    public void resizeReachesTheUnitAndEventsWaitForAStructure() throws Exception {
        SwingUtilities.invokeAndWait(() -> mw.view3D.setSize(1000, 500));
        // The empty task runs after events queued by the resize, so the HUD has been rescaled
        // before it is read.
        SwingUtilities.invokeAndWait(() -> { });
        // A 2:1 view scales the HUD by ratio * 0.65
        assertEquals(1.3f, vec("HUDOffset", "scale", 3)[0], 1e-5);
        // This window never gets InitUnit, so these events and the resize only need to pass
        // without throwing.
        MainWindow empty = new MainWindow();
        try {
            mouse(empty.view3D, MouseEvent.MOUSE_PRESSED, RIGHT, 10, 10, MouseEvent.BUTTON3);
            mouse(empty.view3D, MouseEvent.MOUSE_DRAGGED, RIGHT, 50, 50, MouseEvent.NOBUTTON);
            wheel(empty.view3D, 10, 10, -1);
            SwingUtilities.invokeAndWait(() -> empty.view3D.setSize(300, 200));
            SwingUtilities.invokeAndWait(() -> { });
        } finally {
            empty.dispose();
        }
    }
}
