/*
 * Lets the user choose how concept, relation and literal vertices, and vocabulary concept-type and
 * relation-type entries, are coloured and shaped, and keeps those settings in the module's
 * NetBeans preferences. The constructor loads stored values into the fields first, then builds one
 * tab per category. Each editor tab's buttons, checkbox and combo write back into those fields,
 * notify the controller and rebuild a live preview. Index 0 is concept, 1 relation and 2 literal
 * in every per-category array. The preview vertices read the fields when built, so the preview
 * shows unsaved edits, and store writes the same fields back under the keys load reads.
 */
package fr.prineno.graphik.cogui.prj.options;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CgObject;
import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.Relation;
import fr.prineno.graphik.cogcore.core.model.Rule;
import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogui.prj.CoguiProject;
import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.KBModel;
import fr.prineno.graphik.cogui.prj.edit.jgraph.CGraphEdition;
import fr.prineno.graphik.cogui.prj.edit.jgraph.CoguiGraphCell;
import fr.prineno.graphik.cogui.prj.edit.jgraph.CoguiJGraph;
import fr.prineno.graphik.cogui.prj.edit.jgraph.Edition;
import fr.prineno.graphik.cogui.prj.edit.jgraph.JGraphEdition;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.ConceptVertex;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedEdge;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedVertex;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.LiteralVertex;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.OvalView;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.RectangleView;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.RelationVertex;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.RoundedRectangleView;
import fr.prineno.graphik.cogui.prj.util.Preferences;
import fr.prineno.graphik.cogui.edit.util.VerticalFlowLayout;
import fr.prineno.graphik.cogui.prj.voc.VocModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

import org.jgraph.graph.GraphCellEditor;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.VertexView;
import org.openide.filesystems.FileObject;
import org.openide.util.Lookup;
import org.openide.util.NbPreferences;

/**
 * Options page panel: all appearance state lives in its fields between load and store, and the
 * controller hears of each edit through changed().
 */
final class AppearancePanel extends JPanel {

	/**
	 * Receives changed() after every edit made in any tab, vocabulary or editor.
	 */
	private final AppearanceOptionsPanelController controller;

        /**
         * Per-category colours indexed 0 concept, 1 relation, 2 literal; filled by load before any
         * tab reads them.
         */
        protected Color[] borderColor = new Color[3];
        /**
         * Background colours for the vocabulary tab, kept apart from the per-category arrays and
         * stored under their own keys.
         */
        protected Color backgroundCTColor, backgroundRTColor;
        protected Color[] backgroundColor = new Color[3];
        protected Color[] foregroundColor = new Color[3];
        /**
         * Names the preview distinguishes are "rectangle", "ellipse" (or "oval") and
         * "rounded_rectangle"; these initial values are replaced by load.
         */
        protected String[] shape = {"rectangle", "rectangle", "rectangle"};
        protected boolean[] gradient = {false, false, false};
        /**
         * One preview edition per editor tab, created by getEditor; refreshPreview for an index
         * needs that slot already set.
         */
        protected JGraphEdition[] preview_edition = new JGraphEdition[3];
        /**
         * Widgets are kept in per-index slots so their listeners can read their state; getEditor
         * fills the slots for its own index only.
         */
        protected JCheckBox[] checkBoxGradient = new JCheckBox[3];
        protected JComboBox<String>[] comboShape = new JComboBox[3];
        protected ButtonColor buttonCTBackground, buttonRTBackground;
        protected ButtonColor[] buttonBackground = new ButtonColor[3];
        protected ButtonColor[] buttonForeground = new ButtonColor[3];
        protected ButtonColor[] buttonBorder = new ButtonColor[3];
        private JTabbedPane jTabbedPane1;

    /**
     * Order matters: load must run before the tabs are built, because getEditor and
     * getVocabularyPanel seed their buttons, checkbox and combo from the loaded fields, not from
     * the field initializers.
     */
    AppearancePanel(AppearanceOptionsPanelController controller) {
        this.controller = controller;
        initComponents();
        load();
        jTabbedPane1.addTab("Vocabulary", getVocabularyPanel());
            jTabbedPane1.addTab("Concept", getEditor(0));
            jTabbedPane1.addTab("Relation", getEditor(1));
            jTabbedPane1.addTab("Literal", getEditor(2));
    }

