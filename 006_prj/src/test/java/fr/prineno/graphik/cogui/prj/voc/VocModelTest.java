package fr.prineno.graphik.cogui.prj.voc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.prineno.graphik.cogcore.core.io.CogxmlWriter;
import fr.prineno.graphik.cogcore.core.model.IEdge;
import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogcore.core.util.Hierarchy;
import fr.prineno.graphik.cogui.prj.CoguiProject;
import fr.prineno.graphik.cogui.prj.CoguiProjectFactory;
import fr.prineno.graphik.cogui.prj.edit.voc.ct.CTChildFactory;
import fr.prineno.graphik.cogui.prj.edit.voc.ct.CTTreePanel;
import fr.prineno.graphik.cogui.prj.edit.voc.ct.ConceptTypeNode;
import fr.prineno.graphik.cogui.prj.edit.voc.rt.ConjunctiveTypePanel;
import fr.prineno.graphik.cogui.prj.edit.voc.rt.ConjunctiveTypePanelOld;
import fr.prineno.graphik.cogui.prj.edit.voc.rt.RTEditPanel;
import fr.prineno.graphik.cogui.prj.edit.voc.rt.RTTreePanel;
import fr.prineno.graphik.cogui.prj.edit.voc.rt.visual.RTHierarchyScene;
import fr.prineno.graphik.cogui.prj.util.Preferences;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.netbeans.api.visual.action.WidgetAction;
import org.netbeans.spi.project.ProjectState;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.filesystems.LocalFileSystem;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.nodes.NodeAdapter;
import org.openide.util.lookup.Lookups;

/**
 * The vocabulary model of a project, read from the cogui.voc file of a project folder, edited as
 * the vocabulary window and the hierarchy editors edit it, with a listener recording what it is
 * told.
 */
class VocModelTest {

  @TempDir
  File dir;

  VocModel vmodel;
  final List<PropertyChangeEvent> events = new ArrayList<PropertyChangeEvent>();

  @BeforeEach
  void openProjectVocabulary() throws Exception {
    Vocabulary voc = new Vocabulary("v", true);
    for (String ct : new String[] {"Top", "Person", "Animal"})
      voc.addConceptType(ct, ct, "", "en");
    voc.getConceptTypeHierarchy().addEdge("Person", "Top");
    voc.getConceptTypeHierarchy().addEdge("Animal", "Top");
    voc.addIndividual("i1", "bob", "Person", "def");
    voc.addIndividual("i2", "rex", "Animal", "def");
    try (Writer out = new FileWriter(new File(dir, "cogui.voc"))) {
      CogxmlWriter.writeVocabulary(out, voc, false, "en", true, true);
    }
    LocalFileSystem fs = new LocalFileSystem();
    fs.setRootDirectory(dir);
    FileObject fo = fs.getRoot().getFileObject("cogui", "voc");
    vmodel = new VocModel(null, fo);
    vmodel.setLanguage("en");
    vmodel.addPropertyChangeListener(events::add);
  }

  private List<String> names() {
    List<String> names = new ArrayList<String>();
    for (PropertyChangeEvent e : events)
      names.add(e.getPropertyName());
    return names;
  }

  private Set<String> supertypes(String ct) {
    Set<String> parents = new HashSet<String>();
    for (IEdge edge : vmodel.getCTHierarchy().outgoingEdgeSet(ct))
      parents.add(edge.getTarget());
    return parents;
  }

