// Stand-in for the Xj3D browser (the X3D SAI), written for this project: in-memory scene graph, no rendering.
package org.web3d.x3d.sai.stub;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import org.web3d.x3d.sai.InvalidURLException;
import org.web3d.x3d.sai.InvalidX3DException;
import org.web3d.x3d.sai.X3DNode;

/** Reads X3D XML files (external DTD not loaded) into new scenes. URLs inside are kept, never fetched. */
class X3DLoader {
    /** Parent field a child goes into when it names no containerField. */
    private static final Map<String, String> CONTAINER = Map.ofEntries(
            Map.entry("Appearance", "appearance"), Map.entry("Material", "material"),
            Map.entry("Box", "geometry"), Map.entry("Cone", "geometry"), Map.entry("Cylinder", "geometry"),
            Map.entry("Sphere", "geometry"), Map.entry("Text", "geometry"), Map.entry("IndexedFaceSet", "geometry"),
            Map.entry("Coordinate", "coord"), Map.entry("TextureCoordinate", "texCoord"),
            Map.entry("ImageTexture", "texture"), Map.entry("TextureTransform", "textureTransform"),
            Map.entry("FontStyle", "fontStyle"));

    private final StubScene scene = new StubScene();
    private final List<Element> routes = new ArrayList<>();

    /** Returns a new scene from the first URL (file path or file: URL) that loads. */
    static StubScene load(String[] urls) {
        Exception last = null;
        for (String url : urls) {
            // Any URL that does not name an existing local file is skipped, so http URLs never
            // load in this stub, unlike the Xj3D browser, which fetches them.
            File file = url.startsWith("file:") ? new File(URI.create(url)) : new File(url);
            if (!file.isFile()) {
                continue;
            }
            try {
                DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
                f.setValidating(false);
                f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                // Only the XML encoding is parsed here, while Xj3D also reads the classic VRML
                // encoding.
                Document doc = f.newDocumentBuilder().parse(file);
                Node sceneElement = doc.getElementsByTagName("Scene").item(0);
                if (sceneElement == null) {
                    throw new InvalidX3DException("no Scene in " + url);
                }
                return new X3DLoader().read((Element) sceneElement);
            } catch (Exception e) {
                last = e;
            }
        }
        if (last != null) {
            throw new InvalidX3DException(String.valueOf(last));
        }
        throw new InvalidURLException(String.join(" ", urls));
    }

    private StubScene read(Element sceneElement) {
        for (Element e : children(sceneElement)) {
            if (e.getTagName().equals("ROUTE")) {
                routes.add(e);
            } else {
                scene.addRootNode(build(e));
            }
        }
        for (Element r : routes) {
            scene.addRoute(scene.getNamedNode(r.getAttribute("fromNode")), r.getAttribute("fromField"),
                    scene.getNamedNode(r.getAttribute("toNode")), r.getAttribute("toField"));
        }
        return scene;
    }

    private X3DNode build(Element e) {
        if (e.hasAttribute("USE")) {
            return scene.getNamedNode(e.getAttribute("USE"));
        }
        StubNode node = new StubNode(e.getTagName());
        if (e.hasAttribute("DEF")) {
            scene.updateNamedNode(e.getAttribute("DEF"), node);
        }
        NamedNodeMap attrs = e.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            StubField f = node.fields.get(attrs.item(i).getNodeName());
            if (f != null) {
                f.parse(attrs.item(i).getNodeValue());
            }
        }
        for (Element c : children(e)) {
            if (c.getTagName().equals("ROUTE")) {
                routes.add(c);
                continue;
            }
            X3DNode child = build(c);
            // Only the types in CONTAINER get their own default field, and every other type falls
            // back to children, whereas X3D gives each node type its own default containerField,
            // such as color for Color and normal for Normal.
            String name = c.hasAttribute("containerField") ? c.getAttribute("containerField")
                    : CONTAINER.getOrDefault(c.getTagName(), "children");
            StubField f = node.fields.get(name);
            if (f instanceof StubField.MNode) {
                ((StubField.MNode) f).append(child);
            } else if (f instanceof StubField.Node) {
                f.put(child);
            }
        }
        return node;
    }

    private static List<Element> children(Element e) {
        List<Element> out = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                out.add((Element) n);
            }
        }
        return out;
    }
}
