package fr.prineno.graphik.cogui.edit.project;

import fr.prineno.graphik.cogui.edit.edition.Edition;
import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;
import fr.prineno.graphik.cogui.edit.view.ConsoleView;
import fr.prineno.graphik.cogui.edit.view.CoguiView;
import fr.prineno.graphik.cogui.edit.view.DatatypeView;
import fr.prineno.graphik.cogui.edit.view.DebugView;
import fr.prineno.graphik.cogui.edit.view.EditionCoguiView;
import fr.prineno.graphik.cogui.edit.view.ErrorsView;
import fr.prineno.graphik.cogui.edit.view.FactoryView;
import fr.prineno.graphik.cogui.edit.view.IndividualView;
import fr.prineno.graphik.cogui.edit.view.ProjectView;
import fr.prineno.graphik.cogui.edit.view.PropertyView;
import fr.prineno.graphik.cogui.edit.view.ResultsView;
import fr.prineno.graphik.cogui.edit.view.TaskView;
import fr.prineno.graphik.cogui.edit.view.TypeView;

import java.awt.Component;

import javax.swing.JFrame;

/**
 * Collects the views of the user interface: the static views, known by their STATIC_VIEW id,
 * and the edition views, known by the id of the edited object.
 */
public interface ViewHandler {

	/** The static views; getId() is the id of the view in the view map. */
	enum STATIC_VIEW {
		RESULTS, FACTORY, ERRORS, CONSOLE, CONCEPTTYPES, RELATIONTYPES, GRAPHTYPES, DATATYPE,
		PROJECT, TASK, INDIVIDUALS, PROPERTY, DEBUG;

		public int getId() {
			return ordinal();
		}
	}

	EditionCoguiView getEditionView(String id);

	EditionCoguiView insertView(EditionCoguiView view);

	void closeAll();

	boolean selectModule(String id);

	boolean selectScript(String id);

	JGraphEdition selectEdition(String id);

	JGraphEdition selectEdition(String id, boolean forceSelect);

	Edition getFocusedEdition();

	CoguiView getFocusedEditionView();

	ProjectView getProjectView();

	PropertyView getPropertyView();

	DebugView getDebugView();

	IndividualView getIndividualView();

	TaskView getTaskView();

	ErrorsView getErrorView();

	ResultsView getResultView();

	FactoryView getFactoryView();

	ConsoleView getConsoleView();

	DatatypeView getDatatypeView();

	/** @param type 1 concept types, 2 relation types, 3 nesting types */
	TypeView getTypeView(int type);

	TypeView getConceptTypeView();

	TypeView getRelationTypeView();

	TypeView getNestingTypeView();

	JFrame getFrame();

	Component getMainComponent();
}
