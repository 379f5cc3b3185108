/*
 * Help-menu action that opens the online user guide in the default web browser through
 * BrowserControl. The constructor sets the name, icon, descriptions, mnemonic and command key.
 * actionPerformed passes a fixed page address to the browser helper.
 */
package fr.prineno.graphik.cogui.edit.action.project;

import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.BrowserControl;
import fr.prineno.graphik.cogui.edit.util.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;

public class UserGuideWebAction extends ProjectAction 
{
	protected final static ImageIcon aboutSmallIcon = IconFactory.getImageIcon("book.gif");
	
	// ACTION COMMANDS
	private static final String ACTION_COMMAND_KEY_USER_GUIDE_WEB = "homeweb-command";
	
	// NAMES
	private static final String NAME_USER_GUIDE_WEB = "User Guide";
	
	// SHORT DESCRIPTIONS
	private static final String SHORT_DESCRIPTION_USER_GUIDE_WEB = "Go to Cogui User Guide";
	
	// LONG DESCRIPTIONS
	private static final String LONG_DESCRIPTION_USER_GUIDE_WEB = "Open default web browser on http://www.project-site.example/cogui";
	
	// ACCELERATORS - MNEMONICS
	private static final int MNEMONIC_KEY_USER_GUIDE_WEB = KeyEvent.VK_U;
	
	
	
	/** Create the action */	
	public UserGuideWebAction(ICoguiProject pEnv) 
	{
		super(pEnv);
		
        putValue(NAME, NAME_USER_GUIDE_WEB);
		putValue(SMALL_ICON, aboutSmallIcon);

		putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_USER_GUIDE_WEB);
		putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_USER_GUIDE_WEB);
        
        putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_USER_GUIDE_WEB));
		putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_USER_GUIDE_WEB);
	}

	public void actionPerformed(ActionEvent e)
	{
		// This address is written out on its own, separate from the long description text, so
		// editing one leaves the other unchanged.
		final String url = "http://www.project-site.example/cogui/newdoc/cogui-index.html";
		BrowserControl.displayURL(url);
	}
	
	/**
	 * The body is empty, so project state never changes whether this action is enabled.
	 */
	public void updateState()
	{
	}
}
