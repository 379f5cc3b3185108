/*
 * Declares the project-level service that opens an edition for each kind of edited object (graph,
 * rule, default rule, module, script, hierarchy, assistant, classification), then keeps track of
 * the editions and selects, looks up, saves and closes them. Every edit method except editModule
 * returns the edition it opened, so the caller can go on working with it. Editions are reached by
 * the edited object's id, by an int kind, or by the edition itself. Nested graphs are zoomed into
 * and out of, and embedded graph editions are added and removed explicitly.
 */
package fr.prineno.graphik.cogui.edit.project;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CgObject;
import fr.prineno.graphik.cogcore.core.model.GraphSet;
import fr.prineno.graphik.cogcore.core.model.Module;
import fr.prineno.graphik.cogcore.core.model.Rule;
import fr.prineno.graphik.cogcore.core.model.Script;
import fr.prineno.graphik.cogcore.core.util.Hierarchy;
import fr.prineno.graphik.cogui.edit.assistant.IAssistant2;
import fr.prineno.graphik.cogui.edit.edition.CGraphEdition;
import fr.prineno.graphik.cogui.edit.edition.CGraphViewer;
import fr.prineno.graphik.cogui.edit.edition.ClassificationEdition;
import fr.prineno.graphik.cogui.edit.edition.DefaultRuleEdition;
import fr.prineno.graphik.cogui.edit.edition.Edition;
import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;
import fr.prineno.graphik.cogui.edit.edition.RuleEdition;
import fr.prineno.graphik.cogui.edit.edition.ScriptEdition;

import java.util.Iterator;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JMenu;

/**
 * Opens, finds, selects and closes the editions of a project.
 */
public interface EditionHandler {
	CGraphEdition editGraph(GraphSet graphSet, CGraph graph);

	/**
	 * The fuller form of editGraph: it takes the importable and neighbour flags plus the ids to
	 * select, which the two-argument form leaves to the implementation.
	 */
	CGraphEdition editGraph(GraphSet graphSet, CGraph graph, boolean importable, boolean showNeighbors, Set<String> selection);

	RuleEdition editRule(GraphSet graphSet, Rule rule);

	DefaultRuleEdition editDefaultRule(GraphSet graphSet, Rule rule);

	void editModule(Module module);

	ScriptEdition editScript(Script script);

	JGraphEdition editHierarchy(int type);

	JGraphEdition editAssistant(IAssistant2 assistant);

	ClassificationEdition editClassification(Hierarchy graph_hierarchy, Action action);

	ClassificationEdition getClassificationEdition();

	CGraphViewer getCGraphViewer();

	void addEmbeddedEdition(CGraphEdition edition);

	void removeEmbeddedEdition(CGraphEdition edition);

	CGraphEdition replaceReducedGraph(GraphSet graphSet, CGraph graph, boolean show_neighbors, Set<String> selection);

	JMenu createFocusEditorMenu();

	JGraphEdition selectEdition(int type);

	/**
	 * Unlike the other selectEdition forms, this one answers with a boolean instead of returning
	 * an edition.
	 */
	boolean selectEdition(Edition ed);

	JGraphEdition selectEdition(String graph_id);

	boolean selectModule(String module_id);

	boolean selectScript(String script_id);

	Edition getEdition(String id);

	/**
	 * The int kind here, in editHierarchy and in selectEdition(int) picks an edition by its sort,
	 * not by an object id.
	 */
	JGraphEdition getEdition(int type);

	CgObject getEditedObject(String id);

	Iterator<Edition> getEditionIterator();

	Iterator<CgObject> getEditedObjectIterator();

	/**
	 * A failure in any edition reaches the caller as a checked Exception, so callers must handle
	 * it.
	 */
	void saveEditions() throws Exception;

	void closeEditors(boolean include_pinned);

	void closeEditor(String graph_id);

	void zoomOutGraph(CGraph nested_graph, boolean select);

	boolean zoomInGraph(CGraph nested_graph);

	void refreshTitles();
}
