/*
 * Shows the current project as a searchable, editable tree inside a docked view, and turns clicks,
 * renames and drag-and-drop into edits of that project. updateView either reloads the model of the
 * project already shown or builds a new JTree over a new project's model, wiring in the renderer,
 * cell editor, transfer handler, search support and mouse listeners, then createComponent wraps
 * the tree with a status label. Right-click builds a popup from the node's object type plus the
 * node's own actions, and double-click opens or reuses an editor through the project. Drops move
 * or copy graphs and scripts between set folders by deleting or cloning in the knowledge base,
 * re-adding, reloading the model and reselecting the new node. All inner classes read the shared
 * last_pEnv and tree fields, so they only work after updateView has run with a non-null project.
 */
package fr.prineno.graphik.cogui.appli.stda.view;

import com.jidesoft.swing.SearchableUtils;
import com.jidesoft.swing.TreeSearchable;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CgObject;
import fr.prineno.graphik.cogcore.core.model.DefaultRule;
import fr.prineno.graphik.cogcore.core.model.Module;
import fr.prineno.graphik.cogcore.core.model.Rule;
import fr.prineno.graphik.cogcore.core.model.Script;
import fr.prineno.graphik.cogui.edit.action.edit.OpenEditorAction;
import fr.prineno.graphik.cogui.edit.action.edit.OpenEditorWholeGraphAction;
import fr.prineno.graphik.cogui.edit.action.project.ExecuteScriptAction;
import fr.prineno.graphik.cogui.edit.edition.CGraphEdition;
import fr.prineno.graphik.cogui.edit.edition.transfer.DatalogFactoryTransferable;
import fr.prineno.graphik.cogui.edit.edition.transfer.ProjectTransferableTreeNode;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.project.ProjectModel;
import fr.prineno.graphik.cogui.edit.project.ProjectModel.ProjectNode;
import fr.prineno.graphik.cogui.edit.project.ViewHandler;
import fr.prineno.graphik.cogui.edit.util.IconFactory;
import fr.prineno.graphik.cogui.edit.view.ProjectView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.EventObject;

import javax.swing.AbstractAction;
import javax.swing.DropMode;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.plaf.UIResource;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import net.infonode.docking.View;

/**
 * Docked view whose content is a placeholder label while no project is loaded and a panel holding
 * the project tree otherwise; its title bar is hidden at construction.
 */
public class StdaProjectView extends View implements ProjectView {

	/**
	 * Project currently shown; updateView compares it by identity to choose between a plain reload
	 * and a full rebuild, and every listener, editor and handler below reads it.
	 */
	private ICoguiProject last_pEnv = null;
	/**
	 * Null while no project is loaded; replaced by a fresh tree each time a different project is
	 * passed to updateView.
	 */
	private JTree tree;
	/**
	 * Icon drawn beside the text field while a node is being renamed; determineOffset also uses
	 * its width to place that field.
	 */
	protected ImageIcon editing_icon = IconFactory.getImageIcon("edit.gif");

	public StdaProjectView() {
		// Starts with the same placeholder that createComponent returns when there is no project.
		super("Project", IconFactory.getImageIcon("logo_cogui2.png"), new JLabel("No project loaded"));
		this.getViewProperties().getViewTitleBarProperties().setVisible(false);
	}

	@Override
	public int getViewId() {
		// Identifies this view as the fixed project view known to ViewHandler.
		return ViewHandler.STATIC_VIEW.PROJECT.getId();
	}

