package fr.prineno.graphik.cogui.appli.stda.view;

import fr.prineno.graphik.cogui.edit.edition.RuleEdition;
import fr.prineno.graphik.cogui.edit.view.RuleEditionView;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

/**
 * Docked view of a rule: one tab holds the rule graph, the other the rule's script.
 */
public class StdaRuleEditionView extends StdaGraphEditionView implements RuleEditionView {

	private JTabbedPane tabs;

	public StdaRuleEditionView(String id, RuleEdition edition) {
		super(id, edition);
	}

	@Override
	protected JComponent createComponent() {
		tabs = new JTabbedPane(JTabbedPane.BOTTOM);
		tabs.addTab("Graph", super.createComponent());
		tabs.addTab("Script", ((RuleEdition) edition).getEditorContainer());
		return tabs;
	}

	public void showScriptEditor() {
		tabs.setSelectedIndex(1);
	}
}
