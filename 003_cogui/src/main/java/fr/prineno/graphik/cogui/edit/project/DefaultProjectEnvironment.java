package fr.prineno.graphik.cogui.edit.project;

import fr.prineno.graphik.cogcore.core.io.CogxmlReader;
import fr.prineno.graphik.cogcore.core.io.CogxmlWriter;
import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CgObject;
import fr.prineno.graphik.cogcore.core.model.CoguiConstants;
import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.GraphSet;
import fr.prineno.graphik.cogcore.core.model.IEdge;
import fr.prineno.graphik.cogcore.core.model.KnowledgeBase;
import fr.prineno.graphik.cogcore.core.model.Module;
import fr.prineno.graphik.cogcore.core.model.Relation;
import fr.prineno.graphik.cogcore.core.model.Rule;
import fr.prineno.graphik.cogcore.core.model.RuleSet;
import fr.prineno.graphik.cogcore.core.model.Script;
import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogcore.core.util.Hierarchy;
import fr.prineno.graphik.cogcore.core.util.IDBuilder;
import fr.prineno.graphik.cogui.edit.action.project.SaveProjectAction;
import fr.prineno.graphik.cogui.edit.dialog.ModuleSelectorPanel;
import fr.prineno.graphik.cogui.edit.edition.CGraphEdition;
import fr.prineno.graphik.cogui.edit.edition.ConceptTypeEdition;
import fr.prineno.graphik.cogui.edit.edition.Edition;
import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;
import fr.prineno.graphik.cogui.edit.edition.NestingTypeEdition;
import fr.prineno.graphik.cogui.edit.edition.RelationTypeEdition;
import fr.prineno.graphik.cogui.edit.edition.RuleEdition;
import fr.prineno.graphik.cogui.edit.prefs.LanguageProperty;
import fr.prineno.graphik.cogui.edit.util.CoguiUtils;
import fr.prineno.graphik.cogui.edit.util.ConfigHandler;
import fr.prineno.graphik.cogui.edit.view.CoguiView;
import fr.prineno.graphik.cogui.edit.view.EditionCoguiView;
import fr.prineno.graphik.cogui.edit.view.GraphEditionView;
import fr.prineno.graphik.cogui.edit.view.ModuleEditionView;
import fr.prineno.graphik.cogui.edit.view.ScriptEditionView;
import fr.prineno.graphik.cogui.edit.view.TaskView;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.EventListenerList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Default project environment that links to KB and generic interface
 * This class must be extended for specific environments
 * 
 */
public class DefaultProjectEnvironment implements ICoguiProject {

	protected KnowledgeBase kb;

	protected enum load_state {
		NEW, EMPTY, VOC_LOADED, GRAPHSET_LOADED
	};

	protected load_state state = load_state.EMPTY;
	protected boolean dirty = false;
	protected boolean closed = true;
	protected String privileged_language = null;
	protected ActionFactory actionManager;
	protected EditionHandler editionManager;
	protected ModuleSelectorPanel moduleSelectorPanel;
	protected DefaultControler controler;
	protected ViewHandler viewHandler;
	protected File currentFile = null;
	private ProjectModel projectModel = new ProjectModel();
	protected String current_language;
	private boolean vocabularyOK = false;

	protected EventListenerList vocabularyListenerList = new EventListenerList();

	/**
	 * 
	 * @param view_handler
	 *            used to collect views used in the user interface
	 * @param factory
	 *            used to create the actions of the user interface
	 */
	public DefaultProjectEnvironment(ActionFactory factory,
			ViewHandler view_handler) {
		controler = new DefaultControler(this);
		// Both fields are set before createSharedActions receives this. A null factory is allowed
		// and simply creates no actions.
		actionManager = factory;
		viewHandler = view_handler;
		if (factory != null)
			factory.createSharedActions(this);

	}

	/**
	 * Clears all the vocabulary and graphset datas
	 */
	public void clear() {
		// A project must be loaded, since kb is null before the first load and after close.
		kb.clear();
	}

	/**
	 * 
	 * @return the vocabulary related to this environment
	 */
	public Vocabulary getVocabulary() {
		// This returns null while no project is loaded.
		if (kb == null)
			return null;
		return kb.getVocabulary();
	}

	/**
	 * 
	 * @return the main component, used to display disabled window when some
	 *         asynchronous tasks are running
	 */
	public Component getMainComponent() {
		if (viewHandler != null)
			return viewHandler.getMainComponent();
		return null;
	}

	/**
	 * 
	 * @return the frame of the window application
	 */
	public Frame getFrame() {
		if (viewHandler != null)
			return viewHandler.getFrame();
		return null;
	}

