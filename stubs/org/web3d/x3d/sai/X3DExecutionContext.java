// Stand-in for the Xj3D browser (the X3D SAI), written for this project: in-memory scene graph, no rendering.
package org.web3d.x3d.sai;

public interface X3DExecutionContext {
    X3DNode createNode(String nodeTypeName);

    X3DNode getNamedNode(String name);

    void updateNamedNode(String name, X3DNode node);

    X3DRoute addRoute(X3DNode fromNode, String readableField, X3DNode toNode, String writableField);

    void removeRoute(X3DRoute route);
}
