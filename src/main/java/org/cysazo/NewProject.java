/*
 * A dialog for setting up a new structure. The user picks a grid configuration from a tree, sets
 * sizes, loads, a support type and a background, and presses Create, which hands everything to
 * MainWindow.InitUnit and closes the form. The constructor runs initComponents first, then fills
 * the tree and combo boxes and selects a default unit. That selection fires jTree1ValueChanged,
 * which calls selectedItemChanged to swap the picture, move the module spinners and reset their
 * ranges. The only shared state is the Swing fields plus mainWindow, which is assigned near the
 * end of the constructor, so callbacks fired during construction must not use it.
 */
package org.cysazo;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Scanner;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.utils.JLabel2D;
import org.utils.JNumberTextField;

/**
 * All controls are fields. initComponents creates them before the constructor fills them, so every
 * field a listener reads already exists when the constructor's own selections fire those
 * listeners.
 */
public class NewProject extends JFrame {
    
    /**
     * NewProject
     * Create new project window
     * @param mw parent MainWindow
     */
    public NewProject(MainWindow mw) {
        
        System.out.println(getClass().toString() + ".NewProject()");
        
        // Create form components
        initComponents();
        
        // Set up tree lists of units
        
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("Configurations");
        
        // Create the rectangular unit categories and add nodes to it
        DefaultMutableTreeNode       rect = new DefaultMutableTreeNode("Rectangular Grids");
        // Category nodes carry plain Strings and always have children, so only the UnitEntry nodes
        // beneath them are leaves. jTree1ValueChanged and jButton3ActionPerformed rely on this to
        // tell a unit apart from a category.
        root.add(rect);
        // The UnitType given to each entry decides the picture, module layout and member counts
        // later on. Its position in this array or in the tree does not.
        UnitEntry[] rectangularGrids = new UnitEntry[] {
            new UnitEntry("Square-on-square", "resources/unit5.64x64.png", MainWindow.UnitType.UNIT5),
            new UnitEntry("Square-on-square offset", "resources/unit1.64x64.png", MainWindow.UnitType.UNIT1),
            new UnitEntry("Square-on-larger square offset", "resources/unit2.64x64.png", MainWindow.UnitType.UNIT2)
        };
        DefaultMutableTreeNode rectangular1 = new DefaultMutableTreeNode(rectangularGrids[0]);
        DefaultMutableTreeNode rectangular2 = new DefaultMutableTreeNode(rectangularGrids[1]);
        DefaultMutableTreeNode rectangular3 = new DefaultMutableTreeNode(rectangularGrids[2]);
        rect.add(rectangular1);
        rect.add(rectangular2);
        rect.add(rectangular3);
        
        // Create the diagonal unit categories and add nodes to it
        DefaultMutableTreeNode diag = new DefaultMutableTreeNode("Diagonal Grids");
        root.add(diag);
        UnitEntry[] diagonalGrids = new UnitEntry[] {
            new UnitEntry("Diagonal-on-diagonal", "resources/unit8.64x64.png", MainWindow.UnitType.UNIT8),
            new UnitEntry("Diagonal-on-diagonal offset", "resources/unit4.64x64.png", MainWindow.UnitType.UNIT4),
            new UnitEntry("Diagonal-on-larger diagonal offset", "resources/unit9.64x64.png", MainWindow.UnitType.UNIT9)
        };
        DefaultMutableTreeNode diagonal1 = new DefaultMutableTreeNode(diagonalGrids[0]);
        DefaultMutableTreeNode diagonal2 = new DefaultMutableTreeNode(diagonalGrids[1]);
        DefaultMutableTreeNode diagonal3 = new DefaultMutableTreeNode(diagonalGrids[2]);
        diag.add(diagonal1);
        diag.add(diagonal2);
        diag.add(diagonal3);
        
        // Create the rectangular/diagonal unit categories and add nodes to it
        DefaultMutableTreeNode rectdiag = new DefaultMutableTreeNode("Rectangular/Diagonal Grids");
        root.add(rectdiag);
        UnitEntry[] rectdiagGrids = new UnitEntry[] {
            new UnitEntry("Square-on-diagonal offset", "resources/unit3.64x64.png", MainWindow.UnitType.UNIT3),
            new UnitEntry("Diagonal-on-square offset", "resources/unit6.64x64.png", MainWindow.UnitType.UNIT6),
            new UnitEntry("Diagonal-on-larger square offset", "resources/unit7.64x64.png", MainWindow.UnitType.UNIT7)
        };
        DefaultMutableTreeNode rectdiag1 = new DefaultMutableTreeNode(rectdiagGrids[0]);
        DefaultMutableTreeNode rectdiag2 = new DefaultMutableTreeNode(rectdiagGrids[1]);
        DefaultMutableTreeNode rectdiag3 = new DefaultMutableTreeNode(rectdiagGrids[2]);
        rectdiag.add(rectdiag1);
        rectdiag.add(rectdiag2);
        rectdiag.add(rectdiag3);
        
        // Create the three-way unit categories and add nodes to it
        DefaultMutableTreeNode threeway = new DefaultMutableTreeNode("Three-way Grids");
        root.add(threeway);
        UnitEntry[] threewayGrids = new UnitEntry[] {
            new UnitEntry("Triangle-on-triangle", "resources/unit10.64x64.png", MainWindow.UnitType.UNIT10),
            new UnitEntry("Triangle-on-triangle offset", "resources/unit11.64x64.png", MainWindow.UnitType.UNIT11)
        };
        DefaultMutableTreeNode threeway1 = new DefaultMutableTreeNode(threewayGrids[0]);
        DefaultMutableTreeNode threeway2 = new DefaultMutableTreeNode(threewayGrids[1]);
        threeway.add(threeway1);
        threeway.add(threeway2);
        
        // Set up tree model
        TreeModel treeModel = new DefaultTreeModel(root);
        // This replaces the placeholder model built in initComponents. The selection listener
        // added there stays attached to the tree, so the selection made below still reaches
        // jTree1ValueChanged.
        jTree1.setModel(treeModel);
        // Single selection means getSelectionPath's last component is the one unit the Create
        // button works from.
        jTree1.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        jTree1.setCellRenderer(new JTreeItemRenderer());
        // Expands every category so all eleven entries are visible without the user opening them.
        expandAll(jTree1, true);
        
        // Select "square-on-square" by default
        TreePath path = new TreePath(new Object[]{ root, rect, rectangular1 });
        // Setting the path fires jTree1ValueChanged, which calls selectedItemChanged for UNIT5's
        // position in UnitType.values(). This replaces the (4,4,20,2) spinner models set in
        // initComponents. It runs before mainWindow is assigned, and that path does not read
        // mainWindow.
        jTree1.setSelectionPath(path);
        
        jScrollPane2.updateUI();
        
        // Read the import background file
        ArrayList<String> importedBackgrounds = new ArrayList<String>();
        // A missing file has its stack trace printed and is otherwise skipped, which leaves only
        // the three built-in backgrounds in the list.
        try {
            File fFile = new File("resources/background.db");
            Scanner scanner = new Scanner(fFile);
            try {
                // Only the first line of the file is read. An empty first line adds nothing, so at
                // most one imported background can appear.
                if(scanner.hasNextLine()) {
                    String line = scanner.nextLine();
                    
                    if( ! line.isEmpty()) {
                        importedBackgrounds.add(line);
                    }
                }
            }
            finally {
                // The finally block closes the scanner even when reading the line throws.
                scanner.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // Order matters here. The built-ins take indexes 0 to 2, and jButton3ActionPerformed
        // treats any index of 3 or more as an imported background whose text it passes on.
        jComboBox2.addItem("Blank");
        jComboBox2.addItem("Grass");
        jComboBox2.addItem("Grass w/ Trees");
        for(int i = 0; i < importedBackgrounds.size(); i++) {
            jComboBox2.addItem(importedBackgrounds.get(i));
        }
        
        
        // Add support types to support type list
        for(int i = 0; i < MainWindow.SupportType.values().length; i++) {
            jComboBox1.addItem(MainWindow.SupportType.values()[i].toString());
        }
        
        // Help page links
        String[] helpTopics = {
            "Help Topics",
            " ",
            " Design",
            "  Configurations of Double Layer Spatial Structures",
            "  Platonic Polyhedra and Spatial Structures",
            "  Proportioning of Spatial Structures"
        };
        
        
        // Add help topics to help prompt list
        for(int i=0; i<helpTopics.length; i++) {
            // Indexes 0 to 2 are heading and spacer rows; only 3, 4 and 5 open a page in
            // jComboBox7ActionPerformed. Adding the first item selects it and fires that listener,
            // but at index 0 it makes no call, so the still-null mainWindow is never read.
            jComboBox7.addItem(helpTopics[i]);
        }
        
        // Leaves the "Help Topics" heading showing, which does nothing if fired again.
        jComboBox7.setSelectedIndex(0);
        
        // Set mainWindow reference
        mainWindow = mw;
        
        // Passing null centres the frame on the screen. This relies on pack() in initComponents
        // having already given the frame its size.
        setLocationRelativeTo(null);
        
        // Make the image panel visible
        jPanel2.setVisible(true);
        
        return;
    }
    
    
    /**
     * expandAll
     * Open all nodes of a JTree
     * @param tree tree to expand
     * @param expand true to expand, false to collapse
     */
    public void expandAll(JTree tree, boolean expand) {
        
        System.out.println(getClass().toString() + ".expandAll()");
        
        // The recursive overload below works on paths, so the root is wrapped as a one-element
        // path to start from.
        TreeNode            root = (TreeNode) tree.getModel().getRoot();
        
        // Traverse tree from root
        expandAll(tree, new TreePath(root), expand);
        return;
    }
    
    /**
     * expandAll
     * Open nodes of a JTree at and below a given parent node
     * @param tree tree to expand
     * @param parent parent node to start at for expanding
     * @param expand true to expand, false to collapse
     */
    private void expandAll(JTree tree, TreePath parent, boolean expand) {
        
        System.out.println(getClass().toString() + ".expandAll()");
        
        // Traverse children
        TreeNode            node = (TreeNode) parent.getLastPathComponent();
        if (node.getChildCount() >= 0) {
            // The recursion is depth-first, so every descendant path is handled before its parent.
            // For this tree that is three levels: root, category, entry.
            for (Enumeration e=node.children(); e.hasMoreElements(); ) {
                TreeNode            n = (TreeNode) e.nextElement();
                TreePath            path = parent.pathByAddingChild(n);
                expandAll(tree, path, expand);
            }
        }

        // Expansion or collapse must be done bottom-up
        if (expand) {
            // JTree.expandPath has no effect on a leaf path. Only the root and the four category
            // nodes actually open.
            tree.expandPath(parent);
        } else {
            tree.collapsePath(parent);
        }

        return;
    }
    
    /**
     * selectedItemChanged
     * Updates the image and the module controls for the selected unit type
     * @param i 1-based index of the selected unit type
     */
    private void selectedItemChanged(int i) {
        
        System.out.println(getClass().toString() + ".selectedItemChanged()");
        
        // i is the unit's 1-based position in UnitType.values(). For example, i = 5 loads
        // resources/unit5.800x600.png into the image panel, which is fixed at 800 by 600.
        String imagePath = "resources/unit" + i + ".800x600.png";
        
        // Change the image in the image panel
        ((ImagePanel)jPanel2).SetImage(new ImageIcon(imagePath).getImage());
        
        /*
         * Set the locations of the module fields
         */
        
        if( i == 1 || i == 2 || i == 3) {
            // The module panels sit at absolute pixel positions on the null-layout image panel, so
            // each branch places them for the picture just loaded. An i outside 1 to 11 leaves
            // them where they were.
            jPanelWidthModules.setLocation(39, 342);
            jPanelLengthModules.setLocation(248, 405);
        }
        else if( i == 4 || i == 6 || i == 7 || i == 9) {
            jPanelWidthModules.setLocation(33, 322);
            jPanelLengthModules.setLocation(265, 400);
        }
        else if( i == 5 || i == 10) {
            jPanelWidthModules.setLocation(56, 360);
            jPanelLengthModules.setLocation(225, 422);
        }
        else if(i == 8) {
            jPanelWidthModules.setLocation(62, 358);
            jPanelLengthModules.setLocation(228, 440);
        }
        else if(i == 11) {
            jPanelWidthModules.setLocation(39, 337);
            jPanelLengthModules.setLocation(248, 400);
        }
        
        
        /*
         * Set the number of modules that can be selected
         * by the spinners
         */
        
        if( i == 1 || i == 2 || i == 3 || i == 11) {
            // The arguments are SpinnerNumberModel(value, min, max, step): here 5 to 21 in steps
            // of 2. The counts stay odd, so the create step's count − 1 is even, for example 5 → 4
            // members. A new model also resets both spinners to their minimum whenever the unit
            // changes.
            jSpinner1.setModel(new SpinnerNumberModel(5,5,21,2));
            jSpinner2.setModel(new SpinnerNumberModel(5,5,21,2));
        }
        else if( i == 4 || i == 6 || i == 7 || i == 9) {
            // The range is 3 to 11 by 1. The create step doubles count − 1, so any value gives an
            // even member count, for example 3 → 4.
            jSpinner1.setModel(new SpinnerNumberModel(3,3,11,1));
            jSpinner2.setModel(new SpinnerNumberModel(3,3,11,1));
        }
        else if(i == 5 || i == 10) {
            // The range is 4 to 20 by 2. These even counts are used unchanged as member counts, so
            // 4 → 4.
            jSpinner1.setModel(new SpinnerNumberModel(4,4,20,2));
            jSpinner2.setModel(new SpinnerNumberModel(4,4,20,2));
        }
        else if(i == 8) {
            // The range is 2 to 10 by 1. The create step doubles the count, for example 2 → 4, so
            // at each family's minimum the span comes out as 2.
            jSpinner1.setModel(new SpinnerNumberModel(2,2,10,1));
            jSpinner2.setModel(new SpinnerNumberModel(2,2,10,1));
        }
        
        // Redraw the image panel
        jPanel2.repaint();

        return;
    }
    
    /**
     * initComponents
     * Initialize form components
     */
    private void initComponents() {

        jPanel1 = new JPanel();
        // The image panel starts on the unit5 picture. The constructor's default selection then
        // calls SetImage again through selectedItemChanged.
        jPanel2 = new ImagePanel(new ImageIcon("resources/unit5.800x600.png").getImage());
        jPanelLengthLabel = new JPanel();
        jLabel3 = new JLabel();
        jPanelLengthInput = new JPanel();
        jTextField1 = new JTextField();
        jLabel15 = new JLabel();
        jPanelWidthLabel = new JPanel();
        jLabel2 = new JLabel();
        jPanelWidthInput = new JPanel();
        jTextField2 = new JTextField();
        jLabel16 = new JLabel();
        jPanelDepthLabel = new JPanel();
        jLabel4 = new JLabel2D();
        ((JLabel2D)jLabel4).setOutlineColor(new Color(0xEEEEEE));
        ((JLabel2D)jLabel4).setStroke(new BasicStroke(5.0f));
        jPanelDepthInput = new JPanel();
        jTextField4 = new JTextField();
        jLabel18 = new JLabel();
        jPanelHeightLabel = new JPanel();
        jLabel1 = new JLabel();
        jPanelHeightInput = new JPanel();
        jTextField5 = new JTextField();
        jLabel19 = new JLabel();
        jPanelCreate = new JPanel();
        jPanel21 = new JPanel();
        jLabel12 = new JLabel();
        jPanel22 = new JPanel();
        jLabel13 = new JLabel();
        jTextField3 = new JNumberTextField(10.0f);
        jLabel20 = new JLabel();
        jPanel42 = new JPanel();
        jLabel21 = new JLabel();
        jTextField6 = new JNumberTextField(30.0f);
        jPanel6 = new JPanel();
        jLabel5 = new JLabel();
        jComboBox1 = new JComboBox<String>();
        jLabel8 = new JLabel();
        jPanel3 = new JPanel();
        jButton3 = new JButton();
        jComboBox2 = new JComboBox<String>();
        jPanelWidthModules = new JPanel();
        jSpinner1 = new JSpinner();
        jLabel7 = new JLabel();
        jPanelLengthModules = new JPanel();
        jSpinner2 = new JSpinner();
        jLabel6 = new JLabel();
        jComboBox7 = new JComboBox<String>();
        jPanel7 = new JPanel();
        jScrollPane2 = new JScrollPane();
        jTree1 = new JTree();

        // Closing the window without pressing Create frees the form and calls nothing on
        // mainWindow.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        jPanel1.setLayout(new BorderLayout());

        jPanel2.setMinimumSize(new Dimension(800, 600));
        jPanel2.setPreferredSize(new Dimension(800, 600));
        // With a null layout, each child below is placed only by its setBounds rectangle in
        // image-panel pixels. Preferred sizes do not position anything.
        jPanel2.setLayout(null);

        jPanelLengthLabel.setOpaque(false);
        jPanelLengthLabel.setPreferredSize(new Dimension(60, 22));
        jPanelLengthLabel.setLayout(new BorderLayout());

        jLabel3.setFont(new Font("Lucida Grande", 0, 18));
        jLabel3.setText("Length");
        jPanelLengthLabel.add(jLabel3, BorderLayout.CENTER);

        jPanel2.add(jPanelLengthLabel);
        // Under the null layout, the bounds set after add alone decide where the label shows.
        jPanelLengthLabel.setBounds(168, 300, 60, 22);

        jPanelLengthInput.setPreferredSize(new Dimension(55, 23));
        jPanelLengthInput.setLayout(new BorderLayout());

        jTextField1.setFont(new Font("Lucida Grande", 0, 12));
        jTextField1.setHorizontalAlignment(SwingConstants.RIGHT);
        // Defaults to 100 ft, which becomes 1200 inches when Create converts it.
        jTextField1.setText("100");
        jTextField1.setMinimumSize(new Dimension(80, 28));
        jTextField1.setPreferredSize(new Dimension(80, 28));
        // This field is jTextField1, which jButton3ActionPerformed reads as the width. Its panel
        // is placed at 518,340, just under the "Width" label whose bounds end at 520,337.
        jPanelLengthInput.add(jTextField1, BorderLayout.CENTER);

        jLabel15.setText(" ft");
        jPanelLengthInput.add(jLabel15, BorderLayout.EAST);

        jPanel2.add(jPanelLengthInput);
        jPanelLengthInput.setBounds(518, 340, 55, 23);

        jPanelWidthLabel.setOpaque(false);
        jPanelWidthLabel.setPreferredSize(new Dimension(49, 22));
        jPanelWidthLabel.setLayout(new BorderLayout());

        jLabel2.setFont(new Font("Lucida Grande", 0, 18));
        jLabel2.setText("Width");
        jPanelWidthLabel.add(jLabel2, BorderLayout.CENTER);

        jPanel2.add(jPanelWidthLabel);
        jPanelWidthLabel.setBounds(520, 315, 49, 22);

        jPanelWidthInput.setPreferredSize(new Dimension(55, 23));
        jPanelWidthInput.setLayout(new BorderLayout());

        jTextField2.setFont(new Font("Lucida Grande", 0, 12));
        jTextField2.setHorizontalAlignment(SwingConstants.RIGHT);
        jTextField2.setText("100");
        jTextField2.setPreferredSize(new Dimension(80, 28));
        // jTextField2 is read as the length. Its panel at 169,325 sits just under the "Length"
        // label whose bounds end at 168,322.
        jPanelWidthInput.add(jTextField2, BorderLayout.CENTER);

        jLabel16.setText(" ft");
        jPanelWidthInput.add(jLabel16, BorderLayout.EAST);

        jPanel2.add(jPanelWidthInput);
        jPanelWidthInput.setBounds(169, 325, 55, 23);

        jPanelDepthLabel.setOpaque(false);
        jPanelDepthLabel.setPreferredSize(new Dimension(70, 22));
        jPanelDepthLabel.setLayout(new BorderLayout());

        jLabel4.setFont(new Font("Lucida Grande", 0, 18));
        jLabel4.setText(" Depth   ");
        jPanelDepthLabel.add(jLabel4, BorderLayout.BEFORE_LINE_BEGINS);

        jPanel2.add(jPanelDepthLabel);
        jPanelDepthLabel.setBounds(390, 270, 70, 22);

        jPanelDepthInput.setOpaque(false);
        jPanelDepthInput.setPreferredSize(new Dimension(55, 23));
        jPanelDepthInput.setLayout(new BorderLayout());

        jTextField4.setFont(new Font("Lucida Grande", 0, 12));
        jTextField4.setHorizontalAlignment(SwingConstants.RIGHT);
        // The default depth of 5 ft becomes 60 inches on Create.
        jTextField4.setText("5");
        jPanelDepthInput.add(jTextField4, BorderLayout.CENTER);

        jLabel18.setText(" ft");
        jPanelDepthInput.add(jLabel18, BorderLayout.AFTER_LINE_ENDS);

        jPanel2.add(jPanelDepthInput);
        jPanelDepthInput.setBounds(452, 269, 55, 23);

        jPanelHeightLabel.setOpaque(false);
        jPanelHeightLabel.setPreferredSize(new Dimension(130, 25));
        jPanelHeightLabel.setLayout(new BorderLayout());

        jLabel1.setFont(new Font("Lucida Grande", 0, 18));
        jLabel1.setText("Height ");
        jPanelHeightLabel.add(jLabel1, BorderLayout.CENTER);

        jPanel2.add(jPanelHeightLabel);
        jPanelHeightLabel.setBounds(715, 295, 130, 25);

        jPanelHeightInput.setMinimumSize(new Dimension(50, 28));
        jPanelHeightInput.setOpaque(false);
        jPanelHeightInput.setPreferredSize(new Dimension(55, 23));
        jPanelHeightInput.setRequestFocusEnabled(false);
        jPanelHeightInput.setLayout(new BorderLayout());

        jTextField5.setFont(new Font("Lucida Grande", 0, 12));
        jTextField5.setHorizontalAlignment(SwingConstants.RIGHT);
        // The default height of 12 ft becomes 144 inches on Create.
        jTextField5.setText("12");
        jTextField5.setMinimumSize(new Dimension(14, 23));
        jTextField5.setPreferredSize(new Dimension(30, 23));
        jPanelHeightInput.add(jTextField5, BorderLayout.CENTER);

        jLabel19.setText(" ft");
        jPanelHeightInput.add(jLabel19, BorderLayout.EAST);

        jPanel2.add(jPanelHeightInput);
        jPanelHeightInput.setBounds(716, 322, 55, 23);

        jPanelCreate.setMaximumSize(new Dimension(196, 108));
        jPanelCreate.setMinimumSize(new Dimension(196, 108));
        jPanelCreate.setPreferredSize(new Dimension(196, 108));
        // PAGE_AXIS stacks the loads grid, the support and background labels, and the background
        // combo with the button, from top to bottom.
        jPanelCreate.setLayout(new BoxLayout(jPanelCreate, BoxLayout.PAGE_AXIS));

        // A 2 by 2 grid filled row by row: a label, then its field with a "psf" suffix, for dead
        // load and then snow load.
        jPanel21.setLayout(new GridLayout(2, 2));

        jLabel12.setText("S.I. Dead Load");
        jPanel21.add(jLabel12);

        jPanel22.setLayout(new BorderLayout());

        jLabel13.setText("psf");
        jPanel22.add(jLabel13, BorderLayout.AFTER_LINE_ENDS);

        jTextField3.setMinimumSize(new Dimension(14, 23));
        jTextField3.setPreferredSize(new Dimension(14, 23));
        jPanel22.add(jTextField3, BorderLayout.CENTER);

        jPanel21.add(jPanel22);

        jLabel20.setText("Snow Load");
        jPanel21.add(jLabel20);

        jPanel42.setLayout(new BorderLayout());

        jLabel21.setText("psf");
        jPanel42.add(jLabel21, BorderLayout.AFTER_LINE_ENDS);

        jTextField6.setMinimumSize(new Dimension(14, 23));
        jTextField6.setPreferredSize(new Dimension(14, 23));
        jPanel42.add(jTextField6, BorderLayout.CENTER);

        jPanel21.add(jPanel42);

        jPanelCreate.add(jPanel21);

        jPanel6.setPreferredSize(new Dimension(140, 43));
        jPanel6.setLayout(new BorderLayout());

        jLabel5.setText(" Support Location/Type");
        jPanel6.add(jLabel5, BorderLayout.NORTH);

        jComboBox1.setFont(new Font("Lucida Grande", 0, 12));
        jComboBox1.setMinimumSize(new Dimension(52, 23));
        jComboBox1.setPreferredSize(new Dimension(52, 23));
        jPanel6.add(jComboBox1, BorderLayout.CENTER);

        jLabel8.setText(" Background");
        jPanel6.add(jLabel8, BorderLayout.PAGE_END);

        jPanelCreate.add(jPanel6);

        jPanel3.setLayout(new BorderLayout());

        jButton3.setText("Create New Structure");
        jButton3.setMaximumSize(new Dimension(176, 23));
        jButton3.setMinimumSize(new Dimension(176, 23));
        jButton3.setPreferredSize(new Dimension(176, 23));
        jButton3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Forwards the click so that gathering and sending the values all happen in
                // jButton3ActionPerformed.
                jButton3ActionPerformed(evt);
            }
        });
        jPanel3.add(jButton3, BorderLayout.CENTER);

