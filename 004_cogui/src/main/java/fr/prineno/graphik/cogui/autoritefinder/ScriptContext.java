package fr.prineno.graphik.cogui.autoritefinder;

import bsh.EvalError;
import bsh.Interpreter;

import fr.prineno.graphik.cogcore.core.model.KnowledgeBase;
import fr.prineno.graphik.cogcore.core.model.Script;

import java.io.StringReader;

/**
 * The commands of the autoritefinder scripts: the public members become script-level commands,
 * because importObject(this) makes them callable from the interpreter without a qualifier. A
 * headless counterpart of 003's edit/util/ScriptContext, working on a knowledge base rather than
 * an open project; messages and progress go to the running task, or to the console without one.
 */
public class ScriptContext {

	Interpreter interpreter;
	Worker.Task task;
	KnowledgeBase _KB;

	public ScriptContext(KnowledgeBase kb, Interpreter i, Worker.Task task) {
		this._KB = kb;
		this.interpreter = i;
		this.task = task;
		i.getNameSpace().importObject(this);
	}

	/**
	 * Evaluates, in this interpreter, every script of the knowledge base named scriptName. A
	 * "set/name" argument restricts it to that set, and a name ending with "*" is a prefix
	 * ("set/" alone takes the whole set).
	 */
	public void importScript(String scriptName) throws EvalError {
		int slash = scriptName.indexOf('/');
		String setName = null;
		if (slash >= 0) {
			setName = scriptName.substring(0, slash);
			scriptName = scriptName.substring(slash + 1);
			if (scriptName.length() == 0)
				scriptName = "*";
		}
		for (Script script : _KB.getScripts()) {
			if ((setName == null || setName.equals(script.getSet()))
					&& ((scriptName.endsWith("*") && script.getName().startsWith(scriptName.substring(0, scriptName.length() - 1)))
						|| script.getName().equalsIgnoreCase(scriptName))) {
				interpreter.eval(new StringReader(script.getText()), interpreter.getNameSpace(), script.getId());
			}
		}
	}

	public void addInfoMessage(String msg) {
		if (task != null)
			task.message(msg);
		else
			System.out.println(msg);
	}

	public void addErrorMessage(String msg) {
		if (task != null)
			task.message("Error: " + msg);
		else
			System.err.println(msg);
	}

	/**
	 * A percentage from 0 to 100; without a task it is not shown.
	 */
	public void setProgress(double progress) {
		if (task != null)
			task.setProgress(progress);
	}
}
