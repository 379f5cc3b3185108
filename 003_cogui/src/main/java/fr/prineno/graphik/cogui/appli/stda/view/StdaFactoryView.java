package fr.prineno.graphik.cogui.appli.stda.view;

import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.IconFactory;
import fr.prineno.graphik.cogui.edit.view.FactoryView;

import java.awt.Font;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.infonode.docking.View;

/**
 * Docked "Factory" view: the Datalog+ (DLGP) text of a graph, as "Translate to Datalog" writes
 * it. The text can be edited and copied.
 */
public class StdaFactoryView extends View implements FactoryView {

	private JTextArea text;

	public StdaFactoryView() {
		super("Factory", IconFactory.getImageIcon("datalog_plus.png"), null);
		text = new JTextArea();
		text.setFont(new Font("Monospaced", Font.PLAIN, 12));
		setComponent(new JScrollPane(text));
	}

	public void updateView(ICoguiProject pEnv) {
		// Another project (or none) starts from an empty text.
		if (pEnv == null)
			text.setText("");
	}

	public void setText(String s) {
		text.setText(s);
		text.setCaretPosition(0);
		restoreFocus();
	}
}
