/*
 * Shows one vocabulary type hierarchy (concept, relation or nesting, picked by the int passed to
 * the constructor) as a tree in a docking view, and for concept types also a table of banned type
 * sets beneath it. updateView is the entry point: a new project rebuilds the tree, its cell
 * editor, drop target and delete key handling, then createComponent assembles the toolbar, status
 * bar, mouse popups and split pane; passing the same project again only refreshes the tree and
 * table. The handlers share last_pEnv, tree, table and btModel. Drag and drop re-parenting is
 * accepted only while dndOn, toggled from the toolbar, is true, and goes through the open graph
 * edition for the type when there is one, otherwise straight to the hierarchy.
 */
package fr.prineno.graphik.cogui.appli.stda.view;

import fr.prineno.graphik.cogcore.core.model.BannedTypes;
import fr.prineno.graphik.cogcore.core.model.IEdge;
import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogcore.core.util.Hierarchy;
import fr.prineno.graphik.cogui.edit.action.CoguiAction;
import fr.prineno.graphik.cogui.edit.action.edit.DNDModeAction;
import fr.prineno.graphik.cogui.edit.action.edit.DeleteTypeAction;
import fr.prineno.graphik.cogui.edit.action.edit.EditHierarchyAction;
import fr.prineno.graphik.cogui.edit.action.edit.ProposeSignatureAction;
import fr.prineno.graphik.cogui.edit.action.edit.TranslateAction;
import fr.prineno.graphik.cogui.edit.action.edit.UpdateTypeIdAction;
import fr.prineno.graphik.cogui.edit.action.project.ExpandCollapseTreeAction;
import fr.prineno.graphik.cogui.edit.action.project.NewTypeAction;
import fr.prineno.graphik.cogui.edit.dialog.RTSignatureDialog;
import fr.prineno.graphik.cogui.edit.dialog.TypeDialog;
import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;
import fr.prineno.graphik.cogui.edit.edition.VocabularyTreeCellEditor;
import fr.prineno.graphik.cogui.edit.edition.factory.KindOfConnection;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedEdge;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.TypeVertex;
import fr.prineno.graphik.cogui.edit.edition.transfer.HierarchyTransferableTreeNode;
import fr.prineno.graphik.cogui.edit.prefs.LanguageProperty;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.CoguiUtils;
import fr.prineno.graphik.cogui.edit.util.HierarchyJTree;
import fr.prineno.graphik.cogui.edit.util.IconFactory;
import fr.prineno.graphik.cogui.edit.util.SmallButton;
import fr.prineno.graphik.cogui.edit.view.TypeView;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetContext;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.infonode.docking.View;

/**
 * View containing type hierarchy trees;
 *
 */
public class StdaTypeView extends View implements TypeView {
	/**
	 * Project currently shown; updateView compares it by identity to choose between a refresh and
	 * a full rebuild, and null means nothing is loaded.
	 */
	private ICoguiProject last_pEnv= null;
	/**
	 * Replaced on every project change and set to null when there is no project, so handlers
	 * created for an older tree are discarded with the old component.
	 */
	private HierarchyJTree tree = null;
	private JTable table =null;
	/**
	 * Only set when the concept view builds its banned types panel; in other views it stays null
	 * and updateView skips the table refresh.
	 */
	private BannedTypesTableModel btModel = null;
	/**
	 * Selects the title, icon and hierarchy, and whether the relation-only popup items and the
	 * concept-only banned types panel appear.
	 */
	protected int type;
	/**
	 * Written only by the toolbar's drag and drop mode actions; while false, dragEnter rejects
	 * every drag.
	 */
	protected boolean dndOn = false;
	
	/**
	 * The nested conditional falls through to the nesting icon for any type that is neither
	 * concept nor relation. The placeholder label stays until updateView supplies a project, and
	 * closing is disabled so the view stays docked.
	 */
	public StdaTypeView(int type) {
		super(titleOf(type),
			  type == Vocabulary.CONCEPT_TYPE ? 
					  IconFactory.getImageIcon("concept_type.png") :
				  type == Vocabulary.RELATION_TYPE ? 
						  IconFactory.getImageIcon("relation_type.png") :
					  IconFactory.getImageIcon("nesting_type.png"),
			  new JLabel("no type loaded"));
		
		this.type = type;
		getWindowProperties().setCloseEnabled(false);
	} 
	
