/*
 * Lets the user pick an individual for one concept vertex from a dialog and writes the choice into
 * that vertex's concept. The vertex is fixed at construction, and the action is enabled only when
 * an edition is open and a vertex was given. After the dialog closes, the vertex is refreshed in
 * the edition whether or not a choice was made.
 */
package fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit;

import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.dialogs.SelectIndividualDialog;
import fr.prineno.graphik.cogui.prj.edit.jgraph.JGraphEdition;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.EditorAction;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.ConceptVertex;

import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import org.openide.windows.WindowManager;

/** 
 * Individualize a vertex
 */
public class IndividualizeAction extends EditorAction{


	// individualize action command key
	private static final String ACTION_COMMAND_KEY_INDIVIDUALIZE="individualize";
	// individualize action name
	private static final String NAME_INDIVIDUALIZE="Select individual...";
	// individualize action short description
	private static final String	SHORT_DESCRIPTION_INDIVIDUALIZE="Select individual to attach to current concept";
	// individualize action long description
	private static final String LONG_DESCRIPTION_INDIVIDUALIZE="Select individual in a list filtered according to the privileged type";
	// individualize action mnemonic key
	private static final int MNEMONIC_KEY_INDIVIDUALIZE = KeyEvent.VK_I ;



	/**
	 * Target vertex; while it is null the action stays disabled and actionPerformed returns at
	 * once.
	 */
	private ConceptVertex conceptVertex = null;
	private Point pt = null;
	
	/**
	 * Same as the three-argument constructor with no point.
	 */
	public IndividualizeAction(ICoguiProject pEnv, ConceptVertex conceptVertex)
	{
		this(pEnv, conceptVertex, null);
	}

	public IndividualizeAction(ICoguiProject pEnv, ConceptVertex conceptVertex, Point pt)
	{
		super(pEnv);

		this.conceptVertex = conceptVertex;
		this.pt = pt;
		

		// Set the description parameters
		putValue(NAME, NAME_INDIVIDUALIZE);
		putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_INDIVIDUALIZE) ;
		putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_INDIVIDUALIZE);
		putValue(MNEMONIC_KEY,  new Integer(MNEMONIC_KEY_INDIVIDUALIZE)) ;
		putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_INDIVIDUALIZE) ;
	}


	@Override
	public void updateState()
	{
		JGraphEdition ed = getEdition();
		setEnabled(ed!=null && conceptVertex!=null);
	}

	/** Callback when the action is performed 
	 * @param e
	 */
	public void actionPerformed(ActionEvent e) {
		JGraphEdition ed = getEdition();
		if(ed==null|| conceptVertex==null) return;
		
		String marker = null;
		
		Frame frame = WindowManager.getDefault().getMainWindow();
		// The dialog is built from the project's vocabulary model and the concept's current type,
		// which it uses to filter the individuals it offers.
		SelectIndividualDialog dialog = new SelectIndividualDialog(frame, pEnv.getVocModel(), conceptVertex.getConcept().getType(), marker);
	
		// Centers the dialog over the main window.
		dialog.setLocationRelativeTo(frame);
		dialog.setVisible(true);
		
		// Only an accepted dialog changes the concept; on cancel the individual stays as it was.
		if(dialog.isOk())
		{
			String smarker = dialog.getIndividual();
			conceptVertex.getConcept().setIndividual(smarker);
		}
		
		// Runs on both paths, so the displayed vertex always matches the concept's current
		// individual.
		ed.refresh(conceptVertex);
		return;
	}
}
