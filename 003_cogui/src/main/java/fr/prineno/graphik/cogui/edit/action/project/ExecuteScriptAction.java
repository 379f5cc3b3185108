/*
 * Saves open editors, then evaluates the script's text in a fresh BeanShell interpreter with a
 * ScriptContext bound to the project. A BeanShell evaluation error becomes a project error message
 * carrying a debug action. The project views and actions are refreshed after either outcome.
 */
package fr.prineno.graphik.cogui.edit.action.project;

import bsh.EvalError;
import bsh.Interpreter;

import fr.prineno.graphik.cogcore.core.model.CoguiConstants;
import fr.prineno.graphik.cogcore.core.model.Script;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.IconFactory;
import fr.prineno.graphik.cogui.edit.util.ScriptContext;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.StringReader;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * Runs a project script through BeanShell, with the commands of ScriptContext. An error goes to
 * the errors view with an action that opens the script at the failing line.
 */
public class ExecuteScriptAction extends ProjectAction {
	protected static final ImageIcon executeIcon = IconFactory.getImageIcon("page-next.gif");

	private Script script;

	public ExecuteScriptAction(ICoguiProject pm, Script script) {
		super(pm);
		this.script = script;
		putValue(Action.NAME, "Execute script");
		putValue(Action.SMALL_ICON, executeIcon);
		putValue(Action.SHORT_DESCRIPTION, "Execute script");
		putValue(Action.LONG_DESCRIPTION, "Run the script on the project");
		putValue(Action.ACTION_COMMAND_KEY, "execute-script-command");
	}

	public void updateState() {
		setEnabled(script != null && pm.getKnowledgeBase() != null);
	}

	public void actionPerformed(ActionEvent event) {
		if (script == null)
			return;
		try {
			// An open editor of the script holds the text to run.
			pm.saveEditions();
		} catch (Exception e) {
			// A failed save is only printed, and the script still runs on the text the Script
			// holds.
			e.printStackTrace();
		}
		// A new interpreter per run, so no variables carry over between executions.
		Interpreter interpreter = new Interpreter();
		ScriptContext context = new ScriptContext(pm, interpreter);
		try {
			// The script id is passed as the source name that BeanShell uses in its error reports.
			interpreter.eval(new StringReader(script.getText()), interpreter.getNameSpace(), script.getId());
		} catch (EvalError eve) {
			ArrayList<Action> actions = new ArrayList<Action>();
			actions.add(context.createDebugAction("Goto script error", eve, script));
			pm.addMessage(CoguiConstants.COGUI_ERROR, "Script " + script.getName() + ", line " + context.getLineNumber(eve) + ": "
					+ eve.getMessage(), actions);
			pm.showErrors();
			Toolkit.getDefaultToolkit().beep();
		}
		// Reached after success or after a caught EvalError, so the views are refreshed in both
		// cases.
		pm.updateProjectViews();
		pm.updateActions();
	}
}
