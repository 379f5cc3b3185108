/*
 * Tracks every open editor of a cognitive-graph project in one map keyed by a string id, and
 * opens, selects, saves and closes the docking views that show them. Each edit method returns the
 * open edition when the method checks for one, or builds and starts a new edition, inserts a view
 * through the project's view handler, and attaches a window-closing handler. That handler detaches
 * listeners, saves where required, closes the edition and removes the map entry, so the map and
 * the docked views stay in step. Keys share one namespace: object ids for rules, modules, scripts
 * and graphs, "_h_" plus the type number for hierarchies, the assistant name wrapped in double
 * underscores, and fixed names for the classification viewer.
 */
package fr.prineno.graphik.cogui.appli.stda;

import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogui.appli.stda.view.AssistantEditionView2;
import fr.prineno.graphik.cogui.appli.stda.view.StdaEditionCoguiView;
import fr.prineno.graphik.cogui.appli.stda.view.StdaGraphEditionView;
import fr.prineno.graphik.cogui.appli.stda.view.StdaModuleEditionView;
import fr.prineno.graphik.cogui.appli.stda.view.StdaRuleEditionView;
import fr.prineno.graphik.cogui.appli.stda.view.StdaScriptEditionView;
import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CgObject;
import fr.prineno.graphik.cogcore.core.model.GraphSet;
import fr.prineno.graphik.cogcore.core.model.Module;
import fr.prineno.graphik.cogcore.core.model.Rule;
import fr.prineno.graphik.cogcore.core.model.Script;
import fr.prineno.graphik.cogcore.core.util.Hierarchy;
import fr.prineno.graphik.cogui.edit.assistant.IAssistant2;
import fr.prineno.graphik.cogui.edit.dialog.ModulePanel;
import fr.prineno.graphik.cogui.edit.edition.CGraphEdition;
import fr.prineno.graphik.cogui.edit.edition.CGraphViewer;
import fr.prineno.graphik.cogui.edit.edition.ClassificationEdition;
import fr.prineno.graphik.cogui.edit.edition.CoguiEditionListener;
import fr.prineno.graphik.cogui.edit.edition.ConceptTypeEdition;
import fr.prineno.graphik.cogui.edit.edition.DefaultRuleEdition;
import fr.prineno.graphik.cogui.edit.edition.Edition;
import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;
import fr.prineno.graphik.cogui.edit.edition.ModuleEdition;
import fr.prineno.graphik.cogui.edit.edition.NestingTypeEdition;
import fr.prineno.graphik.cogui.edit.edition.QueryEdition;
import fr.prineno.graphik.cogui.edit.edition.RelationTypeEdition;
import fr.prineno.graphik.cogui.edit.edition.RuleEdition;
import fr.prineno.graphik.cogui.edit.edition.ScriptEdition;
import fr.prineno.graphik.cogui.edit.project.EditionHandler;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.view.CoguiView;
import fr.prineno.graphik.cogui.edit.view.DebugView;
import fr.prineno.graphik.cogui.edit.view.GraphEditionView;
import fr.prineno.graphik.cogui.edit.view.ModuleEditionView;
import fr.prineno.graphik.cogui.edit.view.PropertyView;
import fr.prineno.graphik.cogui.edit.view.ScriptEditionView;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.DockingWindowAdapter;
import net.infonode.docking.OperationAbortedException;
import net.infonode.docking.View;

public class EditionManager implements EditionHandler, CoguiEditionListener {
	/**
	 * Walks the map's values and yields each edition's edited object; like the HashMap iterator
	 * beneath it, it fails fast if the map changes during the walk.
	 */
	protected class EditedObjectIterator implements Iterator<CgObject> {
		Iterator<Edition> i;
		EditedObjectIterator() {
			i =  opened_editors.values().iterator();
		}
		public CgObject next() {
			return i.next().getEditedObject();
		}
		public boolean hasNext() {
			return i.hasNext();
		}
		
		/**
		 * Removes the map entry directly, without closing its view or detaching any listener.
		 */
		public void remove() {
			i.remove();			
		}
	}

	/**
	 * Maps an editor id to its live edition; entries are added by the edit methods and removed by
	 * each view's closing handler.
	 */
	private HashMap<String,Edition> opened_editors = new HashMap<String,Edition>();
	private ICoguiProject pEnv;

	public EditionManager(ICoguiProject pEnv) {
		this.pEnv = pEnv;
	}


