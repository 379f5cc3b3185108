package fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit;

import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.JGraphEdition;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.EditorAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;

import org.openide.util.ImageUtilities;

/**
 * used to switch edition mode on/off
 */
public class EditionModeAction extends EditorAction{
	// edition mode on icon
	protected static final  ImageIcon  portIconOn  = ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/edit_on.gif",false);
	// edition mode off icon
	protected static final  ImageIcon  portIconOff = ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/edit_off.gif",false);
	// edition mode action command key
	private static final String ACTION_COMMAND_KEY_SPRING="editable-command";
	// edition mode on action name
	private static final String NAME_PORT_ON="Edition mode is ON";
	// edition mode on action short description
	private static final String	SHORT_DESCRIPTION_PORT_ON="Edition mode is ON";
	// edition mode on action long description
	private static final String LONG_DESCRIPTION_PORT_ON="Graph can be edited";
	// edition mode off action name
	private static final String NAME_PORT_OFF="Edition mode is OFF";
	// edition mode off action short description
	private static final String	SHORT_DESCRIPTION_PORT_OFF="Edition mode is OFF";
	// edition mode off action long description
	private static final String LONG_DESCRIPTION_PORT_OFF="Graph cannot be edited";
	// edition mode action mnemonic key
	private static final int MNEMONIC_KEY_SPRING = KeyEvent.VK_E ;




	/**
	 * @param pEnv
	 * @param attached_ed
	 */
	public EditionModeAction(ICoguiProject pEnv, JGraphEdition attached_ed)
	{
		super(pEnv, attached_ed);

		// Set the description parameters
		putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_SPRING)) ;
		putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_SPRING) ;

		// attached_ed must not be null. on() and off() write the edition's flag back and set the
		// matching label and icon, so the action starts in sync with the edition.
		if(attached_ed.isEditable()) on();
		else off();
	}





	@Override
	public void updateState()
	{
		JGraphEdition ed = getEdition();
		setEnabled(ed!=null);
	}



	/** Callback when the action is performed 
	 * @param event
	 */
	public void actionPerformed(ActionEvent event)
	{
		// Toggles: an editable edition is switched off, a read-only one on.
		if(getEdition()==null) return;
		if(getEdition().isEditable()) off();
		else on();
	}

	/**
	 * Sets the edition flag, then the texts and icon. The label shows the current mode, not the
	 * mode the next click will choose. getEdition() must not be null here.
	 */
	public void on()
	{
		getEdition().setEditable(true);
		putValue(NAME, NAME_PORT_ON);
		putValue(SMALL_ICON, portIconOn);
		putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_PORT_ON) ;
		putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_PORT_ON);

	}

	/**
	 * Mirror of on(); same precondition on getEdition().
	 */
	public void off()
	{
		getEdition().setEditable(false);
		putValue(NAME, NAME_PORT_OFF);
		putValue(SMALL_ICON, portIconOff);
		putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_PORT_OFF) ;
		putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_PORT_OFF);
	}
}
