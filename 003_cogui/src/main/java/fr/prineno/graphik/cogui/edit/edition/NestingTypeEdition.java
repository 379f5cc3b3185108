/*
 * Builds a graph view of the vocabulary's nesting type hierarchy and writes it back on save.
 * edit() calls display(), which makes one NestingTypeVertex per hierarchy vertex, placed at its
 * stored position, and then one KindOfEdge per hierarchy edge. It may then run the horizontal
 * Sugiyama layout with the undo listener detached, and it clears the undo history. save() copies
 * cell bounds into the vertices, builds a new Hierarchy from the type vertices and kind-of edges,
 * and passes it with the positions to the vocabulary. init() registers the factory and the
 * connection handler that the toolbar insert buttons and new links use.
 */
package fr.prineno.graphik.cogui.edit.edition;

import fr.prineno.graphik.cogcore.core.model.IEdge;
import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogcore.core.util.Hierarchy;
import fr.prineno.graphik.cogui.edit.action.edit.EditionModeAction;
import fr.prineno.graphik.cogui.edit.action.edit.FactoryInsertAction;
import fr.prineno.graphik.cogui.edit.action.edit.RefreshAction;
import fr.prineno.graphik.cogui.edit.action.edit.ScrollToVisibleAction;
import fr.prineno.graphik.cogui.edit.action.edit.SpringLayoutAction;
import fr.prineno.graphik.cogui.edit.action.edit.SugiyamaHorizontalAction;
import fr.prineno.graphik.cogui.edit.action.edit.SugiyamaVerticalAction;
import fr.prineno.graphik.cogui.edit.action.edit.ZoomResetAction;
import fr.prineno.graphik.cogui.edit.dialog.ZoomSlider;
import fr.prineno.graphik.cogui.edit.edition.factory.NestingTypeFactory;
import fr.prineno.graphik.cogui.edit.edition.factory.IGObjectFactory;
import fr.prineno.graphik.cogui.edit.edition.factory.KindOfConnection;
import fr.prineno.graphik.cogui.edit.edition.gobject.NestingTypeVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedEdge;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedObject;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.KindOfEdge;
import fr.prineno.graphik.cogui.edit.edition.gobject.NestedGraphVertex;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.Preferences;
import fr.prineno.graphik.cogui.edit.util.SmallButton;

import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.tree.MutableTreeNode;

/**
 * Graph editor of the nesting type hierarchy: one vertex a type, one kind-of edge a subtype link.
 * Saving writes the hierarchy and the positions back to the vocabulary.
 */
public class NestingTypeEdition extends JGraphEdition {

    public NestingTypeEdition(ICoguiProject project) {
        super(project, project.getVocabulary(), project.getVocabulary()
                .getNestingTypeHierarchy(), false);
    }

    @Override
    public String getName() {
        return "nesting type hierarchy";
    }

    @Override
    public String getTitle() {
        return getName();
    }

    @Override
    public JToolBar createToolBar() {
        JToolBar toolbar = new JToolBar();
        // Only registered factories whose acceptInsertAction() is true get an insert button;
        // init() registers a single NestingTypeFactory.
        for (int i = 0; i < getFactoryCount(); i++) {
            IGObjectFactory factory = getFactoryAt(i);
            if (factory.acceptInsertAction()) {
                Action a = new FactoryInsertAction(project, this, factory);
                toolbar.add(new SmallButton(a));
            }
        }
        EditionModeAction paction = new EditionModeAction(project, this);
        toolbar.add(new SmallButton(paction));

        toolbar.addSeparator();

        SmallButton buttonH = new SmallButton(new SugiyamaHorizontalAction(
                project, this, Vocabulary.NESTING_TYPE));
        toolbar.add(buttonH);
        SmallButton buttonV = new SmallButton(new SugiyamaVerticalAction(
                project, this, Vocabulary.NESTING_TYPE));
        toolbar.add(buttonV);

        // When the hierarchy reports a cycle, both Sugiyama buttons are disabled; the spring
        // layout button stays usable.
        if (project.getVocabulary().getNestingTypeHierarchy().cycleDetected()) {
            buttonH.setEnabled(false);
            buttonV.setEnabled(false);
        }

        SpringLayoutAction splaction = new SpringLayoutAction(project, this);
        toolbar.add(new SmallButton(splaction));

        toolbar.addSeparator();

        ZoomSlider zoomSlider = new ZoomSlider(project, this);
        toolbar.add(zoomSlider);
        toolbar.add(new ZoomResetAction(project, this));
        toolbar.add(new ScrollToVisibleAction(project, this));

        toolbar.add(new RefreshAction(project, this));
        return toolbar;
    }

    @Override
    protected void init() {
        addFactory(new NestingTypeFactory(project));
        addConnectionHandler(new KindOfConnection(project));
    }

    @Override
    public void edit() {
        // The preference is read before display() so that the stored positions decide below
        // whether a layout is needed.
        boolean arrange = Preferences.arrangeTypeHierarchy();
        display();

        // The listener is detached so the automatic layout's moves are not recorded as undoable
        // edits; it is attached again afterwards.
        jgraph.getModel().removeUndoableEditListener(undoManager);

        if (arrange) {
            ArrayList<DisplayedVertex> v = jgraph.getAllVertices();
            // The layout runs only when the preference is on, the graph has a vertex, and the
            // first vertex from getAllVertices has a negative x. An empty graph, or a first vertex
            // at x = 0 or more, keeps the loaded positions.
            if (v.size() == 0 || v.get(0).getX() >= 0)
                arrange = false;
        }

        if (arrange) {
            try {
                arrange("sugiyama_horizontal");
            } catch (Exception e) {
                // A failed layout is only printed, so edit() still reattaches the listener and
                // clears the history.
                e.printStackTrace();
            }
        }

        jgraph.getModel().addUndoableEditListener(undoManager);

        // Clearing the history also drops anything recorded while vertices were inserted, so undo
        // cannot go back past the loaded state.
        getUndoManager().discardAllEdits();
    }

