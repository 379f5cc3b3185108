package fr.prineno.graphik.cogui.edit.util;

import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogcore.core.util.Hierarchy;
import fr.prineno.graphik.cogui.edit.edition.CoguiEditionListener;
import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;
import fr.prineno.graphik.cogui.edit.edition.gobject.ConceptTypeVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.NestingTypeVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.RelationTypeVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.TypeVertex;
import fr.prineno.graphik.cogui.edit.edition.transfer.HierarchyTransferableTreeNode;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;

import java.awt.Component;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import com.jidesoft.swing.TreeSearchable;

/**
 * The tree of a type hierarchy of the vocabulary (1 concept, 2 relation, 3 nesting types): each
 * type under each of its supertypes, shown by its label in the project's language. Typing in the
 * tree searches the labels.
 */
public class HierarchyJTree extends JTree implements CoguiEditionListener {
	private static final long serialVersionUID = 1L;

	protected ICoguiProject pEnv;
	protected int typeHierarchy;

	public HierarchyJTree(ICoguiProject pEnv, int typeHierarchy, boolean rootVisible) {
		this.pEnv = pEnv;
		this.typeHierarchy = typeHierarchy;
		setModel(createModel());
		setRootVisible(rootVisible);
		setShowsRootHandles(true);
		setEditable(true);
		setCellRenderer(new HierarchyCellRenderer());
		// The selected types are dragged out as vertices of their hierarchy, which the graph
		// editors, the module panel and the type tree in drag'n'drop mode take.
		setDragEnabled(true);
		setTransferHandler(new TransferHandler() {
			private static final long serialVersionUID = 1L;

			public int getSourceActions(JComponent c) {
				return COPY_OR_MOVE;
			}

			protected Transferable createTransferable(JComponent c) {
				ArrayList<TypeVertex> nodes = new ArrayList<TypeVertex>();
				if (getSelectionPaths() != null)
					for (TreePath path : getSelectionPaths()) {
						String type = ((Hierarchy.HNode) path.getLastPathComponent()).cog;
						if (type != null)
							nodes.add(HierarchyJTree.this.typeHierarchy == Vocabulary.CONCEPT_TYPE ? new ConceptTypeVertex(type)
									: HierarchyJTree.this.typeHierarchy == Vocabulary.RELATION_TYPE ? new RelationTypeVertex(type)
											: new NestingTypeVertex(type));
					}
				return nodes.isEmpty() ? null : new HierarchyTransferableTreeNode(nodes);
			}
		});
		new TreeSearchable(this) {
			protected String convertElementToString(Object element) {
				Object node = element instanceof TreePath ? ((TreePath) element).getLastPathComponent() : element;
				if (node instanceof Hierarchy.HNode && ((Hierarchy.HNode) node).cog != null)
					return searchableString(((Hierarchy.HNode) node).cog);
				return "";
			}
		};
	}

	private DefaultTreeModel createModel() {
		return new DefaultTreeModel(pEnv.getVocabulary().getHierarchy(typeHierarchy).getRoot()) {
			private static final long serialVersionUID = 1L;

			// The cell editor stores the new label in the vocabulary and hands back the type id:
			// the node stays as it is, only its display changes.
			public void valueForPathChanged(TreePath path, Object newValue) {
				nodeChanged((Hierarchy.HNode) path.getLastPathComponent());
			}
		};
	}

	/** 1 concept types, 2 relation types, 3 nesting types. */
	public int getTypeHierarchy() {
		return typeHierarchy;
	}

	public Hierarchy.HNode getRoot() {
		return (Hierarchy.HNode) getModel().getRoot();
	}

	/** The text the search compares with what the user types: the type's label by default. */
	protected String searchableString(String type) {
		return label(type);
	}

	private String label(String type) {
		switch (typeHierarchy) {
		case Vocabulary.CONCEPT_TYPE:
			return pEnv.ctLabel(type);
		case Vocabulary.RELATION_TYPE:
			return pEnv.rtLabel(type);
		default:
			return pEnv.ntLabel(type);
		}
	}

