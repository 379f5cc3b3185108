/*
 * Provides a NetBeans explorer node for one relation type of a vocabulary, or for the tree's root
 * when its key is null. Labels, renames, deletion and hierarchy edits are all read from or written
 * to the VocModel found in the node's lookup, so that model must be present there. Copy and cut
 * put the relation type on the clipboard under RTFlavor. Pasting it onto another node adds a
 * hierarchy edge from the pasted type to this node's type, and on a move it also drops the edge to
 * the old parent. checkChildren rebuilds the children from the model's incoming edges, and the
 * popup actions can insert a subtype or open the graphical editor.
 */
package fr.prineno.graphik.cogui.prj.edit.voc.rt;

import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedVertex;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.RelationTypeVertex;
import fr.prineno.graphik.cogui.prj.edit.jgraph.transfer.HierarchyTransferableTreeNode;
import fr.prineno.graphik.cogui.prj.edit.voc.rt.visual.RTEditorTopComponent;
import fr.prineno.graphik.cogui.prj.edit.voc.rt.visual.RTWidget;
import fr.prineno.graphik.cogui.prj.util.CoguiUtilities;
import fr.prineno.graphik.cogui.prj.util.EditUtils;
import fr.prineno.graphik.cogui.prj.util.VisualUtils;
import fr.prineno.graphik.cogui.prj.voc.RelationType;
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

public class RelationTypeNode extends AbstractNode implements Cloneable {

    /**
     * The relation type shown, or null for the root node; the root shows "root" and refuses
     * rename, cut, copy and delete.
     */
    private RelationType keyType;

    public RelationTypeNode(Children children, RelationType key, Lookup lookup) {
        super(children, lookup);
        keyType = key;
    }

    @Override
    public String getName() {
        // The root falls back to AbstractNode's own name; any other node is named by the model
        // label of its type id.
        VocModel model = getLookup().lookup(VocModel.class);
        assert model != null;
        if (keyType == null) {
            return super.getName();
        } else {
            return model.getRTLabel(keyType.getId());
        }
    }

    @Override
    public String getDisplayName() {
        VocModel model = getLookup().lookup(VocModel.class);
        assert model != null;
        if (keyType == null) {
            return "root";
        } else {
            return model.getRTLabel(keyType.getId());
        }
    }

