// Stand-in for the Xj3D browser (the X3D SAI), written for this project: in-memory scene graph, no rendering.
package org.web3d.x3d.sai.stub;

import org.web3d.x3d.sai.ExternalBrowser;
import org.web3d.x3d.sai.X3DExecutionContext;
import org.web3d.x3d.sai.X3DScene;

/** A browser that loads X3D files into new scenes and remembers the current one. */
class StubBrowser implements ExternalBrowser {
    private X3DScene current;

    public X3DScene createX3DFromURL(String[] url) {
        return X3DLoader.load(url);
    }

    public void replaceWorld(X3DScene scene) {
        current = scene;
    }

    public X3DExecutionContext getExecutionContext() {
        return current;
    }

    /**
     * After dispose this stub's getExecutionContext gives null, while a disposed SAI browser
     * throws InvalidBrowserException.
     */
    public void dispose() {
        current = null;
    }
}