	/**
	 * Returns the edition already registered under the rule id; otherwise it creates one, starts
	 * it, listens to it and docks it in a rule view.
	 */
	public  RuleEdition editRule(GraphSet graphSet,final Rule rule) {
		if (opened_editors.get(rule.getId()) != null)
			return (RuleEdition) opened_editors.get(rule.getId());
		final RuleEdition edition = new RuleEdition(pEnv,graphSet,rule);
		edition.edit();
		edition.addListener(this);
		StdaEditionCoguiView view = new StdaRuleEditionView(rule.getId(), edition);
		pEnv.getViewHandler().insertView(view);

		final EditionManager em = this;
		view.addListener(new DockingWindowAdapter() {
			@Override
			public void windowClosing(DockingWindow window)
			throws OperationAbortedException {
				try {
					GraphEditionView w = (GraphEditionView) window;
					// A missing entry means this edition was already closed, so the handler
					// returns instead of saving or closing twice.
					if(opened_editors.get(w.getId()) == null)
						return;
					edition.removeCoguiEditorListener(em);
					((View)w).removeListener(this);
					if(edition.isDirty())
						edition.save();
					edition.close();
					opened_editors.remove(w.getId());
				} catch (Exception e) {
					throw new OperationAbortedException("Window close was aborted!");
				}
			}
		});
		// Registered last, after the view is docked, so the closing handler can later find the
		// entry by the view's id.
		opened_editors.put(rule.getId(), edition);
		return edition;
	}

	/**
	 * No lookup precedes creation, so each call builds a new edition and view, and the put below
	 * replaces any earlier entry under the module id. This edition is not given this manager as a
	 * listener.
	 */
	public void editModule(final Module module) {
		final ModuleEdition edition =  new ModuleEdition(pEnv,pEnv.getVocabulary(),module);
		ModulePanel panel = new ModulePanel(edition,pEnv.getVocabulary(),module);
		String moduleLabel = pEnv.getVocabulary().getModuleLabel(module.getId(),pEnv.getLanguage());
		StdaEditionCoguiView view = new StdaModuleEditionView(moduleLabel,pEnv.getVocabulary(),panel,module);
		pEnv.getViewHandler().insertView(view);
		final EditionManager em = this;
		view.addListener(new DockingWindowAdapter() {
			@Override
			public void windowClosing(DockingWindow window)
			throws OperationAbortedException {
				try {
					StdaModuleEditionView w = (StdaModuleEditionView) window;
					if(opened_editors.get(w.getId()) == null)
						return;
					w.removeListener(this);
					if(edition.isDirty())
						edition.save();
					edition.close();
					opened_editors.remove(w.getId());
				} catch (Exception e) {
					throw new OperationAbortedException("Window close was aborted!");
				}
			}
		});
		opened_editors.put(module.getId(), edition);

	}

	/**
	 * The caret is set to position 0 so the script opens at its start; the closing handler saves
	 * without first checking isDirty.
	 */
	public  ScriptEdition editScript(final Script script) {
		final ScriptEdition edition = new ScriptEdition(pEnv,pEnv.getVocabulary(),script);

		String scriptLabel = pEnv.getScriptLabel(script.getId(), pEnv.getLanguage());
		StdaEditionCoguiView view = new StdaScriptEditionView(scriptLabel,pEnv.getVocabulary(),edition.getEditorContainer(),script);
		edition.getEditor().setCaretPosition(0);
		pEnv.getViewHandler().insertView(view);
		final EditionManager em = this;
		view.addListener(new DockingWindowAdapter() {
			@Override
			public void windowClosing(DockingWindow window)
			throws OperationAbortedException {
				try {
					StdaScriptEditionView w = (StdaScriptEditionView) window;
					if(opened_editors.get(w.getId()) == null)
						return;
					w.removeListener(this);

					edition.save();
					edition.close();
					opened_editors.remove(w.getId());
				} catch (Exception e) {
					throw new OperationAbortedException("Window close was aborted!");
				}
			}
		});
		opened_editors.put(script.getId(), edition);
		return edition;
	}

	public CGraphEdition editGraph(GraphSet graphSet,CGraph graph) {
		return editGraph(graphSet, graph, false,false, null);
	}

