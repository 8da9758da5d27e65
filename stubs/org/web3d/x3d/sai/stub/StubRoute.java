// Stand-in for the Xj3D browser (the X3D SAI), written for this project: in-memory scene graph, no rendering.
package org.web3d.x3d.sai.stub;

import org.web3d.x3d.sai.X3DRoute;

/** A route between two fields of the same type. */
class StubRoute implements X3DRoute {
    final StubField from;
    final StubField to;

    StubRoute(StubField from, StubField to) {
        this.from = from;
        this.to = to;
    }
}
