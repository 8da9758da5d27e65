// Stand-in for the Xj3D browser (the X3D SAI), written for this project: in-memory scene graph, no rendering.
package org.web3d.x3d.sai.stub;

import java.awt.Dimension;

import javax.swing.JPanel;

import org.web3d.x3d.sai.ExternalBrowser;
import org.web3d.x3d.sai.X3DComponent;

/** One browser and a plain panel that draws nothing; safe to build headless. */
public class StubComponent implements X3DComponent {
    private ExternalBrowser browser = new StubBrowser();
    private JPanel panel = new JPanel();

    public StubComponent() {
        panel.setPreferredSize(new Dimension(800, 600));
    }

    public ExternalBrowser getBrowser() {
        return browser;
    }

    /**
     * This is a blank panel with a fixed preferred size, while Xj3D's component renders the scene.
     */
    public Object getImplementation() {
        return panel;
    }

    public void shutdown() {
        if (browser != null) {
            browser.dispose();
        }
        browser = null;
        panel = null;
    }
}
