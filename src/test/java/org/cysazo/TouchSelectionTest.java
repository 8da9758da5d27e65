/*
 * Builds a MainWindow holding a two-by-two corner-supported structure in the SELECTION action. It
 * then drives selection by emitting X3D field events on named sensor nodes and reads each
 * material's diffuseColor back to check the colour shown. build must run before each test, because
 * field and color look nodes up in the scene taken from the window's own browser, and close
 * disposes the window afterwards. Node tests go through click, which replays the press and release
 * of two sensors, while member tests use only the member's touch sensor.
 */
package org.cysazo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.brararix.Unit;
import org.jallatix.Connection;
import org.jallatix.Node;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.web3d.x3d.sai.X3DField;
import org.web3d.x3d.sai.X3DScene;
import org.web3d.x3d.sai.stub.Events;

/** Click selection in the SELECTION action, through events on the sensors of a MainWindow structure. */
public class TouchSelectionTest {
    private MainWindow mw;
    private Unit unit;
    private X3DScene scene;

    @Before
    public void build() throws Exception {
        mw = new MainWindow();
        mw.InitUnit(MainWindow.UnitType.UNIT5, MainWindow.SupportType.CORNER, new float[] { 1200, 1200 },
                new int[] { 2, 2 }, 600, 60, 120, 10, 30, 0, "");
        // The action is set before any event is emitted, so every sensor event in these tests is
        // handled as a selection gesture.
        mw.setAction(MainWindow.Action.SELECTION);
        unit = mw.unit;
        // The scene is the one the window's browser shows, so nodes found by name are the very
        // nodes the window updates.
        scene = (X3DScene) mw.x3dComponent.getBrowser().getExecutionContext();
    }

    @After
    public void close() {
        mw.dispose();
    }

    private X3DField field(String node, String name) {
        // Names are a prefix plus the list index, e.g. "sensor-3" for point 3, so an index into
        // getPointList or getConnectionList picks the matching scene node.
        return scene.getNamedNode(node).getField(name);
    }

    /** The stand-in's SFColor keeps getValue(float[]) off the interface. */
    private float[] color(String material) {
        return (float[]) Events.value(field(material, "diffuseColor"));
    }

    /** A press and release on node i as the browser sends it: the PlaneSensor and the TouchSensor both report. */
    private void click(int i) {
        // Both presses come before both releases, and each click is expected to flip the selection
        // exactly once, not once per sensor.
        Events.emit(field("sensor-" + i, "isActive"), true);
        Events.emit(field("touchsensor_node-" + i, "isActive"), true);
        Events.emit(field("sensor-" + i, "isActive"), false);
        Events.emit(field("touchsensor_node-" + i, "isActive"), false);
    }

    @Test
    public void hoverAndClickOnANodeToggleItsSelection() throws Exception {
        // The startsWith check below guards this index, so a change in point order fails here
        // rather than in the colour checks.
        int i = unit.getPointList().size() - 5; // a top node
        Node node = unit.getPointList().get(i);
        assertTrue(node.getName().startsWith("T"));

        // Hover alone only recolours the node: the highlight while over, the plain node colour
        // after leaving, and no change to selection.
        Events.emit(field("touchsensor_node-" + i, "isOver"), true);
        assertArrayEquals(Unit.getHighlightColor(), color("material-" + i), 1e-6f);
        Events.emit(field("touchsensor_node-" + i, "isOver"), false);
        assertArrayEquals(Unit.getNodeColor(), color("material-" + i), 1e-6f);

        Events.emit(field("touchsensor_node-" + i, "isOver"), true);
        click(i);
        // The selected colour wins over the highlight even though the pointer is still over the
        // node.
        assertTrue(node.isSelected());
        assertArrayEquals(Unit.getSelectedColor(), color("material-" + i), 1e-6f);
        // the release ended the press, so leaving is seen again and keeps the selected colour
        Events.emit(field("touchsensor_node-" + i, "isOver"), false);
        assertArrayEquals(Unit.getSelectedColor(), color("material-" + i), 1e-6f);

        // a second click deselects; while over it shows the highlight, on leaving the node colour
        Events.emit(field("touchsensor_node-" + i, "isOver"), true);
        click(i);
        assertFalse(node.isSelected());
        assertArrayEquals(Unit.getHighlightColor(), color("material-" + i), 1e-6f);
        Events.emit(field("touchsensor_node-" + i, "isOver"), false);
        assertArrayEquals(Unit.getNodeColor(), color("material-" + i), 1e-6f);
    }

    @Test
    public void pressOnAMemberTogglesItsSelection() throws Exception {
        int i = 0;
        Connection member = unit.getConnectionList().get(i);
        // Member 0 joins two B nodes, which is why its idle colour at the end is getBotColor
        // rather than getNodeColor.
        assertTrue(member.getP1().getName().startsWith("B") && member.getP2().getName().startsWith("B"));
        String sensor = "touchsensor_connection-" + i;

        Events.emit(field(sensor, "isOver"), true);
        assertArrayEquals(Unit.getHighlightColor(), color("member_material-" + i), 1e-6f);
        // A member toggles on its touch sensor's press alone, with no plane sensor event, unlike a
        // node.
        Events.emit(field(sensor, "isActive"), true);
        assertTrue(member.isSelected());
        assertArrayEquals(Unit.getSelectedColor(), color("member_material-" + i), 1e-6f);
        Events.emit(field(sensor, "isActive"), false);
        Events.emit(field(sensor, "isOver"), false);
        assertArrayEquals(Unit.getSelectedColor(), color("member_material-" + i), 1e-6f);

        Events.emit(field(sensor, "isOver"), true);
        Events.emit(field(sensor, "isActive"), true);
        assertFalse(member.isSelected());
        Events.emit(field(sensor, "isActive"), false);
        Events.emit(field(sensor, "isOver"), false);
        // Deselected and no longer hovered, the member goes back to the bottom-layer colour.
        assertArrayEquals(Unit.getBotColor(), color("member_material-" + i), 1e-6f);
    }
}
