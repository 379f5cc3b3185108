/*
 * Shows a fact graph file as an editable graph in the visual tab of a multiview, with a status bar
 * and clipboard actions. The constructor reads the graph from the file into a CGraphEdition and
 * builds a lookup that joins the edition, the edited graph and a navigator hint with the project's
 * and the data object's lookups. componentOpened publishes the edition through the data object and
 * attaches the mouse, edition and vocabulary listeners, and componentClosed detaches them. Graph
 * edits other than moves mark the data object dirty through notifyChange. While this tab is
 * inactive, a document listener watches the source text, and the next activation reloads the graph
 * from that text.
 */
package fr.prineno.graphik.cogui.prj.ftype.fact;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.CGraphEdition;
import fr.prineno.graphik.cogui.prj.edit.jgraph.CoguiEditionListener;
import fr.prineno.graphik.cogui.prj.edit.jgraph.CoguiJGraph;
import fr.prineno.graphik.cogui.prj.edit.jgraph.JGraphEdition;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedObject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedVertex;
import fr.prineno.graphik.cogui.prj.navigator.JGraphEditorNavigatorLookupHint;
import fr.prineno.graphik.cogui.prj.util.CoguiUtilities;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.TransferHandler;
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
 * Visual editor element for CoGXML fact graph.
 * 
 */
