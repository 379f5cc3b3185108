/*
 * Tests the graph editor of fact and rule files against one project built for the whole class: a
 * vocabulary with Top, Person and a binary knows relation is written as cogui.voc into a temporary
 * folder, which is then loaded through the project factory. Most tests open a small fact of two
 * persons linked by knows, act on it as the editor's actions, popup menu, mouse handler, keyboard
 * or comment pane would, and check the displayed vertices and edges, the saved graph or the dirty
 * flag. Tests that need the sample project's types open their own copy of its template instead.
 * Each test builds its own graph and edition, so only the project is shared.
 */
package fr.prineno.graphik.cogui.prj.edit.jgraph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.prineno.graphik.cogcore.core.io.CogxmlWriter;
import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.Relation;
import fr.prineno.graphik.cogcore.core.model.Rule;
import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogui.prj.CoguiProjectFactory;
import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.TestProjects;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit.CopyAction;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit.CutAction;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit.FactoryInsertAction;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit.UndoAction;
import fr.prineno.graphik.cogui.prj.edit.jgraph.factory.LiteralFactory;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.ConceptVertex;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedCREdge;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedEdge;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedVertex;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.RelationVertex;
import fr.prineno.graphik.cogui.prj.util.CoguiUtilities;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyledDocument;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.netbeans.spi.project.ProjectState;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The visual tab of a fact file: the project's graph edition on a small fact graph, in a project
 * folder loaded as the program loads it.
 */
class CGraphEditionTest {

    @TempDir
    static Path dir;

    private static ICoguiProject project;

    @BeforeAll
    static void openProject() throws Exception {
        // Each type gets the same label in both languages "fr" and "en"; the file below is written
        // for "fr".
        Vocabulary voc = new Vocabulary("v", true);
        for (String lang : new String[] {"fr", "en"}) {
            voc.addConceptType("Top", "top", "", lang);
            voc.addConceptType("Person", "person", "", lang);
            voc.addRelationType("knows", "knows", "", lang);
        }
        // Person under Top, and knows takes a Person at both places, so either concept of the fact
        // may sit at either place of the relation.
        voc.getConceptTypeHierarchy().addEdge("Person", "Top");
        voc.setConjunctiveSignature("knows", List.of(new String[] {"Person"}, new String[] {"Person"}));
        Document doc = CogxmlWriter.createDomDocument();
        Element root = doc.createElement("cogui");
        doc.appendChild(root);
        root.appendChild(CogxmlWriter.createSupportElement(doc, voc, "fr", new HashMap<String, String>()));
        CogxmlWriter.writeDocument(doc, new FileWriter(dir.resolve("cogui.voc").toFile()), "utf-8", true);
        // The factory is given a state whose methods do nothing, so marking the project modified
        // or deleted has no effect here.
        ProjectState state = new ProjectState() {
            public void markModified() {
            }

            public void notifyDeleted() {
            }
        };
        project = (ICoguiProject) new CoguiProjectFactory().loadProject(FileUtil.toFileObject(dir.toFile()), state);
        // Calling getLookup checks that loading gave a usable project before any test runs.
        assertNotNull(project.getLookup());
    }

    /** Two persons, one knowing the other. */
    private static CGraphEdition openFact() {
        // c1 at (10, 10), c2 at (300, 10) and r1 at (150, 100); edge numbers 1 and 2 put c1 at the
        // first place of knows and c2 at the second.
        CGraph graph = new CGraph("g1", "g1", "facts", "fact");
        for (String id : new String[] {"c1", "c2"}) {
            Concept c = new Concept(id);
            c.setType("Person");
            c.setPosition(id.equals("c1") ? 10 : 300, 10);
            graph.addVertex(c);
        }
        Relation r = new Relation("r1");
        r.setType("knows");
        r.setPosition(150, 100);
        graph.addVertex(r);
        graph.addEdge("c1", "r1", 1);
        graph.addEdge("c2", "r1", 2);
        // Each test calls edit() right after construction, before it reads the component, vertices
        // or edges.
        CGraphEdition edition = new CGraphEdition(project, null, graph);
        edition.edit();
        return edition;
    }

    private static CoguiJGraph jgraph(CGraphEdition edition) {
        return (CoguiJGraph) edition.getComponent();
    }

    private static Object label(CGraphEdition edition, DisplayedEdge edge) {
        return jgraph(edition).getEdgeGraphCell(edge).getUserObject();
    }

