/*
 * Exercises the graph and rule editors on a small knowledge base, which is written to a temporary
 * .cogxml file or read from the sample resource and loaded as the program opens one. Each case
 * builds a `CGraphEdition` or `RuleEdition`, calls `edit()` to display it and acts through the
 * editor, its `CoguiJGraph` or an edit action. `save()` writes the editor's state back into the
 * model graph, which is then checked. In one case the project is also written and read again. An
 * interceptor runs every test method on the Swing event thread.
 */
package fr.prineno.graphik.cogui.edit.edition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.prineno.graphik.cogcore.core.io.CogxmlWriter;
import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CREdge;
import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.KnowledgeBase;
import fr.prineno.graphik.cogcore.core.model.Relation;
import fr.prineno.graphik.cogcore.core.model.Rule;
import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogui.edit.action.edit.CutAction;
import fr.prineno.graphik.cogui.edit.action.edit.InsertPatternAction;
import fr.prineno.graphik.cogui.edit.action.edit.ShowAction;
import fr.prineno.graphik.cogui.edit.action.edit.ShowHideNeighborsAction;
import fr.prineno.graphik.cogui.edit.action.edit.UndoAction;
import fr.prineno.graphik.cogui.edit.action.edit.ZoomOutAction;
import fr.prineno.graphik.cogui.edit.edition.factory.ConceptFactory;
import fr.prineno.graphik.cogui.edit.edition.factory.IGObjectFactory;
import fr.prineno.graphik.cogui.edit.edition.factory.RelationFactory;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedObject;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedVertex;
import fr.prineno.graphik.cogui.edit.project.DefaultProjectEnvironment;

import java.awt.Point;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtensionContext;
import org.junit.jupiter.api.extension.InvocationInterceptor;
import org.junit.jupiter.api.extension.ReflectiveInvocationContext;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

/**
 * The graph editor of the standalone program on a fact of a knowledge base read from a .cogxml
 * file, as the program opens one.
 */
class CGraphEditionTest {

    /**
     * A fresh directory per case for the written and saved knowledge bases.
     */
    @TempDir
    Path dir;

    /**
     * Each case runs on the event thread, as the program edits its graphs: the editor cleans its
     * containers there after each change, through the edge renderer all graphs share.
     */
    @RegisterExtension
    static final InvocationInterceptor ON_EVENT_THREAD = new InvocationInterceptor() {
        @Override
        public void interceptTestMethod(Invocation<Void> invocation, ReflectiveInvocationContext<Method> context,
                ExtensionContext extension) throws Throwable {
            // The throwable is caught inside the event-thread task and rethrown on the test
            // thread. Without that, `invokeAndWait` would wrap it in an
            // `InvocationTargetException` and JUnit would not see the original assertion failure.
            Throwable[] thrown = new Throwable[1];
            SwingUtilities.invokeAndWait(() -> {
                try {
                    invocation.proceed();
                } catch (Throwable t) {
                    thrown[0] = t;
                }
            });
            if (thrown[0] != null)
                throw thrown[0];
        }
    };

    /** Nests in the fact's person c1 a graph ng holding the person n1, which it returns. */
    private static Concept nestPersonIn(CGraph fact) {
        // The nested person sits at (40, 60). The folding case expects x to become 140 after a
        // move of 100.
        CGraph nested = new CGraph("ng", null, fact);
        Concept inner = new Concept("n1");
        inner.setType("Person");
        inner.setPosition(40, 60);
        nested.addVertex(inner);
        // Relies on the concept `c1` that `writeKnowledgeBase` puts in the fact.
        fact.getConcept("c1", false).addNestedGraph(nested);
        return inner;
    }

