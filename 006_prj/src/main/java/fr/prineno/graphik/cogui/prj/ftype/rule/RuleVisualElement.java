/*
 * Supplies the graph tab of a rule's multiview window and owns the rule's RuleEdition. The
 * constructor reads the rule from the primary file and builds the edition, its scroll pane and a
 * status bar. componentOpened then publishes the edition through the data object, where
 * RuleScriptElement and saving find it, and hooks mouse, edition and vocabulary listeners. While
 * the tab is inactive it listens to the window's text document, and on reactivation it reloads the
 * graph from that text. Graph edits other than moves mark the object unsaved, and closing asks
 * whether to save.
 */
package fr.prineno.graphik.cogui.prj.ftype.rule;

import fr.prineno.graphik.cogcore.core.model.Rule;
import fr.prineno.graphik.cogui.prj.ICoguiProject;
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

public final class RuleVisualElement extends JPanel implements
		MultiViewElement, CoguiEditionListener, MouseMotionListener,
		DocumentListener, PropertyChangeListener {

	/**
	 * Null until the window's text document first changes, TRUE while a reload is pending, FALSE
	 * after componentActivated has reloaded.
	 */
	private Boolean refreshFlag = null;

	/**
	 * Last scaled mouse position from mouseMoved, used as the origin of the extent shown during a
	 * drag.
	 */
	private double x;
	private double y;

	protected Component status_component = null;
	protected JLabel label_selected = new JLabel("selected:  ");
	protected JLabel label_total = new JLabel();
	protected JLabel label_coordinates = new JLabel();
	protected JLabel label_mode = new JLabel();

	private Lookup lookup;
	private InstanceContent ic = new InstanceContent();

	private RuleDataObject obj;
	private transient MultiViewElementCallback callback;
	/**
	 * Null when reading the file or building the edition failed; the placeholder choice and every
	 * listener hook test it.
	 */
	private RuleEdition edition;
	private ICoguiProject prj;
	/**
	 * Built on first request and reused afterwards.
	 */
	private JToolBar toolbar = null;

	public RuleVisualElement(Lookup lkp) {
		obj = lkp.lookup(RuleDataObject.class);
		assert obj != null;
		Project project = FileOwnerQuery.getOwner(obj.getPrimaryFile());
		assert (project instanceof ICoguiProject);
		prj = (ICoguiProject) project;
		assert prj != null;
		initComponents();
		try {
			// A file whose graph is not a Rule fails the cast and lands in the catch block, which
			// leaves the placeholder.
			Rule rule = (Rule) CoguiUtilities
					.readGraph(obj.getPrimaryFile());
			edition = new RuleEdition(prj, obj.getPrimaryFile(), rule);
			edition.edit();
			setLayout(new BorderLayout());
			JScrollPane p = new JScrollPane(edition.getComponent());
			add(p, BorderLayout.CENTER);
			JPanel statusPanel = new JPanel(new BorderLayout());
			// A component has one parent, so label_total ends up in panel2 once it is added there
			// below, and panel2 then takes the WEST slot.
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
			label_coordinates
					.setToolTipText("<html>scaled mouse coordinates<br>and drag dimension</html>");
			label_total.setFont(font);
			label_total.setToolTipText("selected objects counter");
			// Shows the item count of the whole edition, e.g. "/ 12" for 12 items, read next to
			// "selected: 3".
			label_total.setText("/ " + edition.getAll().size());
			label_mode
					.setToolTipText("<html>edition mode<li><b>full</b>: whole graph is displayed</li><li><b>reduced</b>: a partition of the graph is displayed</li></html>");
			label_mode.setFont(font);
			// The mode label reflects isReduced only at construction; nothing else here changes
			// it.
			if (edition.isReduced())
				label_mode.setText("partial view");
			else
				label_mode.setText("full view");
			add(statusPanel, BorderLayout.SOUTH);
			ic.add(edition);
			ic.add(edition.getEditedObject());
			ic.add(new JGraphEditorNavigatorLookupHint());
			// Own entries come first, so the edition, rule and navigator hint found here come
			// before those of the project or the data object.
			lookup = new ProxyLookup(new AbstractLookup(ic),
					project.getLookup(), obj.getLookup());
		} catch (Exception e) {
			Exceptions.printStackTrace(e);
			lookup = obj.getLookup();
		}
	}

	@Override
	public String getName() {
		return "RuleVisualElement";
	}

	private void initComponents() {
		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGap(0, 400, Short.MAX_VALUE));
		layout.setVerticalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGap(0, 300, Short.MAX_VALUE));
	}

	@Override
	public JComponent getVisualRepresentation() {
		if (edition != null)
			return this;
		else
			return new JLabel("No edition available");
	}

	@Override
	public JComponent getToolbarRepresentation() {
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
		// Makes the edition, its project and its rule reachable through the data object's lookup,
		// which is where the script tab and saving look for them.
		if (edition != null)
			obj.registerEdition(edition);
		String title = CoguiUtilities.getHtmlDisplay(prj.getVocModel(), obj
				.getPrimaryFile().getName());
		// callback must already be set, since it is the only route to the window whose title and
		// document are used.
		TopComponent tc = callback.getTopComponent();
		tc.setHtmlDisplayName(title);
		setToolTipText("<html>Rule<br>" + "<i>"
				+ prj.getVocModel().getProject().getProjectDirectory().getPath()
				+ "</i>" + "</html>");
		// Without an edition the title and tooltip are still set, but no listener is attached.
		if (edition == null)
			return;
		edition.getComponent().addMouseMotionListener(this);
		edition.addListener(this);
		prj.getVocModel().addPropertyChangeListener(this);
	}

	@Override
	public void componentClosed() {
		// The document listener is present only if the window was deactivated and not reactivated
		// before closing.
		StyledDocument doc = NbDocument.getDocument(callback
				.getTopComponent());
		if (doc != null) {
			doc.removeDocumentListener(this);
		}
		prj.getVocModel().removePropertyChangeListener(this);
		if (edition != null) {
			edition.getComponent().removeMouseMotionListener(this);
			edition.removeCoguiEditorListener(this);
		}
		// Withdraws the edition's entries from the data object's lookup; a pending RuleSavable, if
		// any, stays.
		obj.resetEdition();
	}

	@Override
	public CloseOperationState canCloseElement() {
		// Yes saves and No drops the pending savable without writing the file. Any other answer
		// leaves the object dirty. The tab closes whatever the choice, unless the file could not be
		// written.
		if (obj.isDirty()) {
			NotifyDescriptor.Confirmation message = new NotifyDescriptor.Confirmation(
					"Rule "
							+ obj.getName()
							+ " has been modified."
							+ " Save changes ?",
					NotifyDescriptor.YES_NO_OPTION,
					NotifyDescriptor.QUESTION_MESSAGE);
			Object result = DialogDisplayer.getDefault().notify(message);
			if (NotifyDescriptor.YES_OPTION.equals(result)) {
				obj.save();
				// save() prints its IOException rather than throwing it, so a RuleSavable still
				// present is the only sign the write failed.
				if (obj.isDirty())
					return MultiViewFactory.createUnsafeCloseState("Rule " + obj.getName() + " could not be saved.", null, null);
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
		// modified() only runs while the tab is inactive, because the listener is attached on
		// deactivation. Activation clears the flag and reads the graph again from the text.
		if (refreshFlag != null && refreshFlag) {
			refreshFlag = Boolean.FALSE;
			// The text edited in the Source tab replaces the graph shown, here and in the lookups;
			// the text's own save writes it, so the graph pends no save of its own.
			ic.remove(edition.getEditedObject());
			// resetEdition reads the edition's current edited object, so it runs before the reload
			// replaces it, and registerEdition afterwards publishes the new one.
			obj.resetEdition();
			boolean read = CoguiUtilities.reloadEdition(edition, obj.getPrimaryFile(), NbDocument.getDocument(callback.getTopComponent()));
			obj.registerEdition(edition);
			ic.add(edition.getEditedObject());
			// Only a successful read drops the savable; a failed read leaves the object dirty.
			if (read)
				obj.unSave();
		}
		StyledDocument doc = NbDocument.getDocument(callback
				.getTopComponent());
		// Stops listening while this tab is active; componentDeactivated attaches the listener
		// again.
		if (doc != null) {
			doc.removeDocumentListener(this);
		}
	}

	@Override
	public void componentDeactivated() {
		StyledDocument doc = NbDocument.getDocument(callback
				.getTopComponent());
		if (doc != null) {
			// When the window yields no document, nothing is listened to and no reload is ever
			// flagged.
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

	@Override
	public void editorChanged(JGraphEdition edition, boolean selection,
			boolean move) {
		// Selection events only update the counter; other events update the total, and only those
		// that are not pure moves mark the data object unsaved through notifyChange.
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
		// Dividing by the scale gives graph coordinates: at scale 2, pixel (200, 100) shows as
		// 100:50.
		x = e.getX() / edition.getScale();
		y = e.getY() / edition.getScale();
		label_coordinates.setText("" + (int) (x) + ":" + (int) (y));
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		// Shows the drag extent from the last position seen by mouseMoved, which Swing does not
		// call during a drag: from 100:50 to 130:80 the label reads 30:30.
		double x2 = e.getX() / edition.getScale();
		double y2 = e.getY() / edition.getScale();
		label_coordinates
				.setText("" + (int) (x2 - x) + ":" + (int) (y2 - y));
	}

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
		// Any vocabulary property change redraws every item of the edition; this listener is
		// registered only when an edition exists.
		edition.refresh(edition.getAll());
	}
}