    @Test
    void insertConnectAndUndoInTheFactEditor() {
        CGraphEdition edition = openFact();
        CoguiJGraph jgraph = jgraph(edition);
        // Three vertices: c1, c2 and r1, each cell showing the vertex's own display text.
        assertEquals(3, edition.getAllVertices().size());
        for (DisplayedVertex dv : edition.getAllVertices())
            assertEquals(dv.displayText(project), jgraph.getGraphCell(dv).getUserObject());
        assertTrue(((String) jgraph.getGraphCell(edition.getVertex("c1")).getUserObject()).startsWith("person"));
        assertTrue(edition.getVertex("r1").displayText(project).contains("knows"));
        assertEquals(2, edition.getAllEdges().size());
        for (DisplayedEdge de : edition.getAllEdges())
            assertEquals(de.displayText(project), label(edition, de));
        // The displayed edges keep the orders 1 and 2 given to addEdge.
        assertEquals(Set.of(1, 2), edition.getAllEdges().stream()
                .map(e -> ((DisplayedCREdge) e).getNumorder()).collect(Collectors.toSet()));

        // the toolbar's insert button of the concept factory, then a link drawn to the relation
        new FactoryInsertAction(project, edition, edition.getFactoryAt(0)).actionPerformed(null);
        // The concept factory at index 0 adds one vertex: 3 become 4.
        assertEquals(4, edition.getAllVertices().size());
        // The new vertex has a generated id, so it is found as the one that is none of c1, c2 and
        // r1.
        DisplayedVertex added = edition.getAllVertices().stream()
                .filter(v -> !Set.of("c1", "c2", "r1").contains(v.getId())).findFirst().get();
        assertTrue(added instanceof ConceptVertex);
        CoguiGraphCell relationCell = jgraph.getGraphCell(edition.getVertex("r1"));
        // Connecting the new concept's port to the relation's port adds a concept-relation edge: 2
        // edges become 3.
        jgraph.connect(jgraph.getPortForCell(jgraph.getGraphCell(added)), jgraph.getPortForCell(relationCell));
        assertEquals(3, edition.getAllEdges().size());
        DisplayedCREdge link = (DisplayedCREdge) edition.getAllEdges().stream()
                .filter(e -> e.getSource() == added || e.getTarget() == added).findFirst().get();
        assertTrue(link.getRelationVertex() instanceof RelationVertex);
        assertEquals(link.displayText(project), label(edition, link));
        // Inserting and connecting mark the edition dirty.
        assertTrue(edition.isDirty());

        // Undo from the relation's popup menu takes back the link, then the concept
        JPopupMenu menu = edition.preparePopupMenu(new Point(150, 100), null, relationCell);
        // The undo action is found by scanning the relation's popup menu for an item whose action
        // is an UndoAction.
        UndoAction undo = null;
        for (Component item : menu.getComponents())
            if (item instanceof JMenuItem && ((JMenuItem) item).getAction() instanceof UndoAction)
                undo = (UndoAction) ((JMenuItem) item).getAction();
        assertNotNull(undo);
        assertTrue(undo.isEnabled());
        // Undo runs in reverse order: the first call takes back the link (3 edges to 2), the
        // second the inserted concept (4 vertices to 3).
        undo.actionPerformed(null);
        assertEquals(2, edition.getAllEdges().size());
        undo.actionPerformed(null);
        assertEquals(3, edition.getAllVertices().size());
        assertEquals(null, edition.getVertex(added.getId()));
    }

    @Test
    void aFactWithoutPositionsIsArrangedWhenOpened() {
        // No positions are set, so opening has to place the vertices itself.
        CGraph graph = new CGraph("g2", "g2", "facts", "fact");
        for (String id : new String[] {"c5", "c6"}) {
            Concept c = new Concept(id);
            c.setType("Person");
            graph.addVertex(c);
        }
        Relation r = new Relation("r5");
        r.setType("knows");
        graph.addVertex(r);
        graph.addEdge("c5", "r5", 1);
        graph.addEdge("c6", "r5", 2);
        CGraphEdition edition = new CGraphEdition(project, null, graph);
        edition.edit();
        Set<Point> places = edition.getAllVertices().stream()
                .map(v -> edition.getVertexPosition(v).getBounds().getLocation()).collect(Collectors.toSet());
        // Three distinct locations for three vertices show that none was left on top of another.
        assertEquals(3, places.size(), places.toString());
    }