    /** A vocabulary (persons who know persons) and one fact holding one person. */
    private File writeKnowledgeBase() throws Exception {
        Vocabulary voc = new Vocabulary("v", true);
        voc.addConceptType("Person", "person", "", "en");
        voc.addRelationType("knows", "knows", "", "en");
        // `knows` links a Person to a Person, so the relation factory yields a `knows` that the
        // test can link to two persons.
        voc.setConjunctiveSignature("knows", List.of(new String[] {"Person"}, new String[] {"Person"}));
        KnowledgeBase kb = new KnowledgeBase(voc);
        CGraph fact = new CGraph("g1", "g1", "facts", "fact");
        Concept c1 = new Concept("c1");
        c1.setType("Person");
        // The written file then holds `x="10"`, which the failed-load case replaces.
        c1.setPosition(10, 10);
        fact.addVertex(c1);
        kb.addGraph(fact);
        File file = dir.resolve("kb.cogxml").toFile();
        // Written with English labels, the language `open` sets before loading.
        CogxmlWriter.write(file, kb, "en");
        return file;
    }

    private static DefaultProjectEnvironment open(File file) throws Exception {
        DefaultProjectEnvironment project = new DefaultProjectEnvironment(null, null);
        // The language is set before `load`, so the labels read from the file are the English
        // ones, as in "person : *".
        project.setLanguage("en");
        project.load(file);
        return project;
    }

    /**
     * Returns the editor's first factory that is an instance of `kind`. It throws an
     * `AssertionError` naming the class when there is none.
     */
    private static IGObjectFactory factory(CGraphEdition edition, Class<?> kind) {
        for (int i = 0; i < edition.getFactoryCount(); i++)
            if (kind.isInstance(edition.getFactoryAt(i)))
                return edition.getFactoryAt(i);
        throw new AssertionError(kind.getSimpleName());
    }

    @Test
    void insertConnectUndoAndSaveAFact() throws Exception {
        DefaultProjectEnvironment project = open(writeKnowledgeBase());
        CGraph fact = project.getGraphSet().get("g1");
        CGraphEdition edition = new CGraphEdition(project, project.getGraphSet(), fact);
        edition.edit();
        // Only `c1` is displayed at first.
        assertEquals(1, edition.getAllVertices().size());
        assertEquals("person : *", edition.getVertex("c1").displayText(project));

        // a concept and a relation from the editor's factories, each linked to the relation
        DisplayedVertex c2 = edition.insertVertex(factory(edition, ConceptFactory.class), new Point(300, 10));
        DisplayedVertex r = edition.insertVertex(factory(edition, RelationFactory.class), new Point(150, 100));
        assertEquals("knows", r.displayText(project));
        CoguiJGraph jgraph = (CoguiJGraph) edition.getComponent();
        CoguiGraphCell relationCell = jgraph.getGraphCell(r);
        // Links `c1` to the relation through their ports. A null result would mean the connection
        // was refused.
        assertNotNull(jgraph.connect(jgraph.getPortForCell(jgraph.getGraphCell(edition.getVertex("c1"))),
                jgraph.getPortForCell(relationCell)));
        assertNotNull(jgraph.connect(jgraph.getPortForCell(jgraph.getGraphCell(c2)), jgraph.getPortForCell(relationCell)));
        // Three vertices (`c1`, `c2`, `r`) and two edges.
        assertEquals(3, edition.getAllVertices().size());
        assertEquals(2, edition.getAllEdges().size());
        assertTrue(edition.isDirty());

        // undo takes back the last link only
        new UndoAction(project, edition).actionPerformed(null);
        assertEquals(1, edition.getAllEdges().size());
        assertEquals(3, edition.getAllVertices().size());

        // `edition.save()` copies the editor into the fact before `project.save` writes the file.
        // In the other order the file would hold the fact without the edits.
        edition.save();
        File saved = dir.resolve("saved.cogxml").toFile();
        project.save(saved);

        // Reading the file again gives `c1` and `c2`, the relation, and only the `c1`–`r` edge,
        // because the `c2` link was undone.
        CGraph back = open(saved).getGraphSet().get("g1");
        assertEquals(2, back.getConcepts().size());
        assertEquals(1, back.getRelations().size());
        assertEquals("knows", back.getRelation(r.getId(), false).getType()[0]);
        assertEquals("Person", back.getConcept(c2.getId(), false).getType()[0]);
        List<CREdge> edges = List.copyOf(back.getEdges());
        assertEquals(1, edges.size());
        // Compared as sets because the edge's direction is not asserted.
        assertEquals(java.util.Set.of("c1", r.getId()), java.util.Set.of(edges.get(0).getSource(), edges.get(0).getTarget()));
    }