	/**
	 * Rebuilds the tree from the hierarchy as it is now, keeping open the branches that were
	 * open and the selected types.
	 */
	public void update() {
		List<List<String>> expanded = new ArrayList<List<String>>();
		Enumeration<TreePath> paths = getExpandedDescendants(new TreePath(getRoot()));
		while (paths != null && paths.hasMoreElements())
			expanded.add(types(paths.nextElement()));
		List<List<String>> selected = new ArrayList<List<String>>();
		if (getSelectionPaths() != null)
			for (TreePath path : getSelectionPaths())
				selected.add(types(path));
		setModel(createModel());
		for (List<String> types : expanded) {
			TreePath path = find(types);
			if (path != null)
				expandPath(path);
		}
		for (List<String> types : selected) {
			TreePath path = find(types);
			if (path != null)
				addSelectionPath(path);
		}
	}

	private static List<String> types(TreePath path) {
		List<String> types = new ArrayList<String>();
		for (int i = 1; i < path.getPathCount(); i++)
			types.add(((Hierarchy.HNode) path.getPathComponent(i)).cog);
		return types;
	}

	/** The path from the root through the given types, or null when the tree no longer has it. */
	private TreePath find(List<String> types) {
		Hierarchy.HNode node = getRoot();
		TreePath path = new TreePath(node);
		for (String type : types) {
			Hierarchy.HNode next = null;
			for (Enumeration<Hierarchy.HNode> e = node.children(); e.hasMoreElements() && next == null;) {
				Hierarchy.HNode child = e.nextElement();
				if (type.equals(child.cog))
					next = child;
			}
			if (next == null)
				return null;
			node = next;
			path = path.pathByAddingChild(node);
		}
		return path;
	}

	/** The first path, breadth first, that ends at the given type. */
	private TreePath pathTo(String type) {
		List<TreePath> queue = new ArrayList<TreePath>();
		queue.add(new TreePath(getRoot()));
		for (int i = 0; i < queue.size(); i++) {
			TreePath path = queue.get(i);
			Hierarchy.HNode node = (Hierarchy.HNode) path.getLastPathComponent();
			if (type.equals(node.cog))
				return path;
			for (Enumeration<Hierarchy.HNode> e = node.children(); e.hasMoreElements();)
				queue.add(path.pathByAddingChild(e.nextElement()));
		}
		return null;
	}

	/** Selects the type, opening the branches above it, and scrolls to it. */
	public void selectAndShowNode(String type) {
		ArrayList<String> types = new ArrayList<String>();
		types.add(type);
		selectAndShowNodes(types);
	}

	/** Selects the types, opening the branches above them, and scrolls to the first. */
	public void selectAndShowNodes(ArrayList<String> types) {
		clearSelection();
		TreePath first = null;
		for (String type : types) {
			TreePath path = pathTo(type);
			if (path == null)
				continue;
			makeVisible(path);
			addSelectionPath(path);
			if (first == null)
				first = path;
		}
		if (first != null)
			scrollPathToVisible(first);
	}

	/**
	 * A change made in the hierarchy's graph editor shows in the tree; a selection does not. The
	 * editor writes its graph into the vocabulary only when it saves, so it saves first.
	 */
	public void editorChanged(JGraphEdition edition, boolean selection, boolean move) {
		if (!selection && !move) {
			try {
				edition.save();
			} catch (Exception e) {
				e.printStackTrace();
			}
			update();
		}
	}

	/** Draws a type with its label and the icon of its hierarchy. */
	protected class HierarchyCellRenderer extends DefaultTreeCellRenderer {
		private static final long serialVersionUID = 1L;

		private Icon icon = IconFactory.getImageIcon(
				typeHierarchy == Vocabulary.CONCEPT_TYPE ? "concept_type.png" : typeHierarchy == Vocabulary.RELATION_TYPE ? "relation_type.png" : "nesting_type.png");

		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
				boolean leaf, int row, boolean hasFocus) {
			Object text = value;
			if (value instanceof Hierarchy.HNode && ((Hierarchy.HNode) value).cog != null)
				text = label(((Hierarchy.HNode) value).cog);
			super.getTreeCellRendererComponent(tree, text, sel, expanded, leaf, row, hasFocus);
			setIcon(icon);
			return this;
		}
	}
}
