package fr.prineno.graphik.cogui.prj.edit.voc.rt;

import fr.prineno.graphik.cogui.prj.voc.RelationType;
import fr.prineno.graphik.cogui.prj.voc.VocModel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JToolBar;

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

/**
 * Tree view of the relation type hierarchy with a search toolbar.
 */
public class RTTreePanel extends JPanel implements ExplorerManager.Provider, PropertyChangeListener {
    // The ExplorerManager provides Node selection in the tree, and support
    // for actions involving the selection.
    private final transient ExplorerManager explorerManager = new ExplorerManager();
    // main panel
    private final JToolBar toolbar = new JToolBar();
    private final InstanceContent content = new InstanceContent(); // for Lookup info
    private final BeanTreeView beanTreeView;    // main panel
    // project data
    protected VocModel vmodel;
    private SearchRTAction searchAction;
    // node lookup
    private Lookup lookup;

    /**
     * Constructor
     */
    public RTTreePanel(VocModel vmodel) {
        super(new BorderLayout());
        this.vmodel = vmodel;
        // vmodel must not be null; it is dereferenced right below for the tooltip.
        assert (vmodel != null);
        setName("Relation types");
        setToolTipText("File: " + vmodel.getProject().getProjectDirectory().getPath());
        AbstractLookup abstrLookup = new AbstractLookup(content);
        // Disables closing from the GUI
        this.putClientProperty("netbeans.winsys.tc.closing_disabled", Boolean.TRUE);
        ActionMap map = this.getActionMap();
        // Clipboard and delete actions act on the explorer's current selection; they are put in
        // the map before it is passed to createLookup.
        map.put("copy-to-clipboard", ExplorerUtils.actionCopy(explorerManager));
        map.put("cut-to-clipboard", ExplorerUtils.actionCut(explorerManager));
        map.put("paste-from-clipboard", ExplorerUtils.actionPaste(explorerManager));
        // delete action for selected nodes
        map.put("delete", ExplorerUtils.actionDelete(explorerManager, true));
        // lookup combining the model, this panel and the explorer selection
        lookup = new ProxyLookup(new Lookup[]{
                    Lookups.fixed(new Object[]{vmodel, this}), // other lookups
                    abstrLookup, // lookup for this panel
                    ExplorerUtils.createLookup(explorerManager, map)
                });
        setLayout(new BorderLayout());
        // beanTreeView
        beanTreeView = new BeanTreeView();
        // The root is hidden, so top-level relation types appear as the tree's roots.
        beanTreeView.setRootVisible(false);
        add(beanTreeView, BorderLayout.CENTER);
        add(toolbar, BorderLayout.NORTH);
        toolbar.setLayout(new FlowLayout(FlowLayout.LEFT, 7, 7));
        toolbar.setFloatable(false);
        //Find
        searchAction = new SearchRTAction(vmodel);
        toolbar.add(searchAction.getToolbarPresenter());
        //Find cancel
        Icon icon = ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/error.gif", true);
        toolbar.add(new AbstractAction("Clear", icon) {
            public void actionPerformed(ActionEvent e) {
                searchAction.populateComboBox();
            }//actionPerformed
        });
        // root node
        AbstractNode rootNode = new RelationTypeNode(Children.create(new RTChildFactory(vmodel, null), false),
                        null, Lookups.fixed(new Object[]{vmodel}));
        // The root node's lookup holds only vmodel and no RelationType.
        explorerManager.setRootContext(rootNode);
        // the root node should be open in the tree
        rootNode.addNodeListener(new NodeAdapter() {
            @Override
            public void childrenAdded(NodeMemberEvent ev) {
                // Re-expands the root whenever its children change so the top level stays open.
                beanTreeView.expandNode(rootNode);
            }//childrenAdded

            @Override
            public void childrenRemoved(NodeMemberEvent ev) {
                beanTreeView.expandNode(rootNode);
            }//childrenRemoved
        });//NodeAdapter
    }

//----- LOOKUP
    /**
     * Assuming you're using a tree, make it an item in your top component's
     * lookup so that the actions know what is selected; typically callback for
     * created ExplorerManager
     */
    public ExplorerManager getExplorerManager() {
        return explorerManager;
    }//getExplorerManager

    public Lookup getLookup() {
        return lookup;
    }//getLookup

//----- NAMES REFRESH
    /**
     * Refresh all display names for RT nodes.
     */
    private void refreshDisplayName(Node node, HashSet<RelationType> visited) {
        // visited holds the types on the path from the root, so each node of a type reached
        // through several parents is refreshed; the root has none and is keyed by null.
        RelationType rt = node.getLookup().lookup(RelationType.class);
        if (!visited.contains(rt)) {
            visited.add(rt);
            if (node instanceof RelationTypeNode) {
                ((RelationTypeNode) node).refreshDisplayName();
            }
            for (Node n : node.getChildren().getNodes()) {
                refreshDisplayName(n, visited);
            }
            visited.remove(rt);
        }
    }//refreshDisplayName

//----- UPDATES, EVENT CONTROLER
    /**
     * Calls checkChildren on the leaf RT nodes of the tree
     */
    private void checkChildren(Node node, HashSet<RelationType> visited) {
        // Same visited rule; leaf RelationTypeNodes are asked to re-check their children after an
        // edge change, inner nodes only recurse.
        RelationType rt = node.getLookup().lookup(RelationType.class);
        if (!visited.contains(rt)) {
            visited.add(rt);
            if (node.isLeaf() && node instanceof RelationTypeNode) {
                ((RelationTypeNode) node).checkChildren();
            } else {
                for (Node n : node.getChildren().getNodes()) {
                    checkChildren(n, visited);
                }
            }
            visited.remove(rt);
        }
    }//checkChildren

    /**
     * Events listener on vocabulary changes
     */
    public void propertyChange(PropertyChangeEvent evt) {
        // Name and language events refresh display names; edge events re-check the tree structure;
        // other events are ignored.
        switch (evt.getPropertyName()) {
            case "LANG":
            case "SIGNATURE":
            case "RENAME_RT":
            case "RENAME_CT":
            case "REMOVE_CT":
            case "UPD_RT_NAMESPACE":
                refreshDisplayName(explorerManager.getRootContext(), new HashSet<RelationType>());
                break;
            case "ADD_RT_EDGE":
            case "REMOVE_RT_EDGE":
                checkChildren(explorerManager.getRootContext(), new HashSet<RelationType>());
                break;
            // A type's new id changes the key its parent's children hold: the tree is built again.
            case "UPD_RT_ID":
                ((RelationTypeNode) explorerManager.getRootContext()).checkChildren();
                break;
            default:
                break;
        }
    }//propertyChange
}//class RTTreePanel