    @Test
    void aFileThatFailsToOpenLeavesTheProjectEmptyForTheNextOne() throws Exception {
        String text = Files.readString(writeKnowledgeBase().toPath());
        // the vocabulary reads, the fact's concept has no number for its position
        File bad = dir.resolve("bad.cogxml").toFile();
        // Only `c1` has `x="10"`, so only its position becomes unreadable and the load throws
        // `NumberFormatException`. The same project must then load the good file.
        Files.writeString(bad.toPath(), text.replace("x=\"10\"", "x=\"left\""));
        DefaultProjectEnvironment project = new DefaultProjectEnvironment(null, null);
        project.setLanguage("en");
        assertThrows(NumberFormatException.class, () -> project.load(bad));
        project.load(writeKnowledgeBase());
        assertNotNull(project.getGraphSet().get("g1"));
    }

    @Test
    void zoomOutShrinksTheViewFromTheLargestZoom() throws Exception {
        DefaultProjectEnvironment project = open(writeKnowledgeBase());
        CGraphEdition edition = new CGraphEdition(project, project.getGraphSet(), project.getGraphSet().get("g1"));
        edition.edit();
        // Starts from scale 10, so the zoom-out must yield a smaller value.
        edition.setScale(10);
        new ZoomOutAction(project, edition).actionPerformed(null);
        assertTrue(edition.getScale() < 10, "" + edition.getScale());
    }

    @Test
    void cutTakesTheConceptsEdgesAlongAsDeleteDoes() throws Exception {
        DefaultProjectEnvironment project = open(writeKnowledgeBase());
        CGraph fact = project.getGraphSet().get("g1");
        Concept c2 = new Concept("c2");
        c2.setType("Person");
        c2.setPosition(300, 10);
        fact.addVertex(c2);
        Relation r = new Relation("r1");
        r.setType("knows");
        r.setPosition(150, 10);
        fact.addVertex(r);
        // `c1` is argument 1 and `c2` argument 2 of `r1`.
        fact.addEdge("c1", "r1", 1);
        fact.addEdge("c2", "r1", 2);
        CGraphEdition edition = new CGraphEdition(project, project.getGraphSet(), fact);
        edition.edit();
        CoguiJGraph jgraph = (CoguiJGraph) edition.getComponent();
        jgraph.setSelectionCell(jgraph.getGraphCell(edition.getVertex("c2")));
        new CutAction(project, edition).actionPerformed(null);
        // The cut removes `c2` and its edge to `r1`, leaving one edge in the editor and, after the
        // save, one in the fact.
        assertEquals(null, edition.getVertex("c2"));
        assertEquals(1, edition.getAllEdges().size());
        edition.save();
        assertEquals(1, fact.getEdges().size());
    }

    @Test
    void aCoreferenceIsDrawnOnce() throws Exception {
        DefaultProjectEnvironment project = open(writeKnowledgeBase());
        CGraphEdition edition = editWithCoreferent(project.getGraphSet().get("g1"), project);
        // `c1` and `c2` share the coreference class `k1`, and the two give one drawn link.
        assertEquals(1, edition.getAllEdges().size());
    }

    @Test
    void aPatternInsertedTwiceAddsNewConceptsAndLeavesThePatternAsItWas() throws Exception {
        DefaultProjectEnvironment project = open(writeKnowledgeBase());
        CGraph fact = project.getGraphSet().get("g1");
        CGraph pattern = new CGraph("p", "p", "patterns", "pattern");
        Concept p1 = new Concept("p1");
        p1.setType("Person");
        p1.setPosition(400, 400);
        pattern.addVertex(p1);
        CGraphEdition edition = new CGraphEdition(project, project.getGraphSet(), fact);
        edition.edit();
        // The same pattern is inserted at two points. That yields `c1` plus two copies (3
        // vertices), none keeping the id `p1`, and the pattern's `p1` stays at (400, 400).
        new InsertPatternAction(project, fact, null, pattern, edition, new Point(100, 100)).actionPerformed(null);
        new InsertPatternAction(project, fact, null, pattern, edition, new Point(200, 100)).actionPerformed(null);
        assertEquals(3, edition.getAllVertices().size());
        edition.setDirty(true);
        edition.save();
        assertEquals(3, fact.getConcepts().size());
        assertEquals(null, fact.getConcept("p1", false));
        assertEquals(new Point(400, 400), p1.getPosition());
    }

