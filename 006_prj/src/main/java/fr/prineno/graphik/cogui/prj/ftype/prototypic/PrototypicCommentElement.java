/*
 * Shows the comment text of a prototypic data object's graph edition as one tab of a NetBeans
 * multiview editor. The constructor finds the data object in the given lookup, then its owning
 * project, then the CGraphEdition in the data object's own lookup. Without an edition it only
 * exposes the data object's lookup and shows a placeholder label. With an edition it reuses the
 * edition's comment pane, reports every text change to the data object, wraps the pane in the
 * NetBeans editor UI, and publishes the edition objects in a merged lookup. The lifecycle
 * callbacks do nothing, undo is not offered, and closing is always allowed.
 */
package fr.prineno.graphik.cogui.prj.ftype.prototypic;

import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.CGraphEdition;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.Action;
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

public final class PrototypicCommentElement
        extends JPanel
        implements MultiViewElement {

    /**
     * Shared with the edition rather than created here; it is null when the data object has no
     * CGraphEdition.
     */
    protected final JEditorPane commentEditor;
    protected final JToolBar toolbar = new JToolBar();
    private Lookup lookup;
    /**
     * Filled only once the editor UI is installed; its contents come first in the merged lookup.
     */
    private InstanceContent ic = new InstanceContent();
    private PrototypicDataObject obj;
    private transient MultiViewElementCallback callback;
    private CGraphEdition edition;
    private ICoguiProject prj;

    public PrototypicCommentElement(Lookup lkp) {
        obj = lkp.lookup(PrototypicDataObject.class);
        assert obj != null;
        Project project = FileOwnerQuery.getOwner(obj.getPrimaryFile());
        // Assertions run only when enabled; otherwise a project that is not an ICoguiProject fails
        // at the cast below, while a null project passes the cast.
        assert project instanceof ICoguiProject;
        prj = (ICoguiProject) project;
        assert prj != null;
        // Sets a GroupLayout with a 400 by 300 preferred size; it stays in force only on the
        // no-edition path, since the edition path replaces it with a BorderLayout.
        initComponents();
        edition = obj.getLookup().lookup(CGraphEdition.class);
        if (edition == null) {
            commentEditor = null;
            lookup = obj.getLookup();
            return;
        }
        commentEditor = edition.getCommentEditorPane();

        // Each insert, removal or attribute change in the comment text calls notifyChange, so
        // edits mark the data object as changed.
        commentEditor.getDocument().addDocumentListener(
                new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                obj.notifyChange();
            }
            public void removeUpdate(DocumentEvent e) {
                obj.notifyChange();
            }
            public void changedUpdate(DocumentEvent e) {
                obj.notifyChange();
            }
        });

        setLayout(new BorderLayout());
        try {
            BaseTextUI eui = new BaseTextUI();
            eui.installUI(commentEditor);
            // The extended component wraps the pane that installUI was just given, so it is added
            // instead of the bare pane.
            final Component comp = eui.getEditorUI().getExtComponent();
            add(comp, BorderLayout.CENTER);
            JPanel statusPanel = new JPanel(new BorderLayout());

            add(statusPanel, BorderLayout.SOUTH);

            ic.add(edition);
            ic.add(edition.getEditedObject());
            ic.add(commentEditor);
            ic.add(new NavigatorLookupHint() {
                public String getContentType() {
                    return "text/plain";
                }
            });

            // ProxyLookup searches in order, so a single-instance query finds this element's
            // objects before the project's or the data object's.
            lookup = new ProxyLookup(new AbstractLookup(ic),
                    project.getLookup(), obj.getLookup());

        } catch (Exception e) {
            Exceptions.printStackTrace(e);
            lookup = obj.getLookup();
        }
    }

    @Override
    public String getName() {
        return "PrototypicCommentElement";
    }

    private void initComponents() {

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGap(0, 400, Short.MAX_VALUE));
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGap(0, 300, Short.MAX_VALUE));
    }

    @Override
    public JComponent getVisualRepresentation() {
        // A null edition gives a fresh label on each call, and this panel is not shown.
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
        // Undo and redo are not offered for this element, even though the comment pane is
        // editable.
        return UndoRedo.NONE;
    }

    @Override
    public void setMultiViewCallback(MultiViewElementCallback callback) {
        this.callback = callback;
    }

    @Override
    public CloseOperationState canCloseElement() {
        return CloseOperationState.STATE_OK;
    }
}