  @Test
  void addRenameMoveATypeAndRelabelAnIndividual() {
    assertEquals("Person", vmodel.getCTLabel("Person"));
    assertEquals(1, vmodel.getCTRoots().length);
    assertEquals("Top", vmodel.getCTRoots()[0].getId());

    // a new type under Person, as the tree's "new subtype" action makes it
    ConceptType ct = vmodel.addCT(vmodel.getCT("Person"), new Point(10, 20));
    String id = ct.getId();
    assertSame(ct, vmodel.getCT(id));
    assertEquals(Set.of("Person"), supertypes(id));
    assertTrue(vmodel.getCTHierarchy().isKindOf(id, "Top"));
    assertEquals("conceptType1", vmodel.getCTLabel(id));
    assertEquals(List.of("ADD_CT", "ADD_CT_EDGE"), names());
    assertSame(ct, events.get(0).getNewValue());
    Edge edge = (Edge) events.get(1).getNewValue();
    assertEquals(id, edge.getSource());
    assertEquals("Person", edge.getTarget());

    // renamed in place
    events.clear();
    vmodel.setCTLabel(id, "Student");
    assertEquals(id, vmodel.getCTId("Student"));
    assertEquals(List.of("RENAME_CT"), names());
    assertEquals("conceptType1", events.get(0).getOldValue());

    // moved under Animal, as a drag in the tree does, and to another place in the editor
    events.clear();
    vmodel.removeCTEdge(id, "Person");
    vmodel.addCTEdge(id, "Animal");
    vmodel.setCTPosition(id, new Point(200, 150));
    assertEquals(Set.of("Animal"), supertypes(id));
    assertFalse(vmodel.getCTHierarchy().isKindOf(id, "Person"));
    assertEquals(new Point(200, 150), vmodel.getCTPosition(ct));
    assertEquals(List.of("REMOVE_CT_EDGE", "ADD_CT_EDGE", "MOVE_CT"), names());
    assertEquals("Person", ((Edge) events.get(0).getOldValue()).getTarget());
    assertEquals("Animal", ((Edge) events.get(1).getNewValue()).getTarget());

    // an individual's label, as the namespace column sets it
    events.clear();
    vmodel.setIndivLabel("i1", "robert");
    assertEquals("robert", vmodel.getIndividualLabel("i1"));
    assertEquals(List.of("RENAME_INDIV"), names());
    assertEquals("bob", events.get(0).getOldValue());
    assertEquals("robert", events.get(0).getNewValue());

    // its privileged type, as the individuals table sets it: the vocabulary window hears it
    events.clear();
    vmodel.setPrivilegedType("i1", "Animal");
    assertEquals("Animal", vmodel.getIndividualType("i1"));
    assertEquals(List.of("UPD_INDIV_TYPE"), names());
  }

  @Test
  void anIndividualCannotTakeTheLabelOfAnother() {
    vmodel.setIndivLabel("i1", "rex");
    assertEquals("bob", vmodel.getIndividualLabel("i1"));
    assertTrue(events.isEmpty());
  }

  @Test
  void newTypesTakeTheFirstFreeDefaultLabel() {
    ConceptType first = vmodel.addCT(vmodel.getCT("Top"));
    ConceptType orphan = vmodel.addCT(null);
    vmodel.setCTLabel(orphan.getId(), "Plant");
    ConceptType third = vmodel.addCT(vmodel.getCT("Top"));
    assertEquals("conceptType1", vmodel.getCTLabel(first.getId()));
    assertEquals("conceptType2", vmodel.getCTLabel(third.getId()));
    // a type made without a parent is a root of the hierarchy
    assertEquals(Set.of("Top", orphan.getId()), Set.of(vmodel.getPreferredCTRoot()));
  }

  @Test
  void aTypeGivenANewIdIsStillFoundByItsNewId() {
    ConceptType person = vmodel.getCT("Person");
    vmodel.updateConceptTypeId("Person", "Human");
    assertSame(person, vmodel.getCT("Human"));
    assertEquals("Human", person.getId());
    // the scenes and trees find a type by an object built again from its id
    assertEquals(new ConceptType("Human"), person);
    assertEquals(new ConceptType("Human").hashCode(), person.hashCode());
    assertNotEquals(new RelationType("Human"), person);
    Hierarchy h = vmodel.getCTHierarchy();
    assertTrue(h.isKindOf("Human", "Top"));
    assertEquals("Person", vmodel.getCTLabel("Human"));
    assertEquals("Human", vmodel.getIndividualType("i1"));
  }

  @Test
  void typesGivenNewIdsKeepTheirNamespaceEvenAfterANewRelationTypeWithoutSignature() {
    // a relation type just made has no signature yet
    RelationType rt = vmodel.addRT(null);
    vmodel.setRTNamespace(rt.getId(), "ex");
    vmodel.updateRelationTypeId(rt.getId(), "likes");
    assertEquals("ex", vmodel.getRTNamespace("likes"));
    vmodel.setCTNamespace("Person", "ex");
    vmodel.updateConceptTypeId("Person", "Human");
    assertEquals("ex", vmodel.getCTNamespace("Human"));
  }

  @Test
  void aTypeTypedIntoASignatureComboIsTheOneStored() {
    ConjunctiveTypePanel panel = new ConjunctiveTypePanel(vmodel, new String[] {"Person"});
    // the combo of the first row, its text typed in but not committed
    JComboBox<?> combo = (JComboBox<?>) ((Container) panel.getComponent(0)).getComponent(0);
    ((JTextComponent) combo.getEditor().getEditorComponent()).setText("Animal");
    assertArrayEquals(new String[] {"Animal"}, panel.getTypes());
  }

