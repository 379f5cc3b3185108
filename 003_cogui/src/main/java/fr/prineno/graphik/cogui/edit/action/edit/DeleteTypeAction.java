package fr.prineno.graphik.cogui.edit.action.edit;

import fr.prineno.graphik.cogcore.core.model.IEdge;
import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogcore.core.util.Hierarchy;
import fr.prineno.graphik.cogui.edit.action.project.ProjectAction;
import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.HierarchyJTree;
import fr.prineno.graphik.cogui.edit.util.IconFactory;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

/**
 * Deletes a type of a hierarchy tree (1 concept types, 2 relation types, 3 nesting types). The
 * choices are: the type alone (its subtypes go under its supertypes), the type with all its
 * subtypes, or only the link between the type and the supertype it is shown under. Performed
 * directly, the action shows these choices in a popup at (x, y) on the tree. When the hierarchy's
 * graph editor is open, the change goes through the editor, which then writes the hierarchy back
 * to the vocabulary.
 */
public class DeleteTypeAction extends ProjectAction {

	private static final String ACTION_COMMAND_KEY_DELETE = "delete-type-command";

	protected HierarchyJTree tree;

	protected Hierarchy.HNode node;

	protected int x;

	protected int y;

	public DeleteTypeAction(ICoguiProject pEnv, HierarchyJTree tree, Hierarchy.HNode node, int x, int y) {
		super(pEnv);
		this.tree = tree;
		this.node = node;
		this.x = x;
		this.y = y;
		putValue(Action.NAME, "Delete");
		putValue(Action.SMALL_ICON, IconFactory.getImageIcon("delete2.gif"));
		putValue(Action.SHORT_DESCRIPTION, "Delete type");
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_DELETE);
	}

	public void updateState() {
		setEnabled(pm.getVocabulary() != null && node != null);
	}

	public void actionPerformed(ActionEvent event) {
		JPopupMenu menu = new JPopupMenu();
		for (JMenuItem item : getDeleteMenuItems())
			menu.add(item);
		menu.show(tree, x, y);
	}

	/**
	 * One item a way of deleting; the link item only when the type is shown under a supertype.
	 */
	public JMenuItem[] getDeleteMenuItems() {
		final String id = node.cog;
		final String label = label(id);
		ArrayList<JMenuItem> items = new ArrayList<JMenuItem>();
		items.add(new JMenuItem(new AbstractAction("Delete type " + label) {
			public void actionPerformed(ActionEvent e) {
				deleteType(id);
			}
		}));
		items.add(new JMenuItem(new AbstractAction("Delete type " + label + " and its subtypes") {
			public void actionPerformed(ActionEvent e) {
				Set<String> subtypes = new HashSet<String>();
				collectSubtypes(id, subtypes);
				for (String type : subtypes)
					deleteType(type);
			}
		}));
		final Hierarchy.HNode parent = node.getParent();
		if (parent != null && parent.cog != null) {
			items.add(new JMenuItem(new AbstractAction("Remove link to supertype " + label(parent.cog)) {
				public void actionPerformed(ActionEvent e) {
					removeLink(id, parent.cog);
				}
			}));
		}
		return items.toArray(new JMenuItem[items.size()]);
	}

	protected Hierarchy hierarchy() {
		return pm.getVocabulary().getHierarchy(tree.getTypeHierarchy());
	}

	protected String label(String id) {
		String label = pm.getVocabulary().getTranslator(tree.getTypeHierarchy()).getLabel(id, pm.getLanguage());
		return label == null ? id : label;
	}

	/**
	 * The type and its subtypes, following the kind-of edges (child to parent) backwards.
	 */
	protected void collectSubtypes(String id, Set<String> subtypes) {
		if (!subtypes.add(id))
			return;
		for (IEdge edge : hierarchy().incomingEdgeSet(id))
			collectSubtypes(edge.getSource(), subtypes);
	}

	/**
	 * The subtypes of the type are linked to its supertypes before it goes, so the order between
	 * the others is kept.
	 */
	protected void deleteType(String id) {
		int type = tree.getTypeHierarchy();
		JGraphEdition edition = pm.getEditionHandler().getEdition(type);
		if (edition != null) {
			edition.removeVerticesAndEdges(new String[] { id });
			save(edition);
		} else {
			Hierarchy h = hierarchy();
			if (h.containsVertex(id)) {
				for (IEdge in : h.incomingEdgeSet(id))
					for (IEdge out : h.outgoingEdgeSet(id))
						h.addEdge(in.getSource(), out.getTarget());
			}
			Vocabulary voc = pm.getVocabulary();
			if (type == Vocabulary.CONCEPT_TYPE)
				voc.removeConceptType(id);
			else if (type == Vocabulary.RELATION_TYPE)
				voc.removeRelationType(id);
			else if (type == Vocabulary.NESTING_TYPE)
				voc.removeNestingType(id);
			pm.dirtyVocabulary();
		}
		tree.update();
	}

	protected void removeLink(String child, String parent) {
		JGraphEdition edition = pm.getEditionHandler().getEdition(tree.getTypeHierarchy());
		if (edition != null) {
			edition.removeEdges(parent, child);
			save(edition);
		} else {
			hierarchy().removeEdge(child, parent);
			pm.dirtyVocabulary();
		}
		tree.update();
	}

	/**
	 * Writes the hierarchy editor's graph back to the vocabulary, so the tree shows the change.
	 */
	protected void save(JGraphEdition edition) {
		edition.graphChanged(false);
		try {
			edition.save();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(pm.getFrame(), e.getMessage(), "Delete type", JOptionPane.ERROR_MESSAGE);
		}
	}
}
