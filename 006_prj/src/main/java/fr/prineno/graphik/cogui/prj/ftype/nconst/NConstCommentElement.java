/*
 * A NetBeans multiview tab that shows and edits the comment text of an nconst data object. The
 * constructor takes the data object from the given lookup and its owning project, then borrows the
 * comment editor pane from the graph edition in the object's lookup. Every document change in that
 * pane calls the object's notifyChange. The pane is wrapped by a BaseTextUI so the tab shows the
 * editor UI's extended component. The tab's lookup exposes the edition, its edited object, the
 * pane and a plain-text navigator hint ahead of the project and object lookups, while without an
 * edition only a label is shown.
 */
package fr.prineno.graphik.cogui.prj.ftype.nconst;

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

public final class NConstCommentElement extends JPanel implements MultiViewElement {

    /**
     * Stays null when no edition was found at construction; the edition field, not this one,
     * decides what getVisualRepresentation returns.
     */
    protected final JEditorPane commentEditor;
    /**
     * Nothing is ever added, so the multiview toolbar area for this tab is empty.
     */
    protected final JToolBar toolbar = new JToolBar();
    private Lookup lookup;
    private InstanceContent ic = new InstanceContent();
    private NConstDataObject obj;
    /**
     * Only stored here, set by the framework through setMultiViewCallback.
     */
    private transient MultiViewElementCallback callback;
    private CGraphEdition edition;
    private ICoguiProject prj;

    public NConstCommentElement(Lookup lkp) {
        obj = lkp.lookup(NConstDataObject.class);
        assert obj != null;
        Project project = FileOwnerQuery.getOwner(obj.getPrimaryFile());
        assert (project instanceof ICoguiProject);
        prj = (ICoguiProject) project;
        assert prj != null;
        // Installs a GroupLayout with a 400 by 300 preferred size; when an edition exists it is
        // replaced by the BorderLayout set below.
        initComponents();
        // The edition is only in obj's lookup after NConstVisualElement.componentOpened has called
        // registerEdition. If this tab is built before that, it shows a placeholder instead.
        edition = obj.getLookup().lookup(CGraphEdition.class);
        if (edition == null) {
            commentEditor = null;
            lookup = obj.getLookup();
            return;
        }
        commentEditor = edition.getCommentEditorPane();
        // All three event kinds, including attribute-only changes, report to the data object, so
        // typing, deleting and style changes all count as edits.
        commentEditor.getDocument().addDocumentListener(new DocumentListener() {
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
        setLayout(new BorderLayout());
        BaseTextUI eui = null;
        try {
            // installUI takes over the pane's UI, and getExtComponent returns the editor UI's
            // extended component holding the pane, which is added instead of the bare pane.
            eui = new BaseTextUI();
            eui.installUI(commentEditor);
            Component comp = eui.getEditorUI().getExtComponent();
            add(comp, BorderLayout.CENTER);

            // The status panel is added empty as a bottom strip.
            JPanel statusPanel = new JPanel(new BorderLayout());
            add(statusPanel, BorderLayout.SOUTH);

            ic.add(edition);
            ic.add(edition.getEditedObject());
            ic.add(commentEditor);
            ic.add(new NavigatorLookupHint() {
                @Override
                public String getContentType() {
                    return "text/plain";
                }
            });
            // ProxyLookup asks its delegates in this order, so a single-instance query such as
            // CGraphEdition is answered by the InstanceContent before the project or object
            // lookups.
            lookup = new ProxyLookup(new Lookup[]{
                new AbstractLookup(ic),
                project.getLookup(),
                obj.getLookup()
            });
        } catch (Exception e) {
            Exceptions.printStackTrace(e);
            lookup = obj.getLookup();
        }
    }

    @Override
    public String getName() {
        return "NConstCommentElement";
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
    // Variables declaration - do not modify//GEN-BEGIN:variables
    // End of variables declaration//GEN-END:variables
    @Override
    public JComponent getVisualRepresentation() {
        // A tab built before the edition existed never recovers, since edition is set only in the
        // constructor; each such call makes a new label.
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
        return new Action[]{};
    }

    @Override
    public Lookup getLookup() {
        return lookup;
    }

    /**
     * All wiring happens in the constructor, so these lifecycle hooks have nothing to do and the
     * pane stays fixed for the element's life.
     */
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
        // Edits in the comment pane are not offered to the IDE's undo and redo actions for this
        // tab.
        return UndoRedo.NONE;
    }

    @Override
    public void setMultiViewCallback(MultiViewElementCallback callback) {
        this.callback = callback;
    }

    @Override
    public CloseOperationState canCloseElement() {
        // Closing this tab is always allowed without any prompt from this element.
        return CloseOperationState.STATE_OK;
    }
}