    /**
     * Makes the tabbed pane the panel's only child, stretching both ways from a preferred 202 by
     * 100 with no upper limit.
     */
    private void initComponents() {
        jTabbedPane1 = new javax.swing.JTabbedPane();

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(jTabbedPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 202, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(jTabbedPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 100, Short.MAX_VALUE)
        );
    }

    /**
     * Reads every setting from the preferences node of the module holding CoguiProject, falling
     * back to built-in defaults when a key is absent. Colours are kept as strings and parsed with
     * Color.decode, which throws NumberFormatException on a string it can't parse, so a malformed
     * stored value makes load throw at that key.
     */
    void load() {
        // Border and foreground colours share this black default; backgrounds and vocabulary
        // colours use literal hex defaults instead.
        String s = Preferences.getRGBColorString(Color.black);
        String st = NbPreferences.forModule(CoguiProject.class).get("borderColorConcept", s);
        borderColor[0] = Color.decode(st);
        st = NbPreferences.forModule(CoguiProject.class).get("borderColorRelation", s);
        borderColor[1] = Color.decode(st);
        st = NbPreferences.forModule(CoguiProject.class).get("borderColorLiteral", s);
        borderColor[2] = Color.decode(st);
        st = NbPreferences.forModule(CoguiProject.class).get("backgroundCTColor", "#C0C0FF");
        backgroundCTColor = Color.decode(st);
        st = NbPreferences.forModule(CoguiProject.class).get("backgroundRTColor", "#f6d471");
        backgroundRTColor = Color.decode(st);
        st = NbPreferences.forModule(CoguiProject.class).get("backgroundColorConcept", "#C0C0FF");
        backgroundColor[0] = Color.decode(st);
        st = NbPreferences.forModule(CoguiProject.class).get("backgroundColorRelation", "#FFFFC0");
        backgroundColor[1] = Color.decode(st);
        st = NbPreferences.forModule(CoguiProject.class).get("backgroundColorLiteral", "#C0C0FF");
        backgroundColor[2] = Color.decode(st);
        st = NbPreferences.forModule(CoguiProject.class).get("foregroundColorConcept", s);
        foregroundColor[0] = Color.decode(st);
        st = NbPreferences.forModule(CoguiProject.class).get("foregroundColorRelation", s);
        foregroundColor[1] = Color.decode(st);
        st = NbPreferences.forModule(CoguiProject.class).get("foregroundColorLiteral", s);
        foregroundColor[2] = Color.decode(st);
        // Defaults differ per category: concept rectangle, relation ellipse, literal rounded
        // rectangle. Any stored string is taken as is, and buildDV draws an unrecognised name as a
        // rectangle.
        shape[0] = NbPreferences.forModule(CoguiProject.class).get("shapeConcept", "rectangle");
        shape[1] = NbPreferences.forModule(CoguiProject.class).get("shapeRelation", "ellipse");
        shape[2] = NbPreferences.forModule(CoguiProject.class).get("shapeLiteral", "rounded_rectangle");
        gradient[0] = NbPreferences.forModule(CoguiProject.class).getBoolean("gradientConcept", false);
        gradient[1] = NbPreferences.forModule(CoguiProject.class).getBoolean("gradientRelation", false);
        gradient[2] = NbPreferences.forModule(CoguiProject.class).getBoolean("gradientLiteral", false);
    }