    @Test
    void aCoreferenceIsDrawnOnce() {
        CGraph graph = new CGraph("g3", "g3", "facts", "fact");
        for (String id : new String[] {"c1", "c2", "c3"}) {
            Concept c = new Concept(id);
            c.setType("Person");
            c.setPosition(id.equals("c1") ? 10 : id.equals("c2") ? 300 : 150, 10);
            graph.addVertex(c);
        }
        // c1 and c2 in the same coreference class k1; c3 is in none.
        graph.addCoreferenceClass("k1", "c1");
        graph.addCoreferenceClass("k1", "c2");
        CGraphEdition edition = new CGraphEdition(project, null, graph);
        edition.edit();
        // The two members of k1 give a single coreference edge, not one per direction.
        assertEquals(1, edition.getAllEdges().size());
    }

    @Test
    void aValueItsNewDatatypeCannotReadLeavesTheLiteralAsItWas() {
        CGraph graph = new CGraph("g4", "g4", "facts", "fact");
        Concept l = new Concept("l1");
        l.setDataType("cogui.string");
        l.setValue("hello");
        l.setPosition(10, 10);
        graph.addVertex(l);
        CGraphEdition edition = new CGraphEdition(project, null, graph);
        edition.edit();
        CoguiJGraph jgraph = jgraph(edition);
        // the literal editor's OK with the integer datatype chosen and a text typed as value
        jgraph.getModel().valueForCellChanged(jgraph.getGraphCell(edition.getVertex("l1")),
                new LiteralFactory.BusinessLiteral("cogui.integer", "hello", null));
        // The integer datatype cannot read "hello", so the concept keeps both its string datatype
        // and its value.
        assertEquals("cogui.string", l.getDataType());
        assertEquals("hello", l.getValue());
    }

    /** The saved edges as "concept-relation:order". */
    private static Set<String> savedEdges(CGraphEdition edition) {
        // Save runs first, so the edges read from the edited graph are the ones save writes.
        edition.save();
        return ((CGraph) edition.getEditedObject()).getEdges().stream()
                .map(e -> e.getSource() + "-" + e.getTarget() + ":" + e.getNumOrder()).collect(Collectors.toSet());
    }

    @Test
    void cutTakesTheConceptsEdgesAlongAndSaveWritesNone() {
        CGraphEdition edition = openFact();
        CoguiJGraph jgraph = jgraph(edition);
        // Only c2 is selected, yet cutting it also takes its edge to r1, leaving c1-r1 with order
        // 1.
        jgraph.setSelectionCell(jgraph.getGraphCell(edition.getVertex("c2")));
        new CutAction(project, edition).actionPerformed(null);
        assertEquals(null, edition.getVertex("c2"));
        assertEquals(1, edition.getAllEdges().size());
        assertEquals(Set.of("c1-r1:1"), savedEdges(edition));
    }

