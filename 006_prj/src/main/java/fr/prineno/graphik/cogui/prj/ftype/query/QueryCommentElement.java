/*
 * Shows a query's comment text as one tab of a NetBeans multi-view editor. The constructor takes
 * the query data object from the given lookup, its owning project, and the CGraphEdition from the
 * data object's lookup. Without an edition, the tab shows only a placeholder label and exposes the
 * data object's lookup. Otherwise it wraps the edition's comment pane in a NetBeans editor UI and
 * marks the data object changed on every text edit. It also publishes the edition, the edited
 * object, the pane and a navigator hint ahead of the project's and data object's lookups.
 * Lifecycle callbacks do nothing, there is no undo support, and closing is always allowed.
 */
package fr.prineno.graphik.cogui.prj.ftype.query;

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

public final class QueryCommentElement extends JPanel implements MultiViewElement {

    /**
     * The edition's own pane, shared with it rather than created here; null when no edition
     * exists.
     */
    protected final JEditorPane commentEditor;
    protected final JToolBar toolbar = new JToolBar();
    /**
     * Assigned on every constructor path: the data object's lookup when there is no edition or
     * setup throws, otherwise the proxy built below.
     */
    private Lookup lookup;
    private InstanceContent ic = new InstanceContent();
    private QueryDataObject obj;
    /**
     * Kept from setMultiViewCallback; transient, so it is not serialized with the panel.
     */
    private transient MultiViewElementCallback callback;
    private CGraphEdition edition;
    private ICoguiProject prj;

    public QueryCommentElement(Lookup lkp) {
        // The data object is found in the lookup.
        obj = lkp.lookup(QueryDataObject.class);
        assert obj != null;

        Project project = FileOwnerQuery.getOwner(obj.getPrimaryFile());
        // A null project fails this check too; with assertions off, the cast below throws for a
        // project of any other type.
        assert project instanceof ICoguiProject;

        this.prj = (ICoguiProject) project;
        assert prj != null;

        // Installs a GroupLayout with a 400 by 300 preferred size; it remains only on the
        // no-edition path, where this panel is never returned for display.
        initComponents();

        // The edition is found here only after QueryVisualElement.componentOpened has called
        // registerEdition. If this tab is built before that, it shows a placeholder instead.
        this.edition = this.obj.getLookup().lookup(CGraphEdition.class);
        if (this.edition == null) {
            commentEditor = null;
            lookup = this.obj.getLookup();
            return;
        }

        commentEditor = this.edition.getCommentEditorPane();
        // Every insert, removal or attribute change calls notifyChange, so comment edits count as
        // modifications of the query.
        this.commentEditor.getDocument().addDocumentListener(new DocumentListener() {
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
        // Replaces the GroupLayout from initComponents, because the children below are added with
        // BorderLayout constraints.
        this.setLayout(new BorderLayout());

        try {
            BaseTextUI eui = new BaseTextUI();
            eui.installUI(commentEditor);
            // The extended component wrapping the pane is added instead of the bare pane.
            Component comp = eui.getEditorUI().getExtComponent();
            this.add(comp, BorderLayout.CENTER);

            JPanel statusPanel = new JPanel(new BorderLayout());
            this.add(statusPanel, BorderLayout.SOUTH);

            ic.add(edition);
            ic.add(edition.getEditedObject());
            ic.add(commentEditor);
            // The text/plain content type chooses which navigator panels appear for this tab.
            ic.add(new NavigatorLookupHint() {
                @Override
                public String getContentType() {
                    return "text/plain";
                }
            });

            // Own content comes first, so a lookup for these types finds them before the project's
            // or data object's entries.
            this.lookup = new ProxyLookup(new Lookup[]{
                new AbstractLookup(ic),
                project.getLookup(),
                obj.getLookup()
            });

        } catch (Exception e) {
            // The error is only logged; the panel may already hold the editor component, but the
            // lookup falls back to the data object's.
            Exceptions.printStackTrace(e);
            this.lookup = obj.getLookup();
        }
    }

    @Override
    public String getName() {
        return "QueryCommentElement";
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGap(0, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGap(0, 300, Short.MAX_VALUE)
        );
    }// </editor-fold>//GEN-END:initComponents

    @Override
    public JComponent getVisualRepresentation() {

        if (this.edition != null) {
            return this;
        } else {
            // A new label is built on each call.
            return new JLabel("No edition available");
        }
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
        // Comment edits are not offered to the window's undo manager through this tab.
        return UndoRedo.NONE;
    }

    @Override
    public void setMultiViewCallback(MultiViewElementCallback callback) {
        this.callback = callback;
    }

    @Override
    public CloseOperationState canCloseElement() {
        // Unsaved comment edits never block closing this tab.
        return CloseOperationState.STATE_OK;
    }

}
