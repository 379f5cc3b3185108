/*
 * Builds the shared behaviour of a CoGui project on top of getKBModel and getProjectDirectory,
 * which subclasses supply. The vocabulary, its hierarchies and the display language are all
 * reached through getKBModel().getVocModel(), so the knowledge-base model must exist before any of
 * them is used. Graph editing first looks for an editor window already open on the graph and
 * activates it; otherwise it finds the graph's file in the project and opens it through its
 * DataObject's EditorCookie. initActions creates the cut, copy and paste actions, and it must run
 * before getMenuEdition is called.
 */
package fr.prineno.graphik.cogui.prj;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CgObject;
import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.Relation;
import fr.prineno.graphik.cogcore.core.model.Rule;
import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogcore.core.util.Hierarchy;
import fr.prineno.graphik.cogui.prj.debug.DebugGraphs;
import fr.prineno.graphik.cogui.prj.debug.DebugVocabulary;
import fr.prineno.graphik.cogui.prj.edit.jgraph.CGraphEdition;
import fr.prineno.graphik.cogui.prj.edit.jgraph.Edition;
import fr.prineno.graphik.cogui.prj.edit.jgraph.JGraphEdition;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.PasteAction;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit.CopyAction;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit.CutAction;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit.SelectAllAction;
import fr.prineno.graphik.cogui.prj.util.CoguiUtilities;
import fr.prineno.graphik.cogui.prj.voc.VocModel;

import java.awt.Component;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

import org.openide.cookies.EditorCookie;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.util.Exceptions;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

public abstract class DefaultCoguiProject implements ICoguiProject {

	protected DebugVocabulary debugVoc = null;
	protected DebugGraphs debugKB = null;

	@Override
	public VocModel getVocModel() {
		return getKBModel().getVocModel();
	}

	@Override
	public Vocabulary getVocabulary() {
		return getVocModel().getVoc();
	}
	
	@Override
	public String getLanguage() {
		return getVocModel().getLanguage();
	}

	@Override
	public Component getFrame() {
		return WindowManager.getDefault().getMainWindow();
	}

	@Override
	public boolean dropResource(String id, JComponent comp) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * The prototypic graphs of the project whose pointer type the object's types specialize.
	 */
	@Override
	public ArrayList<CGraph> getPrototypics(CgObject cog) {
		// Concepts are checked against the concept type hierarchy and relations against the
		// relation type hierarchy; any other kind of object gets an empty list.
		ArrayList<CGraph> protos = new ArrayList<CGraph>();
		Hierarchy hierarchy;
		if (cog instanceof Concept)
			hierarchy = getVocabulary().getConceptTypeHierarchy();
		else if (cog instanceof Relation)
			hierarchy = getVocabulary().getRelationTypeHierarchy();
		else
			return protos;
		Iterator<FileObject> files = iteratorFile("text/cogui-prototypic+xml");
		while (files.hasNext()) {
			try {
				CGraph g = CoguiUtilities.readGraph(files.next());
				// The graph is kept when the object's type specializes the graph's pointer type,
				// e.g. a concept of type Cat matches a prototypic graph pointing at Animal when
				// Cat is a kind of Animal. A file that fails to read is logged and skipped, so the
				// other files are still scanned.
				if (hierarchy.isKindOf(cog.getType(), g.getPointerType()))
					protos.add(g);
			} catch (Exception ex) {
				Exceptions.printStackTrace(ex);
			}
		}
		return protos;
	}
	
	/**
	 * These stay null until initActions runs, and getMenuEdition dereferences them.
	 */
	protected CopyAction copyAction;
	protected CutAction cutAction;
	protected PasteAction pasteAction;
	
	@Override
	public JPopupMenu getMenuEdition(Point point) {
		JPopupMenu m_edition = new JPopupMenu("Edition");
		// Each action's state is refreshed before the menu is built, and paste is given the click
		// point as the place to insert.
		cutAction.updateState();
		copyAction.updateState();
		pasteAction.updateState();
		pasteAction.setInsertionPoint(point);

		m_edition.add(cutAction);
		m_edition.add(copyAction);
		m_edition.add(pasteAction);
		
		m_edition.addSeparator();
		m_edition.add(new SelectAllAction(this));
		
		return m_edition;
	}

	@Override
	public void dirtyGraphSet() {
	}

	@Override
	public boolean selectGraphEdition(CGraph graph) {
		TopComponent tc = CoguiUtilities.getEditor(graph);
		if(tc != null) {
			tc.requestActive();
		}
		// Returns true only when an editor for the graph was already open and has been activated.
		return (tc!=null);
	}

	/**
	 * Open an editor showing the given graph
	 */
	@Override
	public CGraphEdition editGraph(CGraph graph) {
		return editGraph(graph, true);
	}
	
	@Override
	public CGraphEdition editGraph(CGraph graph, boolean showNeighbors) {
		return editGraph(graph, showNeighbors, new HashSet<String>());
	}

	@Override
	public CGraphEdition editGraph(CGraph graph, boolean showNeighbors,	Set<String> selection) {
		TopComponent tc = CoguiUtilities.getEditor(graph);
		if (tc != null) {
			// An editor already open on the graph is reused rather than a second one opened.
			CGraphEdition ed = tc.getLookup().lookup(CGraphEdition.class);
			tc.requestActive();
			return ed;
		}
		try {
			FileObject fo = CoguiUtilities.getFile(this, graph);
			// A graph with no file in this project cannot be opened, so null is returned.
			if(fo == null) {
				return null;
			}
			DataObject d = DataObject.find(fo);
			EditorCookie ec = d.getCookie(EditorCookie.class);
			ec.open();
			// The edition is read from the DataObject's lookup after the editor has been opened.
			return d.getLookup().lookup(CGraphEdition.class);
		} catch (DataObjectNotFoundException ex) {
			Exceptions.printStackTrace(ex);
			return null;
		}
	}

	@Override
	public void addResultMessage(CGraph graph, HashSet<String> concerned, Object subject, String message, Object detail) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void restoreResultFocus() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public Edition getFocusedEdition() {
		return CoguiUtilities.getActivatedEdition();
	}
	
	@Override
	public void updateLanguageDisplay(String language) {
		// The language is set first so that refreshing each open graph editor redraws it in the
		// new language.
		getVocModel().setLanguage(language);
		for(JGraphEdition edition : CoguiUtilities.getOpenedGraphEditions()) {
			edition.refresh(edition.getAll());
		}
	}
	
	@Override
	public JGraphEdition editRule(Rule rule) {
		// This relies on a Rule being a CGraph and on the returned CGraphEdition being a
		// JGraphEdition.
		return editGraph(rule);
	}
	
	@Override
	public Iterator<FileObject> iteratorFile(String mimeType) {
		// getChildren(true) walks the whole directory tree, so files in subfolders and the folders
		// themselves are both included.
		Enumeration files = getProjectDirectory().getChildren(true);
		ArrayList<FileObject> fileList = new ArrayList<FileObject>();
		while(files.hasMoreElements()) {
			FileObject fo = (FileObject) files.nextElement();
			// A null or empty MIME type disables filtering and every entry is returned; otherwise
			// only entries whose MIME type matches exactly, e.g. text/cogui-prototypic+xml, are
			// kept.
			if(mimeType!= null && !mimeType.isEmpty() && !mimeType.equals(fo.getMIMEType())) 
				continue;
			fileList.add(fo);
		}
		return fileList.iterator();
	}
	
	protected void initActions() {
		copyAction = new CopyAction(this);
		cutAction = new CutAction(this);
		pasteAction = new PasteAction(this);
	}

}
