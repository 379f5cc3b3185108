package fr.prineno.graphik.cogui.edit.view;

/**
 * A view that shows a rule edition, with its script editor.
 */
public interface RuleEditionView extends GraphEditionView {
	void showScriptEditor();
}
