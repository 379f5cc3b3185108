/*
 * Shows a tree of type nodes and lets the user pick types from it, in one of two modes fixed at
 * construction. Unique mode uses a plain JTree with single selection. Otherwise a JIDE
 * CheckBoxTree is used, optionally with Select All, Clear All and Select fixed buttons. Either
 * mode fires a "typeSelection" property change on every selection change, and callers read the
 * result through getTypeList or getType. setSelected and setFixed push checks and fixed/strike
 * marks into the rows, then call nodeChanged so the HTML labels repaint. setSelected and setFixed
 * assume the checkbox mode.
 */
package fr.prineno.graphik.cogui.prj.util;

import com.jidesoft.swing.CheckBoxTree;
import com.jidesoft.swing.CheckBoxTreeSelectionModel;
import com.jidesoft.swing.JideTitledBorder;
import com.jidesoft.swing.PartialGradientLineBorder;
import com.jidesoft.swing.SearchableUtils;

import fr.prineno.graphik.cogui.edit.util.VerticalFlowLayout;
import fr.prineno.graphik.cogui.prj.CoguiProject;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class TypeSelectorPanel extends JPanel  {
	private CoguiProject pEnv; // project env
	
	private JTree _tree;
	/**
	 * Chosen once in the constructor; getSelectionModel, getTypeList and updateTree branch on it
	 * to pick either the tree's own selection or the checkbox model.
	 */
	private boolean unique; 
	
	// tree panel 
	private JButton button = new JButton("Select All");
	private JButton button2 = new JButton("Clear All");
	private JButton button3 = new JButton("Select fixed");
	
	// select propertyPanel
	JPanel selectedPanel = new JPanel(new BorderLayout());
	
	JPanel actionPanel = new JPanel();	
	
	JideTitledBorder titleTree;

	/**
	 * Last set given to setFixed, replayed by the Select fixed button; while it is null that
	 * button does nothing.
	 */
	Set<String> fixed;
	
	/**
	 * Delegates with unique false, so the panel uses checkboxes and shows the buttons.
	 */
	public TypeSelectorPanel(CoguiProject _pEnv, TreeNode node, String treeTitle, Icon icon) {
		this(_pEnv, node, treeTitle, icon, false);
	}
	
	public TypeSelectorPanel(CoguiProject _pEnv, TreeNode node, String treeTitle, Icon leafIcon, boolean unique) {
		this(_pEnv, node, treeTitle, leafIcon, unique, true);
	}

	public TypeSelectorPanel(CoguiProject _pEnv, TreeNode node, String treeTitle, Icon leafIcon, boolean unique, boolean showButtons) {
		this.pEnv = _pEnv;
		this.unique = unique;
		
		setLayout(new BorderLayout(2, 2));
			
		// With a null title the panel gets no border at all.
		if (treeTitle != null){
			titleTree = new JideTitledBorder(new PartialGradientLineBorder(new Color[] { new Color(0, 0, 128),
	                Color.BLACK }, 2, SwingConstants.TOP), treeTitle, TitledBorder.LEADING, TitledBorder.TOP);
				setBorder(BorderFactory.createCompoundBorder(titleTree, BorderFactory
					.createEmptyBorder(2, 0, 0, 0)));
		}
		
		DefaultTreeCellRenderer renderer;
        if(unique){
        	// A fixed 400x100 viewport size keeps the scroll pane's preferred size small however
        	// large the hierarchy is.
        	_tree =  new JTree(node){
                public Dimension getPreferredScrollableViewportSize() {
                    return new Dimension(400, 100);
                }
            };
        	_tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        	renderer = new DefaultTreeCellRenderer();
        	_tree.setCellRenderer(renderer);
        	
        	// Old value 0 and new value 1 differ, so Swing does not suppress the event as it does
        	// when old and new values are equal.
        	_tree.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener(){
        		public void valueChanged(TreeSelectionEvent e) {
        			firePropertyChange("typeSelection",0,1);
        		}        	
        	});
        	
        }else{
			// Checked state lives in the CheckBoxTreeSelectionModel, separate from the tree's
			// ordinary row selection.
			_tree = new CheckBoxTree(node){
	            public boolean isCheckBoxVisible(TreePath path) {
	                return !unique;
	            }
	            public Dimension getPreferredScrollableViewportSize() {
                    return new Dimension(400, 100);
                }
			};
			// Dig-in is switched off on the next line, so checking a parent neither checks nor
			// unchecks its descendants.
			_tree.setRootVisible(false);
			((CheckBoxTree)_tree).setDigIn(false);
			
			// CheckBoxTree wraps the real renderer, so the icons set below must go to the inner
			// DefaultTreeCellRenderer to take effect.
			renderer = (DefaultTreeCellRenderer)((CheckBoxTree)_tree).getActualCellRenderer();
			CheckBoxTreeSelectionModel selModel = ((CheckBoxTree)_tree).getCheckBoxTreeSelectionModel();

			// Only changes to the checkboxes fire "typeSelection"; highlighting a row without
			// checking it does not.
			selModel.addTreeSelectionListener(new TreeSelectionListener(){
				public void valueChanged(TreeSelectionEvent e) {
					firePropertyChange("typeSelection",0,1);
				}
        	});

        }
		_tree.setRootVisible(false);
        _tree.setShowsRootHandles(false);
        // One icon is used for leaf, open and closed nodes, so the icon does not show whether a
        // type has subtypes.
        renderer.setLeafIcon(leafIcon);
        renderer.setOpenIcon(leafIcon);
        renderer.setClosedIcon(leafIcon);
		

		// Lets the user jump to a row by typing part of its label.
		SearchableUtils.installSearchable(_tree);

        add(new JScrollPane(_tree), BorderLayout.CENTER);
        
        // The buttons act on the checkbox model, so they are only built when checkboxes exist.
        if(!unique && showButtons){
        	button.setHorizontalAlignment(SwingConstants.LEFT);
        	button.addActionListener(new ActionListener(){
        		public void actionPerformed(ActionEvent e){       		
        			// Only rows currently shown are checked; nodes inside collapsed branches have
        			// no row and stay unchecked.
        			for (int i = _tree.getRowCount() - 1; i >= 0; i--) {
            			((CheckBoxTree)_tree).getCheckBoxTreeSelectionModel().addSelectionPath(_tree.getPathForRow(i));
        			}
        		}
        	});
        	button2.setHorizontalAlignment(SwingConstants.LEFT);
        	button2.addActionListener(new ActionListener(){
        		public void actionPerformed(ActionEvent e){       		
        			((CheckBoxTree)_tree).getCheckBoxTreeSelectionModel().clearSelection();
        		}
        	});
        	button3.setHorizontalAlignment(SwingConstants.LEFT);
        	button3.addActionListener(new ActionListener(){
        		public void actionPerformed(ActionEvent e){       		
        			if(fixed != null)
        				setFixed(fixed, true, true);
        		}
        	});
        	// The field is replaced here, so the default actionPanel instance is never added to
        	// the panel.
        	actionPanel = new JPanel(new VerticalFlowLayout());
        	actionPanel.add(button);
        	actionPanel.add(button2);
        	actionPanel.add(button3);
        	add(actionPanel, BorderLayout.EAST);
        }

		// Each expansion inserts child rows after row i and getRowCount grows, so the loop reaches
		// those children too and opens the whole tree.
		for(int i=0; i<_tree.getRowCount(); i++){
			_tree.expandRow(i);
		}
	}
	
	public void setFixedButtonVisible(boolean visible){
		button3.setVisible(visible);
	}
	public void setFixedButtonText (String text){
		button3.setText(text);       		
	}
	
	// types : collection of type
	public void setSelected(Collection<String> types){
		// Adds checks without clearing existing ones, and only for visible TypeTreeNode rows whose
		// user object is in types.
		for (int i = _tree.getRowCount() - 1; i >= 0; i--) {
			TreePath path = _tree.getPathForRow(i);	
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
			if(types.contains(node.getUserObject())){
    			if(node instanceof TypeTreeNode){
        			((CheckBoxTree)_tree).getCheckBoxTreeSelectionModel().addSelectionPath(path);
        			((DefaultTreeModel)((CheckBoxTree)_tree).getModel()).nodeChanged(node);
    			}
			}
		}
	}

	/**
	 * Marks each visible TypeTreeNode as fixed or not. When select is true it checks the fixed
	 * rows, but it never unchecks any row. types is kept for the Select fixed button.
	 */
	public void setFixed(Set<String> types, boolean select, boolean strikeWhenNotFixed){
		fixed = types;
		for (int i = _tree.getRowCount() - 1; i >= 0; i--) {
			TreePath path = _tree.getPathForRow(i);	
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
			// This local shadows the field; it holds only this row's membership in types.
			boolean fixed = types.contains(node.getUserObject());
    		if(node instanceof TypeTreeNode){
    			((TypeTreeNode)node).setFixed(fixed);
    			// strike the node only when striking is requested and the node is not fixed
    	    	((TypeTreeNode)node).setStrikeWhenNotFixed(strikeWhenNotFixed && !fixed);
    		}
			// Unlike the marking above, checking here applies to any node type, not only
			// TypeTreeNode.
			if(select && fixed){
    			((CheckBoxTree)_tree).getCheckBoxTreeSelectionModel().addSelectionPath(path);
			}
			((DefaultTreeModel)((CheckBoxTree)_tree).getModel()).nodeChanged(node);
		}		
	}

	/**
	 * Returns whichever model holds the user's choice in this mode, so callers can listen to it or
	 * query it directly.
	 */
	public TreeSelectionModel getSelectionModel(){
		return unique ? _tree.getSelectionModel() : ((CheckBoxTree)_tree).getCheckBoxTreeSelectionModel();
	}

	/**
	 * contains keeps the list free of duplicates, since one type can have several nodes when it
	 * has several parents.
	 */
	private void addTypeToList(DefaultMutableTreeNode node, ArrayList list){
		Object object = node.getUserObject();
		if(!list.contains(object))
			list.add(object);	
	}

	/**
	 * Depth-first search from the model root; returns the first matching path, or null when the
	 * model is null or nothing matches.
	 */
	public TreePath getTreePath(String type){
        TreeModel model = _tree.getModel();
        if(model != null){
           Object root = model.getRoot();
           return walk(root, type);
        }
		return null;
	}

	protected TreePath walk(Object o, String type){
        TreeModel model =  _tree.getModel();
        int cc = model.getChildCount(o);
        for(int i=0; i < cc; i++){
           Object child = model.getChild(o, i);
           // Only leaves are compared. A type whose node has children is descended into, not
           // matched, so getTreePath returns null for it unless it also appears as a leaf.
           if(model.isLeaf(child) ){
              if( child instanceof DefaultMutableTreeNode &&
            	  ((DefaultMutableTreeNode)child).getUserObject().equals(type)){
                 // Building the path needs a DefaultTreeModel and TreeNode children.
                 return new TreePath(((DefaultTreeModel)model).getPathToRoot((TreeNode)child));
              }
           } else {
              TreePath tpath = walk(child, type);
              if(tpath != null){
                 return tpath;
              }
           }
        }
        return null;
	}

	public ArrayList<String> getTypeList(){
		ArrayList<String> list = new ArrayList<String>();
			// In checkbox mode this reads checked paths, not highlighted rows; the list follows
			// the order of the returned path array.
			TreePath[] treePaths = unique ? _tree.getSelectionPaths() : ((CheckBoxTree)_tree).getCheckBoxTreeSelectionModel().getSelectionPaths();
			if(treePaths != null){
				for(int i = 0; i< treePaths.length; i++) {
					TreePath path = treePaths[i];
					DefaultMutableTreeNode	nodeByPath = (DefaultMutableTreeNode) path.getLastPathComponent();;
					addTypeToList(nodeByPath, list);
				}
			}	
		return list;
	}
	

	/**
	 * Reads the tree's ordinary selection, so in checkbox mode it reports the highlighted row
	 * rather than the checks; the selected node must be a TypeTreeNode.
	 */
	public String getType(){
		String type = null;
		TreePath path = _tree.getSelectionPath();
		if (path == null)
			return null;
		TypeTreeNode node = (TypeTreeNode) path.getLastPathComponent();
		type = (String) node.getUserObject();
		return type;
	}    

    /**
     * Propagates the enabled state to the tree and all three buttons so the panel cannot be edited
     * while disabled.
     */
    public void setEnabled(boolean enabled){
    	super.setEnabled(enabled);
    	_tree.setEnabled(enabled);
    	button.setEnabled(enabled);
    	button2.setEnabled(enabled);
    	button3.setEnabled(enabled);
    	selectedPanel.setEnabled(enabled);
    }

	public void updateTree(DefaultMutableTreeNode new_root){
		((DefaultTreeModel)_tree.getModel()).reload();
	
		TreePath[] treePaths = unique ? _tree.getSelectionPaths() : ((CheckBoxTree)_tree).getCheckBoxTreeSelectionModel().getSelectionPaths();

		DefaultListModel selectedModel = new DefaultListModel();
		if(treePaths != null){
			for(int i = 0; i< treePaths.length; i++) {
				TreePath path = treePaths[i];
				DefaultMutableTreeNode	nodeByPath = (DefaultMutableTreeNode) path.getLastPathComponent();;
				if(nodeByPath.isNodeAncestor(new_root)){
					selectedModel.addElement(nodeByPath);
				}
			}
		}
		expandTree();
	}
    
    /**
     * Walks the children of the nodes themselves rather than tree rows, so branches under
     * collapsed nodes are opened as well.
     */
    public void expandTree(){
    	for (int i = _tree.getRowCount() - 1; i >= 0; i--) { 
    		expandAPath(_tree.getPathForRow(i));
        }    
    }
    /**
     * Each node on the path must be a DefaultMutableTreeNode; a null path is ignored.
     */
    private void expandAPath(TreePath p){
        if(p == null) return ;
        _tree.expandPath(p);
        DefaultMutableTreeNode currNode = (DefaultMutableTreeNode)p.getLastPathComponent();
        int numChildren = currNode.getChildCount();
        for (int i = 0; i < numChildren; i++){
        	Object child = currNode.getChildAt(i);
        	if (child != null) {
        		TreePath newPath = p.pathByAddingChild(child);
        		expandAPath(newPath);
        	}; 
        };            
    }

}
