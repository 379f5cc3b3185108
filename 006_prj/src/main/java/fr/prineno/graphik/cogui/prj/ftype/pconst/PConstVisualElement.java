/*
 * A graph editor tab for a positive-constraint file inside a multiview window. The constructor
 * reads the file as a Rule, opens a RuleEdition on it, and places the graph in a scroll pane above
 * a status bar. It then builds a lookup from its own entries, the project and the data object.
 * Opening the tab registers the edition with the data object and subscribes to mouse, edition and
 * vocabulary events, and closing undoes this. While another tab is active, this one listens to the
 * text document and reloads the graph from it on reactivation. Graph changes mark the data object
 * dirty, and closing asks whether to save.
 */
package fr.prineno.graphik.cogui.prj.ftype.pconst;

import fr.prineno.graphik.cogcore.core.model.Rule;
import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.CGraphEdition;
import fr.prineno.graphik.cogui.prj.edit.jgraph.CoguiEditionListener;
import fr.prineno.graphik.cogui.prj.edit.jgraph.JGraphEdition;
import fr.prineno.graphik.cogui.prj.edit.jgraph.RuleEdition;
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

/**
 * Multiview element which displays a JGraphEdition instance
 */
public final class PConstVisualElement extends JPanel implements
		MultiViewElement, CoguiEditionListener, MouseMotionListener,
		DocumentListener, PropertyChangeListener {

	/**
	 * Null until the text document first changes. TRUE means the source text changed while this
	 * tab was inactive, and FALSE means the last change was already reloaded.
	 */
	private Boolean refreshFlag = null;

	/**
	 * Scaled mouse position from the last mouseMoved, used as the origin for drag dimensions.
	 */
	private double x, y;

	// Status bar components
	/** status components */
	protected Component status_component = null;

	/** selection counter */
	protected JLabel label_selected = new JLabel("selected:  ");

	/** total objects counter */
	protected JLabel label_total = new JLabel();

	/** coordinates counter */
	protected JLabel label_coordinates = new JLabel();

	/** edition mode label */
	protected JLabel label_mode = new JLabel();

	private Lookup lookup;
	/**
	 * Holds this element's own lookup entries: the edition, its edited object and the navigator
	 * hint.
	 */
	private InstanceContent ic = new InstanceContent();

	private PConstDataObject obj;
	/**
	 * Set by the platform through setMultiViewCallback; the open, close and activation methods
	 * read the top component from it.
	 */
	private transient MultiViewElementCallback callback;

	private CGraphEdition edition;
	private ICoguiProject prj;

	 /**
	  * Built lazily and cached by getToolbarRepresentation.
	  */
	 private JToolBar toolbar = null;

	public PConstVisualElement(final Lookup lkp) {
		this.obj = lkp.lookup(PConstDataObject.class);
		assert this.obj != null;

		Project project = FileOwnerQuery.getOwner(this.obj.getPrimaryFile());
		assert project instanceof ICoguiProject;

		this.prj = (ICoguiProject) project;
		assert this.prj != null;

		// initComponents installs a GroupLayout, which the BorderLayout below replaces once the
		// rule is read; if reading fails, that layout stays.
		initComponents();
		try {

			// Any exception from reading, the cast or building the view falls to the catch below.
			// If it happens before the assignment, edition stays null.
			Rule r = (Rule) CoguiUtilities.readGraph(this.obj.getPrimaryFile());
			this.edition = new RuleEdition(
					prj,
					obj.getPrimaryFile(), r);

			this.edition.edit();

			this.setLayout(new BorderLayout());
			JScrollPane scrollPane = new JScrollPane(edition.getComponent());
			this.add(scrollPane, BorderLayout.CENTER);

			JPanel status = new JPanel(new BorderLayout());
			status.add(label_total, BorderLayout.WEST);

			JPanel status2 = new JPanel();
			FlowLayout sl = new FlowLayout();
			sl.setVgap(0);
			status2.setLayout(sl);
			status2.add(label_selected);
			status2.add(label_total);
			status2.add(Box.createHorizontalStrut(20));
			status2.add(label_mode);
			status.add(status2, BorderLayout.WEST);
			status.add(label_coordinates, BorderLayout.EAST);

			Font f = new Font("SansSerif", Font.PLAIN, 10);
			label_selected.setFont(f);
			label_selected.setToolTipText("selected objects counter");

			label_coordinates.setFont(f);
			label_coordinates
					.setToolTipText("<html>scaled mouse coordinates<br>and drag dimension</html>");

			label_total.setFont(f);
			label_total.setToolTipText("selected objects counter");
			// Shows the total cell count, e.g. "/ 12" for twelve cells; editorChanged keeps it
			// current.
			label_total.setText("/ " + this.edition.getAll().size());

			label_mode
					.setToolTipText("<html>edition mode<li><b>full</b>: whole graph is displayed</li><li><b>reduced</b>: a partition of the graph is displayed</li></html>");
			label_mode.setFont(f);
			if (edition.isReduced()) {
				label_mode.setText("partial view");
			} else {
				label_mode.setText("full view");
			}

			this.add(status, BorderLayout.SOUTH);

			// add to this multiview element lookup
			this.ic.add(edition);
			this.ic.add(edition.getEditedObject());
			this.ic.add(new JGraphEditorNavigatorLookupHint());

			// ProxyLookup searches in this order, so this element's own entries are found before
			// those of the project or the data object.
			this.lookup = new ProxyLookup(new Lookup[] {
					new AbstractLookup(this.ic), project.getLookup(),
					this.obj.getLookup() });

		} catch (Exception e) {
			Exceptions.printStackTrace(e);
			// Without a working view, the tab exposes only the data object's lookup.
			this.lookup = obj.getLookup();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.Component#getName()
	 */
	@Override
	public String getName() {
		return "PConstVisualElement";
	}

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
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.netbeans.core.spi.multiview.MultiViewElement#getVisualRepresentation()
	 */
	@Override
	public JComponent getVisualRepresentation() {
		// Without an edition, the tab shows only a message label.
		if (this.edition != null) {
			return this;
		} else {
			return new JLabel("No edition available");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.netbeans.core.spi.multiview.MultiViewElement#getToolbarRepresentation()
	 */
	@Override
	public JComponent getToolbarRepresentation() {
		// Built once and cached. It is empty when no edition was loaded.
		if (toolbar == null) {
			toolbar = this.edition != null ? this.edition.createToolBar() : new JToolBar();
		}
		return toolbar;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.netbeans.core.spi.multiview.MultiViewElement#getActions()
	 */
	@Override
	public Action[] getActions() {
		return new Action[] {};
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.netbeans.core.spi.multiview.MultiViewElement#getLookup()
	 */
	@Override
	public Lookup getLookup() {
		return this.lookup;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.netbeans.core.spi.multiview.MultiViewElement#componentOpened()
	 */
	@Override
	public void componentOpened() {
		if (this.edition != null) {
			// Puts the edition into the data object's lookup, where saveChanges finds it.
			this.obj.registerEdition(edition);
		}

		String title = CoguiUtilities.getHtmlDisplay(this.prj.getVocModel(),
				this.obj.getPrimaryFile().getName());
		TopComponent tc = this.callback.getTopComponent();
		tc.setHtmlDisplayName(title);
		this.setToolTipText("<html>Positive constraint<br><i>"
				+ this.prj.getVocModel().getProject().getProjectDirectory()
						.getPath() + "</i></html>");

		// The listeners below are attached only when an edition exists; componentClosed removes
		// them.
		if (this.edition == null) {
			return;
		}
		this.edition.getComponent().addMouseMotionListener(this);
		this.edition.addListener(this);
		// Every vocabulary change then reaches propertyChange, which redraws all cells.
		this.prj.getVocModel().addPropertyChangeListener(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.netbeans.core.spi.multiview.MultiViewElement#componentClosed()
	 */
	@Override
	public void componentClosed() {
		// Drops any document listener that componentDeactivated left behind, so a closed tab no
		// longer reacts to text edits.
		final StyledDocument doc = NbDocument.getDocument(this.callback
				.getTopComponent());
		if (doc != null) {
			doc.removeDocumentListener(this);
		}
		this.prj.getVocModel().removePropertyChangeListener(this);
		if (this.edition != null) {
			this.edition.getComponent().removeMouseMotionListener(this);
			this.edition.removeCoguiEditorListener(this);
		}
		// Removes the edition's entries from the data object's lookup; any pending savable is left
		// as it is.
		this.obj.resetEdition();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.netbeans.core.spi.multiview.MultiViewElement#componentShowing()
	 */
	@Override
	public void componentShowing() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.netbeans.core.spi.multiview.MultiViewElement#componentHidden()
	 */
	@Override
	public void componentHidden() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.netbeans.core.spi.multiview.MultiViewElement#componentActivated()
	 */
	@Override
	public void componentActivated() {
		// A reload happens only when the flag is TRUE; null or FALSE skip straight to detaching
		// the document listener.
		if (this.refreshFlag != null) {
			if (this.refreshFlag.booleanValue()) {
				// The flag is cleared first, so a batch of text edits causes at most one reload.
				this.refreshFlag = Boolean.FALSE;
				// The text edited in the Source tab replaces the graph shown, here and in the lookups;
				// the text's own save writes it, so the graph pends no save of its own.
				ic.remove(edition.getEditedObject());
				// Resetting before reloadEdition matters because resetEdition asks the edition for
				// its edited object. Doing it now removes the old object, and registerEdition
				// afterwards adds the new one.
				obj.resetEdition();
				boolean read = CoguiUtilities.reloadEdition(edition, obj.getPrimaryFile(), NbDocument.getDocument(callback.getTopComponent()));
				obj.registerEdition(edition);
				ic.add(edition.getEditedObject());
				if (read)
					obj.unSave();
			}
		}
		final StyledDocument doc = NbDocument.getDocument(this.callback
				.getTopComponent());
		// While this tab is active, the text is not watched; graph edits reach the data object
		// through notifyChange instead.
		if (doc != null) {
			doc.removeDocumentListener(this);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.netbeans.core.spi.multiview.MultiViewElement#componentDeactivated()
	 */
	@Override
	public void componentDeactivated() {
		final StyledDocument doc = NbDocument.getDocument(this.callback
				.getTopComponent());
		if (doc != null) {
			// From now until reactivation, every text edit sets refreshFlag through modified.
			doc.addDocumentListener(this);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.netbeans.core.spi.multiview.MultiViewElement#getUndoRedo()
	 */
	@Override
	public UndoRedo getUndoRedo() {
		return UndoRedo.NONE;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.netbeans.core.spi.multiview.MultiViewElement#setMultiViewCallback(org.netbeans.core.spi.multiview.MultiViewElementCallback)
	 */
	@Override
	public void setMultiViewCallback(final MultiViewElementCallback callback) {
		this.callback = callback;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.netbeans.core.spi.multiview.MultiViewElement#canCloseElement()
	 */
	@Override
	public CloseOperationState canCloseElement() {
		// If the user dismisses the dialog without answering, the savable is kept. The element
		// reports it can close unless the file could not be written.
		if (this.obj.isDirty()) {
			// For example, answering Yes calls save. If the write fails, the savable stays,
			// isDirty is still true, and the close is reported as unsafe with that message.
			NotifyDescriptor msg = new NotifyDescriptor.Confirmation(
					"Positive constraint " + this.obj.getName()
							+ " has been modified." + " Save changes ?",
					NotifyDescriptor.YES_NO_OPTION,
					NotifyDescriptor.QUESTION_MESSAGE);

			Object ret = DialogDisplayer.getDefault().notify(msg);

			if (NotifyDescriptor.YES_OPTION.equals(ret)) {
				this.obj.save();
				if (this.obj.isDirty())
					return MultiViewFactory.createUnsafeCloseState("Positive constraint " + this.obj.getName()
							+ " could not be saved.", null, null);
			} else if (NotifyDescriptor.NO_OPTION.equals(ret)) {
				// Answering No discards the pending changes by withdrawing the savable without
				// writing.
				this.obj.unSave();
			}
		}
		return CloseOperationState.STATE_OK;
	}

	@Override
	public void editorChanged(final JGraphEdition src, final boolean selectionChanged,
			final boolean cellChanged) {
		// A selection change only updates the selected counter, e.g. "selected: 3". Any other
		// event refreshes the total and, when cellChanged is false, also calls notifyChange.
		if (selectionChanged) {
			label_selected.setText("selected: " + src.getSelectionCount());
		} else {
			label_total.setText("/ " + src.getAll().size());

			if (!cellChanged) {
				obj.notifyChange();
			}
		}
	}

	@Override
	public void mouseMoved(final MouseEvent e) {
		// Dividing by the edition scale gives model coordinates; e.g. at scale 2.0, a mouse at
		// pixel (300, 150) shows "150:75".
		x = (double) e.getX() / edition.getScale();
		y = (double) e.getY() / edition.getScale();

		label_coordinates.setText("" + (int) x + ":" + (int) y);
	}

	@Override
	public void mouseDragged(final MouseEvent e) {
		// Shows the drag extent measured from the last mouseMoved position, which stays fixed
		// during a drag. E.g. from 150:75 to scaled (190, 95), it shows "40:20".
		double xx = (double) e.getX() / edition.getScale();
		double yy = (double) e.getY() / edition.getScale();

		label_coordinates
				.setText("" + (int) (xx - x) + ":" + (int) (yy - y));
	}

	private void modified() {
		// Only raises the flag; the reload itself waits until componentActivated.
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
		// Every kind of document event, including attribute changes, counts as a modification.
		this.modified();
	}

	@Override
	public void propertyChange(final PropertyChangeEvent evt) {
		// Any vocabulary property change, whatever its name, refreshes every cell of the edition.
		edition.refresh(edition.getAll());
	}
}
