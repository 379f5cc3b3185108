/*
 * Provides a NetBeans multiview tab that shows and edits the comment text of a fact file. The
 * constructor finds the fact's data object, its owning project and the graph edition component
 * held in the data object's lookup. If an edition exists, the edition's comment pane gets a
 * NetBeans editor UI, and each edit to its document marks the data object as changed. A combined
 * lookup then advertises the edition, its edited object, the pane and a navigator hint. Without an
 * edition, the tab shows only a placeholder label, and most lifecycle callbacks do nothing.
 */
package fr.prineno.graphik.cogui.prj.ftype.fact;

import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.CGraphEdition;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.Action;
import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.netbeans.api.project.FileOwnerQuery;
import org.netbeans.api.project.Project;
import org.netbeans.core.spi.multiview.CloseOperationState;
import org.netbeans.core.spi.multiview.MultiViewElement;
import org.netbeans.core.spi.multiview.MultiViewElementCallback;
import org.netbeans.editor.BaseTextUI;
import org.netbeans.spi.navigator.NavigatorLookupHint;
import org.openide.awt.UndoRedo;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;
import org.openide.util.lookup.ProxyLookup;

public final class FactCommentElement extends JPanel implements MultiViewElement {

    /**
     * Null when the data object has no CGraphEdition; otherwise it is the edition's own comment
     * pane, shared with it rather than created here.
     */
    protected final JEditorPane commentEditor;
    protected final JToolBar toolbar = new JToolBar();
    /**
     * Assigned once in the constructor: either the data object's lookup alone or a proxy that puts
     * the advertised content first.
     */
    private Lookup lookup;
    private InstanceContent ic = new InstanceContent();
    private FactDataObject obj;
    private transient MultiViewElementCallback callback;
    private CGraphEdition edition;
    private ICoguiProject prj;

    public FactCommentElement(Lookup lkp) {
        obj = lkp.lookup(FactDataObject.class);
        assert obj != null;
        Project project = FileOwnerQuery.getOwner(obj.getPrimaryFile());
        // Asserts run only when assertions are enabled; without them, a non-Cogui owner makes the
        // cast below throw ClassCastException.
        assert project instanceof ICoguiProject;
        prj = (ICoguiProject) project;
        assert prj != null;
        initComponents();

        // get editing component
        edition = obj.getLookup().lookup(CGraphEdition.class);
        // With no edition, the constructor returns before the listener and layout are set up, and
        // getVisualRepresentation shows a label instead of this panel.
        if (edition == null) {
            commentEditor = null;
            lookup = obj.getLookup();
            return;
        }
        commentEditor = edition.getCommentEditorPane();
        // Any insert, removal or attribute change in the comment calls notifyChange, so editing
        // only the comment still marks the fact as modified.
        commentEditor.getDocument().addDocumentListener(
                new DocumentListener() {

                    @Override
                    public void insertUpdate(DocumentEvent e) {
                        obj.notifyChange();
                    }

                    @Override
                    public void removeUpdate(DocumentEvent e) {
                        obj.notifyChange();
                    }

                    @Override
                    public void changedUpdate(DocumentEvent e) {
                        obj.notifyChange();
                    }
                });

        // Replaces the GroupLayout set by initComponents so the editor component can fill the
        // centre.
        setLayout(new BorderLayout());

        // Editor component
        try {
            // Create Editor pane
            BaseTextUI eui = new BaseTextUI();
            // Installing BaseTextUI gives the pane the NetBeans editor UI, and the extended
            // component it builds is added to the panel instead of the bare pane.
            eui.installUI(commentEditor);
            Component comp = eui.getEditorUI().getExtComponent();

            add(comp, BorderLayout.CENTER);

            // Status pane
            JPanel statusPanel = new JPanel(new BorderLayout());
            add(statusPanel, BorderLayout.SOUTH);

            // advertize lookup objects
            ic.add(edition);
            ic.add(edition.getEditedObject());
            ic.add(commentEditor);
            // Declaring the content type text/plain lets the navigator pick panels registered for
            // plain text.
            ic.add(new NavigatorLookupHint() {
                @Override
                public String getContentType() {
                    return "text/plain";
                }
            });
            // init lookup
            lookup = new ProxyLookup(new Lookup[]{new AbstractLookup(ic), project.getLookup(), obj.getLookup()});
        } catch (Exception e) {
            // On failure, the error is logged and the lookup falls back to the data object's, even
            // though the panel may be only partly built.
            Exceptions.printStackTrace(e);
            lookup = obj.getLookup();
        }
    }

    @Override
    public String getName() {
        return "FactCommentElement";
    }

    /**
     * This method is called from within the constructor to initialize the
     * form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 300, Short.MAX_VALUE)
        );
    }

    @Override
    public JComponent getVisualRepresentation() {
        // Returns this panel only when an edition was found; otherwise a fresh label is built on
        // each call.
        if (edition != null) {
            return this;
        }
        return new JLabel("No edition available");
    }

    @Override
    public JComponent getToolbarRepresentation() {
        return toolbar;
    }

    @Override
    public Action[] getActions() {
        return new Action[0];
    }

    @Override
    public Lookup getLookup() {
        return lookup;
    }

    @Override
    public void componentOpened() {
    }

    @Override
    public void componentClosed() {
    }

    @Override
    public void componentShowing() {
    }

    @Override
    public void componentHidden() {
    }

    @Override
    public void componentActivated() {
    }

    @Override
    public void componentDeactivated() {
    }

    @Override
    public UndoRedo getUndoRedo() {
        // Exposes no undo or redo for this tab, even though the comment text can be edited.
        return UndoRedo.NONE;
    }

    @Override
    public void setMultiViewCallback(MultiViewElementCallback callback) {
        this.callback = callback;

    }

    @Override
    public CloseOperationState canCloseElement() {
        // Always allows closing, with no save prompt from this element.
        return CloseOperationState.STATE_OK;
    }

}
