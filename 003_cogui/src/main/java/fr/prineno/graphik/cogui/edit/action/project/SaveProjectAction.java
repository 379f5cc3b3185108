package fr.prineno.graphik.cogui.edit.action.project;

import fr.prineno.graphik.cogui.edit.dialog.SaveAsFileChooser;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.IconFactory;
import fr.prineno.graphik.cogui.edit.util.Preferences;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/**
 * One class serves both Save and Save as: the saveAs flag given at construction fixes the icon,
 * name, mnemonic and whether Ctrl+S is bound.
 */
public class SaveProjectAction extends ProjectAction 
{
	protected final static ImageIcon saveIcon       = IconFactory.getImageIcon("save.gif");
	protected final static ImageIcon saveasIcon     = IconFactory.getImageIcon("saveas.gif");
	
	// ACTION COMMANDS
	private static final String ACTION_COMMAND_KEY_SAVE_GRAPH     = "save-graph-command";

	// NAMES
	private static final String NAME_SAVE_GRAPH = "Save";
	private static final String NAME_SAVEAS_GRAPH = "Save as...";
	
	// SHORT DESCRIPTIONS
	private static final String SHORT_DESCRIPTION_SAVE_GRAPH = "Save current project";

	// LONG DESCRIPTIONS
	private static final String LONG_DESCRIPTION_SAVE_GRAPH = "Save graphs in COGXML file format.";
    
	// ACCELERATORS - MNEMONICS	
	private static final int    MNEMONIC_KEY_SAVE_GRAPH   = KeyEvent.VK_S;
    private static final int    MNEMONIC_KEY_SAVEAS_GRAPH   = KeyEvent.VK_A; 
   
	
	// SAVE OR SAVE AS BOOLEAN
	private boolean forceSaveAs = false;
	
	// SAVE ACTION MODIFIER
	private static final int keyAction = KeyEvent.VK_S;
	private static final int keyModifier = ActionEvent.CTRL_MASK;
	
	
	public SaveProjectAction(ICoguiProject pm, boolean saveAs)
	{
		super(pm);
		
		forceSaveAs = saveAs;

		// if saveAs is selected
		if(forceSaveAs){
			putValue(SMALL_ICON, SaveProjectAction.saveasIcon); 
			putValue(NAME, NAME_SAVEAS_GRAPH);    	
			putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_SAVEAS_GRAPH));
		}
		// otherwise plain save
		else{
			putValue(SMALL_ICON, SaveProjectAction.saveIcon); 
			putValue(NAME, NAME_SAVE_GRAPH);    	
			putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_SAVE_GRAPH));
		}			
		
		putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_SAVE_GRAPH);
		putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_SAVE_GRAPH);
		putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_SAVE_GRAPH);
		
		// Only the plain save gets Ctrl+S, so a Save and a Save as instance never share one
		// keystroke.
		if (!saveAs) {
			KeyStroke keyStroke = KeyStroke.getKeyStroke(keyAction, keyModifier);
			
			putValue(ACCELERATOR_KEY, keyStroke);
		}
	}


	public void updateState()
	{
		setEnabled(pm.getVocabulary() != null);
	}
	

	public void actionPerformed(ActionEvent event)
	{
		File file = pm.getCurrentFile();
		
		// switch to file chooser:
		//	- if we choose "save as" menu or
		//	- if the COGXML file is not set
		if ((forceSaveAs) || (file == null)) {
			// display an SaveAsFileChooser to obtain the new file name
			SaveAsFileChooser cfc = new SaveAsFileChooser(Preferences.getCurrentDirectory());
	        if (cfc.showSaveDialog(pm.getFrame()) != JFileChooser.APPROVE_OPTION)
	        	return;
	        file = cfc.getSelectedFile();
		}
		
		// Neither the project nor the chooser supplied a file, so nothing is saved.
		if (file == null)
			return;
		
		// The extension check ignores case: "model" becomes "model.cogxml", while "a.COGXML" is
		// kept as is.
		if (!file.getName().toLowerCase().endsWith(".cogxml"))
			file = new File(file.getPath() + ".cogxml");

		// The remembered directory changes only after a successful save.
		try { 
			pm.save(file);
			
			// store current directory to use it again when displaying next COGXML file chooser
			Preferences.setCurrentDirectory(file.getParent());
		} catch (Exception e) { 
			// Failures are shown in a dialog and not rethrown, leaving the project unsaved.
			e.printStackTrace();
			JOptionPane.showMessageDialog(pm.getFrame(), e, "unable to save file", JOptionPane.ERROR_MESSAGE);
		}
	}
	
}
