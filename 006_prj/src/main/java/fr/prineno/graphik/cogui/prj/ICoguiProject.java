/*
 * Defines what a CoGui project offers beyond a NetBeans Project: its vocabulary model and
 * knowledge-base model, its display language, opening and activating graph and rule editors, the
 * edit popup menu, and iteration over project files by MIME type. Editors and tools talk to the
 * project through these methods.
 */
package fr.prineno.graphik.cogui.prj;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CgObject;
import fr.prineno.graphik.cogcore.core.model.Rule;
import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogui.prj.edit.jgraph.CGraphEdition;
import fr.prineno.graphik.cogui.prj.edit.jgraph.Edition;
import fr.prineno.graphik.cogui.prj.edit.jgraph.JGraphEdition;
import fr.prineno.graphik.cogui.prj.voc.VocModel;

import java.awt.Component;
import java.awt.Point;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

import org.netbeans.api.project.Project;
import org.openide.filesystems.FileObject;

public interface ICoguiProject extends Project {
	
	public VocModel getVocModel();
	public Vocabulary getVocabulary();
	public String getLanguage();
	public Component getFrame();
	public boolean dropResource(String id, JComponent comp);
	/**
	 * Returns the project's prototypic graphs whose pointer type the given object's type
	 * specializes.
	 */
	public ArrayList<CGraph> getPrototypics(CgObject cog);
	
	public JPopupMenu getMenuEdition(Point point);
	
	public void dirtyGraphSet();

	// activate the editor of the given graph if one is opened
	public boolean selectGraphEdition(CGraph graph);
	public CGraphEdition editGraph(CGraph graph);
	/**
	 * Both shorter overloads lead to the three-argument form below.
	 */
	public CGraphEdition editGraph(CGraph graph, boolean showNeighbors);

	/**
	 * Open an editor showing the given graph
	 * @param graph
	 * @param showNeighbors
	 * @param selection
	 * @return
	 */
	public CGraphEdition editGraph(CGraph graph, boolean showNeighbors,	Set<String> selection);
	public void addResultMessage(CGraph concept, HashSet<String> IDs, Object answer, String logTitle, Object action);
	public void restoreResultFocus();

	/**
	 * The vocabulary model, vocabulary and language methods can be derived from this model.
	 */
	public KBModel getKBModel();
	public Edition getFocusedEdition();

	public void updateLanguageDisplay(String language);
	public JGraphEdition editRule(Rule rule);
	/**
	 * A null or empty MIME type is meant to select every file.
	 */
	public Iterator<FileObject> iteratorFile(String mimeType);
	
}
