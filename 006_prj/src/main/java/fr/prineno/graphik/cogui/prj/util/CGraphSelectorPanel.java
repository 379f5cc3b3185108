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
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.openide.filesystems.FileObject;

/**
 * Panel containing a JTree with all CoGui's files. We can select one ore several files.
 */
public class CGraphSelectorPanel extends JPanel  {

    private CoguiProject pEnv;  
    private JTree _tree; // JTree that display all files
    private boolean unique; // boolean set (or not) if the selection must be unique
    private JButton button = new JButton("Select All");
    private JButton button2 = new JButton("Clear All");
    JPanel selectedPanel = new JPanel(new BorderLayout());
    JPanel actionPanel = new JPanel();
    JideTitledBorder titleTree ;

    /**
     * Constructor of CGraphSelectorPanel （ not unique selection）
     *  @param _pEnv： the corresponding cogui project
     *  @param node ：the root of its hierarchy of file
     *  @param treeTitle：if the border of tree has the title，it is displayed；if not, just null
     *  @param icon：  the icon for leaves (the files)
     *  
     */
    public CGraphSelectorPanel ( CoguiProject _pEnv, TreeNode node, String treeTitle, Icon icon ) {
        this( _pEnv, node, treeTitle, icon, false);
    }

    /**
     * Constructor of CGraphSelectorPanel (  unique selection) 
     *  @param _pEnv： the corresponding cogui project
     *  @param node ：the root of its hierarchy of file
     *  @param treeTitle：if the border of tree has the title，it is displayed；if not, just null
     *  @param leafIcon：  the icon for leaves (the files)
     *  @param unique ：an boolean which determin whether it is a unique-selection panel
     */
    public CGraphSelectorPanel ( CoguiProject _pEnv, TreeNode node, String treeTitle, Icon leafIcon, boolean unique ) {
        this(_pEnv, node, treeTitle, leafIcon, unique, true);
    }
        
    /**
     * Constructor of CGraphSelectorPanel (  unique selection)
     *  @param _pEnv： the corresponding cogui project
     *  @param node ：the root of its hierarchy of file
     *  @param treeTitle：if the border of tree has the title，it is displayed；if not, just null
     *  @param leafIcon：  the icon for leaves (the files)
     *  @param unique ：an boolean which determin whether it is a unique-selection panel
     *  @param showButtons ：if display the two button( select all and clear all)
     */
    public CGraphSelectorPanel ( CoguiProject _pEnv, TreeNode node, String treeTitle, Icon leafIcon, boolean unique , boolean showButtons) {
       
        pEnv = _pEnv;
        this.unique = unique;

        setLayout( new BorderLayout(2,2) );
        
        if(treeTitle!=null) {      
            titleTree = new JideTitledBorder(new PartialGradientLineBorder(new Color[]{new Color(0, 0, 128),Color.BLACK}, 2, PartialGradientLineBorder.NORTH), treeTitle, JideTitledBorder.LEADING, JideTitledBorder.TOP);
            setBorder(BorderFactory.createCompoundBorder(titleTree,BorderFactory.createEmptyBorder(2,0,0,0)));
        }
        
        DefaultTreeCellRenderer renderer;
        // Unique mode uses a plain JTree with single selection; otherwise a CheckBoxTree, where
        // the checked boxes form the selection.
        if( unique ) {
          // Create a simple tree  without node of  checkbox
           _tree = new JTree( node ) {
                @Override
                public Dimension getPreferredScrollableViewportSize() {
                    // A fixed preferred viewport of 400 by 100 keeps the scroll pane's requested
                    // size small.
                    return new Dimension(400, 100);
                }
            };

            _tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
            renderer = new DefaultTreeCellRenderer();
            _tree.setCellRenderer( renderer );

             _tree.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {           
            @Override
            public void valueChanged(TreeSelectionEvent e) {
                // Old and new values 0 and 1 always differ, so every selection change reaches the
                // "fileSelection" listeners.
                firePropertyChange("fileSelection", 0, 1);
            }
        });
        } else {
            // Create a check-box tree from a subclass of JTree
            //we can also select one or several file,at same time
            _tree = new CheckBoxTree(node) {
                @Override
                public Dimension getPreferredScrollableViewportSize() {
                    return new Dimension(400, 100);
                }

                @Override
                public boolean isCheckBoxVisible(TreePath path) {
                    // This branch runs only when unique is false, so every path shows a check box.
                    return !unique;
                }
           
            };
            // The leaf icon is later set on this renderer, the one the check-box tree draws around
            // its check boxes.
            renderer = (DefaultTreeCellRenderer) ((CheckBoxTree) _tree).getActualCellRenderer();
            // In check-box mode the checked files live in this model, not in the JTree's own
            // selection, so listeners are attached here.
            CheckBoxTreeSelectionModel selModel = ((CheckBoxTree) _tree).getCheckBoxTreeSelectionModel();
            selModel.addTreeSelectionListener(new TreeSelectionListener() {

                @Override
                public void valueChanged(TreeSelectionEvent e) {
                    firePropertyChange("fileSelection", 0, 1);
                }
            });
        }