	public JGraphEdition editAssistant(final IAssistant2 assistant) {
		// Double underscores around the name keep this key apart from object ids; any view already
		// docked under it is closed first, and a failure to close is ignored.
		final String assistant_id = "__"+assistant.getName()+"__";
		View view2 = (View) pEnv.getViewHandler().getEditionView(assistant_id);
		if(view2 != null)
			try {
				view2.closeWithAbort();
			} catch (Exception e1) {
			}
		final AssistantEditionView2 view = new AssistantEditionView2(assistant);
		pEnv.getViewHandler().insertView(view);
		final EditionManager em = this;
		view.addListener(new DockingWindowAdapter() {
			@Override
			public void windowClosing(DockingWindow window)
			throws OperationAbortedException {
				try {
					AssistantEditionView2 w = (AssistantEditionView2) window;
					// Looks up the fixed assistant key rather than the window id, because that key
					// is what the entry was stored under.
					if(opened_editors.get(assistant_id) == null)
						return;
					assistant.getEdition().removeCoguiEditorListener(em);
					w.removeListener(this);
					assistant.getEdition().close();
					opened_editors.remove(assistant_id);
				} catch (Exception e) {
					throw new OperationAbortedException("Window close was aborted!");
				}
			}
		});
		// The stored and returned edition is whatever assistant.getEdition() yields; the close
		// handler calls it again to detach and close it.
		opened_editors.put(assistant_id, assistant.getEdition());
		return assistant.getEdition();

	}


	public ClassificationEdition getClassificationEdition() {
		return (ClassificationEdition) getEdition("__classification_viewer__");
		
	}

	/**
	 * Only one classification viewer exists at a time: an open one is closed through closeEditor
	 * before the new one is built. Its closing handler closes without saving.
	 */
	public ClassificationEdition editClassification(Hierarchy graph_hierarchy, Action action) {
		
		if (opened_editors.get("__classification_viewer__") != null)
			closeEditor("__classification_viewer__");
		final ClassificationEdition edition = new ClassificationEdition(pEnv,graph_hierarchy,action);
		edition.edit();
		edition.addListener(this);
		StdaEditionCoguiView view = new StdaGraphEditionView("__classification_viewer__", edition);
		pEnv.getViewHandler().insertView(view);
		view.addListener(new DockingWindowAdapter() {
			@Override
			public void windowClosing(DockingWindow window)
			throws OperationAbortedException {
				try {
					StdaGraphEditionView w = (StdaGraphEditionView) window;
					if(opened_editors.get(w.getId()) == null)
						return;
					edition.removeCoguiEditorListener(EditionManager.this);

					w.removeListener(this);
					edition.close();
					opened_editors.remove(w.getId());
				} catch (Exception e) {
					throw new OperationAbortedException("Window close was aborted!");
				}
			}
		});
		opened_editors.put("__classification_viewer__", edition);
		return edition;
	}


	/**
	 * Registers an edition shown inside another component, with no view of its own, so it gets
	 * editor-change events and is found by id.
	 */
	public  void addEmbeddedEdition(CGraphEdition edition) {
		edition.addListener(this);
		opened_editors.put(edition.getEditedObject().getId(),edition);		
	}

	/**
	 * Reverses addEmbeddedEdition; both use the edited object's id as the key.
	 */
	public  void removeEmbeddedEdition(CGraphEdition edition) {
		edition.removeCoguiEditorListener(this);
		opened_editors.remove(edition.getEditedObject().getId());		
	}


