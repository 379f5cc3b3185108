package fr.prineno.graphik.cogui.prj.ftype.pconst;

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

/**
 * Multiview tab for the rule's comment text. It reuses the comment pane of the RuleEdition held by
 * the data object and does not create its own.
 */
final public class PConstCommentElement extends JPanel implements MultiViewElement {

	/** The visual representation of the rule editor */
	protected final JEditorPane commentEditor;
	protected final JToolBar toolbar = new JToolBar();

	private Lookup lookup; // lookup for activated nodes
	private InstanceContent ic = new InstanceContent();

	private PConstDataObject obj;
	private transient MultiViewElementCallback callback;

	private RuleEdition edition;
	private ICoguiProject prj;

	public PConstCommentElement(Lookup lkp) {

		obj = lkp.lookup(PConstDataObject.class);
		assert obj != null;
		Project project = FileOwnerQuery.getOwner(obj.getPrimaryFile());
		assert project instanceof ICoguiProject;
		prj = (ICoguiProject) project;
		assert prj != null;

		initComponents();

		// The edition is found only after PConstVisualElement has opened and called
		// registerEdition. Before that this is null and the tab shows a placeholder instead.
		edition = obj.getLookup().lookup(RuleEdition.class);
		if (edition == null) {
			commentEditor = null;
			lookup = obj.getLookup();
			return;
		}

		commentEditor = edition.getCommentEditorPane();
		// Every edit of the comment text marks the data object modified. notifyChange creates at
		// most one pending savable, so repeated keystrokes add nothing more.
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

		// Replaces the GroupLayout set by initComponents, because the CENTER and SOUTH constraints
		// below need BorderLayout.
		setLayout(new BorderLayout());

		try {
			BaseTextUI eui = new BaseTextUI(); // Base UI does support
			// embedding as a component
			eui.installUI(commentEditor);
			// The editor UI's extended component is added in place of the bare pane.
			Component comp = eui.getEditorUI().getExtComponent();

			add(comp, BorderLayout.CENTER);
			JPanel statusPanel = new JPanel(new BorderLayout());
			add(statusPanel, BorderLayout.SOUTH);

			// The local content comes first in the proxy, so its edition, rule and pane win over
			// entries of the same type in the project or data-object lookups.
			ic.add(edition);
			ic.add(edition.getEditedObject());
			ic.add(commentEditor);
			ic.add(new NavigatorLookupHint() {

				@Override
				public String getContentType() {
					// This MIME type selects which navigator panels are offered for this tab.
					return "text/plain";
				}
			});
			lookup = new ProxyLookup(
					new Lookup[] { new AbstractLookup(ic), project.getLookup(), obj.getLookup() });

		} catch (Exception e) {
			Exceptions.printStackTrace(e);
			// If setup inside the block fails, the tab falls back to the data object's lookup so
			// getLookup does not return null.
			lookup = obj.getLookup();
		}

	}

	@Override
	public String getName() {
		return "PConstCommentElement";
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

	// MultiViewElement methods
	/**
	 * This panel is our visual component. We need to keep track of it because
	 * the parent panel of multiview TopComponent uses it during closing to check
	 * if the whole multiview can be closed.
	 */
	@Override
	public JComponent getVisualRepresentation() {
		if (edition != null) {
			return this;
		} else {
			return new JLabel("No edition available");
		}
	}

	/**
	 * The toolbar representation is used when this multiview element is selected.
	 */
	@Override
	public JComponent getToolbarRepresentation() {
		return toolbar;
	}

	/**
	 * This method is called every time a multiview element is selected/deselected.
	 */
	@Override
	public Action[] getActions() {
		return new Action[0];
	}

	/** Gets lookup with some content. This lookup is provided to the multiview TC. */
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
		// No undo or redo is offered for this tab through the multiview.
		return UndoRedo.NONE;
	}

	public void setMultiViewCallback(MultiViewElementCallback callback) {
		this.callback = callback;
	}

	@Override
	public CloseOperationState canCloseElement() {
		// This tab never vetoes closing; the save prompt belongs to PConstVisualElement.
		return CloseOperationState.STATE_OK;
	}
}
