package fr.prineno.graphik.cogui.edit.action.project;

import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.BrowserControl;
import fr.prineno.graphik.cogui.edit.util.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * This class defines action when clicking on the 'homepage' entry
 */

public class HomeWebAction extends ProjectAction {
	/**
	 * Used both for the page that is opened and in the long description, so changing it changes
	 * both.
	 */
	public static final String HOME_WEBSITE = "http://www.project-home.example";

	/************************** ICONS: */
	protected static final ImageIcon aboutSmallIcon = IconFactory
			.getImageIcon("web.gif");
	/************************** ACTION COMMAND: */
	private static final String ACTION_COMMAND_KEY_HOMEWEB = "homeweb-command";
	/************************** MENU OPTIONS: */
	private static final String NAME_HOMEWEB = "CoGui home site";
	private static final String SHORT_DESCRIPTION_HOMEWEB = "Go to Cogui home site";
	/**
	 * Concatenated once, when the class loads.
	 */
	private static final String LONG_DESCRIPTION_HOMEWEB = "Open default web browser on " + HOME_WEBSITE;
	private static final int MNEMONIC_KEY_HOMEWEB = KeyEvent.VK_W;

	/**
	 * Constructor
	 */
	public HomeWebAction(ICoguiProject pEnv) {
		super(pEnv);
		putValue(Action.NAME, NAME_HOMEWEB);
		putValue(Action.SMALL_ICON, aboutSmallIcon);
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_HOMEWEB);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_HOMEWEB);
		putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_HOMEWEB));
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_HOMEWEB);
	}

	/**
	 * Action to do when clicking on 'homeweb' button
	 */
	public void actionPerformed(ActionEvent event) {
        // Runs whether or not a project is open, since updateState never disables this action.
        BrowserControl.displayURL(HOME_WEBSITE );
	}

	/**
	 * Method called by the Project Manager when the assistant want to reflect
	 * any change. Here, there is nothing to update.
	 */
	public void updateState() {
	}
}
