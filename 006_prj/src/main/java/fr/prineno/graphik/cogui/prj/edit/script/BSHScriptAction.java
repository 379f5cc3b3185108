/*
 * Shared base for actions that run or parse a BeanShell script held by a BeanShellDataObject;
 * subclasses supply actionPerformed. printError turns a Throwable into one clickable line in an
 * output window. To build it, getErrDataObject finds the file the error came from, getErrLigne
 * finds a zero-based line number, and getOutputListener makes the listener that opens that file at
 * that line when the line is clicked. saveScriptDocument writes pending editor changes, and
 * ParseBshAction calls it before it reads the file from disk.
 */
package fr.prineno.graphik.cogui.prj.edit.script;

import bsh.EvalError;
import bsh.ParseException;
import bsh.TargetError;

import de.bfg9000.beanshell.integration.BeanShellDataObject;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import org.openide.cookies.LineCookie;
import org.openide.cookies.SaveCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.text.Line;
import org.openide.windows.IOColorLines;
import org.openide.windows.InputOutput;
import org.openide.windows.OutputEvent;
import org.openide.windows.OutputListener;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * Base class of actions used to run or parse a bsh script.
 *
 */
public abstract class BSHScriptAction implements ActionListener {

	/**
	 * The script this action works on; it is also the fallback file for errors whose source file
	 * cannot be resolved.
	 */
	protected BeanShellDataObject context;

	public BSHScriptAction(BeanShellDataObject context) {
		this.context = context;
	}

	private void printHyperLink(InputOutput io, String text, OutputListener l)
			throws Exception {
		// Uses red text where the window supports it, otherwise the error stream; both print the
		// line as an important hyperlink.
		if (IOColorLines.isSupported(io)) {
			IOColorLines.println(io, text, l, true, Color.red);
		} else {
			io.getErr().println(text, l, true);
		}
	}

	protected void printError(InputOutput io, Throwable t) throws Exception {
		DataObject dobj = getErrDataObject(t);
		if (dobj == null)
			dobj = context;

		// Zero-based, or -1 when no line is known; messages show it plus one.
		int numLine = getErrLigne(t);
		OutputListener l = getOutputListener(dobj, numLine);

		if (t.getCause() != null && t.getCause().getMessage() != null
				&& !t.getCause().getMessage().isEmpty()) {
			printHyperLink(io, dobj.getName() + " at line " + (numLine + 1)
					+ ".  " + t.getCause().getMessage(), l);
		} else if (t instanceof ParseException) {
			printHyperLink(io, dobj.getName() + ".  " + t.getMessage(), l);
		} else if (numLine >= 0) {
			// Only the text after the last colon is kept, so a message "a : b : c" becomes "c".
			String m = t.getMessage();
			int i = m.lastIndexOf(':');
			if (i >= 0)
				m = m.substring(i + 1).trim();
			if (t instanceof TargetError) {
				Throwable target = ((TargetError) t).getTarget();
				// The Java exception is thrown from called code rather than by the evaluation, so
				// its own stack trace is printed after the link.
				if (((TargetError) t).inNativeCode()
						&& !(target instanceof EvalError)) {
					// an exception thrown by direct call to java code within
					// the bsh script. The exception itself is the error
					printHyperLink(io, dobj.getName() + " at line "
							+ (numLine + 1) + ".  " + m, l);
					io.getErr().println("stack trace in compiled code:");
					target.printStackTrace(io.getErr());
				} else {
					// an exception raised by the script evaluation itself
					// -> an evaluation error
					printHyperLink(io, dobj.getName() + " at line "
							+ (numLine + 1) + ".  " + t.getClass() + ": " + m,
							l);
				}
			} else {
				printHyperLink(io, dobj.getName() + " at line " + (numLine + 1)
						+ ".  " + t.getClass() + ": " + m, l);
			}
		} else {
			// No line is known, so the clicked link does nothing.
			printHyperLink(io, t.getMessage(), l);
		}
	}

	private int getErrLigne(Throwable t) {
		try {
			return ((EvalError) t).getErrorLineNumber() - 1;
		} catch (Exception e) {
			String m = t.getMessage();
			if (m == null)
				return -1;
			int index = m.indexOf("line ");
			if (index < 0)
				return -1;
			m = m.substring(index + 5);
			String numStr = "";
			// Only digits right after "line " count; "line x" leaves numStr empty and gives -1.
			for (int i = 0; i < m.length(); i++) {
				if (Character.isDigit(m.charAt(i)))
					numStr += m.charAt(i);
				else
					break;
			}
			if (numStr.isEmpty())
				return -1;
			return Integer.parseInt(numStr) - 1;

		}
	}

	/**
	 * Any exception on the way, including the failed cast for a non-EvalError, falls back to the
	 * action's own script.
	 */
	private DataObject getErrDataObject(Throwable t) {
		try {
			File f = new File(((EvalError) t).getErrorSourceFile());
			FileObject fobj = FileUtil.toFileObject(FileUtil.normalizeFile(f));
			try {
				return DataObject.find(fobj);
			} catch (DataObjectNotFoundException ex) {
				return context;
			}
		} catch (Exception e) {
			return context;
		}
	}

	/**
	 * The listener opens the file at a zero-based line of its original numbering. It does nothing
	 * for an unknown line or a file with no LineCookie.
	 */
	private OutputListener getOutputListener(final DataObject dobj,
			final int numLine) {
		return new OutputListener() {

			@Override
			public void outputLineSelected(OutputEvent ev) {
			}

			@Override
			public void outputLineAction(OutputEvent ev) {
				if (dobj == null || numLine < 0)
					return;

				LineCookie lc = dobj.getLookup().lookup(LineCookie.class);
				if (lc == null) {
					return;
				}

				Line l = lc.getLineSet().getOriginal(numLine);
				l.show(Line.ShowOpenType.OPEN, Line.ShowVisibilityType.FOCUS);
			}

			@Override
			public void outputLineCleared(OutputEvent ev) {
			}
		};
	}

	/**
	 * The SaveCookie comes from this action's script. Nothing is saved when it has no
	 * SaveCookie.
	 */
	protected void saveScriptDocument() throws IOException {
		// The lookup runs only when the script has unsaved changes.
		if (context.isModified()) {
			SaveCookie sCookie = context.getLookup().lookup(
					SaveCookie.class);
			if (null != sCookie) {
				sCookie.save();
			}
		}
	}
}