	/**
	 * Creates the module selector panel on first call (hidden by default)
	 * 
	 * @return the panel for module selection
	 */
	protected JPanel createModuleSelectorPanel() {
		// The panel is built once and reused. It starts hidden.
		if (this.moduleSelectorPanel == null) {
			moduleSelectorPanel = new ModuleSelectorPanel(this);
			moduleSelectorPanel.setVisible(false); // default not visible
		}
		return moduleSelectorPanel;
	}

	/**
	 * Loads a project from an inputSource (document or stream). If
	 * already open, new data are added in knowledge base
	 * 
	 * @param in
	 *            an InputSource with a cogpro or cogx document inside
	 * @return the document in dom format
	 * @throws Exception
	 *             if load failed
	 */
	public Document load(InputSource in) throws Exception {
		Document doc = CogxmlReader.read(in);
		return load(doc);
	}

	/**
	 * from an url (document or stream) If already open, new data are added in
	 * knowledge base
	 * 
	 * @param url
	 *            a url with a cogpro or cogx document inside
	 * @return Document document in dom format
	 * @throws Exception
	 *             if load failed
	 */
	public Document load(URL url) throws Exception {
		Document doc = CogxmlReader.read(url);
		return load(doc);
	}

	/**
	 * from a file
	 * 
	 * @param file
	 *            a file with a cogpro or cogx document inside
	 * @return Document the document in dom format
	 * @throws Exception
	 *             if load failed
	 */
	public Document load(File file) throws Exception {
		Document doc = CogxmlReader.read(file);
		return load(doc);
	}

	/**
	 * from a document
	 * 
	 * @param doc
	 *            Document in dom format
	 * @throws Exception
	 *             if load failed
	 * @return doc
	 */
	protected Document load(Document doc) throws Exception {

		// Only the first load builds the vocabulary from the support element and creates the
		// knowledge base. Every later load, until closeProject resets the state to EMPTY, adds
		// graphs to the existing base using the current vocabulary.
		if (state != load_state.VOC_LOADED) {
			// first step : read support and create vocabulary
			// (concept type hierarchy + module hierarchy
			NodeList supportList = doc.getElementsByTagName("support");
			// A document opened into an empty project must carry a support element, or nothing is
			// built and the state is left unchanged.
			if (supportList.getLength() == 0) {
				throw new Exception("vocabulary is not define in document");
			}
			// Only the first support element is read; any further ones are ignored.
			Element support_elem = (Element) supportList.item(0);
			Vocabulary vocabulary = CogxmlReader.buildVocabulary(support_elem,
					true, "fr");
			// second step : create graphset
			Element rootElement = CogxmlReader.getRootElement(doc);
			kb = CogxmlReader.buildKB(rootElement, vocabulary, "fr", true);
			// The state is switched once the base is built, so a second call takes the merge
			// branch, and a failed build leaves the project empty.
			state = load_state.VOC_LOADED;
			this.closed = false;
			updateActions();
		} else {
			// In the merge branch a support element in the document is not read, and the
			// vocabulary is not rebuilt.
			Element rootElement = CogxmlReader.getRootElement(doc);

			// add graphs using the current vocabulary: each set of the document joins the same
			// set of the project, as do its scripts; a graph whose id the set already holds, or a
			// script whose id the project already holds, gets a new id, so both are kept
			KnowledgeBase added = CogxmlReader.buildKB(rootElement, getVocabulary(),
					getLanguage(), true);
			for (Iterator<GraphSet> from = added.iteratorGraphSet(), to = kb.iteratorGraphSet(); from.hasNext();) {
				GraphSet target = to.next();
				for (Iterator<CGraph> it = from.next().iteratorGraphs(); it.hasNext();) {
					CGraph graph = it.next();
					if (target.idExist(graph.getId()))
						graph.setId(IDBuilder.generate("graph", false));
					target.add(graph);
				}
			}
			for (Script script : added.getScripts()) {
				if (kb.getScript(script.getId()) != null)
					script.setId(IDBuilder.generate("script", false));
				kb.addScript(script);
			}
		}
		return doc;
	}

	public String getLanguage() {
		// The language is read from preferences lazily. If that yields null, "en" is returned but
		// not stored, so the preference is read again on the next call.
		if (this.current_language == null) {
			this.current_language = new LanguageProperty().getCurrentLanguage();
		}
		return (this.current_language == null ? "en" : this.current_language);
	}

	public String getPrivilegedLanguage() {
		// This defaults to "en" once, and the value is kept from then on.
		if (this.privileged_language == null)
			this.privileged_language = "en";
		return this.privileged_language;
	}

	@Override
	public void setLanguage(String lang) {
		this.current_language = lang;
	}

