/*
 * Provides the graphical tab of a query file's multiview editor. It reads the graph from the file,
 * wraps it in a QueryEdition shown in a scroll pane above a status bar, and exposes the edition
 * through its own lookup. Opening registers the edition with the QueryDataObject and attaches
 * mouse, edition and vocabulary listeners; closing detaches them. Graph edits mark the data object
 * dirty, and closing asks whether to save or discard. While this tab is inactive it listens to the
 * text document of the same TopComponent, and on reactivation it reloads the graph if that text
 * changed.
 */
package fr.prineno.graphik.cogui.prj.ftype.query;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.CGraphEdition;
import fr.prineno.graphik.cogui.prj.edit.jgraph.CoguiEditionListener;
import fr.prineno.graphik.cogui.prj.edit.jgraph.JGraphEdition;
import fr.prineno.graphik.cogui.prj.edit.jgraph.QueryEdition;
import fr.prineno.graphik.cogui.prj.navigator.JGraphEditorNavigatorLookupHint;
import fr.prineno.graphik.cogui.prj.util.CoguiUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.StyledDocument;

import org.netbeans.api.project.FileOwnerQuery;
import org.netbeans.api.project.Project;
import org.netbeans.core.spi.multiview.CloseOperationState;
import org.netbeans.core.spi.multiview.MultiViewElement;
import org.netbeans.core.spi.multiview.MultiViewElementCallback;
import org.netbeans.core.spi.multiview.MultiViewFactory;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.awt.UndoRedo;
import org.openide.text.NbDocument;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;
import org.openide.util.lookup.ProxyLookup;
import org.openide.windows.TopComponent;

