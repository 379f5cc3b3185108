/*
 * Presents one concept type of a vocabulary as a NetBeans node in the type tree, where the root
 * node holds no type. Labels, namespaces, the hierarchy and all edits go through the VocModel
 * found in the node's lookup, so that lookup must hold one. Cut, copy and the paste or drop built
 * by getDropType move types in the hierarchy by adding and removing edges in the model, and
 * checkChildren rebuilds the subtree from those edges. Two popup actions insert a concept type and
 * open or focus the graphical editor for the same model.
 */
package fr.prineno.graphik.cogui.prj.edit.voc.ct;

import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.ConceptTypeVertex;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedVertex;
import fr.prineno.graphik.cogui.prj.edit.jgraph.transfer.HierarchyTransferableTreeNode;
import fr.prineno.graphik.cogui.prj.edit.voc.ct.visual.CTEditorTopComponent;
import fr.prineno.graphik.cogui.prj.util.CoguiUtilities;
import fr.prineno.graphik.cogui.prj.util.EditUtils;
import fr.prineno.graphik.cogui.prj.util.VisualUtils;
import fr.prineno.graphik.cogui.prj.voc.ConceptType;
import fr.prineno.graphik.cogui.prj.voc.VocModel;

import java.awt.Image;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.netbeans.api.visual.graph.GraphScene;
import org.netbeans.api.visual.widget.Widget;
import org.openide.actions.CopyAction;
import org.openide.actions.CutAction;
import org.openide.actions.DeleteAction;
import org.openide.actions.PasteAction;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.nodes.NodeTransfer;
import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.actions.Presenter;
import org.openide.util.actions.SystemAction;
import org.openide.util.datatransfer.ExTransferable;
import org.openide.util.datatransfer.PasteType;