	/**
	 * Must be override when the language scheme for display can be different
	 * for the same language
	 * 
	 * @param lang
	 *            is a language scheme (like English_UK or English decided to be
	 *            a scheme for this language)
	 */
	@Override
	public void updateLanguageDisplay(String lang) {
		// The language is set first, because the tree updates and refreshes below read
		// getLanguage.
		setLanguage(lang);
		// 1 = concept types, 2 = relation types, 3 = nesting types
		updateHierarchyTree(Vocabulary.CONCEPT_TYPE);
		updateHierarchyTree(Vocabulary.RELATION_TYPE);
		updateHierarchyTree(Vocabulary.NESTING_TYPE);
		JGraphEdition ed = getConceptTypeEdition();
		if (ed != null)
			ed.refresh((ArrayList) ed.getAllVertices());
		ed = getRelationTypeEdition();
		if (ed != null)
			ed.refresh((ArrayList) ed.getAllVertices());
		ed = getNestingTypeEdition();
		if (ed != null)
			ed.refresh((ArrayList) ed.getAllVertices());
		refreshGraphs();
	}

	@Override
	public void graphLabelUpdated(CGraph graph) {
		editionManager.refreshTitles();
	}

	public boolean selectModuleEdition(Module module) {
		return editionManager.selectModule(module.getId());
	}

	public boolean selectScriptEdition(Script script) {
		return editionManager.selectScript(script.getId());
	}

	public boolean selectGraphEdition(CGraph graph) {
		// This is true only when the handler returns an existing edition for the id.
		if (editionManager.selectEdition(graph.getId()) != null)
			return true;
		return false;
	}

	public boolean selectGraphEdition(String graph_id) {
		if (editionManager.selectEdition(graph_id) != null)
			return true;
		return false;
	}

	/**
	 * Each id is looked up in this order: the vocabulary translator, then the undefined-type
	 * translator, then "#id#" for a data type, then a placeholder. So every id yields some text.
	 * For ids {"a","b"} with separator "/", the result is "labelA/labelB". An empty array returns
	 * null. A vocabulary must be loaded.
	 */
	public String ctLabel(String[] ids, String separator) {
		String label = null;
		for (String id : ids) {
			// try with specific type
			String s = getVocabulary().getConceptTypeTranslator().getLabel(id, getLanguage());
			if (s == null) {
				// if not found : try with universal type
				s = getVocabulary().getUndefined().getConceptTypeTranslator().getLabel(id, getLanguage());
			}
			if (s == null && getVocabulary().isDataType(id)) {
				s = "#" + id + "#";
			}
			if (s == null) {
				s = "not_translated when id=" + id;
			}
			if (label == null)
				label = s;
			else
				label += (separator + s);
		}
		return label;
	}

	/**
	 * Edition 1 is the concept type hierarchy, as used by updateLanguageDisplay.
	 */
	public ConceptTypeEdition getConceptTypeEdition() {
		return (ConceptTypeEdition) editionManager.getEdition(Vocabulary.CONCEPT_TYPE);
	}

	public RelationTypeEdition getRelationTypeEdition() {
		return (RelationTypeEdition) editionManager.getEdition(Vocabulary.RELATION_TYPE);
	}

	public NestingTypeEdition getNestingTypeEdition() {
		return (NestingTypeEdition) editionManager.getEdition(Vocabulary.NESTING_TYPE);
	}

	/**
	 * Opens an edition on a graph of the individual graph set
	 * 
	 * @param og
	 *            the graph to edit
	 * @param is_snapshot
	 *            not used
	 * @return the edition
	 */

	public CGraphEdition editIndividualGraph(CGraph og, boolean is_snapshot) {

		return editionManager.editGraph(kb.getIndividualGraphSet(), og);
	}

	@Override
	public CGraphEdition editPatternGraph(CGraph og, boolean is_snapshot) {
		return editionManager.editGraph(kb.getPatternGraphSet(), og);
	}

	@Override
	public CGraphEdition editProtoGraph(CGraph og, boolean is_snapshot) {
		return editionManager.editGraph(kb.getPrototypicGraphSet(), og);
	}

	@Override
	public CGraphEdition editFactGraph(CGraph og, boolean is_snapshot) {
		return editionManager.editGraph(kb.getFactGraphSet(), og);
	}

	/**
	 * Natures "pattern", "prototypic" and "fact" choose the graph set. Null or any other nature is
	 * opened in the fact set.
	 */
	@Override
	public CGraphEdition editGraph(CGraph og, boolean is_snapshot) {
		String typeG = og.getNature();
		if (typeG != null && typeG.equals("pattern"))
			return editPatternGraph(og, is_snapshot);
		if (typeG != null && typeG.equals("prototypic"))
			return editProtoGraph(og, is_snapshot);
		if (typeG != null && typeG.equals("fact"))
			return editFactGraph(og, is_snapshot);
		return editFactGraph(og, is_snapshot);
	}

	@Override
	public KnowledgeBase getKnowledgeBase() {
		return this.kb;
	}

	@Override
	public void editModule(Module module) {
		editionManager.editModule(module);
	}

	@Override
	public void editScript(Script script) {
		editionManager.editScript(script);
	}

