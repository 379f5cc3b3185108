/*
 * Shows a rule's comment text as one tab of a NetBeans multi-view editor. The constructor takes
 * the RuleDataObject from the given lookup, finds its owning project, and looks for a RuleEdition
 * in the object's lookup. With no edition, the tab shows a placeholder and reuses the object's
 * lookup. Otherwise it embeds the edition's comment editor pane, marks the data object changed on
 * every edit, and publishes the edition, edited object and pane through a combined lookup. The
 * lifecycle callbacks do nothing, and closing is never refused.
 */
package fr.prineno.graphik.cogui.prj.ftype.rule;

import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.RuleEdition;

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

public final class RuleCommentElement extends JPanel implements MultiViewElement {

    /**
     * Null when no edition was found; otherwise it is the edition's own pane, not one created
     * here.
     */
    protected final JEditorPane commentEditor;
    protected final JToolBar toolbar = new JToolBar();
    private Lookup lookup;
    /**
     * Filled only on the edition path, and read only through the AbstractLookup wrapped at the end
     * of the constructor.
     */
    private InstanceContent ic = new InstanceContent();
    private RuleDataObject obj;
    private transient MultiViewElementCallback callback;
    private RuleEdition edition;
    private ICoguiProject prj;

    public RuleCommentElement(Lookup lkp) {
        obj = lkp.lookup(RuleDataObject.class);
        // The element needs a RuleDataObject in the lookup; with assertions disabled, a missing
        // one fails at getPrimaryFile below.
        assert obj != null;

        Project project = FileOwnerQuery.getOwner(obj.getPrimaryFile());
        // The owning project must be an ICoguiProject, otherwise the cast throws
        // ClassCastException.
        assert project instanceof ICoguiProject;
        prj = (ICoguiProject) project;
        assert prj != null;
        // Installs a placeholder GroupLayout, which the edition path replaces with a BorderLayout.
        initComponents();
        // The edition is present only after RuleDataObject.registerEdition has added it, which
        // RuleVisualElement does in componentOpened. Before that this tab shows a placeholder.
        edition = obj.getLookup().lookup(RuleEdition.class);
        if (edition == null) {
            commentEditor = null;
            lookup = obj.getLookup();
            return;
        }

        commentEditor = edition.getCommentEditorPane();
        // Inserts, removals and attribute changes in the comment document all call notifyChange,
        // so any comment edit flags the rule as modified.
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

        try {
            // BaseTextUI fits the plain pane with the NetBeans editor UI, and getExtComponent
            // gives the decorated component to place in the panel instead of the bare pane.
            BaseTextUI eui = new BaseTextUI();
            eui.installUI(commentEditor);
            Component comp = eui.getEditorUI().getExtComponent();
            add(comp, BorderLayout.CENTER);

            JPanel statusPanel = new JPanel(new BorderLayout());
            add(statusPanel, BorderLayout.SOUTH);

            ic.add(edition);
            ic.add(edition.getEditedObject());
            ic.add(commentEditor);
            // Reports plain text as the content type, so the navigator uses panels registered for
            // text/plain.
            ic.add(new NavigatorLookupHint() {
                @Override
                public String getContentType() {
                    return "text/plain";
                }
            });
            // ProxyLookup searches in array order, so this element's own content wins over the
            // project's, which wins over the data object's.
            lookup = new ProxyLookup(new Lookup[] { new AbstractLookup(ic), project.getLookup(), obj.getLookup() });
        }
        catch (Exception e) {
            // On any failure the trace is reported and the lookup falls back to the data object's,
            // though the panel may already hold some components.
            Exceptions.printStackTrace(e);
            lookup = obj.getLookup();
        }
    }

    @Override
    public String getName() {
        return "RuleCommentElement";
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 400, Short.MAX_VALUE));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 300, Short.MAX_VALUE));
    }// </editor-fold>//GEN-END:initComponents

    @Override
    public JComponent getVisualRepresentation() {
        // Without an edition, a new placeholder label is returned on each call instead of this
        // panel.
        if (edition != null)
            return this;
        else
            return new JLabel("No edition available");
    }

    @Override
    public JComponent getToolbarRepresentation() {
        return toolbar;
    }

    @Override
    public Action[] getActions() {
        return new Action[] {};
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
    public void componentShowing() {}

    @Override
    public void componentHidden() {}

    @Override
    public void componentActivated() {}

    @Override
    public void componentDeactivated() {}

    @Override
    public UndoRedo getUndoRedo() {
        // This tab offers no undo or redo of its own.
        return UndoRedo.NONE;
    }

    @Override
    public void setMultiViewCallback(MultiViewElementCallback callback) {
        this.callback = callback;
    }

    @Override
    public CloseOperationState canCloseElement() {
        // The tab never refuses to close; unsaved comment edits are tracked only on the data
        // object through notifyChange.
        return CloseOperationState.STATE_OK;
    }

}