        // The background combo sits above the button in this panel, so it shows right under the
        // "Background" label at the bottom of jPanel6.
        jPanel3.add(jComboBox2, BorderLayout.PAGE_START);

        jPanelCreate.add(jPanel3);

        jPanel2.add(jPanelCreate);
        // Under the null layout these 196 by 160 bounds win over the 108-pixel height given as
        // preferred, minimum and maximum.
        jPanelCreate.setBounds(600, 436, 196, 160);

        jPanelWidthModules.setPreferredSize(new Dimension(105, 23));
        jPanelWidthModules.setLayout(new BorderLayout());

        // This starting model lasts only until the constructor selects the default unit and
        // selectedItemChanged installs its own.
        jSpinner1.setModel(new SpinnerNumberModel(4, 4, 20, 2));
        jPanelWidthModules.add(jSpinner1, BorderLayout.CENTER);

        jLabel7.setText(" modules");
        jPanelWidthModules.add(jLabel7, BorderLayout.AFTER_LINE_ENDS);

        jPanel2.add(jPanelWidthModules);
        jPanelWidthModules.setBounds(50, 325, 105, 23);

        jPanelLengthModules.setPreferredSize(new Dimension(105, 23));
        jPanelLengthModules.setLayout(new BorderLayout());

        jSpinner2.setModel(new SpinnerNumberModel(4, 4, 20, 2));
        jPanelLengthModules.add(jSpinner2, BorderLayout.CENTER);

