/*
 * Shows a script's editor component in a docked view whose id is the script's id, the key under
 * which the edition is found; the vocabulary and script are kept in protected fields.
 */
package fr.prineno.graphik.cogui.appli.stda.view;

import fr.prineno.graphik.cogcore.core.model.Script;
import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogui.edit.util.IconFactory;
import fr.prineno.graphik.cogui.edit.view.ScriptEditionView;

import javax.swing.JComponent;

/**
 * Docked view of a project script, shown in the script edition's editor.
 */
public class StdaScriptEditionView extends StdaEditionCoguiView implements ScriptEditionView {

	protected Vocabulary vocabulary;
	protected Script script;

	public StdaScriptEditionView(String label, Vocabulary vocabulary, JComponent editor, Script script) {
		// The id is taken from the script itself; label is only the shown title.
		super(script.getId(), label, IconFactory.getScriptIcon(false), editor);
		this.vocabulary = vocabulary;
		this.script = script;
	}
}