public final class FactVisualElement extends JPanel implements
		MultiViewElement, CoguiEditionListener, MouseMotionListener,
		DocumentListener, PropertyChangeListener {

	/**
	 * Three states: null means the text was never edited, TRUE means it changed since the last
	 * reload, and FALSE means the reload is done. Only TRUE triggers a reload in
	 * componentActivated.
	 */
	private Boolean refreshFlag = null;

	/**
	 * Last mouse position in graph coordinates, unscaled by the edition's zoom; paste uses it and
	 * drag sizes are measured from it.
	 */
	private double x, y;

	protected JLabel label_selected = new JLabel("selected:  "),
			label_total = new JLabel(), label_coordinates = new JLabel(),
			label_mode = new JLabel();
	/**
	 * Set in the constructor, either to the combined lookup or, when loading fails, to the data
	 * object's lookup alone.
	 */
	private Lookup lookup;
	private InstanceContent ic = new InstanceContent();
	private FactDataObject obj;
	private transient MultiViewElementCallback callback;
	private CGraphEdition edition;
	private ICoguiProject prj;
	private JToolBar toolbar = null;

	public FactVisualElement(Lookup lkp) {
		obj = lkp.lookup(FactDataObject.class);
		// Asserts run only when assertions are enabled.
		assert obj != null;
		Project project = FileOwnerQuery.getOwner(obj.getPrimaryFile());
		assert project instanceof ICoguiProject;
		prj = (ICoguiProject) project;
		assert prj != null;

		initComponents();
		try {
			CGraph g = CoguiUtilities.readGraph(obj.getPrimaryFile());
			edition = new CGraphEdition(prj, obj.getPrimaryFile(), g);
			edition.edit();
			// Replaces the GroupLayout installed by initComponents.
			setLayout(new BorderLayout());
			JScrollPane p = new JScrollPane(edition.getComponent());
			add(p, BorderLayout.CENTER);
			JPanel statusPanel = new JPanel(new BorderLayout());
			statusPanel.add(label_total, BorderLayout.WEST);
			JPanel panel2 = new JPanel();
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setVgap(0);
			panel2.setLayout(flowLayout);
			panel2.add(label_selected);
			// A Swing component has one parent, so adding label_total here moves it into panel2,
			// and panel2 then takes the WEST slot of statusPanel.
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
			// Shows the total object count, for example "/ 12", next to the selection count.
			label_total.setText("/ " + edition.getAll().size());
			label_mode
					.setToolTipText("<html>edition mode<li><b>full</b>:"
							+ " whole graph is displayed</li><li><b>"
							+ "reduced</b>: a partition of the graph is "
							+ "displayed</li></html>");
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
            ActionMap map = getActionMap();
            map.put("copy-to-clipboard", new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    // Delegates to the standard Swing copy action with the graph component as
                    // source, so its TransferHandler does the work.
                    TransferHandler.getCopyAction().actionPerformed(new ActionEvent(edition.getComponent(), ActionEvent.ACTION_PERFORMED, "copy-command"));
                }
            });
            map.put("cut-to-clipboard", new AbstractAction() {

                @Override
                public void actionPerformed(ActionEvent ae) {
                    //cut action is only allow if there is no pointer and if it writable.
                    boolean avail = edition != null && edition.isEditable();
                    // Cut is refused when the edition is read-only or when any selected vertex is
                    // a pointer; in that case nothing happens at all.
                    if (avail) {
                        for (DisplayedObject dv : edition.getSelected()) {
                            if (dv instanceof DisplayedVertex && ((DisplayedVertex) dv).isPointer()) {
                                avail = false; //contains at least one pointer : not allow to cut
                                break;
                            }
                        }
                    }
                    if (avail) {
                        TransferHandler.getCutAction().actionPerformed(new ActionEvent(edition.getComponent(),
                                ActionEvent.ACTION_PERFORMED, "cut-command"));
                    }
                }
            });
            map.put("paste-from-clipboard", new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    CoguiJGraph jgraph = (CoguiJGraph) edition.getComponent();
                    // Pastes at the last pointer position in graph coordinates. For example, the
                    // mouse at pixel 300,150 with scale 1.5 gives an insertion point of 200,100.
                    jgraph.getUI().setInsertionLocation(new Point((int)x, (int)y));
                    TransferHandler.getPasteAction().actionPerformed(new ActionEvent(jgraph, ActionEvent.ACTION_PERFORMED, "paste-command"));
                }
            });
            // Its own items come first, so its edition and graph are found ahead of those from the
            // project or the data object.
            lookup = new ProxyLookup(new AbstractLookup(ic), project.getLookup(), obj.getLookup());
		} catch (Exception e) {
			Exceptions.printStackTrace(e);
            // If reading the file fails, edition may stay null, and the visual and toolbar
            // representations then fall back to placeholders.
            lookup = obj.getLookup();
		}
	}

	@Override
	public String getName() {
		return "FactVisualElement";
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	// <editor-fold defaultstate="collapsed" desc="Generated Code">
	private void initComponents() {

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGap(0, 400, Short.MAX_VALUE));
		layout.setVerticalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGap(0, 300, Short.MAX_VALUE));
	}// </editor-fold>

	@Override
	public JComponent getVisualRepresentation() {
		if (this.edition != null) {
			return this;
		} else {
			return new JLabel("No edition available");
		}
	}

	/**
	 * Built once on first request. Empty when edition is null.
	 */
	@Override
	public JComponent getToolbarRepresentation() {
		if (toolbar == null) {
			toolbar = edition != null ? edition.createToolBar() : new JToolBar();
		}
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
		if (this.edition != null) {
			// Publishes the edition through the data object's lookup, so its isDirty and save work
			// on this graph.
			obj.registerEdition(this.edition);
		}
		String title = CoguiUtilities.getHtmlDisplay(prj.getVocModel(),
				obj.getPrimaryFile().getName());
		// Needs setMultiViewCallback to have run before opening.
		TopComponent tc = callback.getTopComponent();
		tc.setHtmlDisplayName(title);
		this
				.setToolTipText("<html>Fact graph<br><i>"
						+ prj.getVocModel().getProject().getProjectDirectory()
								.getPath() + "</i></html>");
		if (this.edition != null) {
			this.edition.getComponent().addMouseMotionListener(this);
			this.edition.addListener(this);
			// Vocabulary changes reach propertyChange, which redraws the whole graph.
			prj.getVocModel().addPropertyChangeListener(this);
		}
	}

	@Override
	public void componentClosed() {
		this.prj.getVocModel().removePropertyChangeListener(this);
		StyledDocument doc = NbDocument.getDocument(this.callback
				.getTopComponent());
		if (doc != null) {
			doc.removeDocumentListener(this);
		}
		if (this.edition != null) {
			this.edition.getComponent().removeMouseMotionListener(this);
			this.edition.removeCoguiEditorListener(this);
		}
		// Removes the edition items from the data object's lookup; a pending savable is left for
		// canCloseElement to settle.
		obj.resetEdition();
	}

	/**
	 * Yes writes the file and No discards the pending change. Any other answer keeps the object
	 * dirty. Closing proceeds unless the file could not be written.
	 */
	@Override
	public CloseOperationState canCloseElement() {
		if (obj.isDirty()) {
			NotifyDescriptor.Confirmation message = new NotifyDescriptor.Confirmation(
					"Fact " + obj.getName() + " has been modified."
							+ " Save changes ?",
					NotifyDescriptor.YES_NO_OPTION,
					NotifyDescriptor.QUESTION_MESSAGE);

			Object result = DialogDisplayer.getDefault().notify(message);

			if (NotifyDescriptor.YES_OPTION.equals(result)) {
				obj.save();
				// A savable still present after save means saveChanges threw, so the close is
				// reported as unsafe.
				if (obj.isDirty())
					return MultiViewFactory.createUnsafeCloseState("Fact " + obj.getName() + " could not be saved.", null, null);
			} else if (NotifyDescriptor.NO_OPTION.equals(result)) {
				obj.unSave();
			}
		}
		return CloseOperationState.STATE_OK;
	}

	@Override
	public void componentShowing() {
		// nothing to do
	}

	@Override
	public void componentHidden() {
		// nothing to do
	}

	@Override
	public void componentActivated() {
		if ((refreshFlag != null) && refreshFlag.booleanValue()) {
			refreshFlag = Boolean.FALSE;
			// The text edited in the Source tab replaces the graph shown, here and in the lookups;
			// the text's own save writes it, so the graph pends no save of its own.
			ic.remove(edition.getEditedObject());
			// Withdraws the old registration before the reload, which may replace the edited
			// object.
			obj.resetEdition();
			boolean read = CoguiUtilities.reloadEdition(edition, obj.getPrimaryFile(), NbDocument.getDocument(callback.getTopComponent()));
			obj.registerEdition(edition);
			ic.add(edition.getEditedObject());
			// After a successful read the graph matches the text, so any pending graph savable is
			// dropped.
			if (read)
				obj.unSave();
		}

		StyledDocument doc = NbDocument.getDocument(this.callback
				.getTopComponent());
		if (doc != null) {
			// The text is watched only while this tab is inactive, so the listener is removed once
			// the visual tab is active again.
			doc.removeDocumentListener(this);
		}

	}

	@Override
	public void componentDeactivated() {
		StyledDocument doc = NbDocument.getDocument(this.callback
				.getTopComponent());
		if (doc != null) {
			// Edits in the source tab from now on set refreshFlag, which makes the next activation
			// reload the graph.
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
		if (selection) {
			label_selected.setText("selected: " + edition.getSelectionCount());
		} else {
			// Non-selection events can add or remove objects, so the total is recounted.
			label_total.setText("/ " + edition.getAll().size());
			if (!move) {
				// Moves alone do not mark the file dirty; every other structural change adds the
				// data object's single savable.
				obj.notifyChange();
			}
		}
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		// Divides by the zoom scale to get graph coordinates; at scale 2, pixel 100 becomes 50.
		x = e.getX() / edition.getScale();
		y = e.getY() / edition.getScale();
		label_coordinates.setText(
                "" + (int)x+ ":" + (int)y);
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		double x2 = e.getX() / edition.getScale();
		double y2 = e.getY() / edition.getScale();
        label_coordinates.setText(
                "" + (int)(x2 - x)+ ":" + (int)(y2 - y));

	}

	private void modified() {
		// Any insert, remove or attribute change in the source document sets the flag.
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
        // A vocabulary change can alter how any object is displayed, so every object is refreshed.
        this.edition.refresh(edition.getAll());
    }
}