	@Override
	public void updateView(ICoguiProject pEnv) {
		if (pEnv == this.last_pEnv) {
			// Guards against a repeated call made before any tree exists, for instance both calls
			// with null.
			if (this.tree != null && pEnv != null) { // update of tree and
														// prevent the null

				pEnv.reloadProjectModel(); // update
			}
		} else {
			this.last_pEnv = pEnv;
			if (pEnv == null) {
				this.tree = null;
			} else {

				// The tree is bound to the project's own model, so later reloads in updateView and
				// importData reach it through model events.
				ProjectModel projectModel = this.last_pEnv.getProjectModel(true);

				// A reload drops the tree's expansion and rebuilds the folders, so the branches open
				// before it are opened again, followed by their names.
				this.tree = new JTree(projectModel) {
					@Override
					protected TreeModelListener createTreeModelListener() {
						return new TreeModelHandler() {
							@Override
							public void treeStructureChanged(TreeModelEvent e) {
								// Expanded paths must be captured before super rebuilds the tree
								// state, because the expansion is lost once the structure event is
								// handled.
								Enumeration<TreePath> open = getExpandedDescendants(new TreePath(getModel().getRoot()));
								super.treeStructureChanged(e);
								while (open != null && open.hasMoreElements()) {
									Object[] nodes = open.nextElement().getPath();
									TreePath path = new TreePath(getModel().getRoot());
									// Index 0 is the root, which is shared, so matching starts at
									// 1. Each saved level is matched by an equal user object among
									// the current children; for a saved path root, Facts, setA, it
									// finds the child equal to Facts and then setA, and if setA no
									// longer exists the path becomes null and nothing is expanded.
									for (int i = 1; i < nodes.length && path != null; i++) {
										TreeNode parent = (TreeNode) path.getLastPathComponent(), found = null;
										// When several children carry equal user objects the last
										// one wins, since found is overwritten on each match.
										for (int j = 0; j < parent.getChildCount(); j++)
											if (((DefaultMutableTreeNode) parent.getChildAt(j)).getUserObject().equals(((DefaultMutableTreeNode) nodes[i]).getUserObject()))
												found = parent.getChildAt(j);
										path = found == null ? null : path.pathByAddingChild(found);
									}
									if (path != null)
										expandPath(path);
								}
							}
						};
					}
				};
				// Single selection matches the rest of the code: createTransferable reads only the
				// first selected path and the popup acts on one node.
				this.tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
				// With DropMode.ON the drop location is a node itself, and canImport and
				// importData treat that node as the target set, judged by which category root is
				// its parent.
				this.tree.setDropMode(DropMode.ON);
				this.tree.setTransferHandler(new ProjectTreeTransferHandler());
				// Hiding the root with handles shown makes the category nodes look like top-level
				// roots.
				this.tree.setRootVisible(false);
				this.tree.setShowsRootHandles(true);
				// Editing runs through ProjectTreeCellEditor, which refuses nodes whose canRename
				// is false.
				this.tree.setEditable(true);
				this.tree.setDragEnabled(true);
				this.tree.setCellRenderer(new ProjectTreeCellRenderer());

				// The cast holds because ProjectTreeCellRenderer extends DefaultTreeCellRenderer,
				// and the editor takes its icon gap from that renderer.
				this.tree.setCellEditor(
						new ProjectTreeCellEditor(this.tree, (DefaultTreeCellRenderer) this.tree.getCellRenderer()));

				// Typing in the tree searches into collapsed branches as well, ignoring case and
				// allowing wildcards.
				TreeSearchable treeSearchable = SearchableUtils.installSearchable(tree);
				treeSearchable.setRecursive(true);
				treeSearchable.setCaseSensitive(false);
				treeSearchable.setWildcardEnabled(true);

				// Both the right button and isPopupTrigger are tested so the popup appears on
				// release whichever way the platform reports it.
				MouseListener ml = new MouseAdapter() {
					@Override
					public void mouseReleased(MouseEvent e) {
						int selRow = StdaProjectView.this.tree.getRowForLocation(e.getX(), e.getY());
						TreePath selPath = StdaProjectView.this.tree.getPathForLocation(e.getX(), e.getY());
						// -1 means the click missed every row; selPath is then null, so nothing is
						// done.
						if (selRow != -1) {
							if (e.getClickCount() == 1 && (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger())) {
								// The clicked row is selected first so the highlighted node is the
								// one the menu acts on.
								StdaProjectView.this.tree.setSelectionPath(selPath);
								JPopupMenu menu = new JPopupMenu();
								// Every node of the project model is treated as a ProjectNode
								// here.
								ProjectNode node = (ProjectNode) selPath.getLastPathComponent();
								if (node.getUserObject() instanceof CgObject) {
									final CgObject cog = (CgObject) node.getUserObject();
									if (cog instanceof Rule) {
										// A rule is opened with editDefaultRule when its nature
										// string is "default_rule" and with editRule otherwise;
										// its editor is brought forward only when an edition was
										// returned.
										AbstractAction editRuleAction = new AbstractAction("Edit rule",
												IconFactory.getImageIcon("edit.gif")) {
											public void actionPerformed(ActionEvent evt) {
												CGraphEdition edition;
												if ("default_rule".equals(((Rule) cog).getNature())) {
													edition = StdaProjectView.this.last_pEnv
															.editDefaultRule((Rule) cog);
												} else {
													edition = StdaProjectView.this.last_pEnv.editRule((Rule) cog);
												}
												if (edition != null) {
													StdaProjectView.this.last_pEnv.selectGraphEdition((Rule) cog);
												}
											}
										};
										menu.add(new JMenuItem(editRuleAction));
									} else if (cog instanceof CGraph) { // open
																		// in
																		// view
																		// item
										AbstractAction editGraphAction = new OpenEditorAction(
												StdaProjectView.this.last_pEnv, (CGraph) node
														.getUserObject());
										AbstractAction editWholeGraphAction = new OpenEditorWholeGraphAction(
												StdaProjectView.this.last_pEnv, (CGraph) node
														.getUserObject());
										menu.add(new JMenuItem(editGraphAction));
										menu.add(new JMenuItem(editWholeGraphAction));

										menu.addSeparator();
									} else if (cog instanceof Module) { // open
																		// in
																		// view
																		// item
										AbstractAction editModuleAction = new AbstractAction("Edit module",
												IconFactory.getImageIcon("edit.gif")) {
											// An already open module editor is reused when
											// selectModuleEdition reports true; a new one is
											// opened only otherwise. Scripts below follow the same
											// rule.
											public void actionPerformed(ActionEvent evt) {
												if (StdaProjectView.this.last_pEnv
														.selectModuleEdition((Module) cog)) {
													return;
												}
												StdaProjectView.this.last_pEnv.editModule((Module) cog);
											}
										};
										menu.add(new JMenuItem(editModuleAction));
									} else if (cog instanceof Script) { // open
																		// in
																		// view
																		// item
										AbstractAction editScriptAction = new AbstractAction("Edit script",
												IconFactory.getImageIcon("edit.gif")) {
											public void actionPerformed(ActionEvent evt) {
												if (StdaProjectView.this.last_pEnv
														.selectScriptEdition((Script) cog)) {
													return;
												}
												StdaProjectView.this.last_pEnv.editScript((Script) cog);
											}
										};
										menu.add(new JMenuItem(editScriptAction));

										// Scripts also get an entry that runs them.
										ExecuteScriptAction executeAction = new ExecuteScriptAction(
												StdaProjectView.this.last_pEnv, (Script) cog);
										menu.add(new JMenuItem(executeAction));
									}
								}
								// Node-specific actions are appended for any node carrying a user
								// object, folders included, after the type-based entries.
								if (node.getUserObject() != null) { // personnalized
																					// menu
																					// item
									JMenuItem actions[] = node.getActions(pEnv,
											StdaProjectView.this.tree, selPath);
									for (int i = 0; i < actions.length; i++) {
										menu.add(actions[i]);
									}
								}
								// The menu is shown at the click point inside the tree.
								menu.show(StdaProjectView.this.tree, e.getX(), e.getY());
							} else if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
								DefaultMutableTreeNode node = (DefaultMutableTreeNode) selPath.getLastPathComponent();
								if (node.getUserObject() != null) {
									if (node.getUserObject() instanceof Module) {
										if (StdaProjectView.this.last_pEnv
												.selectModuleEdition((Module) node.getUserObject())) {
											return;
										}
										StdaProjectView.this.last_pEnv.editModule((Module) node.getUserObject());
									} else if (node.getUserObject() instanceof Script) {
										if (StdaProjectView.this.last_pEnv
												.selectScriptEdition((Script) node.getUserObject())) {
											return;
										}
										StdaProjectView.this.last_pEnv.editScript((Script) node.getUserObject());
									} else if (node.getUserObject() instanceof CGraph) {
										CGraph graph = ((CGraph) node.getUserObject());
										// An open edition of the graph is brought forward if one
										// exists; otherwise default rules, rules and other graphs
										// each go to their own editor.
										if (StdaProjectView.this.last_pEnv.selectGraphEdition(graph)) {
											return;
										}
										if (graph instanceof DefaultRule) {
											StdaProjectView.this.last_pEnv.editDefaultRule((DefaultRule) graph);
										} else if (graph instanceof Rule) {
											StdaProjectView.this.last_pEnv.editRule((Rule) graph);
										} else {
											// Plain graphs are opened by calling OpenEditorAction
											// directly with a null event.
											new OpenEditorAction(StdaProjectView.this.last_pEnv,
													(CGraph) node.getUserObject())
															.actionPerformed(null);
										}
									} else if (node.getChildCount() == 0) {
										JMenuItem[] items = ((ProjectNode) node)
												.getActions(StdaProjectView.this.last_pEnv, StdaProjectView.this.tree,
														selPath);
										if (items.length > 0) {
											items[0].getAction().actionPerformed(null);
										}

									}
								}
							}
						}

					}
				};
				this.tree.addMouseListener(ml);

			}
			// The component is only replaced on a project change, which also swaps the placeholder
			// for the tree panel.
			this.setComponent(createComponent());
		}
	}

	/**
	 * Builds the content for the current project; it runs once for each new tree, so each tree
	 * gets exactly one status listener from here. The small label at the bottom shows the text of
	 * the last node pressed.
	 */
	protected JComponent createComponent() {
		if (this.last_pEnv == null) {
			return new JLabel("No project loaded");
		}
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(new JScrollPane(this.tree), BorderLayout.CENTER);
		final JLabel label = new JLabel();
		panel.add(label, BorderLayout.SOUTH);
		label.setFont(new Font("SansSerif", Font.PLAIN, 11));

		MouseListener ml = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				int selRow = StdaProjectView.this.tree.getRowForLocation(e.getX(), e.getY());
				TreePath selPath = StdaProjectView.this.tree.getPathForLocation(e.getX(), e.getY());
				if (selRow != -1) {
					TreeNode node = (TreeNode) selPath.getLastPathComponent();
					// Shows the node's toString, which can differ from the rendered text built by
					// the renderer.
					label.setText(node + "");
				}
			}
		};
		this.tree.addMouseListener(ml);

		return panel;
	}

	/**
	 * Rename editor: editing starts from a readable label instead of the node's toString, and the
	 * typed text is passed through ProjectNode.rename before the tree stores it.
	 */
	public class ProjectTreeCellEditor extends DefaultTreeCellEditor {

		/**
		 * Set in getTreeCellEditorComponent and read in getCellEditorValue, so an edit must be
		 * started through that method before its value is fetched.
		 */
		private DefaultMutableTreeNode current_node;
		private Object item;
		private TreeNode parentOfSet;

		public ProjectTreeCellEditor(JTree tree, DefaultTreeCellRenderer renderer) {
			super(tree, renderer);
		}

		@Override
		public Object getCellEditorValue() {
			// The raw typed text is handed to the node's rename together with the project, and
			// whatever rename returns becomes the value the tree keeps.
			Object value = super.getCellEditorValue();

			value = ((ProjectNode) current_node).rename(StdaProjectView.this.last_pEnv, value);

			return value;
		}

		@Override
		public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded,
				boolean leaf, int row) {

			if (value instanceof DefaultMutableTreeNode) {
				this.current_node = (DefaultMutableTreeNode) value;
				Object userObject = this.current_node.getUserObject();
				// Holds for any non-null user object.
				if (userObject instanceof Object) {
					this.item = this.current_node.getUserObject();
					this.parentOfSet = this.current_node.getParent();

				}
				if (userObject instanceof CgObject) {
					CgObject graph = (CgObject) userObject;
					// "?" remains the starting text for CgObject kinds other than graphs, modules
					// and scripts.
					String label = "?";
					if (graph instanceof CGraph) {
						label = ((CGraph) graph).getName();
					} else if (graph instanceof Module) {
						// Module labels come from the vocabulary and script labels from the
						// project, both in the project's current language.
						label = StdaProjectView.this.last_pEnv.getVocabulary().getModuleLabel(graph.getId(),
								StdaProjectView.this.last_pEnv.getLanguage());
					} else if (graph instanceof Script) {
						label = StdaProjectView.this.last_pEnv.getScriptLabel(graph.getId(),
								StdaProjectView.this.last_pEnv.getLanguage());
					}

					return super.getTreeCellEditorComponent(tree, label, isSelected, expanded, leaf, row);
				}

			}
			// Nodes without a CgObject start editing from their default text.
			return super.getTreeCellEditorComponent(tree, value, isSelected, expanded, leaf, row);
		}

		@Override
		protected void determineOffset(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf,
				int row) {
			// Every node gets the same editing icon, and the field starts after the icon width
			// plus the renderer's gap; a 16-pixel icon with a gap of 4 gives an offset of 20.
			this.editingIcon = editing_icon;
			this.offset = this.renderer.getIconTextGap() + editing_icon.getIconWidth();
		}

		@Override
		public boolean isCellEditable(EventObject event) {
			// Only edits started by a mouse event on the tree are checked against canRename; any
			// other event goes straight to the default rule.
			if (event != null && event.getSource() instanceof JTree && event instanceof MouseEvent) {
				TreePath path = this.tree.getPathForLocation(((MouseEvent) event).getX(), ((MouseEvent) event).getY());
				if (path != null) {
					Object value = path.getLastPathComponent();

					if (value instanceof ProjectNode) {
						if (!((ProjectNode) value).canRename()) {
							return false;
						}
					}
				}
			}
			return super.isCellEditable(event);
		}

	}

	/**
	 * Draws project nodes with a fixed font, fixed colours, the node's own icon and a
	 * type-dependent label; it never calls super, so default selection drawing is replaced by the
	 * colours set here.
	 */
	protected class ProjectTreeCellRenderer extends DefaultTreeCellRenderer implements TreeCellRenderer {

		/**
		 * Applied to every project node the renderer draws.
		 */
		protected Font defaultFont = new Font("SansSerif", Font.PLAIN, 11);
		protected Font disableFont = new Font("SansSerif", Font.ITALIC, 11);
		protected boolean selected;

		/** Creates a renderer with an opaque background */
		public ProjectTreeCellRenderer() {
			// Opaque so the background set for each node is actually painted.
			this.setOpaque(true);

		}

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
				boolean leaf, int row, boolean hasFocus) {
			// Only project nodes are restyled; other values get the renderer back unchanged.
			if (value instanceof ProjectNode) {
				if (((ProjectNode) value).getUserObject() instanceof CgObject) {
					this.renderCGObject((CgObject) ((ProjectNode) value).getUserObject());
				} else {
					this.setText(((ProjectNode) value).getUserObject() + "");
				}

				Color bg_color = Color.white;
				Color fg_color = Color.black;

				if (selected) {
					// The float components give roughly RGB 74, 89, 164 (0.29 × 255 ≈ 74), a blue
					// behind white text.
					bg_color = new Color(.29f, .349f, .643f);
					fg_color = Color.white;
				}
				this.setForeground(fg_color);
				this.setBackground(bg_color);
				this.setFont(this.defaultFont);

				this.setProjectIcon(((ProjectNode) value));
			}

			return this;

		}

		/**
		 * Pattern graphs show their name with the nesting-type label of their pointer type.
		 * Prototypic graphs show their name with the concept-type label, else the relation-type
		 * label, else "?", so a graph named P1 whose type has only a relation label "owns" shows
		 * "P1 (owns)". Any other object shows its name; the tooltip is always toString.
		 */
		protected void renderCGObject(CgObject cog) {
			if (cog instanceof CGraph) {
				String graphT = ((CGraph) cog).getNature();
				if (graphT != null && graphT.equals("pattern")) {

					String type = ((CGraph) cog).getPointerType();
					String text = ((CGraph) cog).getName() + " (" + StdaProjectView.this.last_pEnv.getVocabulary()
							.getNestingTypeLabel(type, StdaProjectView.this.last_pEnv.getLanguage()) + ")";
					this.setText(text);
					this.setToolTipText(cog.toString());
					return;
				} else if (graphT != null && graphT.equals("prototypic")) {
					String type = ((CGraph) cog).getPointerType();
					String labelType = StdaProjectView.this.last_pEnv.getVocabulary().getConceptTypeLabel(type,
							StdaProjectView.this.last_pEnv.getLanguage());
					if (labelType == null) {
						labelType = StdaProjectView.this.last_pEnv.getVocabulary().getRelationTypeLabel(type,
								StdaProjectView.this.last_pEnv.getLanguage());
					}
					if (labelType == null) {
						labelType = "?";
					}
					String text = ((CGraph) cog).getName() + " (" + labelType + ")";
					this.setText(text);
					this.setToolTipText(cog.toString());
					return;
				}

			}
			this.setText(cog.getName());
			this.setToolTipText(cog.toString());
		}

		/**
		 * The icon comes from the node itself, so icons follow the model and not the renderer.
		 */
		protected void setProjectIcon(ProjectNode node) {
			this.setIcon(node.getIcon());
		}
	}

	/**
	 * Exports the selected graph or script, accepts drops only onto set nodes under the matching
	 * category root, and performs the move or copy in the knowledge base.
	 */
	public class ProjectTreeTransferHandler extends TransferHandler implements UIResource, Comparator {

		@Override
		protected Transferable createTransferable(JComponent c) {
			// Only graphs and scripts can be dragged; folders, modules and other nodes return
			// null, so no drag starts.
			if (c instanceof JTree) {
				TreePath[] paths = StdaProjectView.this.tree.getSelectionPaths();
				if (paths == null || paths.length == 0) {
					return null;
				}
				ProjectModel model = (ProjectModel) StdaProjectView.this.tree.getModel();
				Object o = paths[0].getLastPathComponent();
				if (o instanceof ProjectNode) {
					Object cog = ((ProjectNode) o).getUserObject();
					if (cog instanceof CGraph || cog instanceof Script) {
						return new ProjectTransferableTreeNode(cog);

					}
				}

			}
			return null;
		}

		/**
		 * Orders tree paths by their displayed row, so paths on rows 3 and 7 compare as -4.
		 */
		public int compare(Object o1, Object o2) {
			int row1 = StdaProjectView.this.tree.getRowForPath(((TreePath) o1));
			int row2 = StdaProjectView.this.tree.getRowForPath(((TreePath) o2));
			return row1 - row2;
		}

		/**
		 * Gives the text the tree would display for a path, treating it as focused when its row is
		 * the lead selection row.
		 */
		String getDisplayString(TreePath path, boolean selected, boolean leaf) {
			int row = StdaProjectView.this.tree.getRowForPath(path);
			boolean hasFocus = (StdaProjectView.this.tree.getLeadSelectionRow() == row);
			Object value = path.getLastPathComponent();
			return StdaProjectView.this.tree.convertValueToText(value, selected, StdaProjectView.this.tree.isExpanded(row),
					leaf, row, hasFocus);
		}

		@Override
		public int getSourceActions(JComponent c) {
			// Both actions are offered; which one happens is read from the drop action in
			// importData.
			return COPY_OR_MOVE;
		}

		@Override
		public void exportDone(JComponent source, Transferable data, int action) {
		}

		@Override
		public boolean canImport(TransferSupport support) {
			if (!support.isDrop()) {
				return false;
			}
			if (support.isDataFlavorSupported(ProjectTransferableTreeNode.GRAPH_FLAVOR)
					|| support.isDataFlavorSupported(ProjectTransferableTreeNode.SCRIPT_FLAVOR)
					|| support.isDataFlavorSupported(DatalogFactoryTransferable.DATALOG_FLAVOR) || support.isDrop()) {
				JTree.DropLocation dropLocation = (JTree.DropLocation) support.getDropLocation();
				if (dropLocation.getPath() != null
						&& dropLocation.getPath().getLastPathComponent() instanceof ProjectNode) {
					CgObject transferData;
					try {
						Transferable transferable = support.getTransferable();
						transferData = (CGraph) transferable
								.getTransferData(ProjectTransferableTreeNode.GRAPH_FLAVOR);
					} catch (Exception e) {
						try {
							Transferable transferable = support.getTransferable();
							transferData = (CGraph) transferable
									.getTransferData(DatalogFactoryTransferable.DATALOG_FLAVOR);
						} catch (Exception e3) {
							try {
								Transferable transferable = support.getTransferable();
								transferData = (Script) transferable
										.getTransferData(ProjectTransferableTreeNode.SCRIPT_FLAVOR);
							} catch (IOException e2) {
								return false;
							} catch (UnsupportedFlavorException e2) {
								return false;
							}

						}

					}
					ProjectModel pmodel = (ProjectModel) StdaProjectView.this.tree.getModel();
					// The node dropped on; its parent names the category that decides acceptance.
					ProjectNode target = (ProjectNode) dropLocation.getPath().getLastPathComponent();
					if (transferData instanceof Rule) {
						if (target.getParent() == pmodel.getRuleRoot()) {
							return true;
						} else {
							return false;
						}
					} else if (transferData instanceof Script) {
						if (target.getParent() == pmodel.getScriptRoot()) {
							return true;
						} else {
							return false;
						}
					} else {
						String nature = ((CGraph) transferData).getNature();
						TreeNode parent = target.getParent();
						if ("fact".equals(nature) || "query".equals(nature) || "nconstraint".equals(nature)) {
							if (pmodel.getFactRoot() == parent || pmodel.getQueryRoot() == parent
									|| pmodel.getNConstraintRoot() == parent) {
								return true;
							} else {
								return false;
							}
						} else if ("prototypic".equals(nature)) {
							if (pmodel.getPrototypicRoot() == parent) {
								return true;
							} else {
								return false;
							}
						} else if ("pattern".equals(nature)) {
							if (pmodel.getPatternRoot() == parent) {
								return true;
							} else {
								return false;
							}
						}
					}
				}

			}

			return false;

		}

		@Override
		public boolean importData(TransferSupport support) {
			// Rechecks canImport so the acceptance rules live in one place, then reads the data
			// again in the same flavor order.
			if (!canImport(support)) {
				return false;
			}
			JTree.DropLocation dropLocation = (JTree.DropLocation) support.getDropLocation();
			TreePath path = dropLocation.getPath();
			Transferable transferable = support.getTransferable();
			CgObject transferData;
			try {
				transferData = (CGraph) transferable.getTransferData(ProjectTransferableTreeNode.GRAPH_FLAVOR);
			} catch (Exception e) {
				try {
					transferData = (CGraph) transferable.getTransferData(DatalogFactoryTransferable.DATALOG_FLAVOR);
				} catch (Exception e3) {
					try {
						transferData = (Script) transferable.getTransferData(ProjectTransferableTreeNode.SCRIPT_FLAVOR);
					} catch (IOException e2) {
						return false;
					} catch (UnsupportedFlavorException e2) {
						return false;
					}

				}

			}
			ProjectModel pmodel = (ProjectModel) StdaProjectView.this.tree.getModel();
			Object target = dropLocation.getPath().getLastPathComponent();
			if (target instanceof ProjectNode) {
				try {
					// Open editions are saved before the knowledge base is changed; a failure here
					// is only printed and the drop still goes on.
					StdaProjectView.this.last_pEnv.saveEditions();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (transferData instanceof CGraph) {
					String sourceSet = ((CGraph) transferData).getSet();
					String sourceNature = ((CGraph) transferData).getNature();
					// A graph with no nature gets "rule" or "fact" written into it, and that value
					// is also used later to find its old set folder.
					if (sourceNature == null) {
						if (transferData instanceof Rule) {
							((CGraph) transferData).setNature("rule");
							sourceNature = "rule";
						} else {
							((CGraph) transferData).setNature("fact");
							sourceNature = "fact";
						}
					}
					// Fact sets: a move deletes the original and re-adds the same object; a copy
					// clones it and appends "*" until the label search finds nothing, so "g"
					// becomes "Copy_of_g", or "Copy_of_g*" when that name is taken.
					if (pmodel.getFactRoot() == ((ProjectNode) target).getParent()) {
						if (support.getDropAction() == TransferHandler.MOVE) {
							StdaProjectView.this.last_pEnv.getKnowledgeBase().delete(transferData);

						} else if (support.getDropAction() == TransferHandler.COPY) {
							transferData = (CGraph) ((CGraph) transferData).clone();
							String graphLabel = "Copy_of_" + ((CGraph) transferData).getName();
							while (StdaProjectView.this.last_pEnv.getKnowledgeBase()
									.searchGraphSetByLabel(graphLabel) != null) {

								graphLabel += "*";
							}
							((CGraph) transferData).setName(graphLabel);
						}
						((CGraph) transferData).setSet(((ProjectNode) target).getUserObject().toString());
						((CGraph) transferData).setNature("fact");
						StdaProjectView.this.last_pEnv.getKnowledgeBase().addGraph((CGraph) transferData);

						// The model is reloaded before the lookup, since the new node only exists
						// once the model is rebuilt after addGraph.
						StdaProjectView.this.last_pEnv.reloadProjectModel();
						ProjectNode newNode = pmodel.getGraphNode((CGraph) transferData);
						TreePath newPath = new TreePath(newNode.getPath());
						StdaProjectView.this.tree.makeVisible(newPath);

						// The old set is reopened so both the source and the destination folders
						// stay in view.
						ProjectNode folder = pmodel.getSetRoot(sourceNature, sourceSet);
						// The source set is gone when the dropped item was the only one in it.
						if (folder != null)
							StdaProjectView.this.tree.expandPath(new TreePath(folder.getPath()));

						// Scrolls to and selects the dropped graph after its folders are open.
						StdaProjectView.this.tree.scrollRectToVisible(StdaProjectView.this.tree.getPathBounds(newPath));
						StdaProjectView.this.tree.setSelectionPath(newPath);
						// Marks the project's graphs as changed.
						StdaProjectView.this.last_pEnv.dirtyGraphSet();

						return true;
					} else if (pmodel.getQueryRoot() == ((ProjectNode) target).getParent()) {
						if (support.getDropAction() == TransferHandler.MOVE) {
							StdaProjectView.this.last_pEnv.getKnowledgeBase().delete(transferData);

						} else if (support.getDropAction() == TransferHandler.COPY) {
							transferData = (CGraph) ((CGraph) transferData).clone();
							String graphLabel = "Copy_of_" + ((CGraph) transferData).getName();
							while (StdaProjectView.this.last_pEnv.getKnowledgeBase()
									.searchGraphSetByLabel(graphLabel) != null) {

								graphLabel += "*";
							}
							((CGraph) transferData).setName(graphLabel);
						}
						((CGraph) transferData).setSet(((ProjectNode) target).getUserObject().toString());
						((CGraph) transferData).setNature("query");
						StdaProjectView.this.last_pEnv.getKnowledgeBase().addGraph((CGraph) transferData);

						StdaProjectView.this.last_pEnv.reloadProjectModel();
						ProjectNode newNode = pmodel.getGraphNode((CGraph) transferData);
						TreePath newPath = new TreePath(newNode.getPath());
						StdaProjectView.this.tree.makeVisible(newPath);

						ProjectNode folder = pmodel.getSetRoot(sourceNature, sourceSet);
						// The source set is gone when the dropped item was the only one in it.
						if (folder != null)
							StdaProjectView.this.tree.expandPath(new TreePath(folder.getPath()));

						StdaProjectView.this.tree.scrollRectToVisible(StdaProjectView.this.tree.getPathBounds(newPath));
						StdaProjectView.this.tree.setSelectionPath(newPath);
						StdaProjectView.this.last_pEnv.dirtyGraphSet();
						return true;
					} else if (pmodel.getNConstraintRoot() == ((ProjectNode) target).getParent()
							|| pmodel.getPrototypicRoot() == ((ProjectNode) target).getParent()
							|| pmodel.getPatternRoot() == ((ProjectNode) target).getParent()) {
						// Negative-constraint, prototypic and pattern sets share one branch; the
						// nature is set just below.
						if (support.getDropAction() == TransferHandler.MOVE) {
							StdaProjectView.this.last_pEnv.getKnowledgeBase().delete(transferData);

						} else if (support.getDropAction() == TransferHandler.COPY) {
							transferData = (CGraph) ((CGraph) transferData).clone();
							String graphLabel = "Copy_of_" + ((CGraph) transferData).getName();
							while (StdaProjectView.this.last_pEnv.getKnowledgeBase()
									.searchGraphSetByLabel(graphLabel) != null) {

								graphLabel += "*";
							}
							((CGraph) transferData).setName(graphLabel);
						}
						((CGraph) transferData).setSet(((ProjectNode) target).getUserObject().toString());
						// Prototypic and pattern graphs are only let into their own sets and keep their nature.
						if (!"prototypic".equals(sourceNature) && !"pattern".equals(sourceNature))
							((CGraph) transferData).setNature("nconstraint");
						StdaProjectView.this.last_pEnv.getKnowledgeBase().addGraph((CGraph) transferData);

						StdaProjectView.this.last_pEnv.reloadProjectModel();
						ProjectNode newNode = pmodel.getGraphNode((CGraph) transferData);
						TreePath newPath = new TreePath(newNode.getPath());
						StdaProjectView.this.tree.makeVisible(newPath);

						ProjectNode folder = pmodel.getSetRoot(sourceNature, sourceSet);
						// The source set is gone when the dropped item was the only one in it.
						if (folder != null)
							StdaProjectView.this.tree.expandPath(new TreePath(folder.getPath()));

						StdaProjectView.this.tree.scrollRectToVisible(StdaProjectView.this.tree.getPathBounds(newPath));
						StdaProjectView.this.tree.setSelectionPath(newPath);
						StdaProjectView.this.last_pEnv.dirtyGraphSet();
						return true;
					} else if (pmodel.getRuleRoot() == ((ProjectNode) target).getParent()) {
						// Rule sets check name clashes with searchRuleByLabel and add through
						// addRule, so the dropped object must be a Rule.
						if (support.getDropAction() == TransferHandler.MOVE) {
							StdaProjectView.this.last_pEnv.getKnowledgeBase().delete(transferData);

						} else if (support.getDropAction() == TransferHandler.COPY) {
							transferData = (CGraph) ((CGraph) transferData).clone();
							String ruleLabel = "Copy_of_" + ((CGraph) transferData).getName();
							while (StdaProjectView.this.last_pEnv.getKnowledgeBase()
									.searchRuleByLabel(ruleLabel) != null) {

								ruleLabel += "*";
							}
							((CGraph) transferData).setName(ruleLabel);
						}
						((CGraph) transferData).setSet(((ProjectNode) target).getUserObject().toString());
						((CGraph) transferData).setNature("rule");
						StdaProjectView.this.last_pEnv.getKnowledgeBase().addRule((Rule) transferData);

						StdaProjectView.this.last_pEnv.reloadProjectModel();
						ProjectNode newNode = pmodel.getGraphNode((CGraph) transferData);
						TreePath newPath = new TreePath(newNode.getPath());
						StdaProjectView.this.tree.makeVisible(newPath);
						ProjectNode folder = pmodel.getSetRoot(sourceNature, sourceSet);
						// The source set is gone when the dropped item was the only one in it.
						if (folder != null)
							StdaProjectView.this.tree.expandPath(new TreePath(folder.getPath()));

						StdaProjectView.this.tree.scrollRectToVisible(StdaProjectView.this.tree.getPathBounds(newPath));
						StdaProjectView.this.tree.setSelectionPath(newPath);
						StdaProjectView.this.last_pEnv.dirtyGraphSet();
						return true;
					}

				}

				else if (transferData instanceof Script) {
					// Scripts carry no nature; copies are named against searchScriptByLabel, and
					// the new node and the old folder are found through the script lookups.
					String sourceSet = ((Script) transferData).getSet();
					if (support.getDropAction() == TransferHandler.MOVE) {
						StdaProjectView.this.last_pEnv.getKnowledgeBase().delete(transferData);

					} else if (support.getDropAction() == TransferHandler.COPY) {
						transferData = (Script) ((Script) transferData).clone();
						String scriptLabel = "Copy_of_" + ((Script) transferData).getName();
						while (StdaProjectView.this.last_pEnv.getKnowledgeBase().searchScriptByLabel(scriptLabel) != null) {

							scriptLabel += "*";
						}
						((Script) transferData).setName(scriptLabel);
					}
					((Script) transferData).setSet(((ProjectNode) target).getUserObject().toString());
					StdaProjectView.this.last_pEnv.getKnowledgeBase().addScript((Script) transferData);

					StdaProjectView.this.last_pEnv.reloadProjectModel();
					ProjectNode newNode = pmodel.getScriptNode((Script) transferData);
					TreePath newPath = new TreePath(newNode.getPath());
					StdaProjectView.this.tree.makeVisible(newPath);

					ProjectNode folder = pmodel.getSetScriptRoot(sourceSet);
					// The source set is gone when the dropped item was the only one in it.
					if (folder != null)
						StdaProjectView.this.tree.expandPath(new TreePath(folder.getPath()));

					StdaProjectView.this.tree.scrollRectToVisible(StdaProjectView.this.tree.getPathBounds(newPath));
					StdaProjectView.this.tree.setSelectionPath(newPath);
					StdaProjectView.this.last_pEnv.dirtyGraphSet();
					return true;
				}
			}
			// Reached when the target is not a project node or a graph's target parent matches
			// none of the category roots.
			return false;
		}
	}

	/**
	 * Needs a loaded tree and a graph present in the model; makeVisible expands its ancestors
	 * before the path is scrolled to and selected.
	 */
	public void selectGraph(CGraph graph) {
		ProjectModel pmodel = (ProjectModel) this.tree.getModel();
		ProjectNode newNode = pmodel.getGraphNode(graph);
		TreePath newPath = new TreePath(newNode.getPath());
		this.tree.makeVisible(newPath);
		this.tree.scrollRectToVisible(this.tree.getPathBounds(newPath));
		this.tree.setSelectionPath(newPath);

	}

	/**
	 * Shows and selects a given node with the same expand, scroll and select steps as selectGraph,
	 * for a node already in the current tree.
	 */
	public void select(ProjectNode node) {
		TreePath newPath = new TreePath(node.getPath());
		this.tree.makeVisible(newPath);
		this.tree.scrollRectToVisible(this.tree.getPathBounds(newPath));
		this.tree.setSelectionPath(newPath);

	}

}