	/**
	 * Needs updateView to have been called with a non-null project, since both last_pEnv and tree
	 * are dereferenced. Only a change that is neither a selection nor a move marks the vocabulary
	 * dirty; every change is passed on to the tree.
	 */
	public void editorChanged(JGraphEdition edition, boolean selection, boolean move) {
		if (! selection && ! move)
			last_pEnv.dirtyVocabulary();
		tree.editorChanged(edition, selection, move);
	}

	/**
	 * Static because it is called inside the super(...) call, before any instance field exists.
	 */
	private static String titleOf(int type) {
		switch (type) {
		case Vocabulary.CONCEPT_TYPE: return "Concept types";
		case Vocabulary.RELATION_TYPE: return "Relation types";
		case Vocabulary.NESTING_TYPE: return "Nesting types";
		default: return "Unknown types";
		}
	}
	/**
	 * Same project: the existing tree and table are refreshed in place. Different project,
	 * including null: the tree is rebuilt and the whole component replaced, and with a null
	 * project createComponent returns a placeholder label.
	 */
	public void updateView(ICoguiProject pEnv) {
		if(pEnv == last_pEnv) {
			if(tree != null)
				tree.update();
			if(btModel != null)
				btModel.fireTableDataChanged();
		}
		else {
			last_pEnv= pEnv;
			if(pEnv == null)
				tree= null;
			else {
				// searchableString is overridden so tree search matches the type's label in the
				// project's current language rather than its id; a missing label becomes an empty
				// string so search never gets null.
				tree= new HierarchyJTree(last_pEnv,type,false) {
					protected String searchableString(String object) {
						String s = StdaTypeView.this.last_pEnv.getVocabulary().getTranslator(StdaTypeView.this.type).getLabel(object, StdaTypeView.this.last_pEnv.getLanguage());
						return (s == null) ? "" : s; 
					}						
				};

				// The cast assumes the tree's renderer is a DefaultTreeCellRenderer.
				tree.setCellEditor(new VocabularyTreeCellEditor(last_pEnv,tree, (DefaultTreeCellRenderer) tree.getCellRenderer()));
				// The drop target registers itself on the tree in its constructor, so the instance
				// does not need to be kept.
				new TreeDropTarget(tree, pEnv.getVocabulary().getHierarchy(type));
				
				// Delete and Backspace both delete the selected type; the action gets the selected
				// row's bounds origin shifted by 20 pixels in each direction as its position.
				tree.addKeyListener(new KeyAdapter() {
					public void keyPressed(KeyEvent e) {
						if (e.getKeyCode() == KeyEvent.VK_DELETE ||
						    e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
							TreePath selPath = tree.getSelectionPath();
							if (selPath != null) {
								Hierarchy.HNode node = (Hierarchy.HNode) selPath.getLastPathComponent();
								Rectangle rect = tree.getPathBounds(selPath);
								DeleteTypeAction deleteTypeAction = new DeleteTypeAction(last_pEnv, tree, node, (int) rect.getX()+20, (int) rect.getY()+20);
								deleteTypeAction.actionPerformed(null);
							}
						}
					}
				});
			}
			// Rebuilding the component here is what wires the new tree into the view; the mouse
			// listener and status bar are attached inside createComponent.
			setComponent(createComponent());
		}
	}
	
