package fr.prineno.graphik.cogui.edit.action.project;

import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogcore.core.util.Hierarchy;
import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;
import fr.prineno.graphik.cogui.edit.edition.factory.ConceptTypeFactory;
import fr.prineno.graphik.cogui.edit.edition.factory.IGObjectFactory;
import fr.prineno.graphik.cogui.edit.edition.factory.NestingTypeFactory;
import fr.prineno.graphik.cogui.edit.edition.factory.RelationTypeFactory;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedEdge;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedVertex;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.HierarchyJTree;

import java.awt.event.ActionEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.tree.TreePath;

/**
 * Creates a type in a hierarchy (1 concept types, 2 relation types, 3 nesting types), under the
 * given node or as a root, with a default label that the user edits in the tree right away. When
 * the hierarchy's graph editor is open, the type goes through the editor (its vertex and the
 * kind-of edge), which then writes the hierarchy back to the vocabulary.
 */
public class NewTypeAction extends ProjectAction {

	private static final String ACTION_COMMAND_KEY_NEW = "new-type-command";

	protected HierarchyJTree tree;

	protected Hierarchy.HNode parent;

	protected int type;

	public NewTypeAction(ICoguiProject pEnv, HierarchyJTree tree, int type) {
		this(pEnv, tree, null, type);
	}

	public NewTypeAction(ICoguiProject pEnv, HierarchyJTree tree, Hierarchy.HNode parent, int type) {
		super(pEnv);
		this.tree = tree;
		this.parent = parent;
		this.type = type;
		putValue(Action.NAME, parent == null ? "New type" : "New subtype");
		putValue(Action.SHORT_DESCRIPTION, parent == null ? "Create a new type" : "Create a new subtype of this type");
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_NEW);
	}

	public void updateState() {
		setEnabled(pm.getVocabulary() != null);
	}

	/**
	 * The factory of the hierarchy registers the type in the vocabulary with a free default label
	 * ("conceptType3", ...).
	 */
	protected IGObjectFactory createFactory() {
		switch (type) {
		case Vocabulary.CONCEPT_TYPE:
			return new ConceptTypeFactory(pm);
		case Vocabulary.RELATION_TYPE:
			return new RelationTypeFactory(pm);
		case Vocabulary.NESTING_TYPE:
			return new NestingTypeFactory(pm);
		default:
			return null;
		}
	}

	public void actionPerformed(ActionEvent event) {
		IGObjectFactory factory = createFactory();
		if (factory == null)
			return;
		DisplayedVertex vertex = factory.createGObject();
		String id = vertex.getId();
		JGraphEdition edition = pm.getEditionHandler().getEdition(type);
		if (edition != null) {
			DisplayedVertex parentVertex = (parent == null) ? null : edition.getVertex(parent.cog);
			// A subtype goes on the right of its supertype, which the kind-of edge points to.
			Rectangle2D bounds = (parentVertex == null) ? null : edition.getVertexPosition(parentVertex);
			if (bounds != null)
				vertex.setPosition((int) bounds.getMaxX() + 60, (int) bounds.getY());
			edition.insertVertex(vertex);
			DisplayedEdge edge = (parentVertex == null) ? null : edition.createConnection(vertex, parentVertex);
			if (edge != null) {
				ArrayList<DisplayedEdge> edges = new ArrayList<DisplayedEdge>();
				edges.add(edge);
				edition.insertEdges(edges, null);
			}
			edition.graphChanged(false);
			try {
				edition.save();
			} catch (Exception e) {
				JOptionPane.showMessageDialog(pm.getFrame(), e.getMessage(), "New type", JOptionPane.ERROR_MESSAGE);
			}
		} else {
			if (parent != null)
				pm.getVocabulary().getHierarchy(type).addEdge(id, parent.cog);
			pm.dirtyVocabulary();
		}
		tree.update();
		tree.selectAndShowNode(id);
		TreePath path = tree.getSelectionPath();
		if (path != null)
			tree.startEditingAtPath(path);
	}
}