    @Test
    void ctrlVPastesOnceInAWindowWhereThePlatformsPasteHasTheKeyToo() throws Exception {
        CGraphEdition edition = openFact();
        CoguiJGraph jgraph = jgraph(edition);
        // the fact window: its Paste, the platform's, is bound to Ctrl+V by the keymap
        JPanel window = new JPanel();
        window.add(jgraph);
        // The window binds Ctrl+V for any focused descendant, as the platform's keymap does, so
        // both the graph's own binding and the window's could answer one key press.
        window.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK), "paste-from-clipboard");
        window.getActionMap().put("paste-from-clipboard", new AbstractAction() {
            public void actionPerformed(ActionEvent ae) {
                // The window's Paste forwards to Swing's paste action with the graph as source.
                TransferHandler.getPasteAction().actionPerformed(new ActionEvent(jgraph, ActionEvent.ACTION_PERFORMED, "paste-command"));
            }
        });
        JFrame frame = new JFrame();
        try {
            // All on the event thread: the frame is shown so the graph sits in a displayed
            // hierarchy with the window's bindings above it, then c2 is copied and Ctrl+V is
            // pressed.
            EventQueue.invokeAndWait(() -> {
                frame.add(window);
                frame.pack();
                frame.setVisible(true);
                jgraph.setSelectionCell(jgraph.getGraphCell(edition.getVertex("c2")));
                new CopyAction(project, edition).actionPerformed(null);
                // A key-pressed event with the Ctrl mask is dispatched straight to the graph, as
                // the keyboard would.
                jgraph.dispatchEvent(new KeyEvent(jgraph, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                        InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_V, KeyEvent.CHAR_UNDEFINED));
            });
            // One paste of the copied c2 gives 3 + 1 = 4 vertices; a second paste from the
            // window's binding would give 5.
            assertEquals(4, edition.getAllVertices().size());
        } finally {
            // Disposed in finally so the frame does not outlive a failing assertion.
            EventQueue.invokeAndWait(frame::dispose);
        }
    }

    @Test
    void aDoubleClickOnAnEdgeGivesTheNextOrderAndSaveWritesIt() {
        CGraphEdition edition = openFact();
        CoguiJGraph jgraph = jgraph(edition);
        // The edge between c1 and r1, order 1 as built.
        DisplayedEdge c1r1 = edition.getAllEdges().stream().filter(e -> e.getSource().getId().equals("c1")
                || e.getTarget().getId().equals("c1")).findFirst().get();
        // The edge's cell bounds give the point to press on: their centre.
        Rectangle2D bounds = jgraph.getCellBounds(jgraph.getEdgeGraphCell(c1r1));
        // both ends are persons, so "knows" takes c1 at its first or second place
        jgraph.getMarqueeHandler().isForceMarqueeEvent(new MouseEvent(jgraph, MouseEvent.MOUSE_PRESSED, 0, 0,
                (int) bounds.getCenterX(), (int) bounds.getCenterY(), 2, false, MouseEvent.BUTTON1));
        // A press with click count 2 at the edge centre, given to the marquee handler, moves c1 to
        // the next place: order 1 becomes 2.
        assertEquals(2, ((DisplayedCREdge) c1r1).getNumorder());
        assertTrue(edition.isDirty());
        // After the change both edges carry order 2, and save writes them that way.
        assertEquals(Set.of("c1-r1:2", "c2-r1:2"), savedEdges(edition));
    }

    @Test
    void commentPaneWritesTheGraphComment() throws Exception {
        CGraphEdition edition = openFact();
        // A freshly opened edition is not dirty.
        assertEquals(false, edition.isDirty());
        // Text inserted into the comment pane's document reaches the graph's comment at once, with
        // no save, and marks the edition dirty.
        edition.getCommentEditorPane().getDocument().insertString(0, "who knows whom", null);
        assertEquals("who knows whom", ((CGraph) edition.getEditedObject()).getComment());
        assertTrue(edition.isDirty());
    }

    @Test
    void sugiyamaArrangementsPutTheRelationOneLayerAfterItsConcepts() {
        CGraphEdition edition = openFact();
        CoguiJGraph jgraph = jgraph(edition);
        // Vertical layering puts c1 and c2 on one layer and r1 on the next one below.
        edition.arrange("sugiyama_vertical");
        Rectangle2D c1 = jgraph.getCellBounds(jgraph.getGraphCell(edition.getVertex("c1")));
        Rectangle2D c2 = jgraph.getCellBounds(jgraph.getGraphCell(edition.getVertex("c2")));
        Rectangle2D r1 = jgraph.getCellBounds(jgraph.getGraphCell(edition.getVertex("r1")));
        assertEquals(c1.getY(), c2.getY());
        assertTrue(r1.getY() > c1.getMaxY());
        // Horizontal layering puts r1 to the right of c1 instead.
        edition.arrange("sugiyama_horizontal");
        c1 = jgraph.getCellBounds(jgraph.getGraphCell(edition.getVertex("c1")));
        r1 = jgraph.getCellBounds(jgraph.getGraphCell(edition.getVertex("r1")));
        assertTrue(r1.getX() > c1.getMaxX());
        // a pinned concept keeps its place
        edition.getVertex("c2").pin(true);
        Rectangle2D before = jgraph.getCellBounds(jgraph.getGraphCell(edition.getVertex("c2")));
        edition.arrange("sugiyama_vertical");
        assertEquals(before, jgraph.getCellBounds(jgraph.getGraphCell(edition.getVertex("c2"))));
    }

    @Test
    void aConceptsPopupOffersTheProjectsPrototypicGraphsOfItsType(@TempDir File tmp) throws Exception {
        // the sample project, with a prototypic graph of Person: its pointer p1 is interested in p2
        FileObject kb = TestProjects.fromTemplate("Sample1CoguiProject.zip", tmp, "kb");
        ICoguiProject prj = TestProjects.open(kb);
        // Prototypic graph p: pointer p1 of type ct_Person, linked by rt_interestedIn to p2 of
        // type ct_Topic.
        CGraph proto = new CGraph("p", "p", "prototypics", "prototypic");
        for (String id : new String[] {"p1", "p2"}) {
            Concept c = new Concept(id);
            c.setType(id.equals("p1") ? "ct_Person" : "ct_Topic");
            proto.addVertex(c);
        }
        Relation r = new Relation("pr");
        r.setType("rt_interestedIn");
        proto.addVertex(r);
        proto.addEdge("p1", "pr", 1);
        proto.addEdge("p2", "pr", 2);
        proto.setPointer("p1");
        proto.setPointerType("ct_Person");
        // The graph is written into the project's prototypics folder, and refresh makes the file
        // system see the new file.
        CoguiUtilities.saveGraph(FileUtil.toFile(kb), "prototypics", proto);
        kb.refresh();

        // alice (c1) is a researcher, a kind of person
        CGraphEdition edition = new CGraphEdition(prj, null, CoguiUtilities.readGraph(kb.getFileObject("facts/alice.fact")));
        edition.edit();
        // c1 is alice in the sample's fact file.
        CoguiGraphCell c1 = jgraph(edition).getGraphCell(edition.getVertex("c1"));
        JMenu insert = null;
        // The popup on c1 is searched for the "Insert prototypic graph" submenu; it must hold one
        // item, the graph p, whose pointer type covers c1's type.
        for (Component item : edition.preparePopupMenu(new Point(30, 40), null, c1).getComponents())
            if (item instanceof JMenu && ((JMenu) item).getText().equals("Insert prototypic graph"))
                insert = (JMenu) item;
        assertNotNull(insert);
        assertEquals(1, insert.getItemCount());
        // Running the item inserts p with c1 in place of the pointer p1.
        insert.getItem(0).getAction().actionPerformed(null);
        // c1 stands for the pointer: the topic and the relation are added
        assertEquals(7, edition.getAllVertices().size());
    }

    @Test
    void theSourceTabsTextReplacesTheGraphShown(@TempDir File tmp) throws Exception {
        FileObject kb = TestProjects.fromTemplate("Sample1CoguiProject.zip", tmp, "kb");
        ICoguiProject prj = TestProjects.open(kb);
        FileObject alice = kb.getFileObject("facts/alice.fact");
        CGraphEdition edition = new CGraphEdition(prj, null, CoguiUtilities.readGraph(alice));
        edition.edit();
        // the article became a document in the text
        StyledDocument text = new DefaultStyledDocument();
        // The source text with ct_Article replaced by ct_Document, as typed in the source tab.
        text.insertString(0, alice.asText().replace("ct_Article", "ct_Document"), null);
        // Reloading from that text replaces the graph shown: c2 now has type ct_Document, and the
        // vertex count stays 5.
        CoguiUtilities.reloadEdition(edition, alice, text);
        assertEquals("ct_Document", ((ConceptVertex) edition.getVertex("c2")).getConcept().getType()[0]);
        assertEquals(5, edition.getAllVertices().size());
    }

    /** The ids of the concepts of a graph. */
    private static Set<String> conceptIds(CGraph graph) {
        return graph.getConcepts().stream().map(Concept::getId).collect(Collectors.toSet());
    }

    @Test
    void aRuleFileWithoutPositionsKeepsItsHypothesisConclusionAndCouplesWhenSaved(@TempDir File tmp) throws Exception {
        // the sample's rule written with no positions: h1 author h2 about h3 gives k1 interestedIn k3
        FileObject kb = TestProjects.fromTemplate("Sample1CoguiProject.zip", tmp, "kb");
        ICoguiProject prj = TestProjects.open(kb);
        // The regular expression strips every x="n" y="n" pair, so the copied rule has no
        // positions.
        String text = kb.getFileObject("rules/interest.rule").asText().replaceAll(" x=\"\\d+\" y=\"\\d+\"", "");
        // The copy is written to a new nopos.rule file in the rules folder.
        FileObject file = kb.getFileObject("rules").createData("nopos", "rule");
        try (OutputStream out = file.getOutputStream()) {
            out.write(text.getBytes("UTF-8"));
        }
        Rule rule = (Rule) CoguiUtilities.readGraph(file);
        RuleEdition edition = new RuleEdition(prj, file, rule, false);
        edition.edit();
        CoguiJGraph jgraph = jgraph(edition);
        for (DisplayedVertex v : edition.getAllVertices())
            assertEquals(v.isConclusion(), edition.getVertexPosition(v).getX() >= jgraph.getSplitCoord(), v.getId());
        // Marked dirty before saving, as after a user edit.
        edition.setDirty(true);
        edition.save();
        // The saved rule keeps hypothesis h1, h2, h3, conclusion k1, k3, and the couples h1 to k1
        // and h3 to k3.
        assertEquals(Set.of("h1", "h2", "h3"), conceptIds(rule.getHypothesis()));
        assertEquals(Set.of("k1", "k3"), conceptIds(rule.getConclusion()));
        assertEquals("k1", rule.getConclusionOf("h1"));
        assertEquals("k3", rule.getConclusionOf("h3"));
    }
}
