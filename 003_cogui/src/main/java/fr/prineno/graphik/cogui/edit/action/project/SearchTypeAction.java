/*
 * Swing action that lets the user pick a type from the concept, relation or nesting hierarchy of
 * the project vocabulary, then shows that type in the matching type view and on the graph. The
 * constructor stores the kind and sets the icon, name, descriptions, mnemonic and command key for
 * it. updateState enables the action only while the project has a vocabulary. actionPerformed
 * opens a type chooser for the stored kind and, once a type comes back, passes it to the type view
 * and to the project.
 */
package fr.prineno.graphik.cogui.edit.action.project;

import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogui.edit.dialog.ChooseTypeDialog2;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.CoguiUtils;
import fr.prineno.graphik.cogui.edit.util.IconFactory;
import fr.prineno.graphik.cogui.edit.view.TypeView;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;

public class SearchTypeAction extends ProjectAction
{
	/**
	 * Indexed by kind: 0 is concept, 1 is relation and 2 is nesting, matching the three cases in
	 * the constructor.
	 */
	protected final static ImageIcon[] editHIcon  = new ImageIcon[]
	{ 
			IconFactory.getImageIcon("concept_type.png"),
			IconFactory.getImageIcon("relation_type.png"),
			IconFactory.getImageIcon("nesting_type.png")
	};

    // ACTION COMMANDS
    private static final String ACTION_COMMAND_KEY_CONCEPT_TYPE = "search-concept-type-action";
    private static final String ACTION_COMMAND_KEY_RELATION_TYPE = "search-relation-type-action";
    private static final String ACTION_COMMAND_KEY_NESTING_TYPE = "search-nesting-type-action";
    
    // NAMES
    private static final String NAME_CONCEPT_TYPE  = "concept type";
    private static final String NAME_RELATION_TYPE = "relation type";
    private static final String NAME_NESTING_TYPE  = "nesting type";
    
    // SHORT DESCRIPTIONS
    private static final String SHORT_DESCRIPTION_CONCEPT_TYPE  = "Search in concept types hierarchy";
    private static final String SHORT_DESCRIPTION_RELATION_TYPE = "Search in relation type hierarchy";
    private static final String SHORT_DESCRIPTION_NESTING_TYPE  = "Search in nesting type hierarchy";
    
    // LONG DESCRIPTIONS
    private static final String LONG_DESCRIPTION_SEARCH_TYPE = "Search type and select it on graph and hierarchy tree";

    // ACCELERATORS - MNEMONICS    
    private static final int MNEMONIC_KEY_L_TYPE = KeyEvent.VK_C;
    private static final int MNEMONIC_KEY_R_TYPE = KeyEvent.VK_R;
    private static final int MNEMONIC_KEY_N_TYPE = KeyEvent.VK_N;
    
    /**
     * Vocabulary kind constant given to the constructor, reused in actionPerformed to build the
     * dialog, find the type view and show the type on the graph.
     */
    private int type;
    
	public SearchTypeAction(ICoguiProject pEnv, int type)
	{
		super(pEnv);

		this.type = type;
		putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_SEARCH_TYPE);
		
		// A value matching none of the three constants runs no case, so only the long description
		// is set and the action has no name, icon or command key.
		switch(type){
		case Vocabulary.CONCEPT_TYPE :
			putValue(SMALL_ICON, editHIcon[0]); 
			putValue(NAME, NAME_CONCEPT_TYPE);
			putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_CONCEPT_TYPE);
			putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_L_TYPE));
			putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_CONCEPT_TYPE);      
			break;
		case Vocabulary.RELATION_TYPE :
			putValue(SMALL_ICON, editHIcon[1]); 
			putValue(NAME, NAME_RELATION_TYPE);
			putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_RELATION_TYPE);
			putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_R_TYPE));
			putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_RELATION_TYPE);      
			break;
		case Vocabulary.NESTING_TYPE :
			putValue(SMALL_ICON, editHIcon[2]); 
			putValue(NAME, NAME_NESTING_TYPE);
			putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_NESTING_TYPE);
			putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_N_TYPE));
			putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_NESTING_TYPE);
			break;
		}
	}
    
    public void updateState()
    {
        setEnabled(pm.getVocabulary() != null);
    }
    
    public void actionPerformed(ActionEvent event)
    {
    	ChooseTypeDialog2 dialog = new ChooseTypeDialog2(pm, type, null);
        
        CoguiUtils.centerDialog(dialog);
        dialog.setVisible(true);
        
        // Null is taken as no choice, and nothing is shown.
        String cgtype = dialog.getSelectedType();
        if (cgtype != null)
        {
            TypeView tview = pm.getViewHandler().getTypeView(type);
            // When no type view exists for this kind, the view is skipped but the type is still
            // shown on the graph below.
            if (tview != null)
            {
                tview.showType(cgtype);
                tview.restoreFocus();
            }
            
            pm.showTypeOnGraph(type, cgtype);
        }
    }
}