    /** The fact c1 with c2, its coreferent, in an editor where c2 is hidden. */
    private CGraphEdition editWithHiddenCoreferent(CGraph fact, DefaultProjectEnvironment project) {
        CGraphEdition edition = editWithCoreferent(fact, project);
        // Hides `c2`, which also hides the coreference link.
        edition.hide(Set.<DisplayedObject>of(edition.getVertex("c2")));
        return edition;
    }

    /** The fact c1 with c2, its coreferent, in an editor. */
    private CGraphEdition editWithCoreferent(CGraph fact, DefaultProjectEnvironment project) {
        Concept c2 = new Concept("c2");
        c2.setType("Person");
        c2.setPosition(200, 10);
        fact.addVertex(c2);
        fact.addCoreferenceClass("k1", "c1");
        fact.addCoreferenceClass("k1", "c2");
        CGraphEdition edition = new CGraphEdition(project, project.getGraphSet(), fact);
        edition.edit();
        return edition;
    }

    /** The coreference link of c1 and c2 is drawn, and a save keeps it in the fact. */
    private static void assertLinkDrawnAndSaved(CGraphEdition edition, CGraph fact) throws Exception {
        assertEquals(1, edition.getAllEdges().size());
        edition.setDirty(true);
        edition.save();
        // `getCoreferents` returns an array, so it is wrapped in a list for `contains`.
        assertTrue(List.of(fact.getCoreferents("c1")).contains("c2"));
    }

    @Test
    void showNeighborsBringsACoreferentBackWithItsLinkAndSaveKeepsIt() throws Exception {
        DefaultProjectEnvironment project = open(writeKnowledgeBase());
        CGraph fact = project.getGraphSet().get("g1");
        CGraphEdition edition = editWithHiddenCoreferent(fact, project);
        // The anonymous subclass makes `getEdition` return this editor, so the action works on it.
        new ShowAction(project) {
            protected JGraphEdition getEdition() {
                return edition;
            }
        }.showVertices(edition, new ArrayList<DisplayedVertex>(List.of(edition.getVertex("c1"))));
        assertLinkDrawnAndSaved(edition, fact);
    }

    @Test
    void showHideNeighborsBringsACoreferentBackWithItsLinkAndSaveKeepsIt() throws Exception {
        DefaultProjectEnvironment project = open(writeKnowledgeBase());
        CGraph fact = project.getGraphSet().get("g1");
        CGraphEdition edition = editWithHiddenCoreferent(fact, project);
        HashMap<String, DisplayedVertex> selected = new HashMap<String, DisplayedVertex>();
        selected.put("c1", edition.getVertex("c1"));
        new ShowHideNeighborsAction(project) {
            protected JGraphEdition getEdition() {
                return edition;
            }
        }.show(edition, selected);
        assertLinkDrawnAndSaved(edition, fact);
    }

    @Test
    void aFactWithoutPositionsIsArrangedWhenOpened() throws Exception {
        DefaultProjectEnvironment project = open(writeKnowledgeBase());
        CGraph fact = new CGraph("g2", "g2", "facts", "fact");
        for (String id : new String[] {"c5", "c6"}) {
            Concept c = new Concept(id);
            c.setType("Person");
            fact.addVertex(c);
        }
        Relation r = new Relation("r5");
        r.setType("knows");
        fact.addVertex(r);
        fact.addEdge("c5", "r5", 1);
        fact.addEdge("c6", "r5", 2);
        // `c5`, `c6` and `r5` get no positions.
        project.getGraphSet().add(fact);

        CGraphEdition edition = new CGraphEdition(project, project.getGraphSet(), fact);
        edition.edit();
        Set<Point> places = new HashSet<Point>();
        for (DisplayedVertex v : edition.getAllVertices())
            places.add(edition.getVertexPosition(v).getBounds().getLocation());
        // Three distinct points mean the editor placed each vertex apart. Unplaced vertices would
        // share a location and shrink the set.
        assertEquals(3, places.size(), places.toString());
    }

