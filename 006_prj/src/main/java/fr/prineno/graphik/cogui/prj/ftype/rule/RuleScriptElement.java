/*
 * Supplies the script tab of a rule's multiview window. It shows the rule's script text in the
 * editor pane owned by the RuleEdition found in the data object's lookup. It wraps that pane in
 * NetBeans editor UI and adds a toolbar whose two actions insert before() and after() templates at
 * the caret. Changes reported by the pane's document mark the edition dirty and the data object
 * unsaved. When no edition is registered yet, the tab falls back to a placeholder label and the
 * data object's lookup.
 */
package fr.prineno.graphik.cogui.prj.ftype.rule;

import fr.prineno.graphik.cogcore.core.model.Rule;
import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.RuleEdition;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import org.netbeans.api.project.FileOwnerQuery;
import org.netbeans.api.project.Project;
import org.netbeans.core.spi.multiview.CloseOperationState;
import org.netbeans.core.spi.multiview.MultiViewElement;
import org.netbeans.core.spi.multiview.MultiViewElementCallback;
import org.netbeans.editor.BaseTextUI;
import org.netbeans.spi.navigator.NavigatorLookupHint;
import org.openide.awt.UndoRedo;
import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;
import org.openide.util.lookup.ProxyLookup;

public final class RuleScriptElement extends JPanel implements MultiViewElement {

	private Boolean refreshFlag = null;

	private double x;
	private double y;

	protected Component status_component = null;
	protected JLabel label_selected = new JLabel("selected:  ");
	protected JLabel label_total = new JLabel();
	protected JLabel label_coordinates = new JLabel();
	protected JLabel label_mode = new JLabel();

	/**
	 * Null when no edition was found at construction; otherwise it is the edition's own pane, not
	 * one made here.
	 */
	protected final JEditorPane scriptEditor;
	/**
	 * Stays empty when no edition was found, since the two actions are added only in the full
	 * set-up.
	 */
	protected final JToolBar toolbar = new JToolBar();

	/**
	 * Set once by the constructor: this tab's content, then the project's lookup, then the data
	 * object's; on the fallback paths it is the data object's lookup alone.
	 */
	private Lookup lookup;
	/**
	 * Receives the edition, its edited object, the editor pane and a navigator hint.
	 */
	private InstanceContent ic = new InstanceContent();

	private RuleDataObject obj;
	private transient MultiViewElementCallback callback;
	private RuleEdition edition;
	private ICoguiProject prj;