	/**
	 * Runs once per createComponent call, and each call follows a rebuild of the tree, so each
	 * tree gets one listener.
	 */
	private void addTreeMouseListener() {
		  MouseListener ml = new MouseAdapter() {
		      public void mousePressed(MouseEvent e) {
		          int selRow = tree.getRowForLocation(e.getX(), e.getY());
		          TreePath selPath = tree.getPathForLocation(e.getX(), e.getY());
		          if(selRow != -1) {
		              TreeNode lastPathComponent = (TreeNode) selPath.getLastPathComponent();
		          }
		      }
		      // Three cases: a single right click on a row opens the full menu for that type, a
		      // double left click on a row opens the hierarchy editor on that type, and a right
		      // click outside any row opens a reduced menu.
		      public void mouseReleased(MouseEvent e) {
		          int selRow = tree.getRowForLocation(e.getX(), e.getY());
		          final int x = e.getX();
		          final int y = e.getY();
		          final TreePath selPath = tree.getPathForLocation(e.getX(), e.getY());
		          if(selRow != -1) {
		              if(e.getClickCount() == 1 && (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger())) {
		            	  // The clicked row is selected before the menu is built so that the menu
		            	  // and its actions refer to the node under the pointer.
		            	  tree.setSelectionPath(selPath);
		            	  final Hierarchy.HNode node = (Hierarchy.HNode) selPath.getLastPathComponent();

		            	  JPopupMenu menu = new JPopupMenu();
		            	  // Starts in-place editing through the VocabularyTreeCellEditor; the flag
		            	  // icon of the current language marks which label is being edited.
		            	  AbstractAction editLabelAction = new AbstractAction("Edit label") {
		            		  public void actionPerformed(ActionEvent evt) {
		            			  tree.startEditingAtPath(selPath);
		            		  }
		            	  };
		            	  String lang = last_pEnv.getLanguage();
		            	  ImageIcon icon = LanguageProperty.getFlagIcon(lang);
		            	  if (icon != null) {
		            		  editLabelAction.putValue(
		            				  AbstractAction.SMALL_ICON, 
		            				  icon);
		            	  }
		            	  menu.add(editLabelAction);
		            	  TranslateAction translateAction = new TranslateAction(last_pEnv, node.cog, type);
		            	  menu.add(translateAction);
		            	  UpdateTypeIdAction changeIdAction = new UpdateTypeIdAction(last_pEnv, node.cog, type);
		            	  menu.add(changeIdAction);
		            	  // Signature editing and proposal only make sense for relation types, so
		            	  // they are added only in the relation view.
		            	  if (type == Vocabulary.RELATION_TYPE) {
		            		  menu.add(new AbstractAction("Edit signature...") {
		                    	  public void actionPerformed(ActionEvent evt) {
		                    		  RTSignatureDialog dialog = new RTSignatureDialog(last_pEnv, node.cog);
		                    		  CoguiUtils.centerDialog(dialog);
		                    		  dialog.setVisible(true);
		                    	  }
		                      });
		            		  ProposeSignatureAction ppAction = new ProposeSignatureAction(last_pEnv, node.cog);
		            		  menu.add(ppAction);
		            	  }
                          // The Delete submenu is filled lazily each time it opens, from a fresh
                          // DeleteTypeAction; removeAll first keeps repeated openings from
                          // stacking duplicate items.
                          final JMenu menu_delete = new JMenu("Delete");
                          menu_delete.setMnemonic('D');
                          menu_delete.addMenuListener(new MenuListener() {
                        	public void menuCanceled(MenuEvent e) {
                        	}
                        	public void menuDeselected(MenuEvent e) {
							}
                        	public void menuSelected(MenuEvent e) {
								menu_delete.removeAll();
								DeleteTypeAction deleteTypeAction = 
									new DeleteTypeAction(last_pEnv, tree, node, x, y);
						    	JMenuItem[] items = deleteTypeAction.getDeleteMenuItems();
						    	for (int i=0; i<items.length; i++)
						    		menu_delete.add(items[i]);
							}
                          });
                          menu_delete.setIcon(IconFactory.getImageIcon("delete2.gif"));
                          menu.add(menu_delete);

		            	  menu.addSeparator();

		            	  // Unlike the empty-area menu below, the node-bound forms of
		            	  // NewTypeAction and EditHierarchyAction are given the clicked type.
		            	  NewTypeAction newTypeAction = 
		            		  new NewTypeAction(last_pEnv, tree, node, type);
		            	  menu.add(newTypeAction);

		            	  menu.addSeparator();

		            	  EditHierarchyAction editHierarchyAction =
		            		  new EditHierarchyAction(last_pEnv, type, node.cog);
		            	  menu.add(editHierarchyAction);

		            	  menu.show(tree, e.getX(), e.getY());

		              } else if(e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
		                  // The hierarchy editor for this type is opened before showTypeOnGraph,
		                  // so the type is shown on that editor's graph.
		                  tree.setSelectionPath(selPath);
		                  Hierarchy.HNode node = (Hierarchy.HNode) selPath.getLastPathComponent();
		            	  last_pEnv.editHierarchy(type);
		            	  last_pEnv.showTypeOnGraph(type, node.cog);
		              }
		          } else {
		        	  // With no row under the pointer there is no node, so only creation and
		        	  // hierarchy editing are offered.
		        	  if (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger()) {
		        		  JPopupMenu menu = new JPopupMenu();

		        		  CoguiAction newTypeAction = 
		        			  new NewTypeAction(last_pEnv, tree, type);
		        		  menu.add(newTypeAction);

		        		  menu.addSeparator();

		        		  EditHierarchyAction editHierarchyAction =
		        			  new EditHierarchyAction(last_pEnv, type);
		        		  menu.add(editHierarchyAction);

		        		  menu.show(tree, e.getX(), e.getY());
		        	  }
		          }
		      }		   
		  };
		  tree.addMouseListener(ml);
	}

