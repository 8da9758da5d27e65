// Stand-in for the Xj3D browser (the X3D SAI), written for this project: in-memory scene graph, no rendering.
package org.web3d.x3d.sai;

import java.util.Map;

import org.web3d.x3d.sai.stub.StubComponent;

public class BrowserFactory {
    private BrowserFactory() {
    }

    public static X3DComponent createX3DComponent(Map<String, Object> params) {
        // The params map is ignored here, while Xj3D reads browser options from it.
        return new StubComponent();
    }
}
