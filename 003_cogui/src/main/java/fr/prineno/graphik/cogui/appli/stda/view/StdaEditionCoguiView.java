package fr.prineno.graphik.cogui.appli.stda.view;

import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.view.EditionCoguiView;

import java.awt.Component;

import javax.swing.Icon;

import net.infonode.docking.View;

/**
 * A docked view that shows one edition. Its id is the key the edition is registered under in
 * the edition manager (an object id, or a fixed key such as "_h_1").
 */
public class StdaEditionCoguiView extends View implements EditionCoguiView {

	private String id;

	public StdaEditionCoguiView(String id, String title, Icon icon, Component component) {
		super(title, icon, component);
		this.id = id;
	}

	public String getId() {
		return id;
	}

	/**
	 * An edition view shows its own edition and has nothing to take from the project.
	 */
	public void updateView(ICoguiProject pEnv) {
	}
}
