/*
 * Shows a vocabulary's concept types as a tree above a one-column table of disjoint type sets, and
 * keeps both in step with the vocabulary model. The constructor wires an ExplorerManager whose
 * root node is filled by CTChildFactory, then adds a toolbar with the search combo and a Clear
 * button, and a split pane holding the tree and the table. Events handed to propertyChange refresh
 * display names, recheck leaf children, rebuild the root's children or reload the table. Table
 * popups send edits to editBannedType, whose dialog validation rewrites the BannedTypes entry and
 * then calls disjointTypesChanged.
 */
package fr.prineno.graphik.cogui.prj.edit.voc.ct;

import fr.prineno.graphik.cogcore.core.model.BannedTypes;
import fr.prineno.graphik.cogui.prj.edit.voc.TypeDialog;
import fr.prineno.graphik.cogui.prj.edit.voc.VocabularyTopComponent;
import fr.prineno.graphik.cogui.prj.util.CoguiUtilities;
import fr.prineno.graphik.cogui.prj.voc.ConceptType;
import fr.prineno.graphik.cogui.prj.voc.VocModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import org.openide.explorer.ExplorerManager;
import org.openide.explorer.ExplorerUtils;
import org.openide.explorer.view.BeanTreeView;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.nodes.NodeAdapter;
import org.openide.nodes.NodeMemberEvent;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ProxyLookup;
import org.openide.windows.WindowManager;

@SuppressWarnings("serial")
public class CTTreePanel extends JPanel implements ExplorerManager.Provider, PropertyChangeListener {

	/**
	 * Holds the tree's root context and selection; the BeanTreeView reaches it through
	 * getExplorerManager, since this panel is the ExplorerManager.Provider.
	 */
	private final transient ExplorerManager explorerManager = new ExplorerManager();
	private final JToolBar toolbar = new JToolBar();
	/**
	 * Backs the AbstractLookup that sits between the fixed objects and the explorer lookup inside
	 * the panel's ProxyLookup.
	 */
	private final InstanceContent content = new InstanceContent();
	private final BeanTreeView beanTreeView;

	/**
	 * Both are set by createBannedTypePanel, which the constructor calls, so they are non-null
	 * once construction ends.
	 */
	private BannedTypesTableModel btModel = null;
	private JTable table = null;

	protected VocModel vmodel;
	private SearchCTAction searchAction;
	private Lookup lookup;


	public CTTreePanel(VocModel vmodel) {
		super(new BorderLayout());
		this.vmodel = vmodel;
		// The assert runs after the assignment; with assertions off, a null model still fails on
		// the next line at getProject.
		assert vmodel != null;
		setName("Concept types");
		setToolTipText("Project: " + vmodel.getProject().getProjectDirectory().getPath());

		AbstractLookup abstrLookup = new AbstractLookup(content);

		ActionMap map = this.getActionMap();
		// These standard keys are passed to ExplorerUtils.createLookup below, so copy, cut, paste
		// and delete act on the nodes selected in the tree; delete is created with confirmation
		// on.
		map.put("copy-to-clipboard", ExplorerUtils.actionCopy(explorerManager));
		map.put("cut-to-clipboard", ExplorerUtils.actionCut(explorerManager));
		map.put("paste-from-clipboard", ExplorerUtils.actionPaste(explorerManager));
		map.put("delete", ExplorerUtils.actionDelete(explorerManager, true));

		// ProxyLookup searches its lookups in order, so the fixed model and panel are found before
		// anything in content or in the selected nodes' lookups.
		lookup = new ProxyLookup(new Lookup[]{
			Lookups.fixed(new Object[]{vmodel, this}),
			abstrLookup,
			ExplorerUtils.createLookup(explorerManager, map)
		});

		// create tree
		beanTreeView = new BeanTreeView();
		// The root carries no concept type, so it is hidden and its children show as the top
		// level.
		beanTreeView.setRootVisible(false);


		JScrollPane btPanel = createBannedTypePanel();
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
			beanTreeView, btPanel);
		// The tree takes 85% of any extra height when the split pane is resized, the table the
		// rest.
		splitPane.setResizeWeight(0.85);
		splitPane.setBorder(BorderFactory.createEmptyBorder());
		Dimension minimumSize = new Dimension(100, 50);
		btPanel.setMinimumSize(minimumSize);
		beanTreeView.setMinimumSize(minimumSize);

