/*
 * Builds the main frame around an X3D browser component and routes every user job to the current
 * Unit. A structure arrives through InitUnit (from NewProject) or openProject. Each of them first
 * clears the old one with closeUnit, writes and loads a fresh world with loadWorld, and sets up
 * the new Unit before storing it in unit, which every menu job and mouse listener reads. A second
 * browser can be opened beside the first for a compare unit, and the main unit can mirror its view
 * changes onto it. Menu items built through item refuse to run while unit is null, and items
 * registered with post are enabled only after results are imported for the main unit.
 */
package org.cysazo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.GridLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.beltetro.Cylinder;
import org.beltetro.Geometry;
import org.beltetro.Sphere;
import org.beltetro.TransferFunction;
import org.brararix.Unit;
import org.brararix.Unit1;
import org.brararix.Unit10;
import org.brararix.Unit11;
import org.brararix.Unit2;
import org.brararix.Unit3;
import org.brararix.Unit4;
import org.brararix.Unit5;
import org.brararix.Unit6;
import org.brararix.Unit7;
import org.brararix.Unit8;
import org.brararix.Unit9;
import org.io.CIS2Handler;
import org.io.SAPHandler;
import org.io.X3DHandler;
import org.jallatix.Connection;
import org.jallatix.Node;
import org.lornelia.Column;
import org.lornelia.PyramidColumn;
import org.lornelia.SingleColumn;
import org.lornelia.TreeColumn;
import org.utils.GCER;
import org.web3d.x3d.sai.BrowserFactory;
import org.web3d.x3d.sai.ExternalBrowser;
import org.web3d.x3d.sai.X3DComponent;
import org.web3d.x3d.sai.X3DScene;
import org.zenvatro.AISCFileDatabaseHandler;

/**
 * The program's main window: the 3D view of the stand-in X3D browser in the centre, the menus
 * that join the jobs of the Unit to the user, a text pane for results and a status line.
 */
public class MainWindow extends JFrame {

    /**
     * createUnit maps these constants one-to-one, with UNIT11 reached through its default branch.
     */
    public enum UnitType { UNIT1, UNIT2, UNIT3, UNIT4, UNIT5, UNIT6, UNIT7, UNIT8, UNIT9, UNIT10, UNIT11 }

    /**
     * InitUnit turns PYRAMID into column kind 1, TREE into 2, and CORNER and EDGE both into 0
     * (single); the constant itself also goes to finishInit.
     */
    public enum SupportType { CORNER, EDGE, PYRAMID, TREE }

    /**
     * Passed to Unit.setAction as its ordinal, so reordering the constants changes the number the
     * Unit receives; the Tools menu labels are indexed by the same ordinals.
     */
    public enum Action { MORPHING, BASE_PLACEMENT, SELECTION, NONE }

    /** The world file that X3DHandler.exportRootX3D writes and the browsers load */
    static final String ROOT_WORLD = "resources/root.x3d";

    // 3D views
    X3DComponent x3dComponent;
    /**
     * The AWT component behind x3dComponent; the mouse, wheel and resize listeners are attached to
     * it alone.
     */
    Component view3D;
    /**
     * Set only while a compare view is open; closeCompare shuts the browser down and nulls
     * compareComponent.
     */
    X3DComponent compareComponent;
    Component compareView3D;
    /**
     * One grid cell normally, two side by side while a compare view is shown.
     */
    JPanel viewPanel;

    // The structure shown, and the one beside it for comparison
    Unit unit;
    /**
     * Built view-only from a saved deck; null whenever no compare view is open.
     */
    Unit compareUnit;
    /**
     * The mirror check box's last state, kept even with no compare unit so that setMirror can
     * reapply it when one is opened.
     */
    boolean mirrored;

    // Choices that carry over to the next structure
    Action currentAction = Action.MORPHING;
    /**
     * 0 single, 1 pyramid, 2 tree, as createColumn reads it; openProject reuses it for the
     * structure it opens.
     */
    int columnKind;
    /**
     * Handed to each unit's setBGOption and, as background > 0, to the world export in loadWorld.
     */
    int background;
    /**
     * Passed unchanged to X3DHandler.exportRootX3D whenever a world is written; empty until
     * InitUnit sets it.
     */
    String inline = "";

    // Results text and status line
    JTextArea output;
    /**
     * Shows the UnitState last reported through setUnitStatus.
     */
    JLabel status;
    /**
     * Filled by post while the menus are built; setPostAnalysis enables or disables all of them
     * together.
     */
    ArrayList<JMenuItem> postAnalysisItems = new ArrayList<JMenuItem>();