	/**
	 * An empty hierarchy with a positive type shows only a button; once its action has run (super
	 * first), the button is swapped for the toolbar and tree, without the status bar that the
	 * normal path adds.
	 */
	protected Component createComponent()
	{
		 if(last_pEnv == null)
			return new JLabel("No hierarchy loaded");
		 JPanel panel = new JPanel();
		 panel.setLayout(new BorderLayout());
		 Hierarchy hp = last_pEnv.getVocabulary().getHierarchy(type);
		if (hp.getRoots().length==0 && type>0) {
			JButton button = new JButton();
			button.setAction(new EditHierarchyAction(last_pEnv, type) {
				public void actionPerformed(ActionEvent event) {
					super.actionPerformed(event);
				    panel.remove(button);
					panel.add(StdaTypeView.this.createToolBar(), BorderLayout.NORTH);
					panel.add(new JScrollPane(StdaTypeView.this.tree), BorderLayout.CENTER);
					panel.revalidate();
					panel.repaint();
				}
			    });
		    panel.add(button, BorderLayout.NORTH);
		}
		else {
		     panel.add(createToolBar(), BorderLayout.NORTH);
		     final JScrollPane scrollPane = new JScrollPane(tree);
		     panel.add(scrollPane, BorderLayout.CENTER);
		     panel.add(createStatusBar(), BorderLayout.SOUTH);
		}
		// Attached in both branches, so the tree already has its popup handling when the button
		// path later reveals it.
		addTreeMouseListener();
		// For concepts the tree panel and banned types panel share a vertical split; resize weight
		// 0.75 gives the tree three quarters of any extra height, and the 100 by 50 minimum on
		// both sides limits how far the divider can be dragged.
		if (type == Vocabulary.CONCEPT_TYPE) {
			final JPanel btPanel = getBannedTypePanel();
			JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, panel, btPanel);
			splitPane.setOneTouchExpandable(true);
			splitPane.setResizeWeight(0.75);
			Dimension minimumSize = new Dimension(100, 50);
			btPanel.setMinimumSize(minimumSize);
			panel.setMinimumSize(minimumSize);
			return splitPane;
		} else {
			return panel;
		}
	}

	/**
	 * Creates a new model and table on every call, replacing the fields that updateView and
	 * editBannedType use.
	 */
	protected JPanel getBannedTypePanel() {
		JPanel panel = new JPanel(new BorderLayout());

		btModel = new BannedTypesTableModel();
		
	     table = new JTable(btModel);
	     table.addMouseListener(new MouseAdapter() {
	    	 // A right press selects the row under the pointer, so the popup opened on release
	    	 // acts on that row.
	    	 public void mousePressed(MouseEvent e) {
	    		 ListSelectionModel lsm = table.getSelectionModel();
	    		 if (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger()) {
	    			 Point p = e.getPoint();
		    		 int rowNumber = table.rowAtPoint(p);
		    		 lsm.setSelectionInterval(rowNumber, rowNumber);
	    		 }
	    	 }
		     public void mouseClicked(MouseEvent e) {
	    		 ListSelectionModel lsm = table.getSelectionModel();
	    		 if (!lsm.isSelectionEmpty()) {
	    			 if (e.getClickCount()==2) {
	    			 }
	    		 }
	    	}
		     // The popup needs a non-empty selection and a single click; selectedRow is captured
		     // when the menu opens, and each action resolves it to a key only when chosen.
		     public void mouseReleased(MouseEvent e) {
	    		 ListSelectionModel lsm = table.getSelectionModel();
	    		 if (!lsm.isSelectionEmpty() && e.getClickCount()==1) {
	    			 if (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger()) {
	    				 final int selectedRow = lsm.getMinSelectionIndex();
	    				 JPopupMenu menu = new JPopupMenu();
	    				 // Opens the dialog on the current set; validation removes it under its
	    				 // old key and stores the edited set.
	    				 Action edit_action = 
	    					 new AbstractAction("Edit banned type", null) {
	    					 public void actionPerformed(ActionEvent evt) {
	    						 String key = btModel.getBannedTypeKey(selectedRow);
	    						 editBannedType(last_pEnv.getVocabulary().getBannedTypes().get(key));
	    					 }
	    				 };
	    				 edit_action.setEnabled(true);
	    				 menu.add(edit_action);
			    		 // Starts the dialog with two empty entries; validation later demands at
			    		 // least two types after normalization.
			    		 menu.add(new AbstractAction("Add banned type", null) {
			    			 public void actionPerformed(ActionEvent evt) {
			                   ArrayList<String> ts = new ArrayList<String>();
			                   ts.add("");
			                   ts.add("");
			                   editBannedType(ts);
			    			 }
			     		});
			    		 // Removes by the key at the captured row, then refreshes so the rows are
			    		 // re-read from the vocabulary.
			    		 menu.add(new AbstractAction("Delete", null) {
			    			 public void actionPerformed(ActionEvent evt) {
								 String key = btModel.getBannedTypeKey(selectedRow);
			    				 BannedTypes bt = last_pEnv.getVocabulary().getBannedTypes();
								 bt.removeBannedType(key);
			    				 btModel.fireTableDataChanged();
			    			 }
			     		});

	    				 menu.addSeparator();

	    				 menu.show(table, e.getX(), e.getY());
	    			 }    		    	  
	    		 }
			 }
	     });
	     final JScrollPane scrollPane = new JScrollPane(table);
	     // A right release on the scroll pane itself, rather than on a table row, offers only
	     // adding a new set.
	     scrollPane.addMouseListener(new MouseAdapter() {
	         public void mouseReleased(MouseEvent e) {
		    	  if(e.getClickCount() == 1 && 
	    		      (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger())) {
		    		  JPopupMenu menu = new JPopupMenu();
		    		  menu.add(new AbstractAction("Add a banned type", null) {
		    			  public void actionPerformed(ActionEvent evt) {
		    				  ArrayList<String> ts = new ArrayList<String>();
		    				  ts.add("");
		    				  ts.add("");
		    				  editBannedType(ts);
		    			  }
		     		});
			    	  menu.show(panel, e.getX(), e.getY());
		    	  }
	         }
	     });

         panel.add(scrollPane, BorderLayout.CENTER);

         return panel;
	}
	
	/**
	 * Shows the dialog and returns its isOK() once setVisible returns; the change is stored inside
	 * validation, not here.
	 */
	protected boolean editBannedType(final Collection<String> bt) {
		TypeDialog tDialog = new TypeDialog(last_pEnv, type, bt) {
			public boolean validation() {
				String[] types = getTypes();
				// Normalized against the concept hierarchy whatever this view's type. With
				// fewer than two types left, validation fails and nothing is stored.
				types = StdaTypeView.this.last_pEnv.getVocabulary().getHierarchy(Vocabulary.CONCEPT_TYPE).normalize(types);
				if (types.length < 2)
					return false;
				// initialKey is computed from the parameter before the local bt below shadows it;
				// removing the old key before adding lets an edit replace its entry instead of
				// duplicating it.
				ArrayList<String> list = new ArrayList<String>();
				for (int i=0; i < types.length; i++)
					list.add(types[i]);
				String initialKey = BannedTypes.makeKey(bt);
				String newKey = BannedTypes.makeKey(list);
				BannedTypes bt = StdaTypeView.this.last_pEnv.getVocabulary().getBannedTypes();
				bt.removeBannedType(initialKey);
				bt.addBannedType(list);
			    StdaTypeView.this.btModel.fireTableDataChanged();
			    // The row index is counted over keySet in the same order that getBannedTypeKey
			    // uses, so the selected row is the one holding the new set.
			    int row = 0;
			    for (String key : bt.keySet())		
			    	if (BannedTypes.makeKey(bt.get(key)).equals(newKey)) {
			    		StdaTypeView.this.table.getSelectionModel().setSelectionInterval(row,row);
			    		break;
			    	} else
			    		row++;
			    return true;
			}
		};
		CoguiUtils.centerDialog(tDialog);
		tDialog.setVisible(true);
		return tDialog.isOK();		
	}
	
	/**
	 * The label stays empty until the first selection event, then shows the toString of the last
	 * node in the event's path.
	 */
	protected JLabel createStatusBar()
	{
		final JLabel bar = new JLabel();
		tree.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener()
		{
			public void valueChanged(TreeSelectionEvent e)
			{
				Hierarchy.HNode node= (Hierarchy.HNode)e.getPath().getLastPathComponent();
				bar.setText(node.toString());
			}
		});
		return bar;
	}

	/**
	 * The drag and drop mode action is given two actions, one setting dndOn to true and one to
	 * false; which one runs when is decided by DNDModeAction.
	 */
	protected JToolBar createToolBar()
	{
		JToolBar toolbar= new JToolBar();
		ExpandCollapseTreeAction expandAction = new ExpandCollapseTreeAction(last_pEnv, tree, type, true);
		toolbar.add(new SmallButton(expandAction));
		ExpandCollapseTreeAction collapseAction= new ExpandCollapseTreeAction(last_pEnv, tree, type, false);
		toolbar.add(new SmallButton(collapseAction));
		toolbar.addSeparator();
		DNDModeAction paction = 
			new DNDModeAction(last_pEnv, 
				new AbstractAction() {
			       public void actionPerformed(ActionEvent e) {
			    	   dndOn = true;
			       }},
			   new AbstractAction() {
					  public void actionPerformed(ActionEvent e) {
						  dndOn = false;
					  }});
		toolbar.add(new SmallButton(paction));                           		
		return toolbar;
	}

	/**
	 * Both lookups go through the tree, so they need a project to have been loaded first.
	 */
	public void showType(String id) {
		tree.selectAndShowNode(id);
	}
	
	public void showTypes(ArrayList<String> ids) {
		tree.selectAndShowNodes(ids);
	}
	

	/**
	 * Drop target re-parenting a dragged type under the type it is dropped on.
	 */
	class TreeDropTarget implements DropTargetListener {

		  /**
		   * Kept so the tree stays registered as a drop component for the lifetime of this object.
		   */
		  DropTarget target;
		  HierarchyJTree targetTree;
		  Hierarchy typeH;

		  /**
		   * Creating the DropTarget with the tree as component is what makes the tree accept drops
		   * through this listener.
		   */
		  public TreeDropTarget(HierarchyJTree tree, Hierarchy typeH) {
		    targetTree = tree;
		    target = new DropTarget(targetTree, this);
		    this.typeH = typeH;
		  }

		  /**
		   * Uses the closest path, so a drag over blank space below the last row targets the
		   * nearest row instead of nothing.
		   */
		  private TreeNode getNodeForEvent(DropTargetDragEvent dtde) {
		    Point p = dtde.getLocation();
		    DropTargetContext dtc = dtde.getDropTargetContext();
		    JTree tree = (JTree) dtc.getComponent();
		    TreePath path = tree.getClosestPathForLocation(p.x, p.y);
		    return (TreeNode) path.getLastPathComponent();
		  }

		  /**
		   * A drag is accepted only in drag and drop mode, over a hierarchy node, with a payload
		   * whose first element is a TypeVertex that differs from the target and is neither kind
		   * of the other. Checking isKindOf both ways rejects any ancestor or descendant, e.g.
		   * dropping A onto its own subtype B.
		   */
		  public void dragEnter(DropTargetDragEvent dtde) {
			if (!dndOn) {
			    dtde.rejectDrag();
			    return;
			}
		    TreeNode node = getNodeForEvent(dtde);
		    if (node instanceof Hierarchy.HNode &&
		        dtde.getTransferable().isDataFlavorSupported(HierarchyTransferableTreeNode.NODE_FLAVOR)) {
		    	try {
		    	ArrayList nodes = (ArrayList) dtde.getTransferable().getTransferData(HierarchyTransferableTreeNode.NODE_FLAVOR);
		    	if (nodes.size()>0 && nodes.get(0) instanceof TypeVertex) {
		    		String typeId = ((TypeVertex) nodes.get(0)).getId();
		    		if (! typeId.equals(((Hierarchy.HNode) node).cog) && 
		    			! typeH.isKindOf(((Hierarchy.HNode) node).cog,typeId) &&
		    			! typeH.isKindOf(typeId,((Hierarchy.HNode) node).cog)) {
		    			dtde.acceptDrag(dtde.getDropAction());
		    			return;
		    		}
		    	}
		    	} catch (Exception e) {
			 		e.printStackTrace();
		    	}
		    }
			dtde.rejectDrag();
		  }
	
		  /**
		   * Repeats the dragEnter checks at every move, so acceptance follows whichever node is
		   * under the pointer.
		   */
		  public void dragOver(DropTargetDragEvent dtde) { 
			  dragEnter(dtde); 
		  }
		  public void dragExit(DropTargetEvent dte) { }
		  public void dropActionChanged(DropTargetDragEvent dtde) { }

		  /**
		   * The drop target is the node closest to the drop point. A move first drops the dragged
		   * type's links where it is the source, which the code marks as links to its parents, so
		   * the target ends up as its new parent; any other action keeps existing parents and adds
		   * one more.
		   */
		  public void drop(DropTargetDropEvent dtde) {
		    Point pt = dtde.getLocation();
		    DropTargetContext dtc = dtde.getDropTargetContext();
		    HierarchyJTree tree = (HierarchyJTree ) dtc.getComponent();
		    TreePath parentpath = tree.getClosestPathForLocation(pt.x, pt.y);
		    Hierarchy.HNode parent = (Hierarchy.HNode ) parentpath.getLastPathComponent();
			try {
				ArrayList nodes = (ArrayList) dtde.getTransferable().getTransferData(HierarchyTransferableTreeNode.NODE_FLAVOR);
				TypeVertex droppedNode= (TypeVertex ) nodes.get(0);
			    if(droppedNode != null) {
			      dtde.acceptDrop(dtde.getDropAction());
			      // With a graph edition open for this type the change goes through the edition's
			      // vertices and edges; otherwise the hierarchy is edited directly.
			      JGraphEdition edition = last_pEnv.getEditionHandler().getEdition(type);
			      if (edition != null) {
		  			 KindOfConnection cnxFactory = new KindOfConnection(last_pEnv);
		  			 ArrayList<DisplayedEdge> edges = new ArrayList<DisplayedEdge>();
		  			 DisplayedVertex v1 = edition.getVertex(droppedNode.getId());
		  			 DisplayedVertex v2 = edition.getVertex(parent.cog);
		  			 // If either type is not displayed in the edition, nothing is changed, yet the
		  			 // drop is still completed below.
		  			 if (v1 != null && v2!=null) {
		  			    if (dtde.getDropAction() == DnDConstants.ACTION_MOVE)
		  			    	// remove links between droppedNode and its parents
		      			    for (IEdge edge : last_pEnv.getVocabulary().getHierarchy(tree.getTypeHierarchy()).edgeSet(droppedNode.getId())) {
		      			    	if (edge.getSource().equals(droppedNode.getId()))
		      			    		edition.removeEdges(edge.getTarget(),droppedNode.getId());
		      			    }
		  				 // A single connection from the dragged type's vertex to the target's
		  				 // vertex, built by KindOfConnection and inserted as a batch.
		  				 edges.add(cnxFactory.createConnection(v1, v2));
		  				 edition.insertEdges(edges, null);
		  			 }
			      } else {
			    	    if (dtde.getDropAction() == DnDConstants.ACTION_MOVE) {
			    	    	for (IEdge edge : last_pEnv.getVocabulary().getHierarchy(tree.getTypeHierarchy()).edgeSet(droppedNode.getId())) {
			    	    		if (edge.getSource().equals(droppedNode.getId()))
			    	    			last_pEnv.getVocabulary().getHierarchy(tree.getTypeHierarchy()).removeEdge(droppedNode.getId(), edge.getTarget());
			    	    	}
			    	    }
			    	    last_pEnv.getVocabulary().getHierarchy(tree.getTypeHierarchy()).addEdge(droppedNode.getId(), parent.cog);
			      }
			      // Refreshes the tree so the dragged type appears under its new parent before the
			      // drop is reported complete.
			      tree.update();
			      dtde.dropComplete(true);
			    } else {
			      dtde.rejectDrop();
			    }
			    // Both dirty flags are set after any drop that reached this point, including a
			    // rejected one with no dropped node.
			    last_pEnv.dirtyGraphSet();
			    last_pEnv.dirtyVocabulary();
			} catch (Exception e) {
			    e.printStackTrace();
			    dtde.rejectDrop();
			}
		  }
		}

	/**
	 * Table model listing the banned types of the vocabulary.
	 */
	protected class BannedTypesTableModel extends AbstractTableModel {   
		private static final long serialVersionUID = -1L;
		private String[] column_names = { "Banned types" };

		public BannedTypesTableModel() {
			super();
		}

		/**
		 * The column class is the runtime class of the value in row 0.
		 */
		@SuppressWarnings("unchecked")
		public Class getColumnClass(int c) { 
			Class cl= null;
			Object o= getValueAt(0, c);
			if (o != null)
				cl= o.getClass();
			if(cl == null)
				try
				{ cl= Class.forName("String"); }
				catch(ClassNotFoundException e)
				{}
			return cl;
		} 

		/**
		 * Cells are read-only; changes go through the popup actions and the type dialog.
		 */
		public boolean isCellEditable(int row, int col)
		{
			return false;
		}  

		public int getColumnCount()
		{
			return column_names.length;
		}

		public String getColumnName(int col)
		{
			return column_names[col];
		}

		/**
		 * The count is read live from the vocabulary on each call, so fireTableDataChanged is
		 * enough after any change.
		 */
		public int getRowCount()
		{
			return last_pEnv.getVocabulary().getBannedTypes().bannedTypeSize();
		}

		/**
		 * Each row shows one banned set as its type labels joined by ';' through ctLabel; a set of
		 * two types A and B shows as A's label, ';', B's label. The single column means col is not
		 * used.
		 */
		public Object getValueAt(int row, int col)
		{
			String key = getBannedTypeKey(row);
			TreeSet<String> typeSet = last_pEnv.getVocabulary().getBannedTypes().get(key);
			if (typeSet == null) 
				System.out.println("bt not found for key="+key);
			String[] bt = new String[typeSet.size()];
			int i=0;
			for (String type : typeSet)
				bt[i++] = type;
			return last_pEnv.ctLabel(bt, ";");
		}
		
		/**
		 * Row numbers map to keys by their position in keySet, copied to a list on each call, so
		 * rows stay stable only while the key order is unchanged.
		 */
		public String getBannedTypeKey(int row) {
			BannedTypes bannedTypes = last_pEnv.getVocabulary().getBannedTypes();
			ArrayList<String> keys = new ArrayList<String>(bannedTypes.keySet());
			return keys.get(row);
		}
	}
}