    @Override
    public String getHtmlDisplayName() {
        VocModel model = getLookup().lookup(VocModel.class);
        assert model != null;
        // Builds HTML: the label in blue, or a red placeholder when untranslated, followed by the
        // grey italic conjunctive signature, with ";" between arguments.
        if (keyType == null) {
            return "root";
        } else {
            String signString = "<font color='AAAAAA'><i> (";
            List<String[]> sign = model.getVoc().getConjunctiveSignature(keyType.getId());
            signString += CoguiUtilities.signatureLabel(model, sign, ";");
            signString += ")</i></font>";

            String label = model.getRTLabel(keyType.getId());
            String prefix = model.getRTNamespace(keyType.getId());
            // Translated types in the "cogui" namespace show the bare label; any other prefix is
            // shown greyed before it.
            if (!prefix.equals("cogui") && label != null && !"?".equals(label)) {
                label = "<font color='AAAAAA'><i>" + prefix + ": " + "</i></font>" + label;
            }

            // A null or "?" label means no label in the current language. The loop keeps the last
            // language it visits but stops at "fr" or "en"; for languages visited as de, en, it,
            // the result is the en label tagged "[en]". With no languages at all it shows "not
            // translated".
            if (label == null || "?".equals(label)) {
                String def_label = null;
                for (String lang : model.getVoc().getRelationTypeTranslator().getLanguages(keyType.getId())) {
                    def_label = model.getVoc().getRelationTypeTranslator().getLabel(keyType.getId(), lang) + "[" + lang + "]";
                    if ( lang.equals("fr") || lang.equals("en") ) {
                        break;
                    }
                }
                if ( def_label == null )
                    def_label = "not translated";
                return "<font color='#FF0000'><i>" + def_label + "</i></font>" + signString;
            } else {
                return "<font color='#0000FF'>" + label + "</font>" + signString;
            }
        }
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

    @Override
    public void setName(String s) {
        VocModel model = getLookup().lookup(VocModel.class);
        assert model != null;
        // keyType is dereferenced unchecked, so this relies on canRename being false for the root;
        // the old label returned by the model goes to listeners together with the new one.
        String oldvalue = model.setRTLabel(keyType.getId(), s);
        fireDisplayNameChange(oldvalue, s);
    }

    public void refreshDisplayName() {
        // Fires with no old value, for when the label changed in the model rather than through
        // setName.
        fireDisplayNameChange(null, getDisplayName());
    }

    @Override
    public Action[] getActions(boolean popup) {
        // The null entries are menu separators; the same list serves both popup and non-popup
        // requests.
        return new Action[]{
            new RTRenameDialogAction(this),
            new RTEditDialogAction(this),
            new SuggestSignatureAction(this),
            new RTNameSpaceDialogAction(this),
            new RTIdentifierDialogAction(this),
            null,
            SystemAction.get(CopyAction.class),
            SystemAction.get(CutAction.class),
            SystemAction.get(PasteAction.class),
            null,
            SystemAction.get(DeleteAction.class),
            null,
            new InsertRTAction(),
            null,
            new OpenRTEditorAction()
        };
    }

    @Override
    public Action getPreferredAction() {
        // Opening the node, for example by double-click, brings up the graphical editor.
        return new OpenRTEditorAction();
    }

    @Override
    public Image getIcon(int type) {
        return ImageUtilities.loadImage("fr/prineno/graphik/cogui/prj/icons/relation_type.png");
    }

    @Override
    public Image getOpenedIcon(int type) {
        return getIcon(type);
    }

    @Override
    public void destroy() throws IOException {
        VocModel model = getLookup().lookup(VocModel.class);
        assert model != null;
        // The type is removed from the model before the node itself is destroyed; keyType is
        // non-null here because canDestroy is false for the root.
        model.removeRT(keyType);
        super.destroy();
    }

    // ---- support copy & cut & paste ---------------------------------------
    @Override
    public Transferable clipboardCut() throws IOException {
        // Extends the default node transferable with RTFlavor, whose data is the RelationType from
        // the lookup, fetched only when read. Unlike copy, cut adds no vertex list.
        Transferable deflt = super.clipboardCut();
        ExTransferable added = ExTransferable.create(deflt);
        added.put(new ExTransferable.Single(RTFlavor.RT_FLAVOR) {
            @Override
            protected RelationType getData() {
                return getLookup().lookup(RelationType.class);
            }
        });
        return added;
    }

    @Override
    public Transferable clipboardCopy() throws IOException {
        // Copy carries both RTFlavor and a NODE_FLAVOR holding a one-element list with a
        // RelationTypeVertex for this type id.
        Transferable deflt = super.clipboardCopy();
        ExTransferable added = ExTransferable.create(deflt);
        added.put(new ExTransferable.Single(RTFlavor.RT_FLAVOR) {
            @Override
            protected RelationType getData() {
                return getLookup().lookup(RelationType.class);
            }
        });
        added.put(new ExTransferable.Single(HierarchyTransferableTreeNode.NODE_FLAVOR) {
            @Override
            protected Object getData() throws IOException, UnsupportedFlavorException {
                ArrayList<DisplayedVertex> array = new ArrayList<>();
                array.add(new RelationTypeVertex(keyType.getId()));
                return array;
            }
        });
        return added;
    }

    @Override
    public PasteType getDropType(final Transferable t, int action, int index) {
        // Only transferables offering RTFlavor are accepted; anything else gets null, meaning no
        // paste here.
        if (t.isDataFlavorSupported(RTFlavor.RT_FLAVOR)) {
            return new PasteType() {
                @Override
                public Transferable paste() throws IOException {
                    try {
                        VocModel voc_model = getLookup().lookup(VocModel.class);
                        if (voc_model != null) {
                            RelationType rt = (RelationType) t.getTransferData(RTFlavor.RT_FLAVOR);
                            // Nothing happens when dropping onto the root or onto the same type.
                            // Otherwise the pasted type becomes a subtype of this node's type.
                            // Example: cut R from under P and paste it on Q; edge R→Q is added,
                            // and because the transfer is a move, edge R→P is removed. A
                            // copy-paste onto Q keeps R→P, so R gets two parents.
                            if ( keyType != null && !rt.getId().equals(keyType.getId()) ) {
                                voc_model.addRTEdge(rt.getId(), keyType.getId());
                                Node node = NodeTransfer.node(t, NodeTransfer.MOVE);
                                if (node != null) {
                                    RelationTypeNode parentNode = (RelationTypeNode) node.getParentNode();
                                    // The old edge is kept when the old parent is the root or the
                                    // drop target itself, since removing it would undo the edge
                                    // just added.
                                    if ( parentNode != null && parentNode.keyType != null
                                            && !parentNode.keyType.getId().equals(keyType.getId()) ) {
                                        voc_model.removeRTEdge(rt.getId(), parentNode.keyType.getId()); 
                                    }
                                }
                            }
                        }
                    } catch (UnsupportedFlavorException ex) {
                        Exceptions.printStackTrace(ex);
                    }
                    return null;
                }
            };
        }
        return null;
    }

    @Override
    protected void createPasteTypes(Transferable t, List<PasteType> pasteTypes) {
        // Clipboard paste reuses the drop logic, so paste and drag-and-drop behave alike;
        // getDropType ignores action and index.
        super.createPasteTypes(t, pasteTypes);
        PasteType p = getDropType(t, 0, 0);
        if (p != null) {
            pasteTypes.add(p);
        }
    }

    public void checkChildren() {
        VocModel voc_model = getLookup().lookup(VocModel.class);
        if (voc_model != null) {
            // The root always gets a child factory. Another node gets one only when some type has
            // an edge into it; otherwise it becomes a leaf with nothing to expand. The false flag
            // builds children synchronously.
            if ( (keyType == null) || !voc_model.getRTHierarchy().incomingEdgeSet(keyType.getId()).isEmpty() ) {
              setChildren(Children.create(new RTChildFactory(voc_model, keyType), false));
            }
            else {
              setChildren(Children.LEAF);
            }
        }
    }

    /**
     * Creates a new relation type under this node's type, seeds its signature, refreshes this
     * node's children, updates the tooltip in an open graphical editor and selects the new type in
     * the tree.
     */
    private class InsertRTAction extends AbstractAction implements Presenter.Popup {

        public InsertRTAction() {
            putValue("Name", "Insert relation type");
            putValue("SmallIcon", ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/insert_rt.gif", false));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            VocModel voc_model = getLookup().lookup(VocModel.class);
            if (voc_model != null) {
                RelationType parent = getLookup().lookup(RelationType.class);
                RelationType rt = voc_model.addRT(parent);
                // A top-level type gets a binary signature whose two arguments are both the
                // preferred concept-type roots; roots {"T"} give [{"T"},{"T"}]. With no roots, the
                // signature is left as addRT made it. A subtype copies its parent's conjunctive
                // signature.
                if (parent == null) {
                    String[] roots = voc_model.getPreferredCTRoot();
                    if (roots.length > 0) {
                        ArrayList<String[]> signature = new ArrayList<>();
                        signature.add(roots);
                        signature.add(roots);
                        voc_model.setSignature(rt.getId(), signature);
                    }
                } else {
                    List<String[]> signature = voc_model.getVoc().getConjunctiveSignature(parent.getId());
                    voc_model.setSignature(rt.getId(), signature);
                }
                // Needed because a former leaf must now get a child factory to show its first
                // child.
                checkChildren();
                RTEditorTopComponent tc = CoguiUtilities.findTopComponent(RTEditorTopComponent.class, voc_model);
                if (tc != null) {
                    GraphScene scene = tc.getScene();
                    RTWidget widget = (RTWidget) scene.findWidget(rt);
                    if (widget != null) {
                        widget.setToolTipText(CoguiUtilities.getTooltipText(voc_model, rt));
                    }
                }
                EditUtils.selectRTTreeNodes(voc_model, new String[]{rt.getId()});
            }
        }

        @Override
        public JMenuItem getPopupPresenter() {
            return new JMenuItem(this);
        }
    }

    /**
     * Opens the graphical editor for this model, or activates the one already open.
     */
    private class OpenRTEditorAction extends AbstractAction implements Presenter.Popup {

        public OpenRTEditorAction() {
            putValue("Name", "Graphical editor");
            putValue("SmallIcon", ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/relation_type.png", false));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            VocModel voc_model = getLookup().lookup(VocModel.class);
            if (voc_model != null) {
                RTEditorTopComponent tc = CoguiUtilities.findTopComponent(RTEditorTopComponent.class, voc_model);
                if (tc == null) {
                    tc = new RTEditorTopComponent(voc_model);
                    tc.open();
                    final RTEditorTopComponent tc2 = tc;
                    tc.requestActive();
                    // For a new editor, the fit-to-view of all scene nodes is deferred to a later
                    // event-queue turn, after open and activation have been handled.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            List<Widget> widgets = new ArrayList<>();
                            for (Object o : tc2.getScene().getNodes()) {
                                widgets.add(tc2.getScene().findWidget(o));
                            }
                            VisualUtils.scrollAndZoomToVisible(widgets.toArray(new Widget[widgets.size()]));
                        }
                    });
                } else {
                    tc.requestActive();
                    final RTEditorTopComponent tc2 = tc;
                    // In an existing editor, the view is zoomed to and selects this node's type,
                    // but only when the lookup holds one.
                    final RelationType rt = getLookup().lookup(RelationType.class);
                    if (rt != null) {
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                VisualUtils.scrollAndZoomToVisible(new Widget[]{tc2.getScene().findWidget(rt)});
                                VisualUtils.selectRTGraphNodes(tc2.getScene(), new String[]{rt.getId()});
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