    @Test
    void aNestedGraphOpensFoldedAndItsCornerClickUnfoldsIt() throws Exception {
        DefaultProjectEnvironment project = open(writeKnowledgeBase());
        CGraph fact = project.getGraphSet().get("g1");
        nestPersonIn(fact);

        CGraphEdition edition = new CGraphEdition(project, project.getGraphSet(), fact);
        edition.edit();
        CoguiJGraph jgraph = (CoguiJGraph) edition.getComponent();
        CoguiGraphCell innerCell = jgraph.getGraphCell(edition.getVertex("n1"));
        // The inner vertex's parent cell is the nested graph's cell.
        CoguiGraphCell nestedCell = (CoguiGraphCell) innerCell.getParent();
        assertTrue(nestedCell.getDisplayedVertex().isNestedGraph());
        assertTrue(!jgraph.getGraphLayoutCache().isVisible(innerCell), "the nested graph opens folded");

        // a click in the top left corner of the nested graph unfolds it
        java.awt.geom.Rectangle2D corner = jgraph.getGraphLayoutCache().getMapping(nestedCell, false).getBounds();
        // A single left click 2 pixels inside the nested graph's top left corner.
        jgraph.dispatchEvent(new java.awt.event.MouseEvent(jgraph, java.awt.event.MouseEvent.MOUSE_CLICKED,
                0, 0, (int) corner.getX() + 2, (int) corner.getY() + 2, 1, false, java.awt.event.MouseEvent.BUTTON1));
        assertTrue(jgraph.getGraphLayoutCache().isVisible(innerCell));

        // a vertex inserted into a folded nested graph unfolds it
        jgraph.getGraphLayoutCache().collapse(new Object[] { nestedCell });
        assertTrue(!jgraph.getGraphLayoutCache().isVisible(innerCell));
        java.awt.geom.Rectangle2D folded = jgraph.getGraphLayoutCache().getMapping(nestedCell, false).getBounds();
        edition.insertVertex(factory(edition, ConceptFactory.class),
                new Point((int) folded.getCenterX(), (int) folded.getCenterY()));
        assertTrue(jgraph.getGraphLayoutCache().isVisible(innerCell));
    }
    @Test
    void aConceptGroupedIntoANestedGraphIsSavedOnceThere() throws Exception {
        DefaultProjectEnvironment project = open(writeKnowledgeBase());
        CGraph fact = project.getGraphSet().get("g1");
        Concept c2 = new Concept("c2");
        c2.setType("Person");
        c2.setPosition(200, 10);
        fact.addVertex(c2);
        CGraphEdition edition = new CGraphEdition(project, project.getGraphSet(), fact);
        edition.edit();
        CoguiJGraph jgraph = (CoguiJGraph) edition.getComponent();
        // Group on c2 makes a nested graph of it, Group on that nested graph and c1 nests it in c1
        jgraph.setSelectionCell(jgraph.getGraphCell(edition.getVertex("c2")));
        // The first group wraps `c2` in a nested graph, and its cell is then the parent of `c2`'s
        // cell.
        edition.group();
        Object nestedCell = jgraph.getGraphCell(edition.getVertex("c2")).getParent();
        jgraph.setSelectionCells(new Object[] { nestedCell, jgraph.getGraphCell(edition.getVertex("c1")) });
        edition.group();
        edition.setDirty(true);
        edition.save();
        Set<String> top = new HashSet<String>();
        for (Concept c : fact.getConcepts())
            top.add(c.getId());
        // After both groupings, only `c1` stays at the top level.
        assertEquals(Set.of("c1"), top);
        CGraph nested = fact.getConcept("c1", false).iteratorNestedGraphs().next();
        // The same `Concept` object `c2`, counted once, is the single concept of `c1`'s nested
        // graph.
        assertEquals(c2, nested.getConcepts().iterator().next());
        assertEquals(1, nested.getConcepts().size());
    }