        jLabel6.setText(" modules");
        jPanelLengthModules.add(jLabel6, BorderLayout.AFTER_LINE_ENDS);

        jPanel2.add(jPanelLengthModules);
        jPanelLengthModules.setBounds(257, 425, 105, 23);

        jComboBox7.setPreferredSize(new Dimension(230, 27));
        jComboBox7.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jComboBox7ActionPerformed(evt);
            }
        });

        // The image panel goes on the east side and the tree panel on the west side of the same
        // BorderLayout.
        jPanel1.add(jPanel2, BorderLayout.EAST);

        jPanel7.setPreferredSize(new Dimension(300, 600));
        jPanel7.setLayout(new BorderLayout());

        jScrollPane2.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        jScrollPane2.setMinimumSize(new Dimension(300, 600));
        jScrollPane2.setPreferredSize(new Dimension(300, 600));

        DefaultMutableTreeNode treeNode1 = new DefaultMutableTreeNode("root");
        // This placeholder model is replaced in the constructor once the real configuration tree
        // is built.
        jTree1.setModel(new DefaultTreeModel(treeNode1));
        // Registered here, before the constructor's setModel, and kept across that call, so every
        // later selection reaches jTree1ValueChanged.
        jTree1.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent evt) {
                jTree1ValueChanged(evt);
            }
        });
        jScrollPane2.setViewportView(jTree1);

        jPanel7.add(jScrollPane2, BorderLayout.CENTER);

        jPanel1.add(jPanel7, BorderLayout.WEST);

        getContentPane().add(jPanel1, BorderLayout.CENTER);

        // pack sizes the frame from the preferred sizes, 300 for the tree panel plus 800 for the
        // image panel in width, before the constructor centres it.
        pack();
    }

    
    
    /// <summary>
    /// Generate the criteria for the new structure
    /// </summary>
    private void jButton3ActionPerformed(ActionEvent evt) {
        
        // Output for debug
        System.out.println(getClass().toString() + ".jButton3ActionPerformed()");
        
        // Gather structure type
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)jTree1.getSelectionPath().getLastPathComponent();
        // A category node carries a String rather than a UnitEntry, so pressing Create with a
        // category selected does nothing and leaves the form open.
        if( ! (node.getUserObject() instanceof UnitEntry)) {
            return;
        }
        MainWindow.UnitType    unit = ((UnitEntry)node.getUserObject()).getUnit();
        
        // Copy interface data
        String width = jTextField1.getText();
        // jTextField1 and jTextField2 are read as width and length. See their placement in
        // initComponents for which label each sits under.
        String length = jTextField2.getText();
            
        // Calculate the number of members in the width and length from the grid size
        Integer nmemberswidth = 0;
        Integer nmembersdepth = 0;
            
        // Member counts come from the spinner counts, with a rule per family that matches the
        // spinner ranges set in selectedItemChanged. For example, UNIT1 with spinner 5 gives 5 − 1
        // = 4 members.
        if( unit == MainWindow.UnitType.UNIT1 || 
            unit == MainWindow.UnitType.UNIT2 || 
            unit == MainWindow.UnitType.UNIT3 ||
            unit == MainWindow.UnitType.UNIT11) {
            nmemberswidth = (Integer)(jSpinner1.getValue()) - 1;
            nmembersdepth = (Integer)(jSpinner2.getValue()) - 1;
        }
        else if( unit == MainWindow.UnitType.UNIT4 ||
                 unit == MainWindow.UnitType.UNIT6 ||
                 unit == MainWindow.UnitType.UNIT7 ||
                 unit == MainWindow.UnitType.UNIT9) {
            // For example, a spinner value of 3 gives (3 − 1) × 2 = 4 members.
            nmemberswidth = ((Integer)(jSpinner1.getValue()) - 1) * 2;
            nmembersdepth = ((Integer)(jSpinner2.getValue()) - 1) * 2;
        }
        else if( unit == MainWindow.UnitType.UNIT5 ||
                 unit == MainWindow.UnitType.UNIT10) {
            // Even spinner counts, such as 4, are used directly as member counts.
            nmemberswidth = (Integer)(jSpinner1.getValue());
            nmembersdepth = (Integer)(jSpinner2.getValue());
        }
        // diagonal-on-larger-diagonal configuration
        else if( unit == MainWindow.UnitType.UNIT8) {
            // For example, a spinner value of 2 gives 2 × 2 = 4 members.
            nmemberswidth = (Integer)(jSpinner1.getValue()) * 2;
            nmembersdepth = (Integer)(jSpinner2.getValue()) * 2;
        }
        
        // Calculate the size of the structure in inches
        float[] size = {0.0f, 0.0f};
        // Converts feet to inches; for example, "100" becomes 1200.0.
        size[0] = Float.valueOf(width) * 12.0f;
        size[1] = Float.valueOf(length) * 12.0f;

        // Calculate the grid size
        int[] span = {0, 0};
        // Integer division halves the member counts, so 4 members give a span of 2. The spinner
        // ranges keep the counts even, so nothing is dropped.
        span[0] = Integer.valueOf(nmemberswidth) / 2;
        span[1] = Integer.valueOf(nmembersdepth) / 2;

        // Only the width axis feeds the scale. For example, 1200 inches over a span of 2 gives
        // 600.
        float scale = size[0] / (float)span[0];
        
        String sdepth = jTextField4.getText();
        // Depth and height are converted from feet to inches the same way as width and length: 5
        // becomes 60.
        float  depth = Float.valueOf(sdepth) * 12.0f;
        
        String sheight = jTextField5.getText();
        float  height = Float.valueOf(sheight) * 12.0f;
        
        String sdeadload = jTextField3.getText();
        // Dead load and snow load stay in psf, with no conversion.
        float deadload = Float.valueOf(sdeadload);

        String ssnowload = jTextField6.getText();
        float snowload = Float.valueOf(ssnowload);
        
        int background;
        String inline = "";
            
        // Built-in backgrounds come first; any later entry is an imported one
        background = jComboBox2.getSelectedIndex();

        // Indexes 0 to 2 pass through with an empty inline string. Any higher index becomes 3, and
        // the selected item's text (the imported line from background.db) goes in inline.
        if(background < 3) {
            inline = "";
        }
        else {
            background = 3;
            inline = (String)jComboBox2.getSelectedItem();
        }
        
        // Initialize the new unit configuration
        mainWindow.InitUnit(
                unit, 
                MainWindow.SupportType.values()[jComboBox1.getSelectedIndex()], 
                size, 
                span, 
                scale, 
                depth, 
                height, 
                deadload, 
                snowload, 
                background, 
                inline);

        // This runs after InitUnit has taken every value. The dispose below then closes the form,
        // so Create acts once per dialog.
        System.gc();
        
        // Close the form
        dispose();
        
        return;
    }
    
    /**
     * jTree1ValueChanged(TreeSelectionEvent evt)
     * Occurs when a selection is made in jTree1
     * @param evt tree selection event
     */
    private void jTree1ValueChanged(TreeSelectionEvent evt) {
        
        System.out.println(getClass().toString() + ".jTree1ValueChanged()");
       
        // If the last selected node is not a branch, display it
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) evt.getPath().getLastPathComponent();
        // Only unit entries are leaves in this tree. Categories and the root have children, so
        // selecting one does not change the picture.
        if( jTree1.getModel().isLeaf(node) ) {
            // The cast holds because every leaf built in the constructor carries a UnitEntry.
            UnitEntry entry = (UnitEntry)node.getUserObject();

            // Find index of unit entry
            MainWindow.UnitType[] values = MainWindow.UnitType.values();
            int i;
            // The loop searches linearly for the entry's unit, so the number passed on depends on
            // UnitType's declaration order. With no match, i ends at values.length.
            for(i = 0; i < values.length; i++) {
                if( values[i] == entry.getUnit() )
                    break;
            }
            
            // Fire selectedItemChanged() event
            selectedItemChanged(i + 1);
        }
        
        return;
    }

    /// jComboBox7ActionPerformed(java.awt.event.ActionEvent evt) 
    /// <summary>
    /// Help topic callback
    /// </summary>
    private void jComboBox7ActionPerformed(ActionEvent evt) {

        System.out.println(getClass().toString() + ".jComboBox7ActionPerformed()");
        
        // Indexes 0 to 2 are the heading and spacer rows and open nothing. Rows 3, 4 and 5 each
        // open their topic's page through mainWindow, which the constructor has set by the time a
        // user can pick a row.
        int selectedIndex = jComboBox7.getSelectedIndex();
        
        // Get the URL for the corresponding help page
        if(selectedIndex == 3) {
            mainWindow.loadURL("http://docs.example/archresearch/008_design_02_DCSS_1_DbLyrSS.html");
        }
        else if(selectedIndex == 4) {
            mainWindow.loadURL("http://docs.example/archresearch/008_design_02_DCSS_2_platonicSS.html");
        }
        else if(selectedIndex == 5) {
            mainWindow.loadURL("http://docs.example/archresearch/008_design_05_IRDSS_1_proportioning.html");
        }

        return;
    }


    
    
    // Variables declaration - do not modify
    private MainWindow mainWindow;
    private JButton jButton3;
    /**
     * Holds support types in SupportType.values() order, so its selected index indexes values()
     * directly.
     */
    private JComboBox jComboBox1;
    /**
     * Holds backgrounds: three built-ins at indexes 0 to 2, then any imported line.
     */
    private JComboBox jComboBox2;
    /**
     * Holds help topics, of which only indexes 3 to 5 act.
     */
    private JComboBox jComboBox7;
    private JLabel jLabel1;
    private JLabel jLabel12;
    private JLabel jLabel13;
    private JLabel jLabel15;
    private JLabel jLabel16;
    private JLabel jLabel18;
    private JLabel jLabel19;
    private JLabel jLabel2;
    private JLabel jLabel20;
    private JLabel jLabel21;
    private JLabel jLabel3;
    /**
     * Declared as JLabel but created as a JLabel2D in initComponents, where it is cast to
     * configure it.
     */
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JPanel jPanel1;
    /**
     * Declared as JPanel but always created as an ImagePanel, which selectedItemChanged casts to
     * swap the picture.
     */
    private JPanel jPanel2;
    private JPanel jPanel21;
    private JPanel jPanel22;
    private JPanel jPanel3;
    private JPanel jPanel42;
    private JPanel jPanel6;
    private JPanel jPanel7;
    private JPanel jPanelCreate;
    private JPanel jPanelDepthInput;
    private JPanel jPanelDepthLabel;
    private JPanel jPanelHeightInput;
    private JPanel jPanelHeightLabel;
    private JPanel jPanelLengthInput;
    private JPanel jPanelLengthLabel;
    private JPanel jPanelLengthModules;
    private JPanel jPanelWidthInput;
    private JPanel jPanelWidthLabel;
    private JPanel jPanelWidthModules;
    private JScrollPane jScrollPane2;
    /**
     * The width module count; its range is reset per unit by selectedItemChanged.
     */
    private JSpinner jSpinner1;
    /**
     * The length module count, reset together with jSpinner1.
     */
    private JSpinner jSpinner2;
    /**
     * Read as the width in feet.
     */
    private JTextField jTextField1;
    /**
     * Read as the length in feet.
     */
    private JTextField jTextField2;
    /**
     * The dead load in psf.
     */
    private JTextField jTextField3;
    /**
     * The depth in feet.
     */
    private JTextField jTextField4;
    /**
     * The height in feet.
     */
    private JTextField jTextField5;
    /**
     * The snow load in psf.
     */
    private JTextField jTextField6;
    /**
     * The configuration tree; its leaves hold UnitEntry objects once the constructor installs the
     * real model.
     */
    private JTree jTree1;
    // End of variables declaration

}
