/*
 * Checks the root X3D file that X3DHandler.exportRootX3D writes by loading it into a fresh browser
 * component and reading named nodes back. keepRoot and restoreRoot bracket every test, so
 * resources/root.x3d ends up holding its earlier bytes again or is removed. load covers the whole
 * path: export, create the component, parse the file, replace the world and confirm it became the
 * execution context.
 */
package org.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.JPanel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.web3d.x3d.sai.*;
import org.web3d.x3d.sai.stub.Events;

public class X3DHandlerTest {
    private static final Path ROOT = Paths.get("resources", "root.x3d");
    /**
     * Null means no file existed before the test, which tells restoreRoot to delete instead of
     * rewriting.
     */
    private byte[] saved;

    /** exportRootX3D writes resources/root.x3d; what was there before is put back afterwards. */
    @Before
    public void keepRoot() throws IOException {
        // The directory is created so both the export and the restore have somewhere to write.
        Files.createDirectories(ROOT.getParent());
        saved = Files.exists(ROOT) ? Files.readAllBytes(ROOT) : null;
    }

    @After
    public void restoreRoot() throws IOException {
        if (saved != null) {
            Files.write(ROOT, saved);
        } else {
            Files.deleteIfExists(ROOT);
        }
    }

    private static X3DScene load(String inline, boolean skybox) {
        // Export has to come first, since the browser reads the root file from disk.
        X3DHandler.exportRootX3D(inline, skybox);
        X3DComponent comp = BrowserFactory.createX3DComponent(null);
        assertTrue(comp.getImplementation() instanceof JPanel);
        ExternalBrowser browser = comp.getBrowser();
        X3DScene scene = browser.createX3DFromURL(new String[] {"resources/root.x3d"});
        browser.replaceWorld(scene);
        // assertSame requires the very scene object passed to replaceWorld to be current, not just
        // an equal one.
        assertSame(scene, browser.getExecutionContext());
        return scene;
    }

    private static float[] vec(X3DScene scene, String name, String field) {
        X3DField f = scene.getNamedNode(name).getField(field);
        // The array size follows the field type: four values for a rotation, three for a vector.
        float[] v = new float[f instanceof SFRotation ? 4 : 3];
        if (f instanceof SFRotation) {
            ((SFRotation) f).getValue(v);
        } else {
            ((SFVec3f) f).getValue(v);
        }
        return v;
    }

    @Test
    public void rootWithoutInlineHoldsFileValues() {
        X3DScene scene = load("", false);
        assertArrayEquals(new float[] {0, 0, 1600}, vec(scene, "ViewpointTranslate", "translation"), 0);
        assertArrayEquals(new float[] {0, 0, 1, 0}, vec(scene, "ViewpointY", "rotation"), 0);
        assertArrayEquals(new float[] {0, 0, -5}, vec(scene, "HUDOffset", "translation"), 0);
        // The quotes are part of the node name as written, so the lookup has to include them.
        assertArrayEquals(new float[] {0, 0, 1}, vec(scene, "\"light1\"", "direction"), 0);
        assertEquals("Text", scene.getNamedNode("HUDString").getNodeName());
        assertTrue(scene.getNamedNode("HUDString").getField("string") instanceof MFString);
        X3DNode prox = scene.getNamedNode("proxsensor");
        // A position reported by the proximity sensor must reach HUDGroup's translation unchanged,
        // so the HUD follows the viewer.
        Events.emit(prox.getField("position_changed"), new float[] {1, 2, 3});
        assertArrayEquals(new float[] {1, 2, 3}, vec(scene, "HUDGroup", "translation"), 0);
        try {
            // Without an inline the node is absent, and the lookup throws InvalidNodeException
            // instead of returning null.
            scene.getNamedNode("inlinetransform");
            fail("no inlinetransform without an inline");
        } catch (InvalidNodeException expected) {
        }
    }

    @Test
    public void rootWithInlineHasInlineTransform() {
        X3DScene scene = load("bg.x3d", true);
        X3DNode t = scene.getNamedNode("inlinetransform");
        assertEquals("Inline", ((MFNode) t.getField("children")).get1Value(0).getNodeName());
        float s = 39.3700787f;
        // The inline transform scales all three axes by the same factor.
        assertArrayEquals(new float[] {s, s, s}, vec(scene, "inlinetransform", "scale"), 0);
        // Adding the inline leaves the default viewpoint translation as it was.
        assertArrayEquals(new float[] {0, 0, 1600}, vec(scene, "ViewpointTranslate", "translation"), 0);
    }
}
