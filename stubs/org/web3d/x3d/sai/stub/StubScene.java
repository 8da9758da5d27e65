// Stand-in for the Xj3D browser (the X3D SAI), written for this project: in-memory scene graph, no rendering.
package org.web3d.x3d.sai.stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.web3d.x3d.sai.InvalidFieldException;
import org.web3d.x3d.sai.InvalidNodeException;
import org.web3d.x3d.sai.X3DNode;
import org.web3d.x3d.sai.X3DRoute;
import org.web3d.x3d.sai.X3DScene;

/** A scene: named nodes, root nodes and routes. Names stay bound after removeRootNode. */
class StubScene implements X3DScene {
    private final Map<String, X3DNode> named = new HashMap<>();
    private final List<X3DNode> roots = new ArrayList<>();

    public X3DNode createNode(String type) {
        return StubNode.create(type);
    }

    public X3DNode getNamedNode(String name) {
        X3DNode n = named.get(name);
        if (n == null) {
            throw new InvalidNodeException(name);
        }
        return n;
    }

    public void updateNamedNode(String name, X3DNode node) {
        named.put(name, node);
    }

    public void addRootNode(X3DNode node) {
        roots.add(node);
    }

    public void removeRootNode(X3DNode node) {
        roots.remove(node);
    }

    public X3DRoute addRoute(X3DNode fromNode, String readableField, X3DNode toNode, String writableField) {
        StubField from = ((StubNode) fromNode).field(readableField);
        StubField to = ((StubNode) toNode).field(writableField);
        // Only the two field classes are compared here, so this check does not reject a route from
        // a field that cannot be read or into one that cannot be written, though X3D allows routes
        // only from output to input fields.
        if (from.getClass() != to.getClass()) {
            throw new InvalidFieldException(readableField + " and " + writableField + " differ in type");
        }
        StubRoute r = new StubRoute(from, to);
        from.routes.add(r);
        return r;
    }

    public void removeRoute(X3DRoute route) {
        if (route instanceof StubRoute) {
            ((StubRoute) route).from.routes.remove(route);
        }
    }
}
