/*
 * Graphical tab of the negative-constraint multiview editor. It reads the file's graph, wraps it
 * in a CGraphEdition inside a scroll pane, and adds a status bar with the selection count, the
 * total, the view mode and the mouse coordinates. While the tab is open it registers the edition
 * with the data object and listens to the edition, to its component's mouse motion and to the
 * project vocabulary. Graph edits other than moves mark the data object dirty, and closing asks
 * whether to save. While the tab is inactive it listens to the text document, and on reactivation
 * it reloads the graph from that text if the text changed.
 */
package fr.prineno.graphik.cogui.prj.ftype.nconst;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.CGraphEdition;
import fr.prineno.graphik.cogui.prj.edit.jgraph.CoguiEditionListener;
import fr.prineno.graphik.cogui.prj.edit.jgraph.JGraphEdition;
import fr.prineno.graphik.cogui.prj.navigator.JGraphEditorNavigatorLookupHint;
import fr.prineno.graphik.cogui.prj.util.CoguiUtilities;

import java.awt.BorderLayout;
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

public final class NConstVisualElement extends JPanel
		implements MultiViewElement, CoguiEditionListener, MouseMotionListener, DocumentListener,
		PropertyChangeListener {

	/**
	 * To keep informed about what the document has changed while we didn't see it.
	 * null means that we didn't see the document yet. Otherwise reflect whatever
	 * was last time we were asked about.
	 */
	private Boolean refreshFlag = null;

	/**
	 * The last pointer position in graph coordinates, set by mouseMoved; mouseDragged reports the
	 * distance from it.
	 */
	private double x, y; // mouse coordinates

	// visual components
	protected java.awt.Component status_component = null;
	protected javax.swing.JLabel label_selected, label_total, label_coordinates, label_mode;

	/**
	 * A proxy over this element's own content, the project and the data object, or only the data
	 * object's lookup if building the edition failed.
	 */
	private Lookup lookup;
	/**
	 * Holds the edition, its current CGraph and the navigator hint; componentActivated replaces
	 * the CGraph after a reload.
	 */
	private InstanceContent ic = new InstanceContent();
	private NConstDataObject obj;
	private transient MultiViewElementCallback callback;

	private CGraphEdition edition;
	private ICoguiProject prj;
	private JToolBar toolbar = null;

	/** Creates new form NConstVisualElement. */
	public NConstVisualElement(final Lookup lkp) {
		this.label_selected = new javax.swing.JLabel("selected:  ");
		this.label_total = new javax.swing.JLabel();
		this.label_mode = new javax.swing.JLabel();
		this.label_coordinates = new javax.swing.JLabel();

		// The given lookup must carry the data object.
		this.obj = lkp.lookup(NConstDataObject.class);
		assert this.obj != null;

		final Project project = FileOwnerQuery.getOwner(this.obj.getPrimaryFile());
		assert project instanceof ICoguiProject;
		this.prj = (ICoguiProject) project;
		assert this.prj != null;
		// initComponents installs a GroupLayout, which is replaced by a BorderLayout once the
		// graph has been read; if reading fails, the GroupLayout stays.
		this.initComponents();
		try {
			final CGraph g = CoguiUtilities.readGraph(this.obj.getPrimaryFile());
			this.edition = new CGraphEdition(this.prj, this.obj.getPrimaryFile(), g);
			this.edition.edit();

			this.setLayout(new BorderLayout());

			final JScrollPane p = new JScrollPane(this.edition.getComponent());
			this.add(p, BorderLayout.CENTER);

			JPanel statusPanel;

			statusPanel = new JPanel(new BorderLayout());
			statusPanel.add(this.label_total, BorderLayout.WEST);

			final JPanel panel2 = new JPanel();
			{
				final FlowLayout l = new FlowLayout();
				l.setVgap(0);
				panel2.setLayout(l);
				panel2.add(this.label_selected);
				panel2.add(this.label_total);
				panel2.add(Box.createHorizontalStrut(20));
				panel2.add(this.label_mode);
			}
			// This replaces the earlier WEST entry, so the bar ends up with panel2 (selected
			// count, total, a gap, the mode) on the left and the coordinates on the right.
			statusPanel.add(panel2, BorderLayout.WEST);
			statusPanel.add(this.label_coordinates, BorderLayout.EAST);

			final Font font = new Font("SansSerif", Font.PLAIN, 10);
			this.label_selected.setFont(font);
			this.label_selected.setToolTipText("selected objects counter");
			this.label_coordinates.setFont(font);
			this.label_coordinates.setToolTipText("<html>scaled mouse coordinates<br>and drag dimension</html>");
			this.label_total.setFont(font);
			this.label_total.setToolTipText("selected objects counter");
			// Shown after "selected: k", so the bar reads, for example, "selected: 2 / 15".
			this.label_total.setText("/ " + this.edition.getAll().size());
			this.label_mode
					.setToolTipText("<html>edition mode<li><b>full</b>: whole graph is displayed</li>"
							+ "<li><b>reduced</b>: a partition of the graph is displayed</li></html>");
			this.label_mode.setFont(font);
			if (this.edition.isReduced()) {
				this.label_mode.setText("partial view");
			} else {
				this.label_mode.setText("full view");
			}
			this.add(statusPanel, BorderLayout.SOUTH);

			this.ic.add(this.edition); // CGraphEdition
			this.ic.add(this.edition.getEditedObject()); // CGraph
			this.ic.add(new JGraphEditorNavigatorLookupHint());

			// The first lookup wins for single lookups, so this element's own CGraph and edition
			// are found ahead of those in the data object.
			this.lookup = new ProxyLookup(new Lookup[] { new AbstractLookup(this.ic), project.getLookup(), obj.getLookup() });

		} catch (final Exception e) {
			// If reading or construction fails, edition stays null, and the placeholder label and
			// an empty toolbar are shown instead.
			Exceptions.printStackTrace(e);
			this.lookup = this.obj.getLookup();
		}
	}

	@Override
	public String getName() {
		return "NConstVisualElement";
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
	private void initComponents() {

		final GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 400, Short.MAX_VALUE));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 300, Short.MAX_VALUE));
	}

	@Override
	public JComponent getVisualRepresentation() {
		if (this.edition != null) {
			return this;
		} else {
			return new JLabel("No edition available");
		}
	}

	@Override
	public JComponent getToolbarRepresentation() {
		// Built once on first request and then reused.
		if (this.toolbar == null) {
			this.toolbar = this.edition != null ? this.edition.createToolBar() : new JToolBar();
		}
		return this.toolbar;
	}

	@Override
	public Action[] getActions() {
		return new Action[0];
	}

	@Override
	public Lookup getLookup() {
		return this.lookup;
	}

	@Override
	public void componentOpened() {
		if (this.edition != null) {
			// Puts the edition into the data object's lookup so that its save and dirty checks can
			// reach it.
			this.obj.registerEdition(this.edition);
		}

		final String title = CoguiUtilities.getHtmlDisplay(this.prj.getVocModel(), this.obj.getPrimaryFile().getName());
		// The callback must already be set through setMultiViewCallback before the tab opens.
		final TopComponent tc = this.callback.getTopComponent();
		tc.setHtmlDisplayName(title);
		this.setToolTipText("<html>Negative constraint<br><i>" + this.prj.getVocModel().getProject().getProjectDirectory().getPath()
				+ "</i></html>");
		// Without an edition no listeners are attached; componentClosed guards the edition
		// listeners in the same way.
		if (this.edition == null) {
			return;
		}
		this.edition.getComponent().addMouseMotionListener(this);
		this.edition.addListener(this);
		this.prj.getVocModel().addPropertyChangeListener(this);
	}

	@Override
	public void componentClosed() {
		// Undoes componentOpened and any document listener that componentDeactivated left behind,
		// then takes the edition out of the data object's lookup.
		this.prj.getVocModel().removePropertyChangeListener(this);
		final StyledDocument doc = NbDocument.getDocument(this.callback.getTopComponent());
		if (doc != null) {
			doc.removeDocumentListener(this);
		}
		if (this.edition != null) {
			this.edition.getComponent().removeMouseMotionListener(this);
			this.edition.removeCoguiEditorListener(this);
		}
		this.obj.resetEdition();
	}

	@Override
	public CloseOperationState canCloseElement() {
		// A dialog dismissed without yes or no leaves the savable pending, and the element still
		// closes; only a file that could not be written keeps it open.
		if (this.obj.isDirty()) {
			final NotifyDescriptor.Confirmation message = new NotifyDescriptor.Confirmation("Negative constraint "
					+ this.obj.getName() + " has been modified." + " Save changes ?", NotifyDescriptor.YES_NO_OPTION,
					NotifyDescriptor.QUESTION_MESSAGE);
			final Object result = DialogDisplayer.getDefault().notify(message);

			if (NotifyDescriptor.YES_OPTION.equals(result)) {
				// save logs a failed write and keeps the savable, so checking isDirty right
				// afterward tells whether the file was written.
				this.obj.save();
				if (this.obj.isDirty())
					return MultiViewFactory.createUnsafeCloseState("Negative constraint " + this.obj.getName()
							+ " could not be saved.", null, null);
			} else if (NotifyDescriptor.NO_OPTION.equals(result)) {
				// Drops the pending savable without writing the file.
				this.obj.unSave();
			}
		}
		return CloseOperationState.STATE_OK;
	}

	@Override
	public void componentShowing() {
		// nop
	}

	@Override
	public void componentHidden() {
		// nop
	}

	@Override
	public void componentActivated() {
		// An edit seen while inactive is acknowledged here: the flag goes back to FALSE and the
		// graph is read again from the text.
		if (this.refreshFlag != null && this.refreshFlag) {
			this.refreshFlag = Boolean.FALSE;
			// The text edited in the Source tab replaces the graph shown, here and in the lookups;
			// the text's own save writes it, so the graph pends no save of its own.
			ic.remove(edition.getEditedObject());
			// resetEdition must run while the edition still holds the old graph, because it
			// removes whatever getEditedObject returns; registerEdition then adds the reloaded
			// graph.
			obj.resetEdition();
			boolean read = CoguiUtilities.reloadEdition(edition, obj.getPrimaryFile(), NbDocument.getDocument(callback.getTopComponent()));
			obj.registerEdition(edition);
			ic.add(edition.getEditedObject());
			if (read)
				obj.unSave();
		}
		// Listening stops while the tab is active, so only text edits made while it is inactive
		// set the flag.
		final StyledDocument doc = NbDocument.getDocument(this.callback.getTopComponent());
		if (doc != null) {
			doc.removeDocumentListener(this);
		}
	}

	@Override
	public void componentDeactivated() {
		// Starts tracking text edits while another tab is in front; if no document is loaded yet,
		// edits from that period go unseen.
		final StyledDocument doc = NbDocument.getDocument(this.callback.getTopComponent());
		if (doc != null) {
			doc.addDocumentListener(this);
		}
	}

	@Override
	public UndoRedo getUndoRedo() {
		// Graph edits in this tab offer no undo or redo.
		return UndoRedo.NONE;
	}

	@Override
	public void setMultiViewCallback(final MultiViewElementCallback callback) {
		this.callback = callback;
	}

	@Override
	public void editorChanged(final JGraphEdition edition, final boolean selection, final boolean move) {
		// A selection event only updates the selected count. Any other event updates the total
		// and, unless it was just a move, marks the object dirty, so moving nodes alone never
		// prompts a save.
		if (selection) {
			this.label_selected.setText("selected: " + edition.getSelectionCount());
		} else {
			this.label_total.setText("/ " + edition.getAll().size());
			if (!move) {
				// mark the document as modified
				this.obj.notifyChange();
			}
		}
	}

	@Override
	public void mouseMoved(final MouseEvent e) {
		// Dividing by the scale gives graph coordinates: a pointer at pixel (100, 40) with scale 2
		// shows "50:20".
		this.x = e.getX() / this.edition.getScale();
		this.y = e.getY() / this.edition.getScale();
		this.label_coordinates.setText("" + (int) this.x + ":" + (int) this.y);
	}

	@Override
	public void mouseDragged(final MouseEvent e) {
		final double x2 = e.getX() / this.edition.getScale();
		final double y2 = e.getY() / this.edition.getScale();
		// Shows the offset from the last mouseMoved position: with x = 50 and a drag at pixel 160
		// with scale 2, the width part is 80 − 50 = 30; the int casts truncate toward zero.
		this.label_coordinates.setText("" + (int) (x2 - this.x) + ":" + (int) (y2 - this.y));
	}

	private void modified() {
		// Any insert, removal or attribute change in the text sets the flag to TRUE, and
		// componentActivated then reloads the graph.
		this.refreshFlag = Boolean.TRUE;
	}

	@Override
	public void insertUpdate(final DocumentEvent e) {
		this.modified();
	}

	@Override
	public void removeUpdate(final DocumentEvent e) {
		this.modified();
	}

	@Override
	public void changedUpdate(final DocumentEvent e) {
		this.modified();
	}

	@Override
	public void propertyChange(final PropertyChangeEvent evt) {
		// Any vocabulary property change redraws every element of the edition.
		this.edition.refresh(this.edition.getAll());
	}

}