    /**
     * Writes back every field load reads, under the same keys, so a later load restores these
     * values. Colours pass through Preferences.getRGBColorString and must come out in a form
     * Color.decode accepts.
     */
    void store() {
        NbPreferences.forModule(CoguiProject.class).put("backgroundCTColor", Preferences.getRGBColorString(backgroundCTColor));
        NbPreferences.forModule(CoguiProject.class).put("backgroundRTColor", Preferences.getRGBColorString(backgroundRTColor));
        NbPreferences.forModule(CoguiProject.class).put("borderColorConcept", Preferences.getRGBColorString(borderColor[0]));
        NbPreferences.forModule(CoguiProject.class).put("borderColorRelation", Preferences.getRGBColorString(borderColor[1]));
        NbPreferences.forModule(CoguiProject.class).put("borderColorLiteral", Preferences.getRGBColorString(borderColor[2]));
        NbPreferences.forModule(CoguiProject.class).put("backgroundColorConcept", Preferences.getRGBColorString(backgroundColor[0]));
        NbPreferences.forModule(CoguiProject.class).put("backgroundColorRelation", Preferences.getRGBColorString(backgroundColor[1]));
        NbPreferences.forModule(CoguiProject.class).put("backgroundColorLiteral", Preferences.getRGBColorString(backgroundColor[2]));
        NbPreferences.forModule(CoguiProject.class).put("foregroundColorConcept", Preferences.getRGBColorString(foregroundColor[0]));
        NbPreferences.forModule(CoguiProject.class).put("foregroundColorRelation", Preferences.getRGBColorString(foregroundColor[1]));
        NbPreferences.forModule(CoguiProject.class).put("foregroundColorLiteral", Preferences.getRGBColorString(foregroundColor[2]));
        NbPreferences.forModule(CoguiProject.class).put("shapeConcept", shape[0]);
        NbPreferences.forModule(CoguiProject.class).put("shapeRelation", shape[1]);
        NbPreferences.forModule(CoguiProject.class).put("shapeLiteral", shape[2]);
        NbPreferences.forModule(CoguiProject.class).putBoolean("gradientConcept", gradient[0]);
        NbPreferences.forModule(CoguiProject.class).putBoolean("gradientRelation", gradient[1]);
        NbPreferences.forModule(CoguiProject.class).putBoolean("gradientLiteral", gradient[2]);
    }

/**
 * Reports every combination of settings as acceptable.
 */
boolean valid() {
    return true;
}

 /**
  * Builds the vocabulary tab: two colour buttons stacked by VerticalFlowLayout, each copying its
  * confirmed colour into its field and notifying the controller. Unlike the editor tabs, no
  * preview is attached.
  */
 public JComponent getVocabularyPanel() {
        JPanel panel = new JPanel();
        JPanel area = new JPanel();
        area.setLayout (new VerticalFlowLayout());
        // The hook reads buttonCTBackground, which is assigned only after this constructor
        // returns. That works because the hook runs only after the user confirms the colour
        // dialog.
        buttonCTBackground = new ButtonColor("Concept type background", backgroundCTColor) {
           public void actionPerformed() {
              backgroundCTColor = buttonCTBackground.getChosenColor();
              controller.changed();
           }
        };
        area.add(buttonCTBackground);
        buttonRTBackground = new ButtonColor("Relation type background", backgroundRTColor) {
           public void actionPerformed() {
              backgroundRTColor = buttonRTBackground.getChosenColor();
              controller.changed();
           }
        };
        area.add(buttonRTBackground);
        panel.add(area);
        return panel;
    } // getVocabularyPanel