	/**
	 * A reduced open edition is closed and reopened through replaceReducedGraph; any other open
	 * edition is returned as is. A graph whose nature is "query" gets a QueryEdition; a non-empty
	 * selection opens only those elements, with showNeighbors deciding whether adjacent ones are
	 * added, and a null or empty selection opens the whole graph.
	 */
	@Override
	public CGraphEdition editGraph(GraphSet graphSet, final CGraph graph,boolean importable,boolean showNeighbors,Set<String> selection) {
		Edition ed = opened_editors.get(graph.getId());
		if (ed != null)
		{
			if(((CGraphEdition)ed).isReduced())
				return replaceReducedGraph(graphSet,graph,showNeighbors,selection);
			return (CGraphEdition) opened_editors.get(graph.getId());
		}
		final CGraphEdition edition;
		if(graph.getNature().equals("query"))
			edition = new QueryEdition(pEnv,graphSet,graph);
		else
			edition = new CGraphEdition(pEnv,graphSet,graph);
		if(selection != null && selection.size() != 0)
			edition.edit(selection,showNeighbors);
		else
			edition.edit();
		edition.addListener(this);
		StdaEditionCoguiView view = new StdaGraphEditionView(graph.getId(), edition);
		pEnv.getViewHandler().insertView(view);
		view.addListener(new DockingWindowAdapter() {
			@Override
			public void windowClosing(DockingWindow window)
			throws OperationAbortedException {
				try {
					StdaGraphEditionView w = (StdaGraphEditionView) window;
					if(opened_editors.get(w.getId()) == null)
						return;
					edition.removeCoguiEditorListener(EditionManager.this);
					
					// The view itself also listens to the edition and to mouse motion on its
					// component, so both links are cut before the edition is closed.
					edition.removeCoguiEditorListener(w);

					edition.getComponent().removeMouseMotionListener(w);
					w.removeListener(this);
					if(edition.isDirty())
						edition.save();
					edition.close();
					opened_editors.remove(w.getId());
				} catch (Exception e) {
					throw new OperationAbortedException("Window close was aborted!");
				}
			}
		});
		opened_editors.put(graph.getId(), edition);
		return edition;

	}

/**
 * Hierarchy editors use the key "_h_" plus the type; an open one is brought to front and returned.
 * Types other than concept, relation and nesting return null and create nothing.
 */
@Override
	public JGraphEdition editHierarchy(final int type)
	{
		JGraphEdition edition1 = null;
		if(opened_editors.get("_h_"+type) != null)
		{
			
			selectEdition(type);
			return (JGraphEdition) opened_editors.get("_h_"+type);
		}
		
		switch(type)
		{
		case Vocabulary.CONCEPT_TYPE:
			edition1 = new ConceptTypeEdition(pEnv);
			break;
		case Vocabulary.RELATION_TYPE:
			edition1 = new RelationTypeEdition(pEnv);
			break;
		case Vocabulary.NESTING_TYPE:
			edition1 = new NestingTypeEdition(pEnv);
			break;
		default:	return null;
		
		}
		edition1.edit();
		final JGraphEdition edition = edition1;
		edition.addListener(this);
		// The type view for the same hierarchy also listens, so changes made here reach it; the
		// closing handler detaches it with the same type.
		edition.addListener(pEnv.getViewHandler().getTypeView(type));

		StdaEditionCoguiView view = new StdaGraphEditionView("_h_"+type,edition);
		pEnv.getViewHandler().insertView(view);

		view.addListener(new DockingWindowAdapter() {
			@Override
			public void windowClosing(DockingWindow window)
			throws OperationAbortedException {
				try {
					StdaGraphEditionView w = (StdaGraphEditionView) window;
					// This handler has no missing-entry guard and always saves before closing,
					// dirty or not.
					w.removeListener(this);
					edition.removeCoguiEditorListener(EditionManager.this);

					edition.removeCoguiEditorListener(pEnv.getViewHandler().getTypeView(type));
					edition.save();
					edition.close();
					opened_editors.remove(w.getId());
				} catch (Exception e) {
					throw new OperationAbortedException("Window close was aborted!");
				}

			}
		});
		opened_editors.put("_h_"+type,edition);
		return edition;
	}

	/**
	 * Builds an "Editors" menu with one item per registered entry that has a docked view; embedded
	 * editions with no view are skipped.
	 */
	public JMenu createFocusEditorMenu() {
		JMenu viewsMenu = new JMenu("Editors");

		Iterator<String> it = opened_editors.keySet().iterator();
		while (it.hasNext()) {
			String graph_id = it.next();
			final View view = (View) pEnv.getViewHandler().getEditionView(graph_id);
			if (view != null) 
			{
				JMenuItem  item = viewsMenu.add(view.getTitle());
				// Focus is restored later on the Swing event thread, after the menu's own event
				// handling is over.
				item.addActionListener( new ActionListener() {

					public void actionPerformed(ActionEvent e) {
						//Restore the focus to the selected view
						SwingUtilities.invokeLater( 
								new Runnable() {
									public void run() { view.restoreFocus(); }
								} );
					}
				});
			}
		}
		return viewsMenu;
	}

	/**
	 * Forwards each change to the property and debug views when they exist. Only a change that is
	 * not just a selection marks the project's graph set dirty.
	 */
	public void editorChanged(JGraphEdition edition, boolean selection, boolean move) {
		PropertyView propertyView = pEnv.getViewHandler().getPropertyView();
		if(propertyView != null)
			propertyView.editorChanged(edition,selection,move);
		
		DebugView debugView = pEnv.getViewHandler().getDebugView();
		if(debugView != null)
			debugView.editorChanged(edition,selection,move);
		
		if(!selection)
			pEnv.dirtyGraphSet();
	}