    @Override
    public void save() throws Exception {
        // A clean edition writes nothing to the vocabulary.
        if (!isDirty())
            return;

        // Save all positions
        MutableTreeNode[] roots = jgraph.getTreeNodes();
        // Each CoguiGraphCell among the tree nodes passes its "bounds" attribute to its vertex,
        // cut to int (x 12.7 becomes 12). This way the coordinates collected below hold where the
        // user left each vertex.
        for (int i = 0; i < roots.length; i++) {
            MutableTreeNode dmt = roots[i];
            if (dmt instanceof CoguiGraphCell) {
                Map cellAttr = ((CoguiGraphCell) dmt).getAttributes();
                Rectangle2D rect = (Rectangle2D) cellAttr.get("bounds");
                DisplayedVertex v = ((CoguiGraphCell) dmt).getDisplayedVertex();
                v.setPosition((int) rect.getX(), (int) rect.getY());
            }
        }

        ArrayList<DisplayedVertex> vertices = jgraph.getAllVertices();

        HashMap<String, java.awt.Point> coordinates = new HashMap<String, java.awt.Point>();
        // The new hierarchy reuses the current hierarchy's id.
        Hierarchy newHierarchy = new Hierarchy(project.getVocabulary()
                .getNestingTypeHierarchy().getId());

        for (DisplayedVertex vertex : vertices) {
            // Only type vertices of this hierarchy become hierarchy vertices; if two share an id, the later
            // position overwrites the earlier one in the map.
            if (vertex instanceof NestingTypeVertex) {
                newHierarchy.addVertex(vertex.getId());
                coordinates.put(vertex.getId(), vertex.getPosition());
            }
        }

        for (DisplayedEdge edge : jgraph.getAllEdges()) {
            // Edges of other kinds are ignored; for a kind-of edge, the target id is passed first
            // and the source id second.
            if (edge instanceof KindOfEdge)
                newHierarchy.addEdge(((KindOfEdge) edge).getTarget().getId(), ((KindOfEdge) edge).getSource().getId());
        }

        // The hierarchy and the positions are handed over together in one call.
        project.getVocabulary().updateNestingTypes(newHierarchy, coordinates);

        // Cleared last, so if the vocabulary update throws, the edition stays dirty and can be saved
        // again.
        setDirty(false);
    }

    protected void display() {
        // Vertices are keyed by id so that each hierarchy edge can find its two endpoint vertices
        // below.
        Map<String, DisplayedVertex> vertices = new HashMap<String, DisplayedVertex>();
        ArrayList<DisplayedEdge> edges = new ArrayList<DisplayedEdge>();

        Hierarchy hct = project.getVocabulary()
                .getNestingTypeHierarchy();

        Iterator<String> iv = hct.iteratorVertex();
        while (iv.hasNext()) {
            NestingTypeVertex ctv = new NestingTypeVertex(iv.next());
            vertices.put(ctv.getId(), ctv);

            Point p = project.getVocabulary()
                    .getNestingTypePosition(ctv.getId());
            // A type with no stored position keeps the vertex's default position.
            if (p != null)
                ctv.setPosition(p.x, p.y);
            updated(ctv);
        }
        // All vertices are inserted before any edge, because every KindOfEdge refers to vertex
        // objects taken from the map.
        insertVertices(new ArrayList(vertices.values()));

        Iterator<IEdge> ie = hct.iteratorEdge();
        while (ie.hasNext()) {
            IEdge iedge = ie.next();
            KindOfEdge koe = new KindOfEdge(vertices.get(iedge.getSource()),
                    vertices.get(iedge.getTarget()));
            edges.add(koe);
            updatedCnx(koe);
        }

        insertEdges(edges, null);
    }

    @Override
    public JPopupMenu createPopupMenu(DisplayedVertex focused_object, NestedGraphVertex nested_graph, DisplayedEdge cnx, java.awt.Point pt) {
        JPopupMenu menu = new JPopupMenu();
        DisplayedVertex current_object = focused_object;
        if (current_object != null) {
            current_object.createActions(project, this, menu, pt);
        }

        if (isEditable()) {
            menu.addSeparator();
            JMenuItem[] items = createInsertionMenuItems(project, pt);
            for (int i = 0; i < items.length; i++) {
                menu.add(items[i]);
            }
            menu.addSeparator();
        }

        menu.add(project.getMenuEdition(pt));

        return menu;
    }

    @Override
    public void addRemoveHistory(DisplayedObject cog) {
        // After the base class records the removal, a removed nesting type vertex that has an id
        // is added to the vocabulary as an undefined nesting type. Its label is looked up in the
        // project language.
        super.addRemoveHistory(cog);
        if (cog instanceof NestingTypeVertex) {
            NestingTypeVertex dv = (NestingTypeVertex) cog;
            if (dv.getId() != null)
                project.getVocabulary().addUndefinedNestingType(
                        dv.getId(),
                        project.getVocabulary().getNestingTypeLabel(
                                dv.getId(), project.getLanguage()),
                        project.getLanguage());
        }
    }
}