  @Test
  void typesInstalledAgainInASignaturePanelReplaceTheRowsShown() {
    ConjunctiveTypePanel panel = new ConjunctiveTypePanel(vmodel, null);
    ConjunctiveTypePanelOld old = new ConjunctiveTypePanelOld(vmodel, null);
    // the concept editor fills its panel again for each concept it edits
    for (String[] types : List.of(new String[] {"Person", "Animal"}, new String[] {"Animal"})) {
      panel.installTypes(types);
      old.installTypes(types);
    }
    assertEquals(1, panel.getComponentCount());
    assertEquals(1, old.getComponentCount());
  }

  /** The first component of the given type inside c, depth first. */
  private static <T> T find(Component c, Class<T> type) {
    if (type.isInstance(c))
      return type.cast(c);
    if (c instanceof Container)
      for (Component child : ((Container) c).getComponents()) {
        T found = find(child, type);
        if (found != null)
          return found;
      }
    return null;
  }

  @Test
  void aSignatureRefusedForAnUnknownTypeLeavesTheVocabularyAsItWas() {
    vmodel.getVoc().addRelationType("owns", "owns", "", "en");
    vmodel.setSignature("owns", List.of(new String[] {"Person"}, new String[] {"Animal"}));
    // Label & signature: "Dragon" typed at the second place, then the edit ends
    RTEditPanel panel = new RTEditPanel("owns", vmodel);
    JTable table = find(panel, JTable.class);
    table.editCellAt(1, 2);
    JComboBox<?> combo = find(table.getEditorComponent(), JComboBox.class);
    ((JTextComponent) combo.getEditor().getEditorComponent()).setText("Dragon");
    table.getCellEditor().stopCellEditing();
    // the dialog refuses the signature, its second place being empty
    assertEquals(0, panel.getSignature().get(1).length);
    assertArrayEquals(new String[] {"Animal"}, vmodel.getVoc().getConjunctiveSignature("owns").get(1));
  }

  /** The tree node of a concept type, found under the given node by its label. */
  private static Node child(Node parent, String label) {
    for (Node n : parent.getChildren().getNodes(true))
      if (label.equals(n.getDisplayName()))
        return n;
    return null;
  }

  @Test
  void aTypeCutAndPastedOntoItsOwnSupertypeStaysUnderIt() throws Exception {
    Node root = new ConceptTypeNode(Children.create(new CTChildFactory(vmodel, null), false), null, Lookups.fixed(vmodel));
    Node top = child(root, "Top");
    Node person = child(top, "Person");
    // Person cut in the tree, then dropped onto Top, the supertype it already has
    top.getDropType(person.clipboardCut(), DnDConstants.ACTION_MOVE, -1).paste();
    assertEquals(Set.of("Top"), supertypes("Person"));
  }

  /** The vocabulary of the folder opened as a project, as the vocabulary window shows it. */
  private VocModel projectModel() throws Exception {
    ProjectState state = new ProjectState() {
      public void markModified() {
      }

      public void notifyDeleted() {
      }
    };
    CoguiProject prj = (CoguiProject) new CoguiProjectFactory().loadProject(FileUtil.toFileObject(dir), state);
    // the project's models are made when its lookup is first asked for
    prj.getLookup();
    VocModel model = prj.getVocModel();
    model.setLanguage("en");
    return model;
  }

  /** The nodes among the given ones told that their name changed, filled as they are told. */
  private static List<Node> renamed(List<Node> nodes) {
    List<Node> renamed = new ArrayList<Node>();
    for (Node n : nodes)
      n.addNodeListener(new NodeAdapter() {
        public void propertyChange(PropertyChangeEvent ev) {
          if (Node.PROP_DISPLAY_NAME.equals(ev.getPropertyName()))
            renamed.add(n);
        }
      });
    return renamed;
  }

  @Test
  void aRelationTypeUnderTwoParentsIsRenamedAndGivenSubtypesInBothPlacesOfTheTree() throws Exception {
    VocModel model = projectModel();
    RelationType owns = model.addRT(null);
    RelationType likes = model.addRT(null);
    RelationType has = model.addRT(owns);
    model.addRTEdge(has.getId(), likes.getId());
    // the vocabulary window's tab, made on the event thread as the window makes it
    RTTreePanel[] panel = new RTTreePanel[1];
    EventQueue.invokeAndWait(() -> panel[0] = new RTTreePanel(model));
    model.addPropertyChangeListener(panel[0]);
    Node root = panel[0].getExplorerManager().getRootContext();
    String label = model.getRTLabel(has.getId());
    List<Node> shown = List.of(child(child(root, model.getRTLabel(owns.getId())), label),
        child(child(root, model.getRTLabel(likes.getId())), label));
    List<Node> renamed = renamed(shown);
    model.setRTLabel(has.getId(), "holds");
    assertEquals(Set.copyOf(shown), Set.copyOf(renamed));
    model.addRT(has);
    for (Node n : shown)
      assertEquals(1, n.getChildren().getNodesCount());
  }

