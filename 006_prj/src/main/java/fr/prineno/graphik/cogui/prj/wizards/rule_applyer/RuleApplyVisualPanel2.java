/*
 * Swing panel for the rule step of the rule-application wizard: it builds a tree of the current
 * project's rule files, shows it in a selector, and adds options to run associated scripts and to
 * limit the application level. Property changes from the selector, the limit check box and the
 * limit field are refired by the panel itself, so a single listener on the panel hears every edit
 * and can recheck validity. getGraphList passes the selected rule files on to that listener's
 * step.
 */
package fr.prineno.graphik.cogui.prj.wizards.rule_applyer;

import fr.prineno.graphik.cogui.prj.CoguiProject;
import fr.prineno.graphik.cogui.prj.util.CGraphSelectorPanel;
import fr.prineno.graphik.cogui.prj.util.CGraphTreeNode;
import fr.prineno.graphik.cogui.edit.util.NumericTextField;
import fr.prineno.graphik.cogui.edit.util.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import org.openide.filesystems.FileObject;
import org.openide.util.ImageUtilities;
import org.openide.util.Utilities;

public final class RuleApplyVisualPanel2 extends JPanel implements
		PropertyChangeListener {

	private CGraphSelectorPanel selector;
	private JCheckBox cbAssociatedScripts;
	private NumericTextField limitTextField;
	private JCheckBox cbLimitLevel;

	public NumericTextField getLimitTextField() {
		return limitTextField;
	}

	public JCheckBox getCbAssociatedScripts() {
		return cbAssociatedScripts;
	}

	public JCheckBox getCbLimitLevel() {
		return cbLimitLevel;
	}

	/** Creates new form RuleApplyVisualPanel2 */
	public RuleApplyVisualPanel2() {

		// The project is taken from the global action context and dereferenced below without a
		// check, so a CoguiProject must be in that lookup when the panel is built.
		CoguiProject project = Utilities.actionsGlobalContext()
				.lookup(CoguiProject.class);

		// initComponents installs a GroupLayout that the next line replaces with a BorderLayout
		// before any child is added.
		initComponents();

		setLayout(new BorderLayout());

		// create the project tree
		CGraphTreeNode root = new CGraphTreeNode(project.getProjectDirectory(),
				"text/cogui-rule+xml");

		// removing empty folders
		root.cleanEmptyFolders();

		// create graph icon decorator
		Icon leafIcon = ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/rule.png",
				false);
		// Registering this panel as listener makes every selection change reach propertyChange and
		// be refired to the wizard step.
		selector = new CGraphSelectorPanel(project, root, null, leafIcon,
				false, true);
		selector.addPropertyChangeListener(this);
		add(selector, BorderLayout.CENTER);

		// create options
		// vertical flow layout
		JPanel optionsPanel = new JPanel(new VerticalFlowLayout(
				FlowLayout.LEFT, 5, 1, true, false));
		Border border = new TitledBorder("Application options");
		optionsPanel.setBorder(border);
		cbAssociatedScripts = new JCheckBox("Associated scripts");
		// If the cleaned root is a leaf, meaning the project has no rule file, both options are
		// disabled.
		cbAssociatedScripts.setEnabled(!root.isLeaf());
		cbLimitLevel = new JCheckBox("Limit level");
		cbLimitLevel.setEnabled(!root.isLeaf());
		// The limit field starts at 1 and disabled; the item listener below enables it only while
		// the limit check box is selected.
		limitTextField = new NumericTextField(5, false, false);
		limitTextField.setText("" + 1);
		limitTextField.setEnabled(false);
		cbLimitLevel.addItemListener(new ItemListener() {

			// enable or disable the limit field according to checkbox state
			public void itemStateChanged(ItemEvent e) {
				limitTextField
						.setEnabled(e.getStateChange() == ItemEvent.SELECTED);
			}
		});
		FlowLayout limitLayout = new FlowLayout(FlowLayout.LEFT);
		limitLayout.setHgap(0);
		limitLayout.setVgap(0);
		JPanel limitPanel = new JPanel(limitLayout);
		limitPanel.add(cbLimitLevel);
		// The check box and field are also watched so that changing the limit triggers the wizard
		// step's validity check.
		cbLimitLevel.addPropertyChangeListener(this);
		limitPanel.add(limitTextField);
		limitTextField.addPropertyChangeListener(this);

		// add to main panel
		optionsPanel.add(cbAssociatedScripts);
		optionsPanel.add(limitPanel);
		add(optionsPanel, BorderLayout.NORTH);
	}

	@Override
	public String getName() {
		return "Select rules to apply";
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

	/**
	 * Refires under the panel's own source with the same name and values; as with any
	 * firePropertyChange, an event whose old and new values are equal and non-null is dropped.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		// propagation de l'evenement
		firePropertyChange(evt.getPropertyName(), evt.getOldValue(),
				evt.getNewValue());
	}

	/**
	 * Delegates to the selector, which holds the current choice of rule files.
	 */
	public List<FileObject> getGraphList() {
		return selector.getGraphList();
	}
}