    @Test
    void aFoldedNestedGraphMovedWithItsConceptKeepsTheMoveOnSave() throws Exception {
        DefaultProjectEnvironment project = open(writeKnowledgeBase());
        CGraph fact = project.getGraphSet().get("g1");
        Concept inner = nestPersonIn(fact);
        CGraphEdition edition = new CGraphEdition(project, project.getGraphSet(), fact);
        edition.edit();
        CoguiJGraph jgraph = (CoguiJGraph) edition.getComponent();
        CoguiGraphCell outer = jgraph.getGraphCell(edition.getVertex("c1"));

        // the folded concept is dragged 100 to the right, as the mouse moves the cells it shows
        org.jgraph.graph.CellView[] moved = { jgraph.getGraphLayoutCache().getMapping(outer, false) };
        // `translateViews` moves only the view of the folded `c1`. `getAllDescendants` adds the
        // views inside it, and `edit` commits their new bounds to the graph model.
        org.jgraph.graph.GraphLayoutCache.translateViews(moved, 100, 0);
        org.jgraph.graph.CellView[] views = jgraph.getGraphLayoutCache().getAllDescendants(moved);
        jgraph.getGraphLayoutCache().edit(org.jgraph.graph.GraphConstants.createAttributes(views, null), null, null, null);
        edition.setDirty(true);
        edition.save();
        // `n1` started at x = 40, and 40 + 100 gives 140.
        assertEquals(140, inner.getPosition().x);
        Object nestedCell = jgraph.getGraphCell(edition.getVertex("n1")).getParent();
        assertTrue(NestedGraphFoldingManager.isCollapsed(jgraph, nestedCell), "the nested graph stays folded");
        // the unfolding for the save is no step of the undo history: undo takes back the move
        edition.getUndoManager().undo();
        assertTrue(NestedGraphFoldingManager.isCollapsed(jgraph, nestedCell));
    }

    @Test
    void aRuleWithoutPositionsKeepsItsHypothesisConclusionAndCouplesWhenSaved() throws Exception {
        // the sample's rule: hypothesis h1, conclusion k1 wrote k2, h1 joined to k1; no positions
        DefaultProjectEnvironment project = open(new File(getClass().getResource("/sample.cogxml").toURI()));
        Rule rule = project.getRuleSet().get("rule1");
        RuleEdition edition = new RuleEdition(project, project.getRuleSet(), rule);
        edition.edit();
        CoguiJGraph jgraph = (CoguiJGraph) edition.getComponent();
        for (DisplayedVertex v : edition.getAllVertices())
            assertEquals(v.isConclusion(), edition.getVertexPosition(v).getX() >= jgraph.getSplitCoord(), v.getId());
        edition.setDirty(true);
        edition.save();
        Set<String> hypothesis = new HashSet<String>();
        for (Concept c : rule.getHypothesis().getConcepts())
            hypothesis.add(c.getId());
        Set<String> conclusion = new HashSet<String>();
        for (Concept c : rule.getConclusion().getConcepts())
            conclusion.add(c.getId());
        assertEquals(Set.of("h1"), hypothesis);
        assertEquals(Set.of("k1", "k2"), conclusion);
        // The coupling of hypothesis `h1` to conclusion `k1` survives the save.
        assertEquals("k1", rule.getConclusionOf("h1"));
    }

    @Test
    void aRuleWithANestedGraphOpensWithTheNestedConcept() throws Exception {
        DefaultProjectEnvironment project = open(new File(getClass().getResource("/sample.cogxml").toURI()));
        Rule rule = project.getRuleSet().get("rule1");
        // A nested graph in the hypothesis concept `h1`, holding one `ct_Person` concept with no
        // position.
        CGraph nested = new CGraph("ng", null, rule);
        Concept inner = new Concept("n1");
        inner.setType("ct_Person");
        nested.addVertex(inner);
        rule.getConcept("h1", false).addNestedGraph(nested);
        RuleEdition edition = new RuleEdition(project, project.getRuleSet(), rule);
        edition.edit();
        // The nested concept must be displayed when the rule editor opens.
        assertNotNull(edition.getVertex("n1"));
    }
}
