/*
 * Provides the graphical tab of the prototypic multiview editor. It reads the graph file into a
 * CGraphEdition shown in a scroll pane, with a status bar that shows the selection count, the
 * total count, the view mode and scaled mouse coordinates. Its lookup combines its own content
 * (the edition, the edited graph and a navigator hint) with the project's lookup and the data
 * object's. On open it registers the edition with the data object and listens to the editor, the
 * mouse and the vocabulary model, and edits other than selections or moves mark a pending save.
 * While the tab is inactive it watches the text document, and on reactivation after text edits it
 * reloads the graph from that text.
 */
package fr.prineno.graphik.cogui.prj.ftype.prototypic;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.CGraphEdition;
import fr.prineno.graphik.cogui.prj.edit.jgraph.CoguiEditionListener;
import fr.prineno.graphik.cogui.prj.edit.jgraph.JGraphEdition;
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

public final class PrototypicVisualElement extends JPanel implements MultiViewElement, CoguiEditionListener,
        MouseMotionListener, DocumentListener, PropertyChangeListener {

    // to fire or not notification

    private Boolean refreshFlag = null;
    /**
     * Last mouse position in graph coordinates, used as the origin for the drag distance.
     */
    private double x, y;

    /* status bar */
    protected Component status_component = null;
    protected JLabel label_selected = new JLabel("selected:  ");
    protected JLabel label_total = new JLabel();
    protected JLabel label_coordinates = new JLabel();
    protected JLabel label_mode = new JLabel();

    private Lookup lookup;
    private InstanceContent ic = new InstanceContent();
    private PrototypicDataObject obj;
    private transient MultiViewElementCallback callback;
    private CGraphEdition edition;
    private ICoguiProject prj;
    private JToolBar toolbar = null;

    /**
     * Expects a PrototypicDataObject in the lookup and a file owned by an ICoguiProject; the
     * asserts check this only when assertions are enabled. If reading the graph fails, edition
     * stays null and the element shows a placeholder.
     */
    public PrototypicVisualElement(Lookup lkp) {
        obj = lkp.lookup(PrototypicDataObject.class);
        assert (obj != null);
        Project project = FileOwnerQuery.getOwner(obj.getPrimaryFile());
        assert (project instanceof ICoguiProject);
        prj = (ICoguiProject) project;
        assert (prj != null);

        // The default GroupLayout set here is replaced by the BorderLayout just below once the
        // graph loads.
        initComponents();
        try {
            final CGraph g = CoguiUtilities.readGraph(obj.getPrimaryFile());
            edition = new CGraphEdition(prj, obj.getPrimaryFile(), g);
            edition.edit();
            this.setLayout(new BorderLayout());
            JScrollPane p = new JScrollPane(edition.getComponent());

            this.add(p, BorderLayout.CENTER);

            JPanel statusPanel = new JPanel(new BorderLayout());
            statusPanel.add(label_total, BorderLayout.WEST);

            JPanel panel2 = new JPanel();
            FlowLayout flowLayout = new FlowLayout();
            flowLayout.setVgap(0);
            panel2.setLayout(flowLayout);
            // Adding label_total here moves it out of statusPanel, because a Swing component has
            // only one parent. panel2 then takes statusPanel's WEST slot.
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
            // Shown after the selection label, so with 2 of 15 objects selected the bar reads
            // "selected: 2 / 15".
            label_total.setText("/ " + edition.getAll().size());
            label_mode
                    .setToolTipText("<html>edition mode<li><b>full</b>: whole graph is displayed</li><li><b>reduced</b>: a partition of the graph is displayed</li></html>");
            label_mode.setFont(font);
            if (edition.isReduced())
                label_mode.setText("partial view");
            else
                label_mode.setText("full view");

            this.add(statusPanel, BorderLayout.SOUTH);

            ic.add(edition);
            ic.add(edition.getEditedObject());
            ic.add(new JGraphEditorNavigatorLookupHint());
            // The element's own content comes first in the proxy, ahead of the project's lookup
            // and the data object's.
            lookup = new ProxyLookup(new AbstractLookup(ic), project.getLookup(), obj.getLookup());

        } catch (Exception e) {
            Exceptions.printStackTrace(e);
            // On failure the element exposes only the data object's lookup.
            lookup = obj.getLookup();
        }
    }

    @Override
    public String getName() {
        return "PrototypicVisualElement";
    }

    /**
     * Sets up the default empty layout of the panel.
     */
    private void initComponents() {

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 400,
                Short.MAX_VALUE));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 300,
                Short.MAX_VALUE));
    }

    @Override
    public JComponent getVisualRepresentation() {
        // Without an edition, the tab shows a placeholder label instead of the panel.
        if (edition != null)
            return this;
        return new JLabel("No edition available");
    }

    @Override
    public JComponent getToolbarRepresentation() {
        if (toolbar == null) {
            // Built once and cached; it is an empty toolbar when there is no edition.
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
            // Publishes the edition through the data object's lookup, so saving can find it;
            // componentClosed undoes this.
            obj.registerEdition(edition);
        }
        String title = CoguiUtilities.getHtmlDisplay(prj.getVocModel(), obj.getPrimaryFile().getName());
        // Relies on setMultiViewCallback having been called before the element is opened.
        TopComponent tc = callback.getTopComponent();
        tc.setHtmlDisplayName(title);
        setToolTipText("<html>Proptotypic graph<br><i>"
                + prj.getVocModel().getProject().getProjectDirectory().getPath() + "</i></html>");
        if (edition != null) {
            edition.getComponent().addMouseMotionListener(this);
            edition.addListener(this);
            prj.getVocModel().addPropertyChangeListener(this);
        }
    }

    @Override
    public void componentClosed() {
        prj.getVocModel().removePropertyChangeListener(this);
        if (edition != null) {
            edition.getComponent().removeMouseMotionListener(this);
            edition.removeCoguiEditorListener(this);
        }
        StyledDocument doc = NbDocument.getDocument(callback.getTopComponent());
        if (doc != null) {
            doc.removeDocumentListener(this);
        }
        // Removes the edition objects from the data object's lookup, in step with registerEdition
        // in componentOpened.
        obj.resetEdition();
    }

    /**
     * Allows closing unless the file could not be written. If the dialog is dismissed without yes
     * or no, the pending savable remains.
     */
    public CloseOperationState canCloseElement() {
        if (obj.isDirty()) {
            NotifyDescriptor.Confirmation message = new NotifyDescriptor.Confirmation("Prototypic " + obj.getName()
                    + " has been modified." + " Save changes ?", NotifyDescriptor.YES_NO_OPTION,
                    NotifyDescriptor.QUESTION_MESSAGE);
            Object result = DialogDisplayer.getDefault().notify(message);

            if (NotifyDescriptor.YES_OPTION.equals(result)) {
                obj.save();
                // A failed save leaves the savable in place, so the data object is still dirty and
                // closing is reported as unsafe.
                if (obj.isDirty())
                    return MultiViewFactory.createUnsafeCloseState("Prototypic " + obj.getName() + " could not be saved.", null, null);
            } else if (NotifyDescriptor.NO_OPTION.equals(result)) {
                obj.unSave(); // discard changes
            }
        }
        // This is reached when nothing is pending, after a successful save or a discard, or when
        // the dialog was dismissed.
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
        // refreshFlag is null until the first document event and true only after text edits made
        // while this tab was inactive.
        if ((refreshFlag != null) && refreshFlag) {
            refreshFlag = Boolean.FALSE;
            // The text edited in the Source tab replaces the graph shown, here and in the lookups;
            // the text's own save writes it, so the graph pends no save of its own.
            ic.remove(edition.getEditedObject());
            obj.resetEdition();
            // The reload reads from the text document open in the top component, not from the file
            // on disk.
            boolean read = CoguiUtilities.reloadEdition(edition, obj.getPrimaryFile(), NbDocument.getDocument(callback.getTopComponent()));
            obj.registerEdition(edition);
            ic.add(edition.getEditedObject());
            if (read)
                obj.unSave();
        }

        // Text edits are tracked only while this tab is inactive, so changes made by the graph
        // view itself never set the flag.
        StyledDocument doc = NbDocument.getDocument(callback.getTopComponent());
        if (doc != null) {
            doc.removeDocumentListener(this);
        }
    }

    @Override
    public void componentDeactivated() {
        // Starts listening when the user leaves this tab, usually to edit the source text.
        StyledDocument doc = NbDocument.getDocument(callback.getTopComponent());
        if (doc != null) {
            doc.addDocumentListener(this);
        }
    }

    @Override
    public UndoRedo getUndoRedo() {
        return UndoRedo.NONE;
    }

    @Override
    public void setMultiViewCallback(MultiViewElementCallback callback) {
        this.callback = callback;
    }

    /**
     * A selection event updates only the selected count. Any other event refreshes the total, and
     * it marks a pending save unless the change was only a move.
     */
    @Override
    public void editorChanged(JGraphEdition edition, boolean selection, boolean move) {
        if (selection) {
            label_selected.setText("selected: " + edition.getSelectionCount());
        } else {
            label_total.setText("/ " + edition.getAll().size());
            if (!move)
                obj.notifyChange();
        }
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        // Pixel coordinates are divided by the zoom scale; at scale 2, pixel (100, 50) reads
        // "50:25".
        x = e.getX() / edition.getScale();
        y = e.getY() / edition.getScale();
        label_coordinates.setText("" + (int) x + ":" + (int) y);

    }

    @Override
    public void mouseDragged(MouseEvent e) {
        // Shows the distance from the last position recorded while moving; with that origin at
        // 50:25 and the pointer now at 80:40 in graph coordinates, the label reads "30:15".
        double x2 = e.getX() / edition.getScale();
        double y2 = e.getY() / edition.getScale();
        label_coordinates.setText("" + (int) (x2 - x) + ":" + (int) (y2 - y));
    }

    /**
     * Only sets the flag; the graph is reloaded when this tab is next activated.
     */
    private void modified() {
        refreshFlag = true;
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
        // Any change to the vocabulary model redraws every element of the graph.
        edition.refresh(edition.getAll());
    }
}
