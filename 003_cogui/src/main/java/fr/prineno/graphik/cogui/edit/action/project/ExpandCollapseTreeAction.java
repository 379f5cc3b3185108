/*
 * Adds a toolbar or menu action that expands or collapses every node of a hierarchy tree, with
 * labels, icon and mnemonic picked from the expand flag. When the vocabulary reports a cycle in
 * the hierarchy chosen by type, it works row by row over the rows the tree currently shows.
 * Otherwise it walks the node structure recursively from the root and then calls the tree's update
 * method.
 */
package fr.prineno.graphik.cogui.edit.action.project;

import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.HierarchyJTree;
import fr.prineno.graphik.cogui.edit.util.IconFactory;

import java.awt.event.ActionEvent;
import java.util.Enumeration;

import javax.swing.ImageIcon;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class ExpandCollapseTreeAction extends ProjectAction{

    protected static final ImageIcon expandIcon = IconFactory.getImageIcon("tree_expand.gif");

    protected static final ImageIcon collapseIcon = IconFactory.getImageIcon("tree_collapse.gif");

    private static final String LONG_DESCRIPTION_EXPAND = "Expand hierarchy";

    private static final String LONG_DESCRIPTION_COLLAPSE = "Collapse hierarchy";

    private static final String SHORT_DESCRIPTION_EXPAND = "Expand hierarchy";

    private static final String SHORT_DESCRIPTION_COLLAPSE = "Collapse hierarchy";

    /**
     * Hierarchy key handed to the vocabulary's getHierarchy when checking for a cycle; it does not
     * change which tree is expanded.
     */
    private int type;

    protected HierarchyJTree tree;

    /**
     * Fixed at construction: true makes this instance the "Expand" action, false the "Collapse"
     * action.
     */
    protected boolean expand;

    /**
     * COnstructor
     *
     * @param pEnv
     *            the project manager
     */
    public ExpandCollapseTreeAction(ICoguiProject pEnv, HierarchyJTree tree, int type,
            boolean expand) {
        super(pEnv);
        this.expand = expand;
        this.tree = tree;
        this.type = type;
        putValue(LONG_DESCRIPTION, expand ? LONG_DESCRIPTION_EXPAND : LONG_DESCRIPTION_COLLAPSE);
        putValue(SMALL_ICON, expand ? expandIcon : collapseIcon);
        putValue(NAME, expand ? "Expand" : "Collapse");
        putValue(SHORT_DESCRIPTION, expand ? SHORT_DESCRIPTION_EXPAND : SHORT_DESCRIPTION_COLLAPSE);
        putValue(MNEMONIC_KEY, expand ? new Integer('x') : new Integer('c'));
        putValue(ACTION_COMMAND_KEY, expand ? "expand-tree-action" : "collapse-tree-action");
    }

    @Override
    public void updateState() {
        // Enabled only when a vocabulary exists, since actionPerformed reads the hierarchy from it
        // without a null check.
        this.setEnabled(this.pm.getVocabulary() != null);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        // With a cycle, the recursive walk over node children is not used; only the rows the tree
        // already lays out are touched.
        if (this.pm.getVocabulary().getHierarchy(this.type).cycleDetected()) {
            int size = this.tree.getRowCount();
            // Runs from the last row towards row 0 because expanding a row inserts new rows below
            // it; going upward keeps the indices still to be visited unchanged.
            for (int i = size; i >= 0; --i) {
                if (this.expand) {
                    this.tree.expandRow(i);
                } else {
                    this.tree.collapseRow(i);
                }
            }
        } else {
            TreePath path = new TreePath(this.tree.getRoot());
            this.expandCollapse(path);
            this.tree.update();
        }
    }

    /**
     * Post-order walk: all descendants of a path are handled before the path itself, so collapsing
     * leaves the whole subtree closed and expanding reaches every nested level.
     */
    private void expandCollapse(TreePath parent) {
        TreeNode node = (TreeNode) parent.getLastPathComponent();
        if (node.getChildCount() >= 0) {
            Enumeration e = node.children();
            while (e.hasMoreElements()) {
                TreeNode n = (TreeNode) e.nextElement();
                TreePath path = parent.pathByAddingChild(n);
                this.expandCollapse(path);
            }
        }
        if (this.expand) {
            this.tree.expandPath(parent);
        } else {
            this.tree.collapsePath(parent);
        }
    }
}
