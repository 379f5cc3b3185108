/*
 * Edits a standalone script in a syntax-highlighting text area. The constructor loads the script's
 * text, and every later document change marks both this edition and the project's graph set dirty.
 * save writes the editor text back into the Script. getEditorContainer and getEditor expose the
 * panel and the editor to whatever displays them.
 */
package fr.prineno.graphik.cogui.edit.edition;

import fr.prineno.graphik.cogcore.core.model.CgObject;
import fr.prineno.graphik.cogcore.core.model.Script;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.TextEditorHelper;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;

public class ScriptEdition  extends Edition {

	protected JTextComponent codeEditor = null;
	protected JPanel scriptPanel = null;

	/**
	 * Constructor in case of a script edition.
	 * 
	 * @param pEnv project.
	 * @param container parent object
	 * @param editedObject script to edit.
	 */
	public ScriptEdition(final ICoguiProject pEnv, final CgObject container, final CgObject editedObject) {
		// editedObject is cast to Script below, so it must be a Script.
		super(pEnv, container, editedObject);
		scriptPanel = new JPanel(new BorderLayout());
		RSyntaxTextArea textArea = new RSyntaxTextArea();
		TextEditorHelper.decorateEditor(textArea, scriptPanel);
		codeEditor = textArea;

		Script script = ((Script) editedObject);
		// The text is loaded before the listener is attached, so this initial setText marks
		// nothing dirty.
		codeEditor.setText(script.getText());

		// The project-level dirty flag is raised alongside the edition's own for inserts, removals
		// and attribute changes alike.
		codeEditor.getDocument().addDocumentListener(new DocumentListener() {


			@Override
			public void insertUpdate(DocumentEvent e) {
				setDirty(true);
				pEnv.dirtyGraphSet();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				setDirty(true);
				pEnv.dirtyGraphSet();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				setDirty(true);
				pEnv.dirtyGraphSet();
			}
		});
	}
	
	/**
	 * Nothing is released: the panel and text stay as they are.
	 */
	@Override
	public void close(){
		
	}

	@Override
	public void save() throws Exception {
		// Writes without checking the dirty flag and leaves that flag unchanged.
		Script script = ((Script) editedObject);
		if (codeEditor != null) {
			script.setText(codeEditor.getText());
		}
	}
	
	@Override
	public String getName() {
		// The tab name is the project's label for this script id in the project's current
		// language.
		return project.getScriptLabel(editedObject.getId(),
				project.getLanguage());
	}

	// ===========================================================================================
	//
	// TAB PANELS
	//
	// ===========================================================================================

	public JComponent getEditorContainer() {
		return scriptPanel;
	}

	public JTextComponent getEditor() {
		return codeEditor;
	}
}