        // The root is hidden; root handles let its top-level children still be opened and closed.
        _tree.setRootVisible(false);
        _tree.setShowsRootHandles( true );

        if ( leafIcon != null ) {
           //set the icon specified parameter for all leaf nodes
           renderer.setLeafIcon( leafIcon );
         
        }
        SearchableUtils.installSearchable(_tree);
        add( new JScrollPane( _tree ), BorderLayout.CENTER );
         
        // Both buttons cast to CheckBoxTree, so they are only created in check-box mode.
        if (!unique && showButtons) {
            //to add two button( select all and clear all) 
            button.setHorizontalAlignment(SwingConstants.LEFT);
            button.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    ((CheckBoxTree) _tree).getCheckBoxTreeSelectionModel().setSelectionPath(new TreePath(_tree.getModel().getRoot()));
                }
            });
                    
            button2.setHorizontalAlignment(SwingConstants.LEFT);
            button2.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    ((CheckBoxTree) _tree).getCheckBoxTreeSelectionModel().clearSelection();
                }
            });
                   
            // Replaces the empty panel made when the field was initialized.
            actionPanel = new JPanel(new VerticalFlowLayout());
            actionPanel.add(button);
            actionPanel.add(button2);
            add(actionPanel,BorderLayout.EAST);
         }
          // getRowCount is read on every pass and grows as rows open, so newly shown rows are
          // expanded too and the whole tree ends up open.
          for (int i = 0; i < _tree.getRowCount(); i++) {
            _tree.expandRow(i);
        }
    }

    /**
     * Returns the selection model used by this tree.
     *
     * @return the TreeSelectionModel used by this tree
     */
    public TreeSelectionModel getSelectionModel() {
        // Callers listening for selection changes must use this model, since the active one
        // depends on the mode.
        return unique ? _tree.getSelectionModel() : ((CheckBoxTree) _tree).getCheckBoxTreeSelectionModel();
    }
    
    /**
     * Add the graph (or graphs if it is a folder) (represented by its node) to the given list.
     */
    private void addGraphToList(DefaultMutableTreeNode node, ArrayList list) {
        // Every user object must be a FileObject. A folder contributes all files below it, and an
        // empty folder contributes nothing.
        if (!((FileObject) node.getUserObject()).isFolder()) {
            list.add(node.getUserObject());
        } else {
            Enumeration<DefaultMutableTreeNode> e = (Enumeration) node.children();
            while (e.hasMoreElements()) {
                addGraphToList(e.nextElement(), list);
            }
        }
    }
    
    /**
     * Gets the TreePath for a file within a FileObject model.
     *
     * An <code> TreePath</code> object containing the path to a
     * <code>FileObject</code> branch within a CGraph model.
     *
     * @param aGraph a <code> FileObject</code> object representing
     * the node to search for within the model.
     *
     * @return a <code>TreePath</code> object containing the path to a
     * given <code>FileObject</code> node within the model, or
     * <code>null</code> if the node is not found.
     */  
    public TreePath getTreePath(FileObject aGraph) {  
        TreeModel model = _tree.getModel();  
        if (model != null) {  
            Object root = model.getRoot();  
            return walk(root, aGraph);  
        }  
        return null;  
    }  
  
    /**
     * This routine recurses a <code>TreeModel</code> searching for a
     * given <code>FileObject</code> object.
     *
     * @param o the tree node representing the
     * starting node to search inside of.
     *
     * @param aGraph the <code>FileObject</code> to
     * search for.
     *
     * @return a <code>TreePath</code> object to the <code>FileObject</code>
     * object if found.
     *
     * @see #getTreePath
     */  
    protected TreePath walk ( Object o, FileObject aGraph ) { 
    // Only leaves are compared, by identity, so aGraph must be the very FileObject stored in a
    // node, and a folder is never found. The model must be a DefaultTreeModel.
    TreeModel model = _tree.getModel();
        int cc = model.getChildCount( o );  
        for ( int i=0; i < cc; i++ ) {  
            Object child = model.getChild( o, i );  
            if ( model.isLeaf( child ) ) { 
                if ( ( child instanceof DefaultMutableTreeNode ) ) {
                    if (((DefaultMutableTreeNode)child).getUserObject() == aGraph){
                        return new TreePath(((DefaultTreeModel)model).getPathToRoot((TreeNode)child));
                    }
                }  
            } else {  
                TreePath tpath = walk( child, aGraph );  
                if ( tpath != null ) { 
                    return tpath;  
                }  
            }  
        }  
        return null;  
    } 
    

    /**
     * Return the list of selected files (i.e. graphs).
     */
    public ArrayList<FileObject> getGraphList() {
        ArrayList<FileObject> list = new ArrayList<>();
        // In check-box mode the checked paths are read; a checked folder yields every file beneath
        // it. With nothing selected the list is empty.
        TreePath[] treePaths = unique ? _tree.getSelectionPaths() : ((CheckBoxTree) _tree).getCheckBoxTreeSelectionModel().getSelectionPaths();
        if (treePaths != null) {
            for (TreePath path : treePaths) {
                addGraphToList((DefaultMutableTreeNode) path.getLastPathComponent(), list);
            }
        }
        return list;
    }

   /**
     * Replies the first selected graph.
     *
     * @return the selected graph
     */
    public FileObject getGraph() {
        // This reads the JTree's own highlighted row even in check-box mode, not the checked
        // boxes. Nodes must be CGraphTreeNode; a selected folder gives null.
        TreePath path = _tree.getSelectionPath();
        if (path == null) {
            return null;
        }
        CGraphTreeNode node = (CGraphTreeNode) path.getLastPathComponent();
        FileObject fo = (FileObject) node.getUserObject();
        return fo.isFolder() ? null : fo;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        _tree.setEnabled(enabled);
        button.setEnabled(enabled);
        button2.setEnabled(enabled);
        selectedPanel.setEnabled(enabled);
    }

    public void updateTree(DefaultMutableTreeNode new_root) {
        ((DefaultTreeModel) _tree.getModel()).reload();
        TreePath[] treePaths = unique ? _tree.getSelectionPaths() : ((CheckBoxTree) _tree).getCheckBoxTreeSelectionModel().getSelectionPaths();
        DefaultListModel selectedModel = new DefaultListModel();
        if (treePaths != null) {
            for (int i = 0; i < treePaths.length; i++) {
                TreePath path = treePaths[i];
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
                if (node.isNodeAncestor(new_root)) {
                    selectedModel.addElement(node);
                }
            }
        }
        
        expandTree();
    }

    public void expandTree() {
        for (int i = _tree.getRowCount() - 1; i >= 0; i--) {
            expandAPath(_tree.getPathForRow(i));
        }
    }

    /**
     * Visits every descendant path of p depth-first; a null path, as from an out-of-range row, is
     * ignored.
     */
    private void expandAPath(TreePath p) {
        if (p == null) {
            return;
        }
        _tree.expandPath(p);
        DefaultMutableTreeNode currNode = (DefaultMutableTreeNode) p.getLastPathComponent();
        int numChildren = currNode.getChildCount();
        for (int i = 0; i < numChildren; i++) {
            Object child = currNode.getChildAt(i);
            if (child != null) {
                TreePath newPath = p.pathByAddingChild(child);
                expandAPath(newPath);
            }
        }
    }
    
    /**
     * Works only in check-box mode; in unique mode the cast throws ClassCastException.
     */
    public void selectAll(){
         ((CheckBoxTree) _tree).getCheckBoxTreeSelectionModel().setSelectionPath(new TreePath(_tree.getModel().getRoot()));
    }
    
   
}
