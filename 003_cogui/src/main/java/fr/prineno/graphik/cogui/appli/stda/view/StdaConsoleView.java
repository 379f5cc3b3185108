package fr.prineno.graphik.cogui.appli.stda.view;

import bsh.Interpreter;
import bsh.util.JConsole;

import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.IconFactory;
import fr.prineno.graphik.cogui.edit.util.ScriptContext;
import fr.prineno.graphik.cogui.edit.view.ConsoleView;

import javax.swing.JLabel;

import net.infonode.docking.View;

/**
 * Docked "Console" view: an interactive BeanShell console on the loaded project, with the same
 * commands as the project scripts (ScriptContext). A new project gets a new console.
 */
public class StdaConsoleView extends View implements ConsoleView {

	private ICoguiProject last_pEnv = null;

	public StdaConsoleView() {
		super("Console", IconFactory.getImageIcon("bsh.png"), new JLabel("No project loaded"));
	}

	public void updateView(ICoguiProject pEnv) {
		if (pEnv != null && last_pEnv == pEnv)
			return;
		if (pEnv == null || pEnv.getKnowledgeBase() == null) {
			last_pEnv = null;
			setComponent(new JLabel("No project loaded"));
			return;
		}
		last_pEnv = pEnv;
		JConsole console = new JConsole();
		Interpreter interpreter = new Interpreter(console);
		new ScriptContext(pEnv, interpreter);
		Thread thread = new Thread(interpreter, "console");
		thread.setDaemon(true);
		thread.start();
		setComponent(console);
	}
}
