/*
 * Checks the action's script for syntax without running it and reports to a "Control: name" output
 * tab. It saves pending edits, then reads the primary file and prints each parsed node until the
 * parser reports end of input. A parser Error prints only its message, while other exceptions go
 * through printError as clickable links. The streams are closed in finally.
 */
package fr.prineno.graphik.cogui.prj.edit.script;

import bsh.Parser;

import de.bfg9000.beanshell.integration.BeanShellDataObject;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.InputStream;

import org.openide.windows.IOProvider;
import org.openide.windows.InputOutput;

/**
 * Parse a bsh script.
 *
 */
public final class ParseBshAction extends BSHScriptAction {

	public ParseBshAction(BeanShellDataObject context) {
		super(context);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		boolean result = true;
		InputStream iStream = null;
		// The false argument reuses an existing tab of the same name, and the reset below clears
		// its previous output.
		InputOutput io = IOProvider.getDefault().getIO(
				"Control: " + context.getName(), false);
		io.select();
		try {
			saveScriptDocument();

			iStream = context.getPrimaryFile().getInputStream();
			Parser parser = new Parser(iStream);
			parser.setRetainComments(true);
			io.getOut().reset();
			io.getOut().println("Parsing script " + context.getName() + ":");
			try {
				// Line() returns true at end of input; each statement's node is printed as it is
				// parsed.
				while (!parser.Line()) {
					io.getOut().println(parser.popNode());
				}
				io.getOut().println(
						"Finished parsing. No errors have been found!");
			} catch (Error err) {
				io.getErr().println(err.getMessage());
			}
		} catch (Exception ex) {
			try {
				printError(io, ex);
			} catch (Exception e2) {
				// If building the link fails, the raw stack trace is printed instead.
				ex.printStackTrace(io.getErr());
			}
			result = false;
		} finally {
			try {
				// the stream is not opened when saving or opening fails
				if (iStream != null)
					iStream.close();
				io.getErr().close();
				io.getOut().close();
			} catch (IOException e1) {
			}
		}
	}
}