 /**
  * Builds the editor tab for one category index, 0 to 2. Every control follows the same steps on
  * change: update the field for this index, call controller.changed, then refreshPreview(index).
  * The closing refreshPreview draws the first sample vertex. refreshPreview is only usable once
  * preview_edition[index] is set, and the controls can fire only after the tab is shown, by which
  * time it is.
  */
 public JComponent getEditor(final int index) {
        JPanel panel = new JPanel();
        Font smallFont = new Font("SansSerif", Font.PLAIN, 11);
        JPanel area = new JPanel();
        area.setLayout (new VerticalFlowLayout());
        // button background
        buttonBackground[index] = new ButtonColor("background",backgroundColor[index]) {
           public void actionPerformed() {
              backgroundColor[index] = buttonBackground[index].getChosenColor();
              controller.changed();
              refreshPreview(index);
           }
        };
        area.add(buttonBackground[index]);
        // button foreground
        buttonForeground[index] = new ButtonColor("foreground",foregroundColor[index]) {
           public void actionPerformed() {
              foregroundColor[index] = buttonForeground[index].getChosenColor();
              controller.changed();
              refreshPreview(index);
           }
        };
        area.add(buttonForeground[index]);
        // button border
        buttonBorder[index] = new ButtonColor("border",borderColor[index]) {
           public void actionPerformed() {
              borderColor[index] = buttonBorder[index].getChosenColor();
              controller.changed();
              refreshPreview(index);
           }
        };
        area.add(buttonBorder[index]);
        // button back gradient
        checkBoxGradient[index] = new JCheckBox("gradient",gradient[index]);
        checkBoxGradient[index].setFont(smallFont);
       	checkBoxGradient[index].addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
                                    gradient[index] = checkBoxGradient[index].isSelected();
                                    controller.changed();
                                    refreshPreview(index);
				}
			}
		);
        area.add(checkBoxGradient[index]);

       JPanel shapePanel = new JPanel();
       shapePanel.add(new JLabel("Vertex shape:"));
       // The offered names match the ones buildDV distinguishes. The stored value is selected
       // before the listener is attached, so the initial selection does not call
       // controller.changed.
       comboShape[index] = new JComboBox<>(new String[]{"rectangle","ellipse","rounded_rectangle"});
       comboShape[index].setSelectedItem(shape[index]);
       comboShape[index].setFont(smallFont);
       // An ItemListener receives both the deselection of the old item and the selection of the
       // new one, so one pick runs this body twice. Both runs read the same selected item, so the
       // outcome is the same.
       comboShape[index].addItemListener(
           new ItemListener() {
              public void itemStateChanged(ItemEvent e) {
                shape[index] = (String) comboShape[index].getSelectedItem();
                controller.changed();
                refreshPreview(index);
              }
           }
       );
       shapePanel.add(comboShape[index]);
       area.add(shapePanel);

        // graph preview
        panel.add(area);
        JScrollPane jScrollPane1 = new JScrollPane();
        JPanel pan = new JPanel(new BorderLayout());
        // the preview needs no project: every project call is unsupported
        preview_edition[index] = new JGraphEdition(new ICoguiProject() {
		public VocModel getVocModel() { throw new UnsupportedOperationException("Not supported yet."); }
		public Vocabulary getVocabulary() { throw new UnsupportedOperationException("Not supported yet."); }
		public String getLanguage() { throw new UnsupportedOperationException("Not supported yet."); }
		public Component getFrame() { throw new UnsupportedOperationException("Not supported yet."); }
		public boolean dropResource(String id, JComponent comp) { throw new UnsupportedOperationException("Not supported yet."); }
		public ArrayList<CGraph> getPrototypics(CgObject cog) { throw new UnsupportedOperationException("Not supported yet."); }
		public JPopupMenu getMenuEdition(Point pt) { throw new UnsupportedOperationException("Not supported yet."); }
		public void dirtyGraphSet() { throw new UnsupportedOperationException("Not supported yet."); }
		public boolean selectGraphEdition(CGraph graph) { throw new UnsupportedOperationException("Not supported yet."); }
		public CGraphEdition editGraph(CGraph graph) { throw new UnsupportedOperationException("Not supported yet."); }
		public CGraphEdition editGraph(CGraph graph, boolean b) { throw new UnsupportedOperationException("Not supported yet."); }
		public CGraphEdition editGraph(CGraph graph, boolean b, Set<String> selection) { throw new UnsupportedOperationException("Not supported yet."); }
		public void addResultMessage(CGraph g, HashSet<String> list, Object object, String method, Object result) { throw new UnsupportedOperationException("Not supported yet."); }
		public void restoreResultFocus() { throw new UnsupportedOperationException("Not supported yet."); }
		public KBModel getKBModel() { throw new UnsupportedOperationException("Not supported yet."); }
		public Edition getFocusedEdition() { throw new UnsupportedOperationException("Not supported yet."); }
		public void updateLanguageDisplay(String lang) { throw new UnsupportedOperationException("Not supported yet."); }
		public JGraphEdition editRule(Rule rule) { throw new UnsupportedOperationException("Not supported yet."); }
		public Iterator<FileObject> iteratorFile(String mimeType) { throw new UnsupportedOperationException("Not supported yet."); }
		public FileObject getProjectDirectory() { throw new UnsupportedOperationException("Not supported yet."); }
		public Lookup getLookup() { throw new UnsupportedOperationException("Not supported yet."); }
            }, null, new CGraph("g", "g", null), false) {
		// These overrides make the edition inert: edit, init, save and display do nothing, and it
		// offers no popup menu or toolbar, so it only shows what refreshPreview inserts.
		public void edit() { }
		protected void init() { }
                public void save() { }
		public String getTitle() { return "preview"; }
		public String getName() { return "preview"; }
                public JPopupMenu createPopupMenu(DisplayedVertex obj, DisplayedEdge edge, Point pt) {return null; }
		public JToolBar createToolBar() { return null; }
		protected void display() {  }
            };
        preview_edition[index].setSelectable(false);
        // The component is cast to CoguiJGraph to attach the listener and size it. A click
        // rebuilds the sample vertex from the current fields, replacing whatever the preview
        // showed.
        CoguiJGraph jgraph = ((CoguiJGraph)preview_edition[index].getComponent());
        jgraph.addMouseListener(new MouseAdapter() {
                        public void mouseReleased(MouseEvent e) { }
			public void mouseClicked(MouseEvent e) {
                                refreshPreview(index);
			}
                        });
        // Preferred size of 200 by 100 pixels is what the scroll pane's viewport shows.
        jgraph.setPreferredSize(new Dimension( 200, 100 ));
        jScrollPane1.getViewport().add(jgraph, null);
        JLabel previewlabel = new JLabel("preview: vertex appearance below");
        previewlabel.setFont(smallFont);
        pan.add(previewlabel,BorderLayout.NORTH);
        pan.add(jScrollPane1,BorderLayout.CENTER);
        panel.add(pan);
        refreshPreview(index);
        return panel;
    } // getEditor

   /**
    * Replaces the preview's content with a newly built sample vertex for the category. The vertex
    * subclasses read the shape, colour and gradient fields when their view and attributes are
    * created, so building a fresh vertex is what makes a changed setting appear.
    */
   protected void refreshPreview(int index) {
      preview_edition[index].clear();
      valid();
      preview_edition[index].insertVertex(buildDV(index));
   } // refreshPreview

   /**
    * Returns a sample vertex whose view and attributes come from this panel's fields rather than
    * from a project. Indices other than 0, 1 and 2 give null.
    */
   protected DisplayedVertex buildDV(int index) {
     switch (index) {
        // Shape matching ignores case: "ellipse" or "oval" gives an oval, "rounded_rectangle" a
        // rounded rectangle, and any other string, "rectangle" included, a plain rectangle. Each
        // view hands out a new ConceptCellEditor on every getEditor call.
        case 0: return new ConceptVertex(new Concept("Concept")) {
                    public VertexView createVertexView(CoguiGraphCell cell) {
                        if (shape[0].equalsIgnoreCase("ellipse") || shape[0].equalsIgnoreCase("oval")) {
                           return new OvalView(cell) {
                                 public GraphCellEditor getEditor() { return new ConceptCellEditor(); } // GraphCell.getEditor
                           }; // OvalView
                        } if (shape[0].equalsIgnoreCase("rounded_rectangle")) {
                           return new RoundedRectangleView(cell) {
                                 public GraphCellEditor getEditor() { return new ConceptCellEditor(); } // GraphCell.getEditor
                           }; // RoundedRectangleView
                        } else {
                           return new RectangleView(cell) {
                                 public GraphCellEditor getEditor() { return new ConceptCellEditor(); } // GraphCell.getEditor
                           }; // rectangleView
                        } // rectangle
                    } // createVertexView
                    // Builds the JGraph attribute map the sample cell is drawn with. For example,
                    // with gradient on and concept background c, the map gets gradient colour c
                    // over a white background; with gradient off, c becomes the background
                    // directly. Border and foreground come from slot 0, and the border is a
                    // 1-pixel line in the border colour.
                    public Map createCellAttributes(ICoguiProject prj,CoguiGraphCell cell) {
			Map map = new Hashtable();
			Color c;
                        // The bare name gradient resolves to a boolean field the vertex inherits,
                        // which hides the panel's array; the qualified
                        // AppearancePanel.this.gradient reaches the array.
                        gradient  = AppearancePanel.this.gradient[0];
			c = backgroundColor[0];
			if (gradient) {
			    GraphConstants.setGradientColor(map,c);
			    GraphConstants.setBackground(map,Color.white);
			} else {
			    GraphConstants.setBackground(map,c);
			}
                        GraphConstants.setBorderColor(map, borderColor[0]);
                        GraphConstants.setForeground(map, foregroundColor[0]);
			GraphConstants.setOpaque(map, true);
			GraphConstants.setInset(map, 0);
			GraphConstants.setBorder(map, BorderFactory.createLineBorder(borderColor[0], 1));
			GraphConstants.setResize(map, true);
			GraphConstants.setAutoSize(map, true);
			// displayText ignores prj, so labelling the sample makes no call on the project passed
			// in.
			cell.setUserObject(displayText(prj));
			return(map);
		} // createCellAttributes
                public String displayText(ICoguiProject prj) { return "Concept: *"; }
            }; // conceptVertex
        // Built like the concept case, but from slot 1, with RelationCellEditor and the fixed
        // label "Relation".
        case 1: return new RelationVertex(new Relation("Relation")) {
                    public VertexView createVertexView(CoguiGraphCell cell) {
                        if (shape[1].equalsIgnoreCase("ellipse") || shape[1].equalsIgnoreCase("oval")) {
                           return new OvalView(cell) {
                                 public GraphCellEditor getEditor() { return new RelationCellEditor(); } // GraphCell.getEditor
                           }; // OvalView
                        } if (shape[1].equalsIgnoreCase("rounded_rectangle")) {
                           return new RoundedRectangleView(cell) {
                                 public GraphCellEditor getEditor() { return new RelationCellEditor(); } // GraphCell.getEditor
                           }; // RoundedRectangleView
                        } else {
                           return new RectangleView(cell) {
                                 public GraphCellEditor getEditor() { return new RelationCellEditor(); } // GraphCell.getEditor
                           }; // rectangleView
                        } // rectangle
                    } // createVertexView
                    public Map createCellAttributes(ICoguiProject prj,CoguiGraphCell cell) {
			Map map = new Hashtable();
			Color c;
                        // Same hiding as in the concept case: the inherited boolean takes slot 1
                        // of the panel's array.
                        gradient  = AppearancePanel.this.gradient[1];
			c = backgroundColor[1];
			if (gradient) {
			    GraphConstants.setGradientColor(map,c);
			    GraphConstants.setBackground(map,Color.white);
			} else {
			    GraphConstants.setBackground(map,c);
			}
                        GraphConstants.setBorderColor(map, borderColor[1]);
                        GraphConstants.setForeground(map, foregroundColor[1]);
			GraphConstants.setOpaque(map, true);
			GraphConstants.setInset(map, 0);
			GraphConstants.setBorder(map, BorderFactory.createLineBorder(borderColor[1], 1));
			GraphConstants.setResize(map, true);
			GraphConstants.setAutoSize(map, true);
			cell.setUserObject(displayText(prj));
			return(map);
		} // createCellAttributes
                public String displayText(ICoguiProject prj) { return "Relation"; }
            }; // relationVertex
        // The literal sample wraps a Concept model object in a LiteralVertex; its views use
        // LiteralCellEditor and slot 2.
        case 2: return new LiteralVertex(new Concept("Literal")) {
                    public VertexView createVertexView(CoguiGraphCell cell) {
                        if (shape[2].equalsIgnoreCase("ellipse") || shape[2].equalsIgnoreCase("oval")) {
                           return new OvalView(cell) {
                                 public GraphCellEditor getEditor() { return new LiteralCellEditor(); } // GraphCell.getEditor
                           }; // OvalView
                        } if (shape[2].equalsIgnoreCase("rounded_rectangle")) {
                           return new RoundedRectangleView(cell) {
                                 public GraphCellEditor getEditor() { return new LiteralCellEditor(); } // GraphCell.getEditor
                           }; // RoundedRectangleView
                        } else {
                           return new RectangleView(cell) {
                                 public GraphCellEditor getEditor() { return new LiteralCellEditor(); } // GraphCell.getEditor
                           }; // rectangleView
                        } // rectangle
                    } // createVertexView
                    public Map createCellAttributes(ICoguiProject prj,CoguiGraphCell cell) {
			Map map = new Hashtable();
			Color c;
                        // Same hiding again: the inherited boolean takes slot 2 of the panel's
                        // array.
                        gradient  = AppearancePanel.this.gradient[2];
			c = backgroundColor[2];
			if (gradient) {
			    GraphConstants.setGradientColor(map,c);
			    GraphConstants.setBackground(map,Color.white);
			} else {
			    GraphConstants.setBackground(map,c);
			}
			// c is reused in turn for foreground and then border, so the line border below uses
			// borderColor[2].
			c = foregroundColor[2];
                        GraphConstants.setForeground(map,c);
			c = borderColor[2];
                        GraphConstants.setBorderColor(map,c);
			GraphConstants.setOpaque(map, true);
			GraphConstants.setInset(map, 0);
			GraphConstants.setBorder(map,BorderFactory.createLineBorder(c,1));
			GraphConstants.setResize(map, true);
			GraphConstants.setAutoSize(map, true);
			cell.setUserObject(displayText(prj));
			return(map);
		} // createCellAttributes
                // Fixed sample text in literal form; it does not depend on prj.
                public String displayText(ICoguiProject prj) {
                    return "string:\"a string\"";
                }
            }; //  literal vertex
        // Index 3 gives null here, and any other index falls through to the null after the switch.
        case 3: return null;
     }
     return null;
  } // buildDV

        /**
         * A JButton showing a colour swatch that opens a modal colour chooser. Subclasses supply
         * actionPerformed(), which runs only after the user confirms a colour. bcolor holds the
         * current choice and is what getChosenColor returns.
         */
        protected abstract class ButtonColor extends JButton {

           protected Color bcolor;
           /**
            * color seeds bcolor, which the swatch and the button background then follow.
            */
           public ButtonColor(String title,final Color color) {
              super(title);
              bcolor = color;
              // The icon paints from bcolor on each repaint, so assigning bcolor is enough for the
              // swatch to change.
              setIcon(new Icon() {
		    public int getIconHeight() { return 20; }
		    public int getIconWidth() { return 100; }
		    // Fills the whole 100 by 20 area, then covers all but the outer pixel ring (98 by 18
		    // from x+1, y+1) with bcolor, and restores the caller's colour.
		    public void paintIcon(Component c, Graphics g, int x, int y) {
		        Color oldColor = g.getColor();
		        //draw a 1-pixel border around the edge of the swatch
			g.setColor(new Color(70, 70, 70));
			g.fillRect(x, y, getIconWidth(), getIconHeight());
			g.setColor(bcolor);
			g.fillRect(x+1, y+1, getIconWidth()-2, getIconHeight()-2);
			g.setColor(oldColor);
                    }
                }); // setIcon
                setBackground(bcolor);
                // One chooser and one dialog are made per button and reused on every click.
                final JColorChooser colorChooser = new JColorChooser();
                // OK listener: copies the chooser colour into bcolor, updates the background and
                // calls the subclass hook. The dialog is created with a null cancel listener, so
                // cancelling leaves bcolor, and the field the hook would set, unchanged.
                ActionListener a = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			        bcolor = colorChooser.getColor();
				setBackground(bcolor);
				ButtonColor.this.actionPerformed();
			}
		};
		// Modal dialog: setVisible(true) in the click handler blocks until the user presses OK or
		// cancels.
		final JDialog dialog = JColorChooser.createDialog(this, "Change color", true, colorChooser, a, null);
		// Each click first resets the chooser to bcolor, so the dialog opens on the confirmed
		// colour rather than on whatever the chooser held after a cancel.
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
                                setBackground(bcolor);
			    	colorChooser.setColor(bcolor);
				dialog.setLocationRelativeTo(ButtonColor.this);
				dialog.setVisible(true); 
			}
		});
		setHorizontalAlignment(LEFT);
           } // constructor

           /**
            * Subclass hook with no parameters; it shares the ActionListener method's name but
            * overrides nothing.
            */
           public abstract void actionPerformed();
          
           /**
            * Gives the last confirmed colour, or the constructor's colour when none has been
            * confirmed yet.
            */
           public Color getChosenColor() { return bcolor; }
   } // class ButtonColor

}