		add(splitPane, BorderLayout.CENTER);


		add(toolbar, BorderLayout.NORTH);
		toolbar.setLayout(new FlowLayout(FlowLayout.LEFT, 7, 7));
		toolbar.setFloatable(false);

		searchAction = new SearchCTAction(vmodel);
		Component combo = searchAction.getToolbarPresenter();
		combo.setMaximumSize(new Dimension(50, 12));
		toolbar.add(combo);

		Icon icon = ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/error.gif", true);
		// Clear only asks the search action to fill its combo again; the tree is left as it is.
		toolbar.add(new AbstractAction("Clear", icon) {
			@Override
			public void actionPerformed(ActionEvent e) {
				searchAction.populateComboBox();
			}

		});

		// The root is a ConceptTypeNode with a null type whose children come from CTChildFactory;
		// false makes Children.create build them synchronously.
		final AbstractNode rootNode = new ConceptTypeNode(Children.create(
			new CTChildFactory(vmodel, null), false), null, Lookups.fixed(new Object[]{vmodel}));
		explorerManager.setRootContext(rootNode);
		// Because the root is hidden, it is expanded again each time children are added or
		// removed, so the top level stays visible.
		rootNode.addNodeListener(new NodeAdapter() {
			@Override
			public void childrenAdded(NodeMemberEvent ev) {
				beanTreeView.expandNode(rootNode);
			}

			@Override
			public void childrenRemoved(NodeMemberEvent ev) {
				beanTreeView.expandNode(rootNode);
			}
		});

	}

	@Override
	public ExplorerManager getExplorerManager() {
		return explorerManager;
	}

	public Lookup getLookup() {
		return lookup;
	}

	/**
	 * Walks every node of the tree: visited holds the types on the path from the root, so a type
	 * reached through several parents is refreshed in each place. The root's lookup yields no
	 * type, and the HashSet records that null like any other value.
	 */
	private void refreshDisplayName(Node node, HashSet<ConceptType> visited) {
		ConceptType ct = node.getLookup().lookup(ConceptType.class);
		// A type already on the current path is skipped, which stops the recursion if the
		// hierarchy leads back to itself.
		if (!visited.contains(ct)) {
			visited.add(ct);
			if (node instanceof ConceptTypeNode) {
				((ConceptTypeNode) node).refreshDisplayName();
			}
			for (Node n : node.getChildren().getNodes()) {
				refreshDisplayName(n, visited);
			}
			visited.remove(ct);
		}
	}

	/*
	 * We call checkChildren for leaf nodes only because, for internal nodes, we
	 * can also observe the addition of edges "top-down" (common children are
	 * duplicated).
	 */
	private void checkChildren(Node node, HashSet<ConceptType> visited) {
		ConceptType ct = node.getLookup().lookup(ConceptType.class);
		if (!visited.contains(ct)) {
			visited.add(ct);
			if (node.isLeaf() && node instanceof ConceptTypeNode) {
				((ConceptTypeNode) node).checkChildren();
			} else {
				for (Node n : node.getChildren().getNodes()) {
					checkChildren(n, visited);
				}
			}
			// Removing the type on the way back lets other paths reach it again.
			visited.remove(ct);
		}
	}

	/**
	 * Two listeners share the table: the one on the table opens a menu for a row, and the one on
	 * the scroll pane offers only the add entry.
	 */
	protected JScrollPane createBannedTypePanel() {

		btModel = new BannedTypesTableModel();
		table = new JTable(btModel);
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				ListSelectionModel lsm = table.getSelectionModel();
				// A right press selects the row under the pointer, so the popup opened on release
				// applies to that row.
				if (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger()) {
					//A point on the screen
					Point p = e.getPoint();
					//Row under the mouse
					int rowNumber = table.rowAtPoint(p);
					//Selecting the row under mouse
					lsm.setSelectionInterval(rowNumber, rowNumber);
				}
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				ListSelectionModel lsm = table.getSelectionModel();
				if (!lsm.isSelectionEmpty() && e.getClickCount() == 2) {
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				ListSelectionModel lsm = table.getSelectionModel();
				if (!lsm.isSelectionEmpty() && e.getClickCount() == 1
					&& (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger())) {
					// row the popup applies to
					final int selectedRow = lsm.getMinSelectionIndex();

					JPopupMenu menu = new JPopupMenu();
					Action edit_action = new AbstractAction("Edit disjoint types", null) {
						@Override
						public void actionPerformed(ActionEvent evt) {
							String key = btModel.getBannedTypeKey(selectedRow);
							editBannedType(vmodel.getVoc().getBannedTypes().get(key));
						}
					};
					edit_action.setEnabled(true);
					menu.add(edit_action);
					menu.add(new AbstractAction("Add disjoint type", null) {
						@Override
						public void actionPerformed(ActionEvent evt) {
							ArrayList<String> ts = new ArrayList<String>();
							// A new set starts as two empty entries; validation later rejects any
							// result with fewer than two types.
							ts.add("");
							ts.add("");
							editBannedType(ts);
						}
					});
					menu.add(new AbstractAction("Delete", null) {
						@Override
						public void actionPerformed(ActionEvent evt) {
							String key = btModel.getBannedTypeKey(selectedRow);
							BannedTypes bt = vmodel.getVoc().getBannedTypes();
							// The entry is removed by the key of the chosen row, then the table is
							// reloaded and the window marked modified.
							bt.removeBannedType(key);
							disjointTypesChanged();
						}
					});
					menu.addSeparator();

					menu.show(table, e.getX(), e.getY());
				}
			}
		});


		final JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				if (e.getClickCount() == 1 && (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger())) {
					JPopupMenu menu = new JPopupMenu();
					menu.add(new AbstractAction("Add disjoint types", null) {
						@Override
						public void actionPerformed(ActionEvent evt) {
							ArrayList<String> ts = new ArrayList<String>();
							ts.add("");
							ts.add("");
							editBannedType(ts);
						}
					});
					menu.show(scrollPane, e.getX(), e.getY());
				}
			}
		});
		return scrollPane;
	}

	/**
	 * The disjoint types are saved with the vocabulary, so its window is told of a change.
	 */
	private void disjointTypesChanged() {
		// fireTableDataChanged makes the JTable ask the model again for rows and values, which it
		// reads live from BannedTypes.
		btModel.fireTableDataChanged();
		((VocabularyTopComponent) SwingUtilities.getAncestorOfClass(VocabularyTopComponent.class, this)).notifyModified();
	}

	/**
	 * Opens a TypeDialog on the given types and returns its isOK once setVisible returns. Its
	 * validation replaces the old set with the edited one. For example, editing {A,B} to {A,B,C}
	 * removes the key built from {A,B}, adds the list {A,B,C}, and then selects the row whose
	 * stored set makes the same key.
	 */
	protected boolean editBannedType(final Collection<String> bt) {
		TypeDialog tDialog = new TypeDialog(vmodel, bt) {
			@Override
			public boolean validation() {
				String[] types = getTypes();
				// The two-type minimum is checked on what normalize returns, not on the raw dialog
				// entries.
				types = vmodel.getVoc().getConceptTypeHierarchy().normalize(types);
				if (types.length < 2) {
					return false;
				}
				ArrayList<String> list = new ArrayList<String>();
				for (int i = 0; i < types.length; ++i) {
					list.add(types[i]);
				}
				// initialKey is built from the parameter bt before the local BannedTypes bt
				// declared below shadows that name.
				String initialKey = BannedTypes.makeKey(bt);
				String newKey = BannedTypes.makeKey(list);

				BannedTypes bt = vmodel.getVoc().getBannedTypes();
				bt.removeBannedType(initialKey);
				bt.addBannedType(list);
				disjointTypesChanged();

				// Rows are counted in keySet order, the same order getBannedTypeKey uses, so row
				// matches the table's row for the new set.
				int row = 0;
				for (String key : bt.keySet()) {
					if (BannedTypes.makeKey(bt.get(key)).equals(newKey)) {
						table.getSelectionModel().setSelectionInterval(row, row);
						break;
					}
					++row;
				}
				return true;
			}
		};
		tDialog.setLocationRelativeTo(WindowManager.getDefault().getMainWindow());
		tDialog.setVisible(true);
		return tDialog.isOK();
	}

	/**
	 * Keeps no rows of its own: every call reads the vocabulary's current BannedTypes, so callers
	 * only need to fire change events.
	 */
	protected class BannedTypesTableModel extends AbstractTableModel {

		private static final long serialVersionUID = -1L;
		private String[] column_names = {"Disjoint types"};

		public BannedTypesTableModel() {
		}

		@Override
		@SuppressWarnings("rawtypes")
		public Class getColumnClass(int c) {
			Class cl = null;
			Object o = getValueAt(0, c);
			if (o != null) {
				cl = o.getClass();
			}
			if (cl == null) {
				try {
					cl = Class.forName("String");
				} catch (ClassNotFoundException e) {
				}
			}
			return cl;
		}

		@Override
		public boolean isCellEditable(int row, int col) {
			return false;
		}

		@Override
		public int getColumnCount() {
			return column_names.length;
		}

		@Override
		public String getColumnName(int col) {
			return column_names[col];
		}

		@Override
		public int getRowCount() {
			// There is one row per disjoint set held by BannedTypes.
			return vmodel.getVoc().getBannedTypes().bannedTypeSize();
		}

		@Override
		public Object getValueAt(int row, int col) {
			String key = getBannedTypeKey(row);
			TreeSet<String> typeSet = vmodel.getVoc().getBannedTypes().get(key);
			if (typeSet == null) {
				System.out.println("bt not found for key=" + key);
			}
			// The set's types are copied in TreeSet order and joined into one label by
			// CoguiUtilities.ctLabel with ";" between them.
			String[] bt = new String[typeSet.size()];
			int i = 0;
			for (String type : typeSet) {
				bt[i++] = type;
			}
			return CoguiUtilities.ctLabel(vmodel, bt, ";");
		}

		/**
		 * Maps a row index to the key at that position in keySet iteration. The key list is copied
		 * on each call, and row numbers hold only while that iteration order stays the same.
		 */
		public String getBannedTypeKey(int row) {
			BannedTypes bannedTypes = vmodel.getVoc().getBannedTypes();
			ArrayList<String> keys = new ArrayList<String>(bannedTypes.keySet());
			return keys.get(row);
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Property names not listed here are ignored.
		switch (evt.getPropertyName()) {
			case "LANG":
			case "RENAME_CT":
			case "UPD_CT_NAMESPACE":
				// currently we are forced to recompute the display names for the whole tree...
				refreshDisplayName(explorerManager.getRootContext(), new HashSet<ConceptType>());
				break;
			case "ADD_CT_EDGE":
				// A new edge is checked from the leaves only, as the comment on checkChildren
				// explains.
				checkChildren(explorerManager.getRootContext(), new HashSet<ConceptType>());
				break;
			case "ADD_DISJUNCTION":
				// This only reloads the table and, unlike disjointTypesChanged, does not mark the
				// vocabulary window modified.
				btModel.fireTableDataChanged();
				break;
			// A type's new id changes the key its parent's children hold: the tree is built again.
			case "UPD_CT_ID":
				((ConceptTypeNode) explorerManager.getRootContext()).checkChildren();
				break;
		}
	}

}