	public JGraphEdition selectEdition(int type)
	{
		return selectEdition("_h_"+type);
	}
	/**
	 * Finds the key by reference identity, not equals, and selects the view under the first match;
	 * it returns false when the edition is not registered.
	 */
	public boolean selectEdition(Edition ed)
	{
		Iterator<String> it = opened_editors.keySet().iterator();
		while (it.hasNext()) {
			String graph_id = it.next();
			Edition ed2 = opened_editors.get(graph_id);
			if (ed == ed2 )
			{
				pEnv.getViewHandler().selectEdition(graph_id);
				return true;
			}
		}
		return false;
	}

	public JGraphEdition selectEdition(String graph_id) {

		return pEnv.getViewHandler().selectEdition(graph_id);
	}


	public boolean selectModule(String module_id) {

		return pEnv.getViewHandler().selectModule(module_id);
	}

	public boolean selectScript(String script_id) {

		return pEnv.getViewHandler().selectScript(script_id);
	}
	

	public Edition getEdition(String id) {
		return opened_editors.get(id);
	}
	/**
	 * Looks up the fixed key "__cgraph_viewer__"; it returns null when no entry exists and fails
	 * with ClassCastException when the entry is not a CGraphViewer.
	 */
	public CGraphViewer getCGraphViewer() {
		return (CGraphViewer) getEdition("__cgraph_viewer__");
	}


	public JGraphEdition getEdition(int type)
	{
		return (JGraphEdition) getEdition("_h_"+type);
	}
	/**
	 * A null id returns null. A non-null id must be registered: for an unknown id get yields null
	 * and the call throws NullPointerException.
	 */
	public CgObject getEditedObject(String id) {
		if(id == null)
			return null;
		
		return opened_editors.get(id).getEditedObject();
	}



	/**
	 * Relies on the close removing the map entry through the view's closing handler, so the call
	 * to editGraph below builds a fresh full edition.
	 */
	public CGraphEdition replaceReducedGraph(GraphSet graphSet,final CGraph graph, boolean show_neighbors,Set<String> selection) {
		pEnv.closeEditor(graph.getId());
		return editGraph(graphSet, graph,true, show_neighbors, selection);
	}

	public Iterator<Edition> getEditionIterator() {
		return opened_editors.values().iterator();
	}

	public Iterator<CgObject> getEditedObjectIterator() {
		return new EditedObjectIterator();
	}

	/**
	 * Saves only dirty editions; the first exception from a save propagates and the rest are not
	 * saved.
	 */
	public void saveEditions() throws Exception {
		Iterator<Edition> i =  opened_editors.values().iterator();
		while(i.hasNext()) {
			 Edition edition = i.next();
			 if(edition.isDirty())
				 edition.save();
		}
	}