  @Test
  void aConceptTypeUnderTwoParentsIsRenamedAndGivenSubtypesInBothPlacesOfTheTree() throws Exception {
    VocModel model = projectModel();
    model.addCTEdge("Person", "Animal");
    // the vocabulary window's tab, made on the event thread as the window makes it
    CTTreePanel[] panel = new CTTreePanel[1];
    EventQueue.invokeAndWait(() -> panel[0] = new CTTreePanel(model));
    model.addPropertyChangeListener(panel[0]);
    Node top = child(panel[0].getExplorerManager().getRootContext(), "Top");
    List<Node> shown = List.of(child(top, "Person"), child(child(top, "Animal"), "Person"));
    List<Node> renamed = renamed(shown);
    model.setCTLabel("Person", "Human");
    assertEquals(Set.copyOf(shown), Set.copyOf(renamed));
    model.addCT(model.getCT("Person"));
    for (Node n : shown)
      assertEquals(1, n.getChildren().getNodesCount());
  }

  @Test
  void aDatatypeArgumentDroppedAndRegrownKeepsItsDatatype() {
    vmodel.getVoc().addRelationType("age", "age", "", "en");
    vmodel.setSignature("age", List.of(new String[] {"Person"}, new String[] {"cogui.integer"}));
    // Label & signature: arity set to 1 then back to 2, and the dialog accepted untouched
    RTEditPanel panel = new RTEditPanel("age", vmodel);
    JTextField arity = null;
    JButton apply = null;
    List<Component> all = new ArrayList<Component>(List.of(panel.getComponents()));
    for (int i = 0; i < all.size(); i++) {
      Component c = all.get(i);
      if (c instanceof JTextField && "2".equals(((JTextField) c).getText()))
        arity = (JTextField) c;
      if (c instanceof JButton && "Apply".equals(((JButton) c).getText()))
        apply = (JButton) c;
      if (c instanceof JPanel)
        all.addAll(List.of(((JPanel) c).getComponents()));
    }
    arity.setText("1");
    apply.doClick();
    arity.setText("2");
    apply.doClick();
    panel.valid();
    assertEquals(2, panel.getSignature().size());
    assertArrayEquals(new String[] {"cogui.integer"}, panel.getSignature().get(1));
    assertTrue((Boolean) find(panel, JTable.class).getValueAt(1, 0));
  }

  @Test
  void selectedEdgesDeletedTogetherLeaveTheRelationHierarchy() throws Throwable {
    RelationType top = vmodel.addRT(null);
    RelationType owns = vmodel.addRT(top);
    RelationType likes = vmodel.addRT(top);
    // the type colours are read from the options, as once a project has been loaded
    Preferences.setPrefClass(CoguiProject.class);
    Throwable[] failure = new Throwable[1];
    EventQueue.invokeAndWait(() -> {
      try {
        // the relation hierarchy editor: both edges selected, then Delete
        RTHierarchyScene scene = new RTHierarchyScene(vmodel);
        scene.readHierarchy();
        scene.setSelectedObjects(new HashSet<Object>(scene.getEdges()));
        KeyEvent delete = new KeyEvent(new JPanel(), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED);
        assertEquals(WidgetAction.State.CONSUMED, scene.getActions().keyPressed(scene, new WidgetAction.WidgetKeyEvent(0, delete)));
        assertTrue(scene.getEdges().isEmpty());
      } catch (Throwable t) {
        failure[0] = t;
      }
    });
    if (failure[0] != null)
      throw failure[0];
    assertTrue(supertypesOfRT(owns.getId()).isEmpty());
    assertTrue(supertypesOfRT(likes.getId()).isEmpty());
  }

  private Set<String> supertypesOfRT(String rt) {
    Set<String> parents = new HashSet<String>();
    for (IEdge edge : vmodel.getRTHierarchy().outgoingEdgeSet(rt))
      parents.add(edge.getTarget());
    return parents;
  }
}