    /**
     * main
     * Starts the program: the window, the background collector and the New Project dialog
     */
    public static void main(String[] args) {
        System.out.println("MainWindow.main()");
        // GCER runs as a daemon thread, so it never keeps the JVM alive once only daemon threads
        // remain.
        GCER gc = new GCER();
        gc.setDaemon(true);
        gc.start();

        // The frame and the dialog are built on the event dispatch thread; the NewProject dialog
        // opens over the already visible, still empty window.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                MainWindow mw = new MainWindow();
                mw.setVisible(true);
                new NewProject(mw).setVisible(true);
            }
        });
    }

    /**
     * Lays out the 3D view above a results pane and a status line; unit stays null until
     * NewProject calls InitUnit.
     */
    public MainWindow() {
        super("Space Frame Designer");
        System.out.println(getClass().toString() + ".MainWindow()");
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        x3dComponent = BrowserFactory.createX3DComponent(null);
        view3D = (Component) x3dComponent.getImplementation();
        viewPanel = new JPanel(new GridLayout(1, 1));
        viewPanel.add(view3D);
        // Only the main view gets listeners; the compare view added later receives none.
        addViewListeners();

        output = new JTextArea(8, 60);
        output.setEditable(false);
        status = new JLabel(" ");

        JPanel south = new JPanel(new BorderLayout());
        south.add(new JScrollPane(output), BorderLayout.CENTER);
        south.add(status, BorderLayout.SOUTH);

        getContentPane().add(viewPanel, BorderLayout.CENTER);
        getContentPane().add(south, BorderLayout.SOUTH);
        setJMenuBar(createMenus());
        // No results exist yet, so the post-analysis items start disabled.
        disablePostAnalysis();
        pack();
    }

    // ------------------------------------------------------------------------------------------
    // Creating a structure

    /**
     * InitUnit
     * Builds the chosen configuration in a freshly loaded world. Called by NewProject.
     */
    public void InitUnit(UnitType unitType, SupportType support, float[] size, int[] span, float scale,
            float depth, float height, float deadload, float snowload, int background, String inline) {
        System.out.println(getClass().toString() + ".InitUnit()");

        // The old unit is cleared while its world is still loaded
        closeUnit();
        // Stored before loadWorld because it reads both fields when writing the world file.
        this.background = background;
        this.inline = inline;
        X3DScene scene = loadWorld(x3dComponent);

        // Plain setters run before init(scene), while the component size, column, geometry and
        // influence are set after it; only indices 0 and 1 of size and span are read.
        Unit u = createUnit(unitType);
        u.setMainWindow(this);
        u.setBGOption(background);
        u.setSize(size[0], size[1]);
        u.setNumberOfModules(span[0], span[1]);
        u.setScale(scale);
        u.setDepth(depth);
        u.setHeight(height);
        u.setSuperImposedDeadLoad(deadload);
        u.setSnowLoad(snowload);
        u.init(scene);
        // Before the first layout the view can be 0 pixels wide, which viewWidth replaces with the
        // preferred size.
        u.setComponentSize(viewWidth(view3D), viewHeight(view3D));
        columnKind = (support == SupportType.PYRAMID) ? 1 : (support == SupportType.TREE) ? 2 : 0;
        u.setColumn(createColumn(columnKind));
        u.setGeometry(new Sphere(scale));
        // Influence 0 matches the first radio item of the Morph menu, "Top and bottom".
        u.applyTo(0);

        // On failure the new unit is dropped and unit stays null from closeUnit, so every job
        // guarded by item refuses to run until another structure is built.
        if (!u.finishInit(support)) {
            show("No AISC section is large enough for this structure.\n" + u.getDesignDebug());
            return;
        }
        // The tool picked in the Tools menu, even before any structure existed, carries over to
        // the new unit.
        u.setAction(currentAction.ordinal());
        // Assigned only after every setup step, so the listeners, which test unit for null, never
        // reach a partly built one.
        unit = u;
        showDesignResults();
    }

    /** Writes and loads the world file into a browser and returns its live scene */
    X3DScene loadWorld(X3DComponent component) {
        // The skybox is drawn for every background but the blank one
        X3DHandler.exportRootX3D(inline, background > 0);
        // The same ROOT_WORLD file is rewritten on every load, so each browser reads whatever was
        // exported last.
        ExternalBrowser browser = component.getBrowser();
        X3DScene scene = browser.createX3DFromURL(new String[] { ROOT_WORLD });
        browser.replaceWorld(scene);
        return scene;
    }

    /**
     * Any constant without its own case, UNIT11 included, falls to the default branch.
     */
    static Unit createUnit(UnitType unitType) {
        switch (unitType) {
            case UNIT1: return new Unit1();
            case UNIT2: return new Unit2();
            case UNIT3: return new Unit3();
            case UNIT4: return new Unit4();
            case UNIT5: return new Unit5();
            case UNIT6: return new Unit6();
            case UNIT7: return new Unit7();
            case UNIT8: return new Unit8();
            case UNIT9: return new Unit9();
            case UNIT10: return new Unit10();
            default: return new Unit11();
        }
    }

    /** 0 single, 1 pyramid, 2 tree */
    static Column createColumn(int kind) {
        // Any other value, negative ones included, gives a SingleColumn.
        if (kind == 1) {
            return new PyramidColumn();
        } else if (kind == 2) {
            return new TreeColumn();
        }
        return new SingleColumn();
    }

    /** Clears the structure shown (and the compare view) while their worlds are still loaded */
    void closeUnit() {
        // closeCompare runs first; it also removes the main unit's mirror target before the main
        // unit is cleared.
        closeCompare();
        if (unit != null) {
            unit.clear();
        }
        unit = null;
        disablePostAnalysis();
    }

    /**
     * Relies on unit being set; InitUnit calls it only after the assignment.
     */
    void showDesignResults() {
        show("Design check: " + sectionsText() + "\n" + weightText());
    }

    /** The sections the design check chose, per layer */
    String sectionsText() {
        // Expects at least three entries, top, bottom and web in that order; a shorter array
        // throws.
        String[] sections = unit.getDesignCheckerResults();
        return "top " + sections[0] + ", bottom " + sections[1] + ", web " + sections[2];
    }

    String weightText() {
        // %.0f rounds to whole pounds, so 1234.6 is shown as 1235.
        return "Total weight: " + String.format("%.0f", unit.calculateTotalWeight()) + " lb";
    }

    // ------------------------------------------------------------------------------------------
    // Calls from the Unit and NewProject

    public void loadURL(String url) {
        System.out.println(getClass().toString() + ".loadURL()");
        try {
            // Opens the page in the system browser where browsing is supported; otherwise, or when
            // browse throws, the address is printed in the results pane.
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url));
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        show("Help page: " + url);
    }

    public void disablePostAnalysis() {
        setPostAnalysis(false);
    }

    /**
     * Goes through onEdt because the Unit may call disablePostAnalysis from another thread.
     */
    void setPostAnalysis(final boolean enabled) {
        onEdt(new Runnable() {
            public void run() {
                for (JMenuItem item : postAnalysisItems) {
                    item.setEnabled(enabled);
                    if (!enabled && item instanceof JCheckBoxMenuItem) {
                        // The force views are gone once the results are
                        item.setSelected(false);
                    }
                }
            }
        });
    }

    /**
     * Called by the Unit; the label change is routed through onEdt.
     */
    public void setUnitStatus(final Unit.UnitState state) {
        onEdt(new Runnable() {
            public void run() {
                status.setText(state.toString());
            }
        });
    }

    /** Unit callbacks may come from the browser's thread: Swing updates go to the EDT */
    static void onEdt(Runnable r) {
        // Runs at once when already on the EDT, so callers there see the change immediately;
        // otherwise the update is queued and runs later, in submission order.
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }
    }

    /** Shows a message in the results pane */
    void show(final String text) {
        // Also echoed to the console, so a message stays available after the pane is overwritten.
        System.out.println(text);
        onEdt(new Runnable() {
            public void run() {
                output.setText(text);
                // Scrolls back to the top of a long message.
                output.setCaretPosition(0);
            }
        });
    }

    // ------------------------------------------------------------------------------------------
    // Editing jobs

    void setAction(Action a) {
        // Remembered even with no structure so that InitUnit and openProject can apply it.
        currentAction = a;
        if (unit != null) {
            unit.setAction(a.ordinal());
        }
    }

    /**
     * Indices follow the Select menu labels, 0 top members through 7 all columns; 8 ("Clear
     * selection") or any other value deselects everything with selectAll(false).
     */
    void selectGroup(int group) {
        switch (group) {
            case 0: unit.selectTopMembers(true); break;
            case 1: unit.selectBottomMembers(true); break;
            case 2: unit.selectWebMembers(true); break;
            case 3: unit.selectAllMembers(true); break;
            case 4: unit.selectTopNodes(true); break;
            case 5: unit.selectBottomNodes(true); break;
            case 6: unit.selectAllNodes(true); break;
            case 7: unit.selectAllColumns(true); break;
            default: unit.selectAll(false);
        }
    }

    /** A new morph geometry, a Sphere or a Cylinder, with the influence it carries over */
    void setMorphGeometry(boolean cylinder, float radius) {
        // Read from the old geometry before it is replaced, then handed to applyTo, so an
        // influence of 1 stays 1 on the new sphere or cylinder.
        int influence = unit.getGeometry().GetInfluence();
        unit.setGeometry(cylinder ? new Cylinder(radius) : new Sphere(radius));
        unit.applyTo(influence);
    }

    /**
     * Presets follow the Morph menu order: 1 Linear, 2 Barrel vault, 3 Max, and 0 or any other
     * value Smooth.
     */
    void setTransferFunction(int preset) {
        ArrayList<org.math.Point> list;
        if (preset == 1) {
            list = TransferFunction.GetLinearFunction();
        } else if (preset == 2) {
            list = TransferFunction.GetBarrelVaultFunction();
        } else if (preset == 3) {
            list = TransferFunction.GetMaxFunction();
        } else {
            list = TransferFunction.GetSmoothFunction();
        }
        // Changes the current geometry's function in place by setting its points and then
        // generating its vertices from them.
        TransferFunction tf = unit.getGeometry().GetTransferFunction();
        tf.SetVertexList(list);
        tf.GenerateVertices();
    }

    void morphSelected(float dx, float dy, float dz) {
        unit.morphSelected(dx, dy, dz);
        // Results from an earlier analysis no longer match the moved nodes, so they are discarded.
        unit.clearResults();
    }

    void setColumnKind(int kind) {
        // Kept for later structures as well; openProject reads it, and InitUnit overwrites it from
        // its support type.
        columnKind = kind;
        if (unit != null) {
            unit.setColumn(createColumn(kind));
        }
    }

    void addExtraLoad(float fx, float fy, float fz) {
        unit.addExtraLoadToSelected(fx, fy, fz);
        // The added forces make any earlier results out of date.
        unit.clearResults();
    }

    void assignSection(int row) {
        // The row index is used directly as the section database row, as listed by the Sections
        // menu.
        unit.assignSizeToSelectedMembers(row);
        unit.clearResults();
    }

    void showWeight() {
        show(weightText());
    }

    // ------------------------------------------------------------------------------------------
    // Analysis jobs

    void designCheck() {
        StringBuilder sb = new StringBuilder();
        // checkDesign writes its report into sb and returns false when some member has no large
        // enough section; the scene graph is refreshed in both cases.
        boolean ok = unit.checkDesign(sb);
        unit.updateXj3DSceneGraph();
        show((ok ? "" : "No AISC section is large enough.\n") + "Sections: " + sectionsText() + "\n" + sb);
    }

    /** Imports a result listing into the unit: classic fixed-column SAP IV or the whitespace one */
    boolean importResults(Unit u, String path, boolean classic) {
        // true maps to format 1 (classic) and false to format 0.
        return importResults(u, path, classic ? 1 : 0);
    }

    /** format 0: the whitespace listing; 1: classic SAP IV; 2: the same read by the CIS/2 handler */
    boolean importResults(Unit u, String path, int format) {
        StringBuilder sb = new StringBuilder();
        boolean ok;
        try {
            // Formats 1 and 2 fill the unit's own node and member lists and switch the state to
            // ANALYZING here; format 0 leaves the report text and any state change to
            // importSAPFile.
            if (format > 0) {
                ok = format == 1
                        ? SAPHandler.ImportSAPIV(path, u, true, u.getPointList(), u.getConnectionList())
                        : CIS2Handler.Import(path, u, true, u.getPointList(), u.getConnectionList());
                if (ok) {
                    u.setInteractionState(Unit.UnitState.ANALYZING);
                    sb.append("Results imported from " + path);
                }
            } else {
                ok = u.importSAPFile(path, sb);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from a reader counts as a failed read.
            ok = false;
        }
        // On failure the post-analysis items keep whatever state they had.
        if (!ok) {
            show("The result listing " + path + " could not be read.");
            return false;
        }
        // Only an import into the main unit enables the post-analysis items, because those items
        // act on unit and not on the compare unit.
        if (u == unit) {
            setPostAnalysis(true);
        }
        show(sb.toString());
        return true;
    }

    void selectByStressRange(float smin, float smax, boolean top, boolean web, boolean bottom) {
        // False means no member fell in the range; the message shows the bounds as floats, for
        // example 0.0 and 10000.0.
        if (!unit.selectByStressRange(smin, smax, top, web, bottom)) {
            show("No member has a stress between " + smin + " and " + smax + " psi.");
        }
    }

    // ------------------------------------------------------------------------------------------
    // File jobs

    void saveProject(String name) {
        // Commas in the name become spaces in the header, so "Hall, east" is stored as "Hall
        // east".
        unit.exportSAPFile(deckPath(name), name.replace(',', ' '));
    }

    /** Where a project's deck is saved: resources/input_<name>.txt, as ListSAPInputFiles finds it */
    static String deckPath(String name) {
        // Every character other than a letter, digit, underscore or hyphen becomes an underscore,
        // so "Hall, east" gives resources/input_Hall__east.txt.
        return "resources/input_" + name.replaceAll("[^A-Za-z0-9_-]", "_") + ".txt";
    }

    /** The saved SAP decks under resources/, less the CIS/2 decks that share their names */
    static ArrayList<String> listProjects(boolean cis2) {
        // Only the first line of each file is read, and it decides which list the file belongs to.
        ArrayList<String> decks = new ArrayList<String>();
        String[] files = SAPHandler.ListSAPInputFiles();
        // A null listing yields an empty list.
        if (files != null) {
            for (String f : files) {
                try {
                    java.util.Scanner s = new java.util.Scanner(new File("resources/" + f));
                    String header = s.hasNextLine() ? s.nextLine() : "";
                    s.close();
                    // Only the SAP deck's header holds the depth and height fields
                    boolean sap = header.matches("u\\d+m\\d+x\\d+d[^,]*e[^,]*h[^,]*,.*");
                    // A header such as "u1m4x4d10s2,..." has no e and h fields after d, so it
                    // matches only this pattern and is listed as CIS/2; one matching both patterns
                    // counts as SAP only.
                    boolean other = header.matches("u\\d+m\\d+x\\d+d[^,]*s[^,]*,.*");
                    if (cis2 ? (other && !sap) : sap) {
                        decks.add(f);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return decks;
    }

    /**
     * Opens a saved deck as the structure to edit (compare false) or as the compare view. A file
     * that is not a deck leaves everything in place.
     */
    boolean openProject(String path, boolean cis2, boolean compare) {
        // The handlers fill pl and cl with the deck's nodes and members; an exception, a null unit
        // or an empty list rejects the file before anything on screen changes.
        ArrayList<Node> pl = new ArrayList<Node>();
        ArrayList<Connection> cl = new ArrayList<Connection>();
        Unit u;
        try {
            u = cis2 ? CIS2Handler.ImportSAPInput(path, pl, cl) : SAPHandler.ImportSAPInput(path, pl, cl);
        } catch (Exception e) {
            e.printStackTrace();
            u = null;
        }
        if (u == null || pl.isEmpty() || cl.isEmpty()) {
            show(path + " is not a saved structure.");
            return false;
        }
        // Each compare opening shuts down any earlier compare browser, builds a new one and splits
        // viewPanel into two cells.
        if (compare) {
            closeCompare();
            compareComponent = BrowserFactory.createX3DComponent(null);
            compareView3D = (Component) compareComponent.getImplementation();
            viewPanel.setLayout(new GridLayout(1, 2));
            viewPanel.add(compareView3D);
            viewPanel.revalidate();
            // loadWorld reuses the current inline and background, so the compare view gets the
            // same scenery as the main view.
            X3DScene scene = loadWorld(compareComponent);
            u.setBGOption(background);
            u.initCompare(scene, true);
            u.setComponentSize(viewWidth(compareView3D), viewHeight(compareView3D));
            // Unlike the main path, no main window, geometry or column is set, and the action is
            // NONE.
            u.finishInitViewOnly(pl, cl);
            u.setAction(Action.NONE.ordinal());
            compareUnit = u;
            // Reapplies the remembered mirror choice to the new pair.
            setMirror(mirrored);
            return true;
        }
        // Replaces the current structure; background and inline stay as the last structure left
        // them, and the sphere takes its radius from the deck's own scale.
        closeUnit();
        X3DScene scene = loadWorld(x3dComponent);
        u.setMainWindow(this);
        u.setBGOption(background);
        u.initCompare(scene, false);
        u.setComponentSize(viewWidth(view3D), viewHeight(view3D));
        u.finishInitViewOnly(pl, cl);
        u.setGeometry(new Sphere(u.getScale()));
        u.applyTo(0);
        u.setColumn(createColumn(columnKind));
        u.setAction(currentAction.ordinal());
        unit = u;
        // No design check runs here, unlike InitUnit.
        return true;
    }

    /** The alternate ("CIS/2") deck: the SAP deck without depth and height in its header */
    void exportCis2(String name) {
        // The path is the SAP deck's with .txt replaced by .cis2.txt, for example
        // resources/input_Hall.cis2.txt; deckPath removes dots from the name, so only the
        // extension matches.
        CIS2Handler.Export(deckPath(name).replace(".txt", ".cis2.txt"), name.replace(',', ' '), unit, unit.getPointList(), unit.getConnectionList());
    }

    boolean importCis2(String path) {
        // Format 2: read by CIS2Handler.Import into the main unit.
        return importResults(unit, path, 2);
    }

    void closeCompare() {
        // The mirror choice (the menu's check box) stays for the next compare view
        if (unit != null) {
            // Unlinks the main unit from the compare unit before that unit is cleared.
            unit.setUnitToMirror(null);
        }
        if (compareUnit != null) {
            compareUnit.clear();
            compareUnit = null;
        }
        // Restores the one-cell layout, shuts the compare browser down and drops it, so the next
        // compare builds a new one.
        if (compareComponent != null) {
            viewPanel.remove(compareView3D);
            viewPanel.setLayout(new GridLayout(1, 1));
            viewPanel.revalidate();
            compareComponent.shutdown();
            compareComponent = null;
        }
    }

    /**
     * The compare unit becomes the mirror target only when the option is on and one exists,
     * otherwise the link is removed; updateMirroredView then brings the compare view into line at
     * once.
     */
    void setMirror(boolean on) {
        mirrored = on;
        if (unit != null) {
            unit.setUnitToMirror(on && compareUnit != null ? compareUnit : null);
            if (on && compareUnit != null) {
                unit.updateMirroredView();
            }
        }
    }

    /**
     * Runs after zooms and viewpoint changes on the main view; its callers have already made sure
     * unit is set.
     */
    void updateMirror() {
        if (mirrored && compareUnit != null) {
            unit.updateMirroredView();
        }
    }

    // ------------------------------------------------------------------------------------------
    // View jobs

    static int viewWidth(Component c) {
        // A component that has not been laid out reports a size of 0, so its preferred size is
        // used instead.
        return c.getWidth() > 0 ? c.getWidth() : c.getPreferredSize().width;
    }

    static int viewHeight(Component c) {
        return c.getHeight() > 0 ? c.getHeight() : c.getPreferredSize().height;
    }

    /** Mouse and resize events of the 3D view go to the unit (rotate, pan, zoom, box selection) */
    void addViewListeners() {
        // One adapter handles press, release, move, drag and wheel events.
        MouseAdapter mouse = new MouseAdapter() {
            public void mouseMoved(MouseEvent e) {
                if (unit != null) {
                    unit.setMouseCoordinates(e.getX(), e.getY(), e.isShiftDown());
                }
            }

            // Drags send coordinates and the shift state the same way that moves do.
            public void mouseDragged(MouseEvent e) {
                mouseMoved(e);
            }

            public void mousePressed(MouseEvent e) {
                button(e, true);
            }

            public void mouseReleased(MouseEvent e) {
                button(e, false);
            }

            // Coordinates are sent before the button state, so the unit knows where the press or
            // release happened.
            void button(MouseEvent e, boolean pressed) {
                if (unit == null) {
                    return;
                }
                unit.setMouseCoordinates(e.getX(), e.getY(), e.isShiftDown());
                // Only the first matching button is reported.
                if (SwingUtilities.isLeftMouseButton(e)) {
                    unit.setLeftMouseButtonState(pressed);
                } else if (SwingUtilities.isMiddleMouseButton(e)) {
                    unit.setMiddleMouseButtonState(pressed);
                } else if (SwingUtilities.isRightMouseButton(e)) {
                    unit.setRightMouseButtonState(pressed);
                }
            }

            public void mouseWheelMoved(MouseWheelEvent e) {
                if (unit == null) {
                    return;
                }
                // Negative rotation zooms in: -2 gives zoomIn by 2, +3 gives zoomOut by 3, and 0,
                // which fine-grained wheels can report, does nothing.
                int units = Math.abs(e.getWheelRotation());
                if (e.getWheelRotation() < 0) {
                    unit.zoomIn(e.getX(), e.getY(), units);
                } else if (units > 0) {
                    unit.zoomOut(e.getX(), e.getY(), units);
                }
                // Keeps a mirrored compare view in step with the zoom.
                updateMirror();
            }
        };
        view3D.addMouseListener(mouse);
        view3D.addMouseMotionListener(mouse);
        view3D.addMouseWheelListener(mouse);
        // Keeps the unit's view size current after a resize; with no unit the size is taken later
        // by InitUnit or openProject.
        view3D.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                if (unit != null) {
                    unit.setComponentSize(view3D.getWidth(), view3D.getHeight());
                }
            }
        });
    }

    /**
     * -1 ("Reset viewpoint") or any other negative value resets; 0 to 4 are the View menu's Front,
     * Back, Left side, Right side and Top.
     */
    void setViewpoint(int v) {
        if (v < 0) {
            unit.resetViewpoint();
        } else {
            unit.setViewpoint(v);
        }
        updateMirror();
    }

    void setLayerVisible(int layer, boolean visible) {
        // Visibility is all or nothing, opacity 1 or 0; layer 0 is top, 1 bottom and any other
        // value the web.
        float o = visible ? 1 : 0;
        if (layer == 0) {
            unit.setTopOpacity(o);
        } else if (layer == 1) {
            unit.setBottomOpacity(o);
        } else {
            unit.setWebOpacity(o);
        }
    }

    /**
     * Reads size and modules at indices 0 and 1 and joins the floats as they are, for example
     * "Size: 480.0 x 360.0 in.".
     */
    String structureInfo() {
        float[] size = unit.getSize();
        int[] modules = unit.getNumModules();
        return "Size: " + size[0] + " x " + size[1] + " in.\n"
                + "Modules: " + modules[0] + " x " + modules[1] + "\n"
                + "Scale: " + unit.getScale() + " in.\n"
                + "Depth: " + unit.getDepth() + " in.\n"
                + "Height: " + unit.getHeight() + " in.\n"
                + "Depth ratio: " + unit.getDefaultDepthRatio() + "\n"
                + "Cantilever ratio: " + unit.getCantileverRatio() + "\n"
                + "Top size: " + unit.getSizeTop() + " in.\n"
                + "Bottom size: " + unit.getSizeBottom() + " in.\n"
                + "State: " + unit.getInteractionState() + "\n"
                + "Nodes: " + unit.getPointList().size() + "\n"
                + "Members: " + unit.getConnectionList().size();
    }

    // ------------------------------------------------------------------------------------------
    // Menus

    /** A menu item that runs its job once a structure is ready */
    JMenuItem item(JMenu menu, JMenuItem item, final Runnable job) {
        // Every job passes this guard: with no unit it only prints a hint, and a RuntimeException
        // from the job is reported in the results pane instead of reaching Swing.
        item.addActionListener(e -> {
            if (unit == null) {
                show("Create or open a structure first (File > New).");
                return;
            }
            try {
                job.run();
            } catch (RuntimeException ex) {
                ex.printStackTrace();
                show("Failed: " + ex);
            }
        });
        menu.add(item);
        return item;
    }

    JMenuItem item(JMenu menu, String text, Runnable job) {
        return item(menu, new JMenuItem(text), job);
    }

    /**
     * Returns its argument so that it can wrap an item call inline.
     */
    JMenuItem post(JMenuItem item) {
        postAnalysisItems.add(item);
        return item;
    }

    /**
     * The job gets the box's state after the click has toggled it; with no unit the box still
     * toggles, but nothing runs.
     */
    JCheckBoxMenuItem check(JMenu menu, String text, boolean selected, final java.util.function.Consumer<Boolean> job) {
        final JCheckBoxMenuItem c = new JCheckBoxMenuItem(text, selected);
        item(menu, c, () -> job.accept(c.isSelected()));
        return c;
    }

    /** A radio item; the tool and the column kind are kept for the next structure, so they run without one */
    void radio(JMenu menu, ButtonGroup group, String text, boolean selected, boolean always, Runnable job) {
        JRadioButtonMenuItem r = new JRadioButtonMenuItem(text, selected);
        group.add(r);
        // Items with always set skip the unit guard; the others go through item, where the radio
        // selection still moves even though the job is refused without a structure.
        if (always) {
            r.addActionListener(e -> job.run());
            menu.add(r);
        } else {
            item(menu, r, job);
        }
    }

    /** Asks for numbers; null when cancelled */
    float[] ask(String title, String[] labels, float[] values) {
        // Pre-fills one space-separated line, so the values {0, 10000, 1} appear as "0.0 10000.0
        // 1.0".
        String prompt = String.join(", ", labels);
        StringBuilder initial = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            initial.append(i > 0 ? " " : "").append(values[i]);
        }
        String answer = (String) JOptionPane.showInputDialog(this, prompt, title, JOptionPane.QUESTION_MESSAGE, null, null,
                initial.toString());
        if (answer == null) {
            return null;
        }
        // Numbers may be separated by spaces or commas and extra ones are ignored; too few throws
        // ArrayIndexOutOfBoundsException, and a non-number throws NumberFormatException, both
        // reported by item's guard.
        String[] parts = answer.trim().split("[\\s,]+");
        float[] out = new float[labels.length];
        for (int i = 0; i < out.length; i++) {
            out[i] = Float.parseFloat(parts[i]);
        }
        return out;
    }

    String askFile(boolean save) {
        // Starts in the working directory and returns null on cancel or error.
        JFileChooser chooser = new JFileChooser(new File("."));
        int r = save ? chooser.showSaveDialog(this) : chooser.showOpenDialog(this);
        return r == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile().getPath() : null;
    }

    /** Lets the user pick a saved project; the deck file name or null */
    String askProject(boolean cis2) {
        ArrayList<String> files = listProjects(cis2);
        if (files.isEmpty()) {
            show("No saved structure in resources/.");
            return null;
        }
        // The list index is used directly as an index into files, so the headers must come back in
        // the same order as the files.
        String[] names = SAPHandler.ReadFileHeaders(files.toArray(new String[0]));
        JList<String> list = new JList<String>(names);
        list.setSelectedIndex(0);
        // Cancel, or no selected row, returns null.
        if (JOptionPane.showConfirmDialog(this, new JScrollPane(list), "Open", JOptionPane.OK_CANCEL_OPTION)
                != JOptionPane.OK_OPTION || list.getSelectedIndex() < 0) {
            return null;
        }
        return "resources/" + files.get(list.getSelectedIndex());
    }

    void openChosenProject(boolean cis2, boolean compare) {
        String p = askProject(cis2);
        if (p != null) {
            openProject(p, cis2, compare);
        }
    }

    /**
     * New, Open project, Open CIS/2 deck and Exit are added without item and work with no
     * structure; every other job needs one.
     */
    JMenuBar createMenus() {
        JMenuBar bar = new JMenuBar();

        JMenu file = new JMenu("File");
        JMenuItem newItem = new JMenuItem("New...");
        newItem.addActionListener(e -> new NewProject(this).setVisible(true));
        file.add(newItem);
        JMenuItem openItem = new JMenuItem("Open project...");
        openItem.addActionListener(e -> openChosenProject(false, false));
        file.add(openItem);
        item(file, "Save project...", () -> {
            String name = JOptionPane.showInputDialog(this, "Project name");
            if (name != null && !name.trim().isEmpty()) {
                saveProject(name.trim());
            }
        });
        item(file, "Compare with a saved project...", () -> openChosenProject(false, true));
        // The state is kept in mirrored, so it also applies to a compare view opened later.
        check(file, "Mirror the compare view", false, on -> setMirror(on));
        // Does nothing when no compare view is open.
        item(file, "Import results into the compare view...", () -> {
            String p = askFile(false);
            if (p != null && compareUnit != null) {
                importResults(compareUnit, p, false);
            }
        });
        item(file, "Close the compare view", () -> closeCompare());
        file.addSeparator();
        item(file, "Export X3D...", () -> {
            String p = askFile(true);
            if (p != null) {
                unit.exportX3D(p);
            }
        });
        item(file, "Export CIS/2 deck...", () -> {
            String name = JOptionPane.showInputDialog(this, "Project name");
            if (name != null && !name.trim().isEmpty()) {
                exportCis2(name.trim());
            }
        });
        JMenuItem openCis = new JMenuItem("Open CIS/2 deck...");
        openCis.addActionListener(e -> openChosenProject(true, false));
        file.add(openCis);
        item(file, "Import CIS/2 results...", () -> {
            String p = askFile(false);
            if (p != null) {
                importCis2(p);
            }
        });
        file.addSeparator();
        JMenuItem exit = new JMenuItem("Exit");
        exit.addActionListener(e -> System.exit(0));
        file.add(exit);
        bar.add(file);

        JMenu edit = new JMenu("Edit");
        item(edit, "Undo", () -> unit.undo());
        item(edit, "Redo", () -> unit.redo());
        item(edit, "Remove selected", () -> unit.removeSelected());
        JMenu select = new JMenu("Select");
        String[] groups = { "Top members", "Bottom members", "Web members", "All members", "Top nodes",
                "Bottom nodes", "All nodes", "All columns", "Clear selection" };
        // Each lambda captures its own copy of the index.
        for (int i = 0; i < groups.length; i++) {
            final int g = i;
            item(select, groups[i], () -> selectGroup(g));
        }
        edit.add(select);
        // Defaults to 0 to 10000 psi in all three layers; the last three numbers are flags, where
        // any non-zero value means yes.
        post(item(edit, "Select by stress range...", () -> {
            float[] v = ask("Stress range", new String[] { "min psi", "max psi", "top 1/0", "web 1/0", "bottom 1/0" },
                    new float[] { 0, 10000, 1, 1, 1 });
            if (v != null) {
                selectByStressRange(v[0], v[1], v[2] != 0, v[3] != 0, v[4] != 0);
            }
        }));
        bar.add(edit);

        JMenu tools = new JMenu("Tools");
        ButtonGroup toolGroup = new ButtonGroup();
        String[] actions = { "Morphing", "Base placement", "Selection", "None" };
        // Labels are indexed by ordinal, so actions must list the Action constants in declaration
        // order.
        for (final Action a : Action.values()) {
            // Choosing a tool with no structure still records it for the next one.
            radio(tools, toolGroup, actions[a.ordinal()], a == currentAction, true, () -> setAction(a));
        }
        bar.add(tools);

        JMenu morph = new JMenu("Morph");
        item(morph, "Sphere...", () -> {
            float[] v = ask("Sphere", new String[] { "radius in." }, new float[] { unit.getScale() });
            if (v != null) {
                setMorphGeometry(false, v[0]);
            }
        });
        item(morph, "Cylinder...", () -> {
            float[] v = ask("Cylinder", new String[] { "radius in." }, new float[] { unit.getScale() });
            if (v != null) {
                setMorphGeometry(true, v[0]);
            }
        });
        // Asks even when the geometry is a Sphere, then ignores the answer unless it is a
        // Cylinder.
        item(morph, "Cylinder orientation...", () -> {
            Geometry g = unit.getGeometry();
            float[] v = ask("Orientation", new String[] { "degrees" }, new float[] { 0 });
            if (v != null && g instanceof Cylinder) {
                ((Cylinder) g).SetOrientation(v[0]);
            }
        });
        morph.addSeparator();
        ButtonGroup influence = new ButtonGroup();
        String[] influences = { "Top and bottom", "Top", "Bottom" };
        for (int i = 0; i < influences.length; i++) {
            final int n = i;
            // The selected position n is the influence passed to applyTo.
            radio(morph, influence, influences[i], i == 0, false, () -> unit.applyTo(n));
        }
        morph.addSeparator();
        ButtonGroup functions = new ButtonGroup();
        String[] presets = { "Smooth", "Linear", "Barrel vault", "Max" };
        for (int i = 0; i < presets.length; i++) {
            final int n = i;
            radio(morph, functions, presets[i], i == 0, false, () -> setTransferFunction(n));
        }
        morph.addSeparator();
        // The initial checks, X and Z locked, only set the boxes; the geometry is changed only
        // when a box is clicked.
        check(morph, "Lock X", true, on -> unit.getGeometry().setXLocked(on));
        check(morph, "Lock Y", false, on -> unit.getGeometry().setYLocked(on));
        check(morph, "Lock Z", true, on -> unit.getGeometry().setZLocked(on));
        check(morph, "Radial", false, on -> unit.getGeometry().setRadial(on));
        morph.addSeparator();
        item(morph, "Morph selected...", () -> {
            float[] v = ask("Morph", new String[] { "dx in.", "dy in.", "dz in." }, new float[] { 0, 12, 0 });
            if (v != null) {
                morphSelected(v[0], v[1], v[2]);
            }
        });
        bar.add(morph);

        JMenu columns = new JMenu("Columns");
        ButtonGroup columnGroup = new ButtonGroup();
        String[] kinds = { "Single", "Pyramid", "Tree" };
        for (int i = 0; i < kinds.length; i++) {
            final int n = i;
            // Works without a structure; the stored kind is used by openProject.
            radio(columns, columnGroup, kinds[i], i == 0, true, () -> setColumnKind(n));
        }
        item(columns, "Add columns to selected nodes", () -> {
            // Unlike a base-placement click, this path keeps the old results: clear them
            unit.addColumnsToSelectedNodes();
            unit.clearResults();
        });
        bar.add(columns);

        JMenu loads = new JMenu("Loads");
        item(loads, "Dead load...", () -> {
            float[] v = ask("Dead load", new String[] { "psf" }, new float[] { unit.getSuperImposedDeadLoad() });
            if (v != null) {
                unit.setSuperImposedDeadLoad(v[0]);
            }
        });
        item(loads, "Snow load...", () -> {
            float[] v = ask("Snow load", new String[] { "psf" }, new float[] { unit.getSnowLoad() });
            if (v != null) {
                unit.setSnowLoad(v[0]);
            }
        });
        // The default pushes 1000 lb along y.
        item(loads, "Extra load on selected top nodes...", () -> {
            float[] v = ask("Extra load", new String[] { "fx lb", "fy lb", "fz lb" }, new float[] { 0, 1000, 0 });
            if (v != null) {
                addExtraLoad(v[0], v[1], v[2]);
            }
        });
        check(loads, "Show load arrows", false, on -> unit.ShowLoadGlyph(on));
        check(loads, "Show load colours", false, on -> unit.ShowLoadColor(on));
        check(loads, "Show roof surface", false, on -> unit.Tesselate(on));
        bar.add(loads);

        JMenu sections = new JMenu("Sections");
        item(sections, "Assign AISC section to selected members...", () -> {
            // Lists every database row; the chosen index goes to assignSection, so the list order
            // must equal the database order.
            AISCFileDatabaseHandler db = unit.getDatabase();
            String[] rows = new String[db.GetNumberOfEntries()];
            for (int i = 0; i < rows.length; i++) {
                rows[i] = db.GetColumn("EDI_Std_Nomenclature", i) + "   A " + db.GetColumn("A", i) + " in2   W "
                        + db.GetColumn("W", i) + " lb/ft   rx " + db.GetColumn("rx", i) + " in.";
            }
            JList<String> list = new JList<String>(rows);
            if (JOptionPane.showConfirmDialog(this, new JScrollPane(list), "AISC section",
                    JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION && list.getSelectedIndex() >= 0) {
                assignSection(list.getSelectedIndex());
            }
        });
        item(sections, "Total weight", () -> showWeight());
        bar.add(sections);

        JMenu analysis = new JMenu("Analysis");
        item(analysis, "Design check", () -> designCheck());
        item(analysis, "Export SAP IV input deck...", () -> {
            String p = askFile(true);
            // The name is asked for only after a path is chosen; cancelling either dialog writes
            // nothing.
            String name = p == null ? null : JOptionPane.showInputDialog(this, "Structure name");
            if (name != null) {
                unit.exportSAPFile(p, name.replace(',', ' '));
            }
        });
        item(analysis, "Import result listing...", () -> {
            String p = askFile(false);
            if (p != null) {
                importResults(unit, p, false);
            }
        });
        item(analysis, "Import SAP IV listing (fixed columns)...", () -> {
            String p = askFile(false);
            if (p != null) {
                importResults(unit, p, true);
            }
        });
        analysis.addSeparator();
        // Post items: disabled, and cleared by setPostAnalysis, until an import into the main unit
        // succeeds.
        post(check(analysis, "Force colours", false, on -> unit.ShowForceColor(on)));
        post(check(analysis, "Force cones", false, on -> unit.ShowForceGlyphCones(on)));
        post(check(analysis, "Force cylinders", false, on -> unit.ShowForceGlyphCylinders(on)));
        // false highlights the largest forces, true the smallest.
        post(check(analysis, "Highlight largest forces (colours)", false, on -> unit.HighlightForceColor(on, false)));
        post(check(analysis, "Highlight largest forces (cones)", false, on -> unit.HighlightForceGlyphCones(on, false)));
        post(check(analysis, "Highlight largest forces (cylinders)", false, on -> unit.HighlightForceGlyphCylinders(on, false)));
        post(check(analysis, "Highlight smallest forces (colours)", false, on -> unit.HighlightForceColor(on, true)));
        post(check(analysis, "Highlight smallest forces (cones)", false, on -> unit.HighlightForceGlyphCones(on, true)));
        post(check(analysis, "Highlight smallest forces (cylinders)", false, on -> unit.HighlightForceGlyphCylinders(on, true)));
        analysis.addSeparator();
        post(item(analysis, "Deflection scale...", () -> {
            float[] v = ask("Scale", new String[] { "factor" }, new float[] { unit.getScaleFactor() });
            if (v != null) {
                unit.setScaleFactor(v[0]);
            }
        }));
        post(item(analysis, "Deflected shape...", () -> {
            // Slider 0 to 100 maps to a fraction from 0.0 to 1.0, so 25 gives 0.25; the shape
            // starts at 0.5 to match the slider's start.
            JSlider slider = new JSlider(0, 100, 50);
            slider.addChangeListener(e -> unit.setFractionAnimation(slider.getValue() / 100f));
            unit.setFractionAnimation(0.5f);
            // Modal: the deflected shape follows the slider while this dialog is open.
            JOptionPane.showMessageDialog(this, slider, "Deflected shape", JOptionPane.PLAIN_MESSAGE);
        }));
        post(item(analysis, "Remove deflection", () -> unit.removeDeflection()));
        post(item(analysis, "Animation cycle...", () -> {
            // The default cycle is 3 seconds.
            float[] v = ask("Cycle", new String[] { "seconds" }, new float[] { 3 });
            if (v != null) {
                unit.changeCycleInterval(v[0]);
            }
        }));
        post(item(analysis, "Load animation", () -> unit.loadAnimation()));
        post(item(analysis, "Pause animation", () -> unit.pauseAnimation()));
        post(item(analysis, "Remove animation", () -> unit.removeAnimation()));
        analysis.addSeparator();
        item(analysis, "Back to editing", () -> {
            // Force views and deflection work only while analysing, which a new import starts
            unit.setInteractionState(Unit.UnitState.EDITING);
            disablePostAnalysis();
        });
        bar.add(analysis);

        JMenu view = new JMenu("View");
        // Index i is the viewpoint number passed to setViewpoint.
        String[] viewpoints = { "Front", "Back", "Left side", "Right side", "Top" };
        for (int i = 0; i < viewpoints.length; i++) {
            final int v = i;
            item(view, viewpoints[i], () -> setViewpoint(v));
        }
        item(view, "Reset viewpoint", () -> setViewpoint(-1));
        view.addSeparator();
        String[] layers = { "Show top layer", "Show bottom layer", "Show web" };
        for (int i = 0; i < layers.length; i++) {
            final int n = i;
            // Index n picks the layer in setLayerVisible: 0 top, 1 bottom, 2 web.
            check(view, layers[i], true, on -> setLayerVisible(n, on));
        }
        view.addSeparator();
        item(view, "Structure info", () -> show(structureInfo()));
        // findDuplicates returns whether any coincident nodes were found.
        item(view, "Check coincident nodes", () -> show(unit.findDuplicates()
                ? "Coincident nodes found (listed on the console)." : "No coincident nodes."));
        // Unlike Save, any text that is not cancelled, an empty one included, is stored as the
        // save file name before updateHUD runs.
        item(view, "Project name...", () -> {
            String name = JOptionPane.showInputDialog(this, "Project name");
            if (name != null) {
                unit.setSaveFilename(name);
                unit.updateHUD();
            }
        });
        bar.add(view);

        return bar;
    }
}