public class ConceptTypeNode extends AbstractNode implements 
Cloneable{

    /**
     * Concept type shown by this node, or null for the root; canRename, canCut, canCopy and
     * canDestroy return false exactly when it is null, and the name methods fall back to fixed
     * text for it.
     */
    private ConceptType keyType;
    
    public ConceptTypeNode(Children children, ConceptType key, Lookup lookup) {
        super(children, lookup);
        this.keyType = key;
    }

    /** This name is used by the openide framework to find back the node
     */
    @Override
    public String getName(){
        VocModel model = getLookup().lookup(VocModel.class);
        assert model != null;
        // The root has no type to label, so the superclass name is used; otherwise the model's
        // current label is read on every call, so a label changed in the model shows up here
        // without touching the node.
        if (keyType == null) 
            return super.getName();
        return model.getCTLabel(keyType.getId());
    }
    /**
     * Name used for display but also for find node to activate
     * @return
     */
    @Override
    public String getDisplayName() {
        VocModel model = getLookup().lookup(VocModel.class);
        assert model != null;
        if (keyType == null) 
            return "root";
        return model.getCTLabel(keyType.getId());
    }

    
    @Override
    public String getHtmlDisplayName() {
        VocModel model = getLookup().lookup(VocModel.class);
        assert model != null;
        if (keyType == null) 
            //root
            return "root";
        String label = model.getCTLabel(keyType.getId());
        String prefix = model.getCTNamespace(keyType.getId());
        // Translated types outside the "cogui" namespace get a grey italic prefix, e.g. "ns: Person"
        // instead of "Person".
        if (!prefix.equals("cogui") && label != null && !"?".equals(label))
            label = "<font color='AAAAAA'><i>"+prefix + ": "+"</i></font>"+label;
        // A label that is neither null nor "?" is shown in blue, namespace prefix included, with
        // the grey prefix font nested inside the blue one.
        if (label != null && !"?".equals(label))
            return "<font color='#0000FF'>"+label+"</font>";
        // Without a usable label the node falls back to a translation shown in red italic with its
        // language code appended in brackets.
        String def_label = null;
        
        // The loop overwrites def_label on each language and stops at the first "fr" or "en", so
        // for languages de, en, it the English label is shown, while for de, it the Italian one
        // wins; with no language at all def_label stays null.
        for (String lang : model.getVoc().getConceptTypeTranslator().getLanguages(keyType.getId())) {
            def_label = model.getVoc().getConceptTypeTranslator().getLabel(keyType.getId(), lang)+"["+lang+"]";
            if (lang.equals("fr") || lang.equals("en"))
                break;
        }
        if (def_label == null)
            def_label = "not translated";
        return "<font color='#FF0000'><i>"+def_label+"</i></font>";
    }
    
    @Override
    public boolean canRename() {
        return keyType != null;
    }

    @Override
    public boolean canCut() {
        return keyType != null;
    }    
    
    @Override
    public boolean canCopy() {
        return keyType != null;
    }    

    @Override
    public boolean canDestroy() {
        return keyType != null;
    }  
    
    /**
     * setName is used by the rename action to change the concept type label.
     */
    @Override
    public void setName(String s) {
        VocModel model = getLookup().lookup(VocModel.class);
        assert model != null;
        // Reached only for non-root nodes, since canRename is false for the root; the model hands
        // back the previous label, which goes into the display-name event so views repaint.
        String oldvalue = model.setCTLabel(keyType.getId(), s);
        fireDisplayNameChange(oldvalue, s);
    }
    
    public void refreshDisplayName() {
        // Firing with null as the old value makes listeners treat the name as changed; use it
        // after the label was changed in the model by any path other than setName.
        fireDisplayNameChange(null, getDisplayName());
    }

    @Override
    public Action[] getActions(boolean popup) {
        // The null entries become separators in the popup menu; each call builds fresh instances
        // of the inner actions bound to this node.
        return new Action[]{ 
            new CTRenameDialogAction(this), 
            new CTNameSpaceDialogAction(this), 
            new CTIdentifierDialogAction(this), 
            null, 
            SystemAction.get(CopyAction.class), 
            SystemAction.get(CutAction.class), 
            SystemAction.get(PasteAction.class), 
            null,  
            SystemAction.get(DeleteAction.class), 
            null,
            new InsertCTAction(),
            null,
            new OpenCTEditorAction(), 
        };
        
    }

    @Override
    public Action getPreferredAction() {
        // Double-click or Enter on the node opens or focuses the graphical editor.
        return new OpenCTEditorAction();
    }    
    
    @Override
    public Image getIcon(int type) {
      return ImageUtilities.loadImage ("fr/prineno/graphik/cogui/prj/icons/concept_type.png");
    }

    @Override
    public Image getOpenedIcon(int type) {
      return getIcon(type);
    }

    @Override
    public void destroy() throws IOException {
        VocModel model = getLookup().lookup(VocModel.class);
        assert model != null;
        // Removes the type from the model first, then lets the superclass remove the node itself.
        model.removeCT(keyType);
        super.destroy();
    }
    
    @Override
    public Transferable clipboardCut() throws IOException {
        // Wrapping the default transferable keeps the node's own flavors, which the NodeTransfer
        // lookup in getDropType uses to find the former parent; the added CT_FLAVOR returns the
        // ConceptType from the lookup when the data is requested.
        Transferable deflt = super.clipboardCut();
        ExTransferable added = ExTransferable.create(deflt);

        added.put(
        new ExTransferable.Single(CTFlavor.CT_FLAVOR) {
          @Override
          protected ConceptType getData() {
              return ConceptTypeNode.this.getLookup().lookup(ConceptType.class);
          }
        });

        return added;
    }

    @Override
    public Transferable clipboardCopy() throws IOException {
        // Copy offers the same CT_FLAVOR as cut plus NODE_FLAVOR, whose data is a one-element list
        // holding a ConceptTypeVertex built from this type's id.
        Transferable deflt = super.clipboardCopy();
        ExTransferable added = ExTransferable.create(deflt);

        added.put(
        new ExTransferable.Single(CTFlavor.CT_FLAVOR) {
          @Override
          protected ConceptType getData() {
              return ConceptTypeNode.this.getLookup().lookup(ConceptType.class);
          }
        });
        
        added.put(
        new ExTransferable.Single(HierarchyTransferableTreeNode.NODE_FLAVOR) {
          @Override
          protected Object getData() throws IOException, UnsupportedFlavorException {
              List<DisplayedVertex> array = new ArrayList<>();
              
              array.add(new ConceptTypeVertex(keyType.getId()));
              return array;
          }
        });          
        
        return added;
    }

    
    @Override
    public PasteType getDropType(final Transferable t, final int action, int index) {
        // Only transferables carrying CT_FLAVOR are accepted; for anything else null means no
        // paste or drop is offered on this node. The action and index arguments are not read.
        if(t.isDataFlavorSupported(CTFlavor.CT_FLAVOR)){
            return new PasteType() {
                @Override
                public Transferable paste() throws IOException {
                    try {
                        VocModel voc_model = getLookup().lookup(VocModel.class);
                        if (voc_model != null) {
                            ConceptType ct = (ConceptType) t.getTransferData(CTFlavor.CT_FLAVOR);
                            // Dropping on the root or onto the same type does nothing. Otherwise
                            // an edge from the dropped type to this node's type is added, the
                            // direction checkChildren reads as incoming edges, so the dropped type
                            // becomes a subtype of this one.
                            if (keyType != null && !ct.getId().equals(keyType.getId())) {
                                voc_model.addCTEdge(ct.getId(), keyType.getId());
                                // when the dropped type was moved, detach it from its former parent
                                Node node = NodeTransfer.node(t, 6);
                                if (node != null) {
                                    ConceptTypeNode parentNode = (ConceptTypeNode) node.getParentNode();
                                    // The old edge is kept when the former parent is the root, or
                                    // is this same type, because removing it then would undo the
                                    // edge just added.
                                    if (parentNode != null && parentNode.keyType != null
                                            && !parentNode.keyType.getId().equals(keyType.getId())) {
                                        voc_model.removeCTEdge(ct.getId(), parentNode.keyType.getId());
                                    }
                                }
                            }
                        }
                    } catch (UnsupportedFlavorException ex) {
                        // A flavor failure is only logged, and since it is thrown before
                        // addCTEdge, the model stays unchanged.
                        Exceptions.printStackTrace(ex);
                    }
                    // Returning null leaves the clipboard contents as they are.
                    return null;
                }
            };
        }
        return null;
    }
    
    @Override
    protected void createPasteTypes(Transferable t, List <PasteType> pasteTypes) {   
      super.createPasteTypes(t, pasteTypes);

      // Paste from the clipboard reuses the drop logic; the zero action and index are ignored by
      // getDropType.
      PasteType p = getDropType(t, 0, 0);
      if (p != null) 
          pasteTypes.add (p);
    }    
    
    /**
     * (Re)create children: a leaf when the concept type has no subtypes.
     */
    public void checkChildren() {
        VocModel voc_model = getLookup().lookup(VocModel.class);
        if (voc_model != null) {
            // The root always gets a child factory, other types only when they have incoming
            // hierarchy edges, that is subtypes; the others get Children.LEAF so no expand handle
            // is drawn. Passing false makes the factory build its nodes synchronously. Nothing
            // changes when no VocModel is in the lookup.
            if (keyType == null || !voc_model.getCTHierarchy().incomingEdgeSet(keyType.getId()).isEmpty())
                setChildren(Children.create(new CTChildFactory(voc_model, keyType), false));
            else
                setChildren(Children.LEAF);
        }
    }
    
    
    /**
     * Passes the ConceptType from the node's lookup to addCT, then selects the created type's node
     * in the tree by its id.
     */
    private class InsertCTAction extends AbstractAction implements Presenter.Popup {
        public InsertCTAction() {
            putValue(Action.NAME, "Insert concept type");
            putValue(Action.SMALL_ICON, ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/insert_ct.gif", false));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            VocModel voc_model = getLookup().lookup(VocModel.class);
            if (voc_model != null) {
                ConceptType ct = voc_model.addCT(getLookup().lookup(ConceptType.class));
                EditUtils.selectCTTreeNodes(voc_model, new String[] {ct.getId()});
            }
        }

        @Override
        public JMenuItem getPopupPresenter() {
            return new JMenuItem(this);
        }
    }
    
    /**
     * Popup and preferred action that opens the model's graphical editor or brings an open one
     * forward.
     */
    private class OpenCTEditorAction extends AbstractAction implements Presenter.Popup {
        public OpenCTEditorAction() {
            putValue(Action.NAME, "Graphical editor");
            putValue(Action.SMALL_ICON, ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/concept_type.png", false));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            VocModel voc_model = getLookup().lookup(VocModel.class);
            if (voc_model != null) {
                // An editor already open for this model is reused; otherwise a new one is opened
                // and activated, and fitting all its node widgets into view is deferred with
                // invokeLater so it runs after the current event, once the opened scene holds its
                // widgets.
                CTEditorTopComponent tc = CoguiUtilities.findTopComponent(CTEditorTopComponent.class, voc_model);
                if (tc == null) {
                    tc = new CTEditorTopComponent(voc_model);
                    tc.open();
                    final CTEditorTopComponent tc2 = tc;
                    tc.requestActive();
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            List<Widget> widgets = new ArrayList<>();
                            for (Object o : tc2.getScene().getNodes())
                                widgets.add(((GraphScene) tc2.getScene()).findWidget(o));
                            VisualUtils.scrollAndZoomToVisible(widgets.toArray(new Widget[widgets.size()]));
                        }
                    });
                } else {
                    // For an open editor, zooming to this type's widget and selecting it in the
                    // scene are also deferred to a later event; with no ConceptType in the lookup
                    // the editor is only activated.
                    tc.requestActive();
                    final CTEditorTopComponent tc2 = tc;
                    final ConceptType ct = getLookup().lookup(ConceptType.class);
                    if (ct != null) {
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                VisualUtils.scrollAndZoomToVisible(new Widget[] {tc2.getScene().findWidget(ct)});
                                VisualUtils.selectCTGraphNodes(tc2.getScene(), new String[] {ct.getId()});
                            }
                        });
                    }
                }
            }
        }

        @Override
        public JMenuItem getPopupPresenter() {
            return new JMenuItem(this);
        }
    }
}
