/*
 * A Swing panel shows a project tree and lets the user pick nodes from it. In unique mode it uses
 * a plain JTree with single selection; otherwise it uses a JIDE CheckBoxTree where many nodes can
 * be checked. A selection listener rebuilds the JList of chosen nodes on every change, and
 * getGraphList turns the current selection into model objects. Expansion of String-labelled nodes
 * is recorded in h_expanded by the expand and collapse callbacks, so updateTree can reload the
 * model and then expandTree can reopen those nodes. Right-clicking a row opens a menu of edit
 * actions that go through the project.
 */
package fr.prineno.graphik.cogui.edit.dialog;

import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.swing.CheckBoxTree;
import com.jidesoft.swing.CheckBoxTreeSelectionModel;
import com.jidesoft.swing.JideTitledBorder;
import com.jidesoft.swing.PartialGradientLineBorder;
import com.jidesoft.swing.SearchableUtils;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CgObject;
import fr.prineno.graphik.cogcore.core.model.DefaultRule;
import fr.prineno.graphik.cogcore.core.model.Rule;
import fr.prineno.graphik.cogui.edit.action.edit.OpenEditorAction;
import fr.prineno.graphik.cogui.edit.action.edit.OpenEditorWholeGraphAction;
import fr.prineno.graphik.cogui.edit.edition.CGraphEdition;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.project.ProjectModel;
import fr.prineno.graphik.cogui.edit.util.IconFactory;
import fr.prineno.graphik.cogui.edit.util.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class GraphSelectorPanel extends JPanel implements
		TreeWillExpandListener {

	/**
	 * Project through which the popup menu actions open rule and graph editors.
	 */
	private ICoguiProject pEnv;

	private JTree _tree;

	/**
	 * Chooses between the single-selection JTree and the CheckBoxTree, and so decides which
	 * selection model getSelectionModel, getGraphList and updateTree read.
	 */
	private boolean unique;

	private boolean showList;

	private JButton button = new JButton("Select All");

	private JButton button2 = new JButton("Clear All");

	/**
	 * Its model is replaced as a whole by each selection listener and by updateTree; it is only
	 * placed on screen when showList is true.
	 */
	final JList selectedList = new JList();

	/**
	 * Created up front so setEnabled can call it even when showList is false and the panel is
	 * never added.
	 */
	JPanel selectedPanel = new JPanel(new BorderLayout());

	JPanel actionPanel = new JPanel();

	JideTitledBorder titleTree, titleList;

	/**
	 * Keys are the String user objects of expanded nodes and values are an empty string, so two
	 * nodes with equal labels share one entry.
	 */
	protected Hashtable h_expanded = new Hashtable();

	protected Icon leafIcon = null;

	/**
	 * Same as the full constructor with unique false, buttons shown and the list shown.
	 */
	public GraphSelectorPanel(ICoguiProject _pEnv, TreeNode node,
			String treeTitle, String listTitle, Icon icon) {
		this(_pEnv, node, treeTitle, listTitle, icon, false);
	}

	/**
	 * Shows both the buttons and the selected list.
	 */
	public GraphSelectorPanel(ICoguiProject _pEnv, TreeNode node,
			String treeTitle, String listTitle, Icon leafIcon, boolean unique) {
		this(_pEnv, node, treeTitle, listTitle, leafIcon, unique, true, true);
	}

	public GraphSelectorPanel(ICoguiProject _pEnv, TreeNode node,
			String treeTitle, String listTitle, Icon leafIcon, boolean unique,
			boolean showButtons, boolean showList) {
		this.pEnv = _pEnv;
		this.unique = unique;
		this.leafIcon = leafIcon;
		this.showList = showList;
		this.setLayout(new BorderLayout(2, 2));

		// Title border with a two-colour gradient line along its top edge; the same style is
		// reused for the list title.
		titleTree = new JideTitledBorder(
				new PartialGradientLineBorder(new Color[] {
						new Color(0, 0, 128),
						UIDefaultsLookup.getColor("control") }, 2,
						SwingConstants.NORTH), treeTitle,
				JideTitledBorder.LEADING, JideTitledBorder.TOP);
		setBorder(BorderFactory.createCompoundBorder(titleTree,
				BorderFactory.createEmptyBorder(2, 0, 0, 0)));
		DefaultTreeCellRenderer renderer;

		// Single mode: a plain JTree whose preferred viewport is fixed at 400 by 100 pixels.
		if (unique) {
			_tree = new JTree(node) {
				public Dimension getPreferredScrollableViewportSize() {
					return new Dimension(400, 100);
				}

			};
			_tree.getSelectionModel().setSelectionMode(
					TreeSelectionModel.SINGLE_TREE_SELECTION);
			renderer = new DefaultTreeCellRenderer();
			_tree.setCellRenderer(renderer);

			// Lists the selected node only if it is a leaf, so selecting a folder or clearing the
			// selection leaves the list empty.
			_tree.getSelectionModel().addTreeSelectionListener(
					new TreeSelectionListener() {
						public void valueChanged(TreeSelectionEvent e) {

							TreePath treePath = _tree.getSelectionPath();
							DefaultListModel selectedModel = new DefaultListModel();
							if (treePath != null) {
								DefaultMutableTreeNode node = (DefaultMutableTreeNode) treePath
										.getLastPathComponent();
								if (node.isLeaf()) {
									selectedModel.addElement(node);
								}
							}
							selectedList.setModel(selectedModel);
						}
					});
		} else {
			// Multi mode: a CheckBoxTree, whose checked set lives in its own check-box selection
			// model rather than the tree's ordinary selection.
			_tree = new CheckBoxTree(node) {
				public Dimension getPreferredScrollableViewportSize() {
					return new Dimension(400, 100);
				}

				/**
				 * Sobreescribir el metodo para controlar donde se despliegan
				 * los checkboxs.
				 */
				@Override
				public boolean isCheckBoxVisible(TreePath path) {
					if (unique
							&& (!(path.getLastPathComponent() instanceof ProjectModel.ProjectNode) || !(((ProjectModel.ProjectNode) path
									.getLastPathComponent()).getUserObject() instanceof CGraph))) {
						return false;
					}

					return true;
				}
			};
			// The leaf icon must go on the inner renderer that the check boxes wrap, so that
			// renderer is fetched here.
			renderer = (DefaultTreeCellRenderer) ((CheckBoxTree) _tree)
					.getActualCellRenderer();

			CheckBoxTreeSelectionModel selModel = ((CheckBoxTree) _tree)
					.getCheckBoxTreeSelectionModel();

			// Listens to the check-box model. It lists the last node of every checked path,
			// folders included, without descending into them.
			selModel.addTreeSelectionListener(new TreeSelectionListener() {
				public void valueChanged(TreeSelectionEvent e) {

					TreePath[] treePaths = ((CheckBoxTree) _tree)
							.getCheckBoxTreeSelectionModel().getSelectionPaths();
					DefaultListModel selectedModel = new DefaultListModel();

					if (treePaths != null) {
						for (int i = 0; i < treePaths.length; i++) {
							TreePath path = treePaths[i];
							DefaultMutableTreeNode node = (DefaultMutableTreeNode) path
									.getLastPathComponent();

							selectedModel.addElement(node);
						}
					}
					selectedList.setModel(selectedModel);
				}
			});
		}

		// The root is hidden, and the handles let the user expand its children, which become the
		// top-level rows.
		_tree.setRootVisible(false);
		_tree.setShowsRootHandles(true);

		// Registering this panel feeds h_expanded through treeWillExpand and treeWillCollapse.
		_tree.addTreeWillExpandListener(this);

		if (leafIcon != null) {
			renderer.setLeafIcon(leafIcon);
		}

		SearchableUtils.installSearchable(_tree);

		if (showList) {
			// One visible row is enough in single mode, since at most one leaf can be listed.
			selectedList.setVisibleRowCount((unique) ? 1 : 4);

			titleList = new JideTitledBorder(
					new PartialGradientLineBorder(new Color[] {
							new Color(0, 0, 128),
							UIDefaultsLookup.getColor("control") }, 2,
							SwingConstants.NORTH), listTitle,
					JideTitledBorder.LEADING,
					JideTitledBorder.TOP);

			selectedPanel = new JPanel(new BorderLayout());
			selectedPanel.add(new JScrollPane(selectedList));
			selectedPanel.setBorder(BorderFactory.createCompoundBorder(
					titleList, BorderFactory.createEmptyBorder(2, 0, 0, 0)));
			this.add(selectedPanel, BorderLayout.PAGE_END);
		}

		this.add(new JScrollPane(_tree), BorderLayout.CENTER);

		// The buttons exist only in check-box mode, because both handlers cast _tree to
		// CheckBoxTree.
		if (!unique && showButtons) {

			button.setHorizontalAlignment(SwingConstants.LEFT);
			button.addActionListener(new ActionListener() {

				// Checking the root path checks the whole tree.
				public void actionPerformed(ActionEvent e) {
					((CheckBoxTree) _tree).getCheckBoxTreeSelectionModel()
							.setSelectionPath(
									new TreePath(_tree.getModel().getRoot()));

				}

			});

			button2.setHorizontalAlignment(SwingConstants.LEFT);
			button2.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					((CheckBoxTree) _tree).getCheckBoxTreeSelectionModel()
							.clearSelection();
				}

			});

			actionPanel = new JPanel(new VerticalFlowLayout());
			actionPanel.add(button);
			actionPanel.add(button2);
			this.add(actionPanel, BorderLayout.EAST);

		}

		// Reacts only to a single-click release of the right button or a popup trigger over a row.
		// It first selects that row with the tree's ordinary selection, which does not check it in
		// check-box mode.
		MouseListener ml = new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				int selRow = _tree.getRowForLocation(e.getX(), e.getY());
				TreePath selPath = _tree
						.getPathForLocation(e.getX(), e.getY());
				if (selRow != -1) {
					if (e.getClickCount() == 1) {
						if (SwingUtilities.isRightMouseButton(e)
								|| e.isPopupTrigger()) {
							_tree.setSelectionPath(selPath);
							JPopupMenu menu = new JPopupMenu();
							// Assumes every row holds a ProjectModel.ProjectNode.
							ProjectModel.ProjectNode node = (ProjectModel.ProjectNode) selPath
									.getLastPathComponent();
							// Only CgObject nodes get a menu. A CgObject that is not a default
							// rule, rule or graph gets an empty menu.
							if (node.getUserObject() instanceof CgObject) {

								final CgObject cog = (CgObject) node
										.getUserObject();
								// Tested before Rule so that a DefaultRule, if it is also a Rule,
								// gets the default-rule action.
								if (cog instanceof DefaultRule) {

									AbstractAction editDefaultRuleAction = new AbstractAction(
											"Edit default rule",
											IconFactory.getImageIcon("edit.gif")) {

										public void actionPerformed(
												ActionEvent evt) {

											// The edition is brought to the front only when the
											// project returned one.
											CGraphEdition edition = pEnv
													.editDefaultRule((DefaultRule) cog);
											if (edition != null) {
												pEnv.selectGraphEdition((DefaultRule) cog);
											}

										}

									};

									menu.add(new JMenuItem(editDefaultRuleAction));

								} else if (cog instanceof Rule) {

									AbstractAction editRuleAction = new AbstractAction(
											"Edit rule",
											IconFactory.getImageIcon("edit.gif")) {

										public void actionPerformed(
												ActionEvent evt) {

											CGraphEdition edition = pEnv
													.editRule((Rule) cog);
											if (edition != null) {
												pEnv.selectGraphEdition((Rule) cog);
											}

										}

									};

									menu.add(new JMenuItem(editRuleAction));

								} else if (cog instanceof CGraph) {

									// Graphs get two actions: one that opens the editor for the
									// graph and one that opens the whole-graph editor.
									AbstractAction editGraphAction = new OpenEditorAction(
											pEnv, (CGraph) node.getUserObject());
									AbstractAction editWholeGraphAction = new OpenEditorWholeGraphAction(
											pEnv, (CGraph) node.getUserObject());

									menu.add(new JMenuItem(editGraphAction));
									menu.add(new JMenuItem(editWholeGraphAction));

								}
								menu.show(_tree, e.getX(), e.getY());
							}
						}
					}
				}
			}
		};
		_tree.addMouseListener(ml);

		// With the root hidden, row 0 is the first child of the root.
		_tree.expandRow(0);

	}

	/**
	 * Returns the model that actually holds the user's choice in the current mode.
	 */
	public TreeSelectionModel getSelectionModel() {
		return (unique) ? _tree.getSelectionModel()
				: ((CheckBoxTree) _tree).getCheckBoxTreeSelectionModel();
	}

	/**
	 * Descends through nodes whose user object is not a CgObject and adds each CgObject it reaches
	 * without going below it. A checked folder holding two graphs therefore adds both graphs.
	 */
	private void addGraphToList(DefaultMutableTreeNode node, ArrayList list) {
		if (!(node.getUserObject() instanceof CgObject)) {
			for (Enumeration e = node.children(); e.hasMoreElements();) {

				addGraphToList((DefaultMutableTreeNode) e.nextElement(), list);

			}
			return;
		}
		list.add(node.getUserObject());
	}

	/**
	 * Returns null when the tree has no model or when no leaf holds aGraph.
	 */
	public TreePath getTreePath(CGraph aGraph) {

		TreeModel model = _tree.getModel();
		if (model != null) {
			Object root = model.getRoot();
			return walk(root, aGraph);
		}
		return null;
	}

	/**
	 * Searches depth-first and returns the first leaf whose user object is the very same instance
	 * as aGraph. The path is built with getPathToRoot, so the model must be a DefaultTreeModel.
	 */
	protected TreePath walk(Object o, CGraph aGraph) {

		TreeModel model = _tree.getModel();
		int cc = model.getChildCount(o);
		for (int i = 0; i < cc; i++) {
			Object child = model.getChild(o, i);
			if (model.isLeaf(child)) {
				if (child instanceof DefaultMutableTreeNode) {
					if (((DefaultMutableTreeNode) child).getUserObject() == aGraph) {
						return new TreePath(((DefaultTreeModel) model)
								.getPathToRoot((TreeNode) child));
					}
				}
			} else {
				TreePath tpath = walk(child, aGraph);
				if (tpath != null) {
					return tpath;
				}
			}
		}
		return null;
	}

	/**
	 * Returns an empty list when nothing is selected. A folder checked together with one of its
	 * leaves adds that leaf twice.
	 */
	public ArrayList<CGraph> getGraphList() {
		ArrayList<CGraph> list = new ArrayList<CGraph>();
		TreePath[] treePaths = (unique) ? _tree.getSelectionPaths()
				: ((CheckBoxTree) _tree).getCheckBoxTreeSelectionModel()
						.getSelectionPaths();

		if (treePaths != null) {
			for (TreePath path : treePaths) {
				addGraphToList((DefaultMutableTreeNode) path
						.getLastPathComponent(), list);
			}
			return list;
		} else {
			return list;
		}

	}

	/**
	 * Disabled titles switch to italic. titleList is null when the list was never built.
	 */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		_tree.setEnabled(enabled);
		selectedList.setEnabled(enabled);
		button.setEnabled(enabled);
		button2.setEnabled(enabled);
		selectedPanel.setEnabled(enabled);
		if (titleList != null) {
			titleList.setTitleFont(titleList.getTitleFont().deriveFont(
					(enabled) ? Font.PLAIN : Font.ITALIC));
		}
		titleTree.setTitleFont(titleTree.getTitleFont().deriveFont(
				(enabled) ? Font.PLAIN : Font.ITALIC));
	}

	/**
	 * reload() drops the tree's expansion state, so expandTree() must run afterwards to restore it
	 * from h_expanded. The selection is read before reload() clears it; only selected nodes that are
	 * new_root or lie below it are kept, in the list and in the tree.
	 */
	public void updateTree(DefaultMutableTreeNode new_root) {
		TreePath[] treePaths = (unique) ? _tree.getSelectionPaths()
				: ((CheckBoxTree) _tree).getCheckBoxTreeSelectionModel()
						.getSelectionPaths();
		((DefaultTreeModel) _tree.getModel()).reload();
		DefaultListModel selectedModel = new DefaultListModel();
		if (treePaths != null) {
			for (int i = 0; i < treePaths.length; i++) {
				TreePath path = treePaths[i];
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) path
						.getLastPathComponent();
				if (node.isNodeAncestor(new_root)) {
					selectedModel.addElement(node);
					// The old TreePath is re-added; this fires the selection listener, and the
					// list model set just after replaces whatever that listener built.
					getSelectionModel().addSelectionPath(path);
				}
			}
		}
		selectedList.setModel(selectedModel);
		expandTree();
	}

	/**
	 * Walks the rows from last to first, so expanding a row does not shift the indices of rows
	 * still to be visited.
	 */
	public void expandTree() {
		for (int i = _tree.getRowCount() - 1; i >= 0; i--) {
			expandAPath(_tree.getPathForRow(i));
		}
	}

	/**
	 * Recurses through every child of the node, collapsed or not, so nested nodes recorded in
	 * h_expanded are reopened too.
	 */
	private void expandAPath(TreePath p) {

		if (p == null) {
			return; // Rien à faire
		}
		DefaultMutableTreeNode currNode = (DefaultMutableTreeNode) p
				.getLastPathComponent();
		// Only nodes labelled by a String are tracked, which matches what treeWillExpand records.
		if ((currNode.getUserObject() instanceof String)
				&& h_expanded.get(currNode.getUserObject()) != null) {
			_tree.expandPath(p);
		}

		int numChildren = currNode.getChildCount();
		for (int i = 0; i < numChildren; i++) {
			Object child = currNode.getChildAt(i);
			if (child == null) {
				continue;
			}
			TreePath newPath = p.pathByAddingChild(child);
			expandAPath(newPath);
		}
	}

	/**
	 * Records the node before it expands and never vetoes the expansion.
	 */
	public void treeWillExpand(TreeExpansionEvent e)
			throws ExpandVetoException {
		if (e.getPath().getLastPathComponent() instanceof DefaultMutableTreeNode) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.getPath()
					.getLastPathComponent();
			if (node.getUserObject() instanceof String) {
				h_expanded.put(node.getUserObject(), "");
			}
		}

	}

	/**
	 * Forgetting the label here keeps expandTree from reopening a node the user closed.
	 */
	public void treeWillCollapse(TreeExpansionEvent e) {
		if (e.getPath().getLastPathComponent() instanceof DefaultMutableTreeNode) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.getPath()
					.getLastPathComponent();
			if (node.getUserObject() instanceof String) {
				h_expanded.remove(node.getUserObject());
			}
		}

	}

	/**
	 * Usable only when unique is false, because it casts _tree to CheckBoxTree; checking the root
	 * checks everything.
	 */
	public void selectAll() {
		((CheckBoxTree) _tree).getCheckBoxTreeSelectionModel().setSelectionPath(
				new TreePath(_tree.getModel().getRoot()));
	}

}
