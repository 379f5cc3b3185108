package fr.prineno.graphik.cogui.edit.util;

import java.awt.Window;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

/**
 * Small helpers shared by the dialogs and the script editor.
 */
public class CoguiUtils {

	/**
	 * Places a window at the centre of its owner, or of the screen when it has none.
	 */
	public static void centerDialog(Window window) {
		window.setLocationRelativeTo(window.getOwner());
	}

	/**
	 * The current date and time, as written in the header of a new script.
	 */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * The offset in the text of the given column of the given line; lines count from 1, as
	 * the script interpreter reports them, columns from 0.
	 */
	public static int getDocumentPosition(JTextComponent editor, int line, int column) {
		Element root = editor.getDocument().getDefaultRootElement();
		return root.getElement(line - 1).getStartOffset() + column;
	}

	/**
	 * The text of the line holding the given offset, from that offset to the end of the line.
	 */
	public static String getLineAt(JTextComponent editor, int position) {
		Element root = editor.getDocument().getDefaultRootElement();
		Element line = root.getElement(root.getElementIndex(position));
		try {
			String text = editor.getDocument().getText(position, line.getEndOffset() - position);
			return text.endsWith("\n") ? text.substring(0, text.length() - 1) : text;
		} catch (BadLocationException e) {
			return "";
		}
	}

	/**
	 * Moves the caret to the given column of the given line (lines count from 1).
	 */
	public static void setCaretPosition(JTextComponent editor, int line, int column) {
		editor.setCaretPosition(getDocumentPosition(editor, line, column));
	}
}