public final class QueryVisualElement extends JPanel implements MultiViewElement, CoguiEditionListener,
        MouseMotionListener, DocumentListener, PropertyChangeListener {
    /**
     * Null until the text document first changes. TRUE means the graph must be reloaded from the
     * text at the next activation.
     */
    private Boolean refreshFlag = null;
    /**
     * Scaled pointer position at the last mouse move, used as the origin when a drag size is
     * shown.
     */
    private double x, y;

    protected Component status_component = null;
    protected JLabel label_selected = new JLabel("selected:  ");
    protected JLabel label_total = new JLabel();
    protected JLabel label_coordinates = new JLabel();
    protected JLabel label_mode = new JLabel();

    private Lookup lookup;
    private InstanceContent ic = new InstanceContent();
    private QueryDataObject obj;
    private transient MultiViewElementCallback callback;
    private CGraphEdition edition;
    private ICoguiProject prj;
    private JToolBar toolbar = null;

    public QueryVisualElement(Lookup lkp) {
        obj = lkp.lookup(QueryDataObject.class);
        assert obj != null;
        Project project = FileOwnerQuery.getOwner(obj.getPrimaryFile());
        assert project instanceof ICoguiProject;
        prj = (ICoguiProject) project;
        assert prj != null;
        // The GroupLayout installed here is replaced by a BorderLayout once the graph is read. If
        // reading fails it stays, with no children.
        initComponents();

        try {
            CGraph g = CoguiUtilities.readGraph(obj.getPrimaryFile());
            edition = new QueryEdition(prj, obj.getPrimaryFile(), g);

            // set initial state
            edition.edit();

            setLayout(new BorderLayout());
            JScrollPane p = new JScrollPane(edition.getComponent());

            add(p, BorderLayout.CENTER);

            // add some status info
            JPanel statusPanel = new JPanel(new BorderLayout());

            statusPanel.add(label_total, BorderLayout.WEST);

            JPanel panel2 = new JPanel();
            FlowLayout flowLayout = new FlowLayout();
            flowLayout.setVgap(0);
            panel2.setLayout(flowLayout);
            panel2.add(label_selected);
            panel2.add(label_total);
            panel2.add(Box.createHorizontalStrut(20));
            panel2.add(label_mode);

            statusPanel.add(panel2, BorderLayout.WEST);
            statusPanel.add(label_coordinates, BorderLayout.EAST);

            Font font = new Font("SansSerif", Font.PLAIN, 10);

            label_selected.setFont(font);
            label_selected.setToolTipText("selected objects counter");

            label_coordinates.setFont(font);
            label_coordinates.setToolTipText("<html>scaled mouse coordinates<br>and drag dimension</html>");

            label_total.setFont(font);
            label_total.setToolTipText("selected objects counter");
            // Shown after the selection counter, so the status bar reads like "selected: 3 / 12".
            label_total.setText("/ " + edition.getAll().size());

            label_mode.setToolTipText(
                    "<html>edition mode<li><b>full</b>: whole graph is displayed</li><li><b>reduced</b>: a partition of the graph is displayed</li></html>");
            label_mode.setFont(font);
            if (edition.isReduced()) {
                label_mode.setText("partial view");
            } else {
                label_mode.setText("full view");
            }

            add(statusPanel, BorderLayout.SOUTH);

            ic.add(edition);
            ic.add(edition.getEditedObject());
            ic.add(new JGraphEditorNavigatorLookupHint());
            // This element's own content is searched first, then the project, then the data
            // object.
            lookup = new ProxyLookup(new AbstractLookup(ic), project.getLookup(), obj.getLookup());

        } catch (Exception e) {
            Exceptions.printStackTrace(e);
            // On failure, edition stays null: the visual shows a placeholder label, the toolbar is
            // empty, and no listeners are attached on open.
            lookup = obj.getLookup();
        }
    }

    @Override
    public String getName() {
        return "QueryVisualElement";
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGap(0, 400,
                Short.MAX_VALUE));
        layout.setVerticalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGap(0, 300,
                Short.MAX_VALUE));
    }

    @Override
    public JComponent getVisualRepresentation() {
        if (edition != null) {
            return this;
        }
        return new JLabel("No edition available");
    }

    @Override
    public JComponent getToolbarRepresentation() {
        // Built once on first request and reused afterwards.
        if (toolbar == null) {
            toolbar = edition != null ? edition.createToolBar() : new JToolBar();
        }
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
        if (edition != null) {
            // Makes the edition visible in the data object's lookup, which its save path reads to
            // find the graph.
            obj.registerEdition(edition);
        }
        String title = CoguiUtilities.getHtmlDisplay(prj.getVocModel(), obj.getPrimaryFile().getName());
        TopComponent tc = callback.getTopComponent();

        tc.setHtmlDisplayName(title);
        this.setToolTipText("<html>Query graph<br><i>" + prj.getVocModel().getProject().getProjectDirectory().getPath()
                + "</i></html>");

        // Listeners are attached only when an edition exists, so the callbacks below use edition
        // without null checks.
        if (edition == null) {
            return;
        }
        edition.getComponent().addMouseMotionListener(this);
        edition.addListener(this);

        // listen to vocabulary model modifications
        prj.getVocModel().addPropertyChangeListener(this);
    }

    @Override
    public void componentClosed() {
        // The document listener is also removed here, because a deactivation that is never
        // followed by an activation leaves it attached.
        prj.getVocModel().removePropertyChangeListener(this);
        StyledDocument doc = NbDocument.getDocument(callback.getTopComponent());
        if (doc != null) {
            doc.removeDocumentListener(this);
        }
        if (edition != null) {
            edition.getComponent().removeMouseMotionListener(this);
            edition.removeCoguiEditorListener(this);
        }
        // Only the edition entries leave the data object's lookup; a pending savable is not
        // touched here.
        obj.resetEdition();
    }

    @Override
    public CloseOperationState canCloseElement() {
        // Yes saves and No discards the pending change. Any other answer leaves the dirty state.
        // Closing proceeds unless the file could not be written.
        if (obj.isDirty()) {
            NotifyDescriptor.Confirmation message = new NotifyDescriptor.Confirmation(
                    "Query " + obj.getName() + " has been modified." + " Save changes ?",
                    NotifyDescriptor.YES_NO_OPTION, NotifyDescriptor.QUESTION_MESSAGE);
            Object result = DialogDisplayer.getDefault().notify(message);
            if (NotifyDescriptor.YES_OPTION.equals(result)) {
                obj.save();
                // Still dirty after a save means the write threw and the savable stayed in place.
                if (obj.isDirty())
                    return MultiViewFactory.createUnsafeCloseState("Query " + obj.getName() + " could not be saved.", null, null);
            } else if (NotifyDescriptor.NO_OPTION.equals(result)) {
                obj.unSave();
            }
        }
        return CloseOperationState.STATE_OK;
    }

    @Override
    public void componentShowing() {
    }

    @Override
    public void componentHidden() {
    }

    @Override
    public void componentActivated() {
        // Set to TRUE by document events received while this tab was inactive; reset first so the
        // reload runs once per batch of text edits.
        if (refreshFlag != null && refreshFlag) {
            refreshFlag = Boolean.FALSE;
            // The text edited in the Source tab replaces the graph shown, here and in the lookups;
            // the text's own save writes it, so the graph pends no save of its own.
            ic.remove(edition.getEditedObject());
            // The old edited object leaves both lookups before the reload. The edited object is
            // read again afterwards so both lookups hold whatever the edition now edits.
            obj.resetEdition();
            boolean read = CoguiUtilities.reloadEdition(edition, obj.getPrimaryFile(), NbDocument.getDocument(callback.getTopComponent()));
            obj.registerEdition(edition);
            ic.add(edition.getEditedObject());
            if (read)
                obj.unSave();
        }
        // Text changes are tracked only while this tab is inactive: the listener is dropped here
        // and added again in componentDeactivated.
        StyledDocument doc = NbDocument.getDocument(callback.getTopComponent());
        if (doc != null) {
            doc.removeDocumentListener(this);
        }

    }

    @Override
    public void componentDeactivated() {
        StyledDocument doc = NbDocument.getDocument(callback.getTopComponent());
        if (doc != null) {
            doc.addDocumentListener(this);
        }
    }

    @Override
    public UndoRedo getUndoRedo() {
        // No undo or redo is offered for the graph view.
        return UndoRedo.NONE;
    }

    @Override
    public void setMultiViewCallback(MultiViewElementCallback callback) {
        this.callback = callback;
    }

    @Override
    public void editorChanged(JGraphEdition edition, boolean selection, boolean move) {
        // Selection events update only the selected counter. Other events refresh the total and
        // mark the file dirty unless they are pure moves, so dragging nodes around never makes the
        // query dirty.
        if (selection) {
            label_selected.setText("selected: " + edition.getSelectionCount());
        } else {
            label_total.setText("/ " + edition.getAll().size());
            if (!move) {
                obj.notifyChange();

            }
        }
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        // Pixel coordinates are divided by the zoom scale: pixel 200 at scale 2.0 shows as 100.
        x = e.getX() / edition.getScale();
        y = e.getY() / edition.getScale();
        label_coordinates.setText("" + (int) x + ":" + (int) y);
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        // Measured from the last mouseMoved position, since no move events arrive during a drag. A
        // move at 100:50 followed by a drag to 130:70 shows "30:20".
        double x2 = e.getX() / edition.getScale();
        double y2 = e.getY() / edition.getScale();
        label_coordinates.setText("" + (int) (x2 - x) + ":" + (int) (y2 - y));
    }

    /**
     * Called by all three document callbacks, so any insert, removal or attribute change triggers
     * a reload.
     */
    private void modified() {
        refreshFlag = Boolean.TRUE;
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        modified();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        modified();
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        modified();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Any property change of the vocabulary model refreshes every element of the edition,
        // whichever property changed.
        edition.refresh(edition.getAll());
    }
}