	/**
	 * Closing a view runs its closing handler, which removes the entry from opened_editors, hence
	 * the copy of the keys. Graph views are skipped when their edition is pinned unless
	 * include_pinned is true; module and script views are always closed. Failures are printed and
	 * the loop goes on.
	 */
	public void closeEditors(boolean include_pinned) {

		// iterate over a copy: closing a view removes its entry from opened_editors
		Iterator<String> it = new ArrayList<String>(opened_editors.keySet()).iterator();
		while (it.hasNext()) {
			String graph_id = it.next();
			View view = (View) pEnv.getViewHandler().getEditionView(graph_id);
			if (view instanceof GraphEditionView)
			{
				JGraphEdition ed = ((GraphEditionView)view).getEdition();
				if (ed== null || include_pinned || !ed.pinned())
				{
					try {
						view.closeWithAbort();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
			if (view instanceof ModuleEditionView){
				try {
					view.closeWithAbort();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			if (view instanceof ScriptEditionView){
				try {
					view.closeWithAbort();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	}


	/**
	 * Only graph edition views are closed here; an id with no view, or with another kind of view,
	 * is ignored.
	 */
	public void closeEditor(String graph_id) {
		View view = (View) pEnv.getViewHandler().getEditionView(graph_id);
		if (view == null || !(view instanceof GraphEditionView)) return;
		try {
			view.closeWithAbort();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}


	/**
	 * The nested graph must be open in this manager and must have a parent, or the casts and
	 * lookups below throw.
	 */
	public void zoomOutGraph(CGraph nested_graph,boolean select) {

		if(nested_graph == null) {
			return;
		}
		CGraphEdition initial_ed = (CGraphEdition) getEdition(nested_graph.getId());
		View view = (View) pEnv.getViewHandler().getEditionView(nested_graph.getId()); 
		// Scale is read before the view closes, since closing ends the edition.
		double zoom = initial_ed.getScale();
		Rectangle r = initial_ed.getVisibleRect();

		// Climbs to the root graph: for C inside B inside A, g starts at B, moves to A, and stops
		// there because A has no parent.
		CGraph g=nested_graph.getParent();
		while(g.getParent() != null)
			g = g.getParent();

		try {view.closeWithAbort();} catch (Exception ex) { ex.printStackTrace();; }
		// The root opens in the nested edition's container at the old scale and is scrolled to the
		// vertex whose id is the nested graph's id; editGraph returns the root's edition when it
		// is already open.
		CGraphEdition ed = editGraph((GraphSet) initial_ed.getContainer(),g);	
		ed.setScale(zoom);
		ed.scrollVertexToVisible(nested_graph.getId());
	}

	/**
	 * Works only on the focused edition, returning false when there is none or it is not a graph
	 * edition. Its scale and visible rectangle are read before its view closes; the nested graph
	 * then opens in the project's graph set with both reapplied. It returns true even when the
	 * close throws, as that exception is only printed.
	 */
	public boolean zoomInGraph(CGraph nested_graph) {
		Edition initial_ed = pEnv.getViewHandler().getFocusedEdition();
		if(initial_ed == null || (!(initial_ed instanceof CGraphEdition)) )
			return false;
		CoguiView view = pEnv.getViewHandler().getFocusedEditionView();
		double zoom = ((CGraphEdition)initial_ed).getScale();
		Rectangle r = ((CGraphEdition)initial_ed).getVisibleRect();

		try {
			view.closeWithAbort();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		CGraphEdition ed = editGraph(pEnv.getGraphSet(),nested_graph);	
		
		ed.setScale(zoom);
		ed.scrollRectToVisible(r);	

		return true;

	}

	/**
	 * Views are found by the edited object's id, not by the map key, and only graph, script and
	 * module views get the edition's name as their title.
	 */
	public void refreshTitles() {

		Iterator<Edition> it = opened_editors.values().iterator();
		while (it.hasNext()) {
			Edition edition =  it .next();
			CgObject edited_object =  edition.getEditedObject();
			View view = (View) pEnv.getViewHandler().getEditionView(edited_object.getId());
			if(view instanceof GraphEditionView)
				view.getViewProperties().setTitle(edition.getName());
			if(view instanceof ScriptEditionView)
				view.getViewProperties().setTitle(edition.getName());
			if(view instanceof ModuleEditionView)
				view.getViewProperties().setTitle(edition.getName());
		}
		
	}

	/**
	 * Works like editRule but builds a DefaultRuleEdition in a graph view. Rule ids share the key
	 * space with editRule, so the cast assumes an entry already under this id is a
	 * DefaultRuleEdition.
	 */
	public DefaultRuleEdition editDefaultRule(GraphSet graphSet,final Rule rule) {
		if (opened_editors.get(rule.getId()) != null)
			return (DefaultRuleEdition) opened_editors.get(rule.getId());
		final DefaultRuleEdition edition = new DefaultRuleEdition(pEnv,graphSet,rule);
		edition.edit();
		edition.addListener(this);
		StdaEditionCoguiView view = new StdaGraphEditionView(rule.getId(), edition);
		pEnv.getViewHandler().insertView(view);

		final EditionManager em = this;
		view.addListener(new DockingWindowAdapter() {
			@Override
			public void windowClosing(DockingWindow window)
			throws OperationAbortedException {
				try {
					GraphEditionView w = (GraphEditionView) window;
					if(opened_editors.get(w.getId()) == null)
						return;
					edition.removeCoguiEditorListener(em);
					((View)w).removeListener(this);
					if(edition.isDirty())
						edition.save();
					edition.close();
					opened_editors.remove(w.getId());
				} catch (Exception e) {
					throw new OperationAbortedException("Window close was aborted!");
				}
			}
		});
		opened_editors.put(rule.getId(), edition);
		return edition;
	}



}