	@Override
	public void closeEditor(CgObject cog) {
		closeEditor(cog.getId());
	}

	@Override
	public void closeEditor(String graph_id) {
		if (viewHandler != null) {
			EditionCoguiView view = viewHandler.getEditionView(graph_id);
			if (view != null)
				try {
					view.closeWithAbort();
				} catch (Exception e) {
					System.out.println("problem when closing editor graph "
							+ graph_id);
				}
		}
	}

	@Override
	public Edition getEdition(String name_id) {
		return this.editionManager.getEdition(name_id);
	}

	@Override
	public CGraphEdition getEdition(CGraph graph) {
		return (CGraphEdition) editionManager.getEdition(graph.getId());
	}

	/**
	 * 
	 * @return the current edited graph
	 */
	@Override
	public Edition getCurrentEdition() {
		return viewHandler.getFocusedEdition();
	}

	/**
	 * Used to know which object is currently edited. It is just an helper that
	 * get the id from the focused edition view
	 * 
	 * @return the focused object or
	 * @return null if the current edited object is unknown
	 */
	@Override
	public CgObject getCurrentEditedObject() {
		try {
			CoguiView edView = viewHandler.getFocusedEditionView();
			if (edView instanceof ModuleEditionView) {
				return editionManager.getEditedObject(((ModuleEditionView) edView).getId());
			}
			if (edView instanceof ScriptEditionView) {
				return editionManager.getEditedObject(((ScriptEditionView) edView).getId());
			}
			// TaskView is tested before GraphEditionView and asks the view for its own object
			// instead of looking it up by id. The cast means a TaskView is handled as a
			// GraphEditionView.
			if (edView instanceof TaskView) {
				return ((GraphEditionView) edView).getCurrentEditedObject();
			}
			if (edView instanceof GraphEditionView) {
				return editionManager.getEditedObject(((GraphEditionView) edView).getId());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 
	 * @return the module selector panel
	 */
	public ModuleSelectorPanel getModuleSelectorPanel() {
		return moduleSelectorPanel;
	}

	/**
	 * 
	 * @return the current state of the module selector, or -1 if there is no
	 *         module selector panel
	 */
	public int getModuleSelectorState() {
		if (moduleSelectorPanel == null)
			return -1;
		return moduleSelectorPanel.getState();
	}

	@Override
	public void updateDisplayedTextForType(String cog) {
		refreshGraphs();
	}

	@Override
	public void updateModuleDisplay() {

	}

	@Override
	public boolean isInCurrentModule(String idType, int typeHierarchy) {
		if (moduleSelectorPanel == null)
			return false;
		if (moduleSelectorPanel.getState() != 0) {
			return false;
		}
		String module_label = moduleSelectorPanel.getCurrentModuleLabel();

		if (null == module_label || "no module".equals(module_label)) {
			return false;
		} else {
			String moduleId = getVocabulary().getModuleId(module_label,
					getLanguage());
			if (moduleId == null)
				return false;
			// A resolved id is expected to name an existing module.
			Module module = getVocabulary().getModule(moduleId);
			return module.contains(idType, typeHierarchy);
		}
	}

	/**
	 * Opens the edition of the given hierarchy, selects the type and scrolls
	 * to it
	 * 
	 * @param type
	 *            the hierarchy number
	 * @param id
	 *            the type id
	 */
	public void showTypeOnGraph(int type, String id) {
		JGraphEdition edition = editionManager.editHierarchy(type);
		edition.select(new String[] { id });
		edition.scrollVertexToVisible(id);
	}

	/**
	 * Returns the edition of the given hierarchy
	 */
	public JGraphEdition editHierarchy(int type) {
		return editionManager.editHierarchy(type);
	}

	@Override
	public RuleEdition editRule(Rule rule) {
		return editionManager.editRule(kb.getRuleSet(), rule);
	}

	@Override
	public CGraphEdition editGraph(GraphSet graphSet, CGraph currentGraph) {
		return editionManager.editGraph(graphSet, currentGraph);
	}

	@Override
	public CGraphEdition editGraph(GraphSet graphSet, CGraph currentGraph,
			boolean isSnapshot, boolean showNeighbors, Set<String> ids) {
		return editionManager.editGraph(graphSet, currentGraph, isSnapshot,
				showNeighbors, ids);
	}

	@Override
	public CGraphEdition editGraph(String graph_id) {
		// This returns null when the id belongs to no graph set in the base.
		GraphSet graphset = kb.searchGraphSetOf(graph_id);
		if (graphset != null)
			return editGraph(graphset, graphset.get(graph_id));
		return null;
	}

	/**
	 * Close project
	 * 
	 * @return false if project has not been closed (cancel by user)
	 */
	public boolean closeProject() {
		return closeProject(false);
	}

	/**
	 * Close project
	 * 
	 * @param no_save
	 *            : if is true, no check of dity project is performed
	 * @return false if project has not been closed (cancel by user)
	 */
	public boolean closeProject(boolean no_save) {
		// closed starts true and only a successful load sets it false, so closing a project that
		// was never opened does nothing and returns true.
		if (!closed) {
			// User check
			if (this.isDirty() && !no_save) {
				// Cancel, or closing the dialog, returns false and leaves the project open. Yes
				// saves, No discards the changes, and both go on to close.
				switch (JOptionPane.showConfirmDialog(getFrame(),
						"Current project is not saved.\n" +
								"Save it before exiting ?",
						"Save current project",
						JOptionPane.YES_NO_CANCEL_OPTION)) {
					case JOptionPane.YES_OPTION:
						SaveProjectAction saveAction = new SaveProjectAction(this, false);
						saveAction.actionPerformed(null);
						break;
					case JOptionPane.NO_OPTION:
						break;
					default:
						return false;
				}
			}

			// Views are closed before the base is cleared and dropped, so editors still see the
			// data while closing. Resetting the state to EMPTY makes the next load rebuild the
			// vocabulary.
			viewHandler.closeAll();
			closed = true;
			kb.clear();
			kb = null;
			state = load_state.EMPTY;
			this.setCurrentFile(null);
			viewHandler.getFrame().setTitle("CoGui 2.0b6");
			updateActions();
			// save configuration
			ConfigHandler.instance().save();
		}
		return true;
	}

	/**
	 * 
	 * @return true if project is closed
	 */
	public boolean isClosed() {
		return this.closed;
	}

	public void dirtyGraphSet() {
		this.dirty = true;
	}

	public void updateHierarchyTree(int num_hierarchy) {
		// Numbers 1, 2 and 3 match the hierarchy editions returned by getEdition(1..3). Any other
		// number is ignored.
		switch (num_hierarchy) {
		case Vocabulary.CONCEPT_TYPE:
			CoguiView view = viewHandler.getConceptTypeView();
			if (view != null)
				view.updateView(this);
			break;
		case Vocabulary.RELATION_TYPE:
			view = viewHandler.getRelationTypeView();
			if (view != null)
				view.updateView(this);
			break;
		case Vocabulary.NESTING_TYPE:
			view = viewHandler.getNestingTypeView();
			if (view != null)
				view.updateView(this);
			break;
		}

	}

	public EditionHandler getEditionHandler() {
		return editionManager;
	}

	/**
	 * 
	 * @return false if no modification has been done on knowledge base
	 */
	public boolean isDirty() {
		return dirty;
	}

	@Override
	public boolean control() {
		clearMessages();
		// The flag is cleared up front so that a save failure or a failed check leaves it false.
		// Listeners are notified with the result on every path.
		vocabularyOK = false;
		// save condition
		try {
			// Open editions are committed before checking, so the checks see what the user sees.
			saveEditions();
		} catch (Exception ex) {
			addMessage(CoguiConstants.COGUI_ERROR, ex.getMessage(), null);
			showErrors();
			fireVocabularyControled(false);
			return false;
		}
		vocabularyOK = controler.controlVocabulary();
		// Graphs are checked only when the vocabulary passes, because of the short-circuit.
		if (vocabularyOK && controler.controlGraphs()) {
			// A count above zero here means the checks left non-blocking messages. The closing
			// message is chosen by that count.
			if (getMessageCount() == 0)
				addMessage(CoguiConstants.COGUI_INFO, "Document is correct", null);
			else
				addMessage(CoguiConstants.COGUI_INFO, "Document contains no critical error", null);
			showErrors();
			fireVocabularyControled(true);
			return true;
		} else {
			showErrors();
			fireVocabularyControled(false);
			return false;
		}
	}

	@Override
	public boolean controlVocabulary() {
		clearMessages();
		vocabularyOK = false;
		// save condition
		try {
			saveEditions();
		} catch (Exception ex) {
			addMessage(CoguiConstants.COGUI_ERROR, ex.getMessage(), null);
			showErrors();
			fireVocabularyControled(false);
			return false;
		}
		if (!controler.controlVocabulary()) {
			showErrors();
			fireVocabularyControled(false);
			return false;
		}
		if (getMessageCount() == 0)
			addMessage(CoguiConstants.COGUI_INFO, "Vocabulary is correct", null);
		else
			addMessage(CoguiConstants.COGUI_INFO, "Vocabulary contains no critical error", null);
		showErrors();
		vocabularyOK = true;
		fireVocabularyControled(true);
		return true;
	}

	@Override
	public boolean controlGraphs() {
		// Unlike control and controlVocabulary, this neither changes the vocabulary flag nor
		// notifies vocabulary listeners.
		clearMessages();
		// save condition
		try {
			saveEditions();
		} catch (Exception ex) {
			addMessage(CoguiConstants.COGUI_ERROR, ex.getMessage(), null);
			showErrors();
			return false;
		}
		if (!controler.controlGraphs()) {
			showErrors();
			return false;
		} else {
			if (getMessageCount() == 0)
				addMessage(CoguiConstants.COGUI_INFO, "the base is correct", null);
			else
				addMessage(CoguiConstants.COGUI_INFO, "Document contains no critical error", null);
			showErrors();
			return true;
		}
	}

	@Override
	public boolean controlLocal(boolean control_voc) {
		clearMessages();
		// save condition
		try {
			saveEditions();
		} catch (Exception ex) {
			addMessage(CoguiConstants.COGUI_ERROR, ex.getMessage(), null);
			showErrors();
			return false;
		}
		// The vocabulary is checked only on request. When it fails, the current object is not
		// checked.
		if (control_voc && !controler.controlVocabulary()) {
			addMessage(CoguiConstants.COGUI_ERROR, "Vocabulary must be corrected.", null);
			showErrors();
			return false;
		}
		// Only a graph or a rule is checked. Anything else, or no focused object, counts as a
		// failure.
		CgObject cog = getCurrentEditedObject();
		boolean result = false;
		if (cog instanceof CGraph) {
			result = controler.controlGraph((CGraph) cog, true);
		}
		if (cog instanceof Rule) {
			result &= controler.controlRule((Rule) cog);
		}
		if (!result) {
			showErrors();
			return false;
		} else {
			if (getMessageCount() == 0)
				addMessage(CoguiConstants.COGUI_INFO, "Current edited object is correct",
						null);
			else
				addMessage(CoguiConstants.COGUI_INFO, "Current edited object contains no critical error", null);
			showErrors();
			return true;
		}

	}

	@Override
	public boolean control(CGraph graph) {
		return controler.controlGraph(graph, true);
	}

	@Override
	public void clearMessages() {
		if (viewHandler != null)
			viewHandler.getErrorView().clearMessages();
	}

	@Override
	public void addMessage(CGraph graph, Set<String> concerned_objs,
			int message_type, String message,
			ArrayList<Action> specific_actions) {
		if (viewHandler != null)
			viewHandler.getErrorView().addMessage(graph, concerned_objs,
					message_type, message, specific_actions);
	}

	@Override
	public void addMessage(CGraph graph, Set<String> concerned_objs,
			Set<IEdge> concerned_edges, int message_type, String message,
			ArrayList<Action> specific_actions) {
		if (viewHandler != null)
			viewHandler.getErrorView().addMessage(graph, concerned_objs,
					concerned_edges, message_type, message, specific_actions);
	}

	@Override
	public void addMessage(int num_hierarchy, Set<String> concerned_objs,
			int message_type, String message,
			ArrayList<Action> specific_actions) {
		if (viewHandler != null)
			viewHandler.getErrorView().addMessage(num_hierarchy, concerned_objs,
					message_type, message, specific_actions);
	}

	@Override
	public void addMessage(int num_hierarchy, Set<String> concerned_objs,
			Set<IEdge> concerned_edges, int message_type, String message,
			ArrayList<Action> specific_actions) {
		if (viewHandler != null)
			viewHandler.getErrorView().addMessage(num_hierarchy, concerned_objs,
					concerned_edges, message_type, message, specific_actions);
	}

	@Override
	public void addMessage(int message_type, String message,
			ArrayList<Action> specific_actions) {
		if (viewHandler != null)
			viewHandler.getErrorView().addMessage(message_type, message,
					specific_actions);
	}

	@Override
	public void addMessage(Rule rule, HashSet<CgObject> concerned_objs,
			int message_type, String message,
			ArrayList<Action> specific_actions) {
		Set<String> ids = new HashSet<String>();
		for (CgObject cog : concerned_objs)
			ids.add(cog.getId());
		addMessage(rule, ids, message_type, message, specific_actions);
	}

	public void showErrors() {
		if (viewHandler != null)
			viewHandler.getErrorView().restoreFocus();
	}

	public int getMessageCount() {
		if (viewHandler != null)
			return viewHandler.getErrorView().getMessageCount();

		return 0;
	}

	public void setCurrentFile(File file) {
		this.currentFile = file;
	}

	public File getCurrentFile() {
		return this.currentFile;
	}

	/**
	 * call this method before saving, it catches on editions the values of all
	 * objects in edition and transfer it to the fr.prineno.graphik.cogui.core data
	 * 
	 * @throws Exception
	 *             when save is not performed
	 * 
	 */
	@Override
	public void saveEditions() throws Exception {
		if (editionManager != null)
			editionManager.saveEditions();
	}

	/**
	 * saves the knowledge base in the given file, which becomes the current file
	 * 
	 * @param file
	 * @throws Exception
	 */
	public void save(File file) throws Exception {
		// Pending editor contents are pushed into the model first, so changes not yet committed
		// are included in the file.
		saveEditions();
		kb.cleanUndefTypes();
		CogxmlWriter.write(file, kb, getLanguage());
		// dirty, the current file and the title change only after the write returns. If the write
		// throws, the project stays dirty and keeps its old file.
		dirty = false;
		currentFile = file;
		if (viewHandler != null) {
			viewHandler.getFrame().setTitle(
					"CoGui 2.0b6" + " - " + file.getName());
		}
		// save reference to this current file
		ConfigHandler.instance().declareRecentFile(file);
	}

	/**
	 * after a language change, display must be updated
	 */
	public void refreshGraphs() {
		// A redraw is no edit: the project keeps its dirty state, although the editors report
		// their redrawn cells as changes.
		boolean wasDirty = dirty;
		Edition ed;
		Iterator<Edition> it = editionManager.getEditionIterator();
		while (it.hasNext()) {
			ed = it.next();
			// Only graph-based editions are refreshed; other edition kinds are skipped.
			if (ed instanceof JGraphEdition)
				((JGraphEdition) ed).refresh(((JGraphEdition) ed).getAll());
		}
		dirty = wasDirty;
	}

	public ViewHandler getViewHandler() {
		return viewHandler;
	}

	@Override
	public void setCurrentModuleLabel(String s) {
		if (moduleSelectorPanel != null)
			moduleSelectorPanel.setCurrentModuleLabel(s);
	}

	@Override
	public void updateTypeViews() {
		updView(viewHandler.getConceptTypeView());
		updView(viewHandler.getRelationTypeView());
		updView(viewHandler.getNestingTypeView());
		updView(viewHandler.getDatatypeView());
		updView(viewHandler.getIndividualView());
	}

	private void updView(CoguiView view) {
		if (view != null) {
			view.updateView(this);
		}
	}

	@Override
	public void updateProjectViews() {
		updView(viewHandler.getProjectView());
		updView(viewHandler.getErrorView());
		updView(viewHandler.getResultView());
		updView(viewHandler.getFactoryView());
		updView(viewHandler.getConsoleView());
		updView(viewHandler.getTaskView());
	}

	@Override
	public void updateActions() {
		if (actionManager != null)
			actionManager.updateActionState();
	}

	public void reloadProjectModel() {
		// The model is filled from this environment before the tree is reloaded.
		projectModel.populate(this);
		projectModel.reload();
	}

	/**
	 * return the current model for project, without reloading it
	 * 
	 * @return
	 */
	@Override
	public ProjectModel getProjectModel() {
		// This returns the model as last populated, without refreshing it.
		return getProjectModel(false);
	}

	/**
	 * Returns the current model for project. If reload is true, project model
	 * is reloaded.
	 * 
	 */
	@Override
	public ProjectModel getProjectModel(boolean reload) {
		if (reload)
			reloadProjectModel();
		return projectModel;
	}

	@Override
	public boolean dropResource(String id, JComponent comp) {
		return false;
	}

	/**
	 * @return Returns all the concept graph in prototypics
	 * that match the hierarchy type.
	 *
	 */
	@Override
	public ArrayList<CGraph> getPrototypics(CgObject cog) {
	   // Only concepts and relations have prototypes. Any other object gets an empty list.
	   ArrayList<CGraph> protos = new ArrayList<CGraph>();
	   Hierarchy hierarchy;
	   if(cog instanceof Concept)
		   hierarchy = getVocabulary().getConceptTypeHierarchy();
	   else if(cog instanceof Relation)
		   hierarchy = getVocabulary().getRelationTypeHierarchy();
	   else
		   return protos;
	   
	   String[] types = cog.getType();
	   CGraph g;
	   GraphSet protoGraphSet = kb.getPrototypicGraphSet();
		 Iterator<CGraph> itg = protoGraphSet.iteratorGraphs();
	   
	   while(itg.hasNext()) {
		
		   g = itg.next();
		   // A prototype is kept when the object's types are a kind of the graph's pointer type.
		   if (hierarchy.isKindOf(types, g.getPointerType())) {
			   protos.add(g);
		   }
	   }
	   return protos;
	}
	
	@Override
	public JMenu getMenuEdition(Point pt){
		// This returns null when no action factory was given.
		if (actionManager == null)
			return null;
		else
			return actionManager.createMenuEdition(this, pt);
	}

	///////////////////////////////////////////////////////////
	// helper methods to get graphsets
	///////////////////////////////////////////////////////////

	public GraphSet getGraphSet() {
		return kb.getFactGraphSet();
	}

	public GraphSet getQueryGraphSet() {
		return kb.getQueryGraphSet();
	}

	public GraphSet getPrototypicGraphSet() {
		return kb.getPrototypicGraphSet();
	}

	public GraphSet getIndividualGraphSet() {
		return kb.getIndividualGraphSet();
	}

	public GraphSet getPatternGraphSet() {
		return kb.getPatternGraphSet();
	}

	public GraphSet getNConstraintGraphSet() {
		return kb.getNConstraintGraphSet();
	}

	public GraphSet getPConstraintGraphSet() {
		return kb.getPConstraintGraphSet();
	}

	public RuleSet getRuleSet() {
		return kb.getRuleSet();
	}

	/**
	 * Data types return the bare id here, not the "#id#" form used by the array version. "?" means
	 * no vocabulary is loaded.
	 */
	public String ctLabel(String id) {
		if (getVocabulary() != null && getVocabulary().isDataType(id)) {
			// in this case, label is represented by #id#
			return id;
		}
		return (getVocabulary() == null ? "?" : getVocabulary().getConceptTypeLabel(
				id, getLanguage()));
	}

	/**
	 * This falls back to the undefined-type translator, then to "not_translated", and never
	 * returns null.
	 */
	public String rtLabel(String id) {
		String label = null;
		if (getVocabulary() != null)
			label = getVocabulary().getRelationTypeLabel(id, getLanguage());
		if (label == null && getVocabulary() != null) {
			label = getVocabulary().getUndefined().getRelationTypeTranslator().getLabel(id, getLanguage());
		}
		return (label == null ? "not_translated" : label);
	}

	/**
	 * This returns "?" when no vocabulary is loaded or no label exists.
	 */
	public String ntLabel(String id) {
		String label = null;
		if (getVocabulary() != null)
			label = getVocabulary().getNestingTypeLabel(id, getLanguage());
		return (label == null ? "?" : label);
	}

	/**
	 * Returns the label of an individual from the vocabulary
	 * 
	 * @param id
	 * @return
	 */
	public String individualLabel(String id) {
		return getVocabulary().getIndividualLabel(id);
	}

	@Override
	public boolean isVocabularyOk() {
		return vocabularyOK;
	}

	@Override
	public void dirtyVocabulary() {
		// Any vocabulary change invalidates the last control result until control runs again.
		vocabularyOK = false;
		fireVocabularyChanged();
	}

	@Override
	public void addVocabularyListener(VocabularyListener l) {
		vocabularyListenerList.add(VocabularyListener.class, l);
	}

	@Override
	public void removeVocabularyListener(VocabularyListener l) {
		vocabularyListenerList.remove(VocabularyListener.class, l);
	}

	@Override
	public VocabularyListener[] getVocabularyListeners() {
		return vocabularyListenerList.getListeners(VocabularyListener.class);
	}

	protected void fireVocabularyChanged() {
		// Guaranteed to return a non-null array
		Object[] listeners = vocabularyListenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == VocabularyListener.class) {
				((VocabularyListener) listeners[i + 1]).changed();
			}
		}
	}

	protected void fireVocabularyControled(boolean result) {
		// Guaranteed to return a non-null array
		Object[] listeners = vocabularyListenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == VocabularyListener.class) {
				((VocabularyListener) listeners[i + 1]).controled(result);
			}
		}
	}

	/**
	 * Creates a script and adds it to the knowledge base
	 */
	@Override
	public Script addScript(String id, String name, String setName) {
		// A new script starts with a comment body stamped with its creation time.
		Script script = new Script(id, name, "/* Cogui script since "
				+ CoguiUtils.now() + "*/\n", setName);
		kb.addScript(script);
		return script;
	}

	@Override
	public Script getScript(String id) {
		return kb.getScript(id);
	}

	@Override
	public String getScriptLabel(String id, String language) {
		// The language argument is not used; the script name is returned as stored.
		Script script =getScript(id);
		return script == null ? null : script.getName();
	}

	@Override
	public void removeScript(String id) {
		kb.removeScript(id);
	}

	@Override
	public String getRTScriptLabel(String id, String language) {
		Script script = getRTScript(id);
		return script == null ? null : kb.getRTScript(id).getName();
	}

	@Override
	public Script addRTScript(String id, String name) {
		// The body text uses the relation type label current at creation time. It is not updated
		// if the label changes later.
		Script script = new Script(id, name,
				"/* Cogui script for relation type " + rtLabel(id) + "*/\n",
				null);
		kb.addRTScript(script);
		return script;
	}

	@Override
	public void removeRTScript(String name) {
		kb.removeRTScript(name);
	}

	@Override
	public Script getRTScript(String id) {

		return kb.getRTScript(id);
	}

	@Override
	public Map<String, Script> getRTScriptMap() {
		return kb.getRTScriptMap();
	}
	
	public RuleSet getDefaultRuleSet(){
		return kb.getDefaultRuleSet();
	}

	@Override
	public CGraphEdition editDefaultRule(Rule rule) {
		return editionManager.editDefaultRule(kb.getDefaultRuleSet(), rule);
	}

}