	public RuleScriptElement(Lookup lkp) {
		obj = lkp.lookup(RuleDataObject.class);
		assert obj != null;
		// The owning project must be an ICoguiProject for the cast below; the asserts are checked
		// only when the JVM enables assertions.
		Project project = FileOwnerQuery.getOwner(obj.getPrimaryFile());
		assert (project instanceof ICoguiProject);
		prj = (ICoguiProject) project;
		assert prj != null;
		// Sets a GroupLayout with a 400 by 300 preferred area; the full set-up below replaces it
		// with a BorderLayout.
		initComponents();
		// Only present after RuleVisualElement.componentOpened has called registerEdition. Before
		// that this tab shows a placeholder.
		edition = obj.getLookup().lookup(RuleEdition.class);
		// scriptEditor is final and must be assigned on every path, so the early return sets it to
		// null.
		if (edition == null) {
			scriptEditor = null;
			lookup = obj.getLookup();
			return;
		}
		scriptEditor = edition.getEditorPane();
		// The text is loaded before the listener below is attached, so filling the pane is not
		// counted as a change.
		scriptEditor.setText(((Rule) edition.getEditedObject()).getScript()
				.getText());
		// Any insert, removal or attribute change adds a RuleSavable, leaving the data object
		// dirty until it is saved or discarded, and marks the edition dirty, so that saving it
		// takes the script in.
		scriptEditor.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				changedUpdate(e);
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				changedUpdate(e);
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				edition.setDirty(true);
				obj.notifyChange();
			}
		});
		setLayout(new BorderLayout());
		try {
			// Installing BaseTextUI gives the pane the NetBeans editor UI; its extended component,
			// which wraps the pane, is what goes in the centre.
			BaseTextUI eui = new BaseTextUI();
			eui.installUI(scriptEditor);
			Component comp = eui.getEditorUI().getExtComponent();
			toolbar.add(new InsertBeforeAction(scriptEditor));
			toolbar.add(new InsertAfterAction(scriptEditor));
			add(comp, BorderLayout.CENTER);
			JPanel statusPanel = new JPanel(new BorderLayout());
			// The status panel is added empty.
			add(statusPanel, BorderLayout.SOUTH);
			ic.add(edition);
			ic.add(edition.getEditedObject());
			ic.add(scriptEditor);
			// Declares the content type text/x-beanshell, so the navigator shows the panels
			// registered for that type while this tab is active.
			ic.add(new NavigatorLookupHint() {

				@Override
				public String getContentType() {
					return "text/x-beanshell";
				}
			});
			// Own entries come first, so a lookup of RuleEdition or the edited object finds this
			// tab's instances before the project's or the data object's.
			lookup = new ProxyLookup(new AbstractLookup(ic), project.getLookup(), obj.getLookup());
		} catch (Exception e) {
			// If any set-up step fails, components already added stay in place and the lookup
			// falls back to the data object's.
			Exceptions.printStackTrace(e);
			lookup = obj.getLookup();
		}
	}

	@Override
	public String getName() {
		return "RuleScriptElement";
	}

	private void initComponents() {
		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGap(0, 400, Short.MAX_VALUE)
		);
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGap(0, 300, Short.MAX_VALUE)
		);
	}

	@Override
	public JComponent getVisualRepresentation() {
		// The edition field is set only in the constructor, so a tab created before
		// RuleVisualElement registered its edition shows this label for its whole life.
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
		// The platform's undo and redo actions are not offered for this tab.
		return UndoRedo.NONE;
	}

	@Override
	public void setMultiViewCallback(MultiViewElementCallback callback) {
		this.callback = callback;
	}

	private void modified() {
		refreshFlag = Boolean.TRUE;
	}

	@Override
	public CloseOperationState canCloseElement() {
		// Closing is never vetoed here; the save prompt is in RuleVisualElement.canCloseElement.
		return CloseOperationState.STATE_OK;
	}

	/**
	 * Toolbar action that inserts a before(boolean applicable) method returning true at the caret;
	 * each instance is bound to one text component.
	 */
	public class InsertBeforeAction extends AbstractAction {

		/**
		 * Loaded for each action instance from the classpath resource path.
		 */
		protected final ImageIcon beforeSmallIcon
				= ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/filter.gif",
						false);

		private static final String ACTION_COMMAND_KEY_BEFORE = "insert-before-command";
		private static final String NAME_BEFORE = "split panes";
		private static final String SHORT_DESCRIPTION_BEFORE = "<html>Insert the <b>before()</b> function at caret position</html>";
		private static final String LONG_DESCRIPTION_BEFORE = "<html>Insert the <b>before()</b> function at caret position</html>";
		private static final int MNEMONIC_KEY_BEFORE = KeyEvent.VK_B;

		private JTextComponent textComponent;

		public InsertBeforeAction(JTextComponent textComponent) {

			this.textComponent = textComponent;

			// Set the action's properties
			putValue(Action.NAME, NAME_BEFORE);
			putValue(SMALL_ICON, beforeSmallIcon);
			putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_BEFORE);
			putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_BEFORE);
			putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_BEFORE));
			putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_BEFORE);
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			// The template is 52 characters, so with the caret at 10 it fills offsets 10 to 61;
			// any failure is printed and leaves the text unchanged.
			int position = textComponent.getCaretPosition();
			try {
				textComponent.getDocument().insertString(position,
						new StringBuilder()
						.append("boolean before(boolean applicable)\n")
						.append("{\n")
						.append("return true;\n")
						.append("}\n")
						.toString(),
						null);
			} catch (Exception e) {
				Exceptions.printStackTrace(e);
			}
		}
	}

	/**
	 * Toolbar action that inserts an empty void after() method at the caret of its text component.
	 */
	public class InsertAfterAction extends AbstractAction {

		protected final ImageIcon afterSmallIcon
				= ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/party_hat.gif",
						false);
		private static final String ACTION_COMMAND_KEY_AFTER = "insert-after-command";
		private static final String NAME_AFTER = "split panes";
		private static final String SHORT_DESCRIPTION_AFTER = "<html>Insert the <b>after()</b> function at caret position</html>";
		private static final String LONG_DESCRIPTION_AFTER = "<html>Insert the <b>after()</b> function at caret position</html>";
		private static final int MNEMONIC_KEY_AFTER = KeyEvent.VK_A;

		private JTextComponent textComponent;

		public InsertAfterAction(JTextComponent textComponent) {

			this.textComponent = textComponent;

			// Set the action's properties
			putValue(Action.NAME, NAME_AFTER);
			putValue(SMALL_ICON, afterSmallIcon);
			putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_AFTER);
			putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_AFTER);
			putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_AFTER));
			putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_AFTER);
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			// The template is 17 characters, so with the caret at 5 it fills offsets 5 to 21; any
			// failure is printed and leaves the text unchanged.
			int position = textComponent.getCaretPosition();
			try {
				textComponent.getDocument().insertString(position,
						new StringBuilder()
						.append("void after()\n")
						.append("{\n")
						.append("}\n")
						.toString(),
						null);
			} catch (Exception e) {
				Exceptions.printStackTrace(e);
			}
		}
	}
}
