/*
 * Turns an RDF, RDFS or OWL file into a new Cogui project directory. readFile loads the file into
 * a Jena model, copies its namespace prefixes into a fresh KnowledgeBase and runs ImportNaturalRDF
 * over every statement, retrying deferred ones in a second pass. actionPerformed then asks for a
 * parent folder and stops if a folder with the project's name already exists. Otherwise it writes
 * cogui.voc and saves each graph set into a fixed subfolder that is created up front. The result,
 * with an Open action on success, goes through the DebugImportDisplayer.
 */
package fr.prineno.graphik.cogui.prj.actions;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Statement;

import fr.prineno.graphik.cogcore.core.io.CogxmlWriter;
import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.KnowledgeBase;
import fr.prineno.graphik.cogcore.core.model.Rule;
import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogui.prj.debug.DebugImportDisplayer;
import fr.prineno.graphik.cogui.prj.debug.ErrorMessage;
import fr.prineno.graphik.cogui.prj.util.CoguiUtilities;
import fr.prineno.graphik.cogui.prj.voc.Languages;
import fr.prineno.graphik.cogui.rdf.Environment;
import fr.prineno.graphik.cogui.rdf.ImportNaturalRDF;
import fr.prineno.graphik.cogui.rdf.ImportRDF;
import fr.prineno.graphik.cogui.rdf.UntreatedException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.filechooser.FileFilter;

import org.netbeans.api.project.Project;
import org.netbeans.api.project.ProjectManager;
import org.netbeans.api.project.ui.OpenProjects;
import org.openide.filesystems.FileChooserBuilder;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.Exceptions;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Import RDFS import class. Import a RDFS file and generates the Cogui files.
 * 
 */
public final class ImportRDFSAction implements ActionListener {

	/** The Cogui message controller */
	private final DebugImportDisplayer controller;

	/**
	 * Creates a new instance.
	 */
	public ImportRDFSAction() {
		// One displayer per action instance. Its static clear() empties the messages before each
		// import.
		controller = new DebugImportDisplayer();
	}

	/**
	 * Imports the RDFS file and generates a Cogui project from it.
	 * 
	 * @param e
	 *            The event action
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		DebugImportDisplayer.clear();
		File home = new File(System.getProperty("user.home"));
		// ask for file to import
		final File toImport = new FileChooserBuilder("import-dir").setTitle("Import RDFS").setDefaultWorkingDirectory(home)
				.setFileFilter(new FileFilter() {
					@Override
					public boolean accept(final File f) {
						// Accepts three extensions, ignoring case, and keeps directories visible
						// for browsing.
						return f.isDirectory() || f.getName().toLowerCase().endsWith(".rdf")  
								|| f.getName().toLowerCase().endsWith(".rdfs")  
								|| f.getName().toLowerCase().endsWith(".owl");
					}

					@Override
					public String getDescription() {
						return "RDFS file format";
					}
				})
				.setTitle("Select rdfs file to import")
				.setApproveText("Import")
				.showOpenDialog();
		if (toImport != null) {   
			// This is the same language readFile gives the Environment, so the vocabulary is
			// written in the language it was imported with.
			String lang = Languages.getPreferredLanguage();
			// The last extension is dropped, so "animals.owl" gives project "animals". Without a
			// dot the whole name is kept.
			String coguiProjectName = toImport.getName().lastIndexOf('.') < 0 ? toImport.getName() : toImport.getName().substring(0,toImport.getName().lastIndexOf('.'));
			try {
				// The file is read before the target folder is asked for, so a failed read stops
				// the import before any folder is created.
				KnowledgeBase kb = readFile(toImport);
				// ask for target project
				File projectParent = new FileChooserBuilder("target-dir").setDirectoriesOnly(true)
						.setTitle("Create Cogui project")
						.setDefaultWorkingDirectory(home)
						.setTitle("Select parent folder for project")
						.setApproveText("Select folder")
						.showOpenDialog();
				if (projectParent == null) {
					// abort
					controller.message(null,ErrorMessage.MSG_TYPE.ERROR, "importing file: "+coguiProjectName+" aborted",null);
					// Cancelling the folder dialog reports an abort, and nothing is created on
					// disk.
					return;
				}
				// keep on
				File CoguiProjectDir = new File(projectParent,coguiProjectName);
				// An existing directory is never reused. The import reports an error and writes
				// nothing.
				if (!CoguiProjectDir.exists()) {
					CoguiProjectDir.mkdir();
					// create file cogui.voc
					Document docVoc = CogxmlWriter.createDomDocument();
					Element rootVoc = docVoc.createElement("cogui");
					docVoc.appendChild(rootVoc);			
					Iterator<String> itNS = kb.iteratorNSPrefix();
					while (itNS.hasNext()) {
						String prefix = itNS.next();
						Element nsElement = CogxmlWriter.addElement(rootVoc, "namespace");
						nsElement.setAttribute("prefix", prefix);
						nsElement.setAttribute("name", kb.getNS(prefix));	
					}        
					Element voc = CogxmlWriter.createSupportElement(docVoc, kb.getVocabulary(), lang, kb.getPrefixMapping());
					rootVoc.appendChild(voc);  
					Element undefTypeElem = CogxmlWriter.createLocaleTypesElement(docVoc, kb.getVocabulary().getUndefined(), lang, kb.getPrefixMapping());	
					if (undefTypeElem != null) {
						rootVoc.appendChild(undefTypeElem);		
					}
					// The vocabulary file is written as UTF-8 and declared "utf-8".
					CogxmlWriter.writeDocument(docVoc, new OutputStreamWriter(new FileOutputStream(new File(CoguiProjectDir, "cogui.voc")), StandardCharsets.UTF_8),"utf-8", true);
					// finish project file				
					// rules
					Iterator<CGraph> it = kb.getRuleSet().iteratorGraphs();
					// Each folder is created before its loop, and saveRule gets just "rules", so
					// all rules share one folder whatever their set.
					File folder = new File(CoguiProjectDir,"rules");
					folder.mkdir();
					while (it.hasNext()) {
						Rule rule = (Rule) it.next();
						CoguiUtilities.saveRule(CoguiProjectDir,"rules", rule);
					}
					// prototypes
					it = kb.getPrototypicGraphSet().iteratorGraphs();
					// Prototypic graphs are saved with saveGraph into "prototypics" regardless of
					// set, following the same pattern as the rules.
					folder = new File(CoguiProjectDir,"prototypics");
					folder.mkdir();
					while (it.hasNext()) {
						CGraph fact = it.next();
						CoguiUtilities.saveGraph(CoguiProjectDir,"prototypics", fact);
					}
					// n constraints
					it = kb.getNConstraintGraphSet().iteratorGraphs();
					// Negative constraints are plain graphs and go to "negative_constraints"
					// through saveGraph.
					folder = new File(CoguiProjectDir,"negative_constraints");
					folder.mkdir();
					while (it.hasNext()) {
						CGraph fact = it.next();
						CoguiUtilities.saveGraph(CoguiProjectDir,"negative_constraints", fact);
					}
					// p constraints
					it = kb.getPConstraintGraphSet().iteratorGraphs();
					// Positive constraints are cast to Rule and saved with saveRule, in the same
					// way as the rules above.
					folder = new File(CoguiProjectDir,"positive_constraints");
					folder.mkdir();
					while (it.hasNext()) {
						Rule rule = (Rule) it.next();
						CoguiUtilities.saveRule(CoguiProjectDir,"positive_constraints", rule);
					}

					// facts
					it = kb.getFactGraphSet().iteratorGraphs();
					// Facts from the knowledge base go to "facts". For this import that is the
					// graph readFile added from the file.
					folder = new File(CoguiProjectDir,"facts");
					folder.mkdir();
					while (it.hasNext()) {
						CGraph fact = it.next();
						CoguiUtilities.saveGraph(CoguiProjectDir,"facts", fact);
					}

					// queries
					it = kb.getQueryGraphSet().iteratorGraphs();
					// Queries go to "queries" through saveGraph, each with the project directory
					// as base.
					folder = new File(CoguiProjectDir,"queries");
					folder.mkdir();
					while (it.hasNext()) {
						CGraph fact = it.next();
						CoguiUtilities.saveGraph(CoguiProjectDir,"queries", fact);
					}
					AbstractAction openAction = new AbstractAction("Open") {
						@Override
						public void actionPerformed(ActionEvent e) {
							// Each click resolves the directory again. Nothing happens unless
							// NetBeans recognises a project there, and false keeps subprojects
							// closed.
							FileObject fo = FileUtil.toFileObject(CoguiProjectDir);
							try {
								Project prj = ProjectManager.getDefault().findProject(fo);
								if (prj != null) {
									OpenProjects.getDefault().open(new Project[] { prj }, false);
								}
							} catch (IOException ex) {
								Exceptions.printStackTrace(ex);
							} catch (IllegalArgumentException ex) {
								Exceptions.printStackTrace(ex);
							}            
						}
					};
					ArrayList<Action> listActions = new ArrayList<Action>();
					listActions.add(openAction);
					// The message names the source file and lists the new project directory, with
					// Open as its one action.
					controller.message(null,ErrorMessage.MSG_TYPE.INFO, "project "+toImport.getName()+" imported in directory: " +CoguiProjectDir,listActions);
				} else {
					// error directory already exists
					controller.message(null,ErrorMessage.MSG_TYPE.ERROR, "problem importing file: " +CoguiProjectDir+" already exists",null);
				}
			} catch (Exception ex) {
				Exceptions.printStackTrace(ex);
				// The message gives only the absolute path. The exception details go to
				// Exceptions.printStackTrace above.
				controller.message(null,ErrorMessage.MSG_TYPE.CRITICAL_ERROR, "problem importing file"+ toImport.getAbsolutePath(),null);				
			}
		}

	}

	/**
	 * Reads the RDF/XML file into a new knowledge base with the natural import and the default
	 * options of the Import RDF(S) wizard: two passes over the statements, problems reported as
	 * warnings, the graph made from the file as its one fact.
	 */
	private KnowledgeBase readFile(File file) throws Exception {
		// An in-memory default model reads the stream as RDF/XML, Jena's default syntax, with
		// COGUI_NS as the base for relative URIs.
		Model model = ModelFactory.createDefaultModel();
		// try-with-resources closes the stream even when parsing throws, and the exception then
		// propagates to the caller.
		try (InputStream in = new FileInputStream(file)) {
			model.read(in, Environment.COGUI_NS);
		}
		KnowledgeBase kb = new KnowledgeBase(new Vocabulary("vocabulary", true));
		// Every prefix the parser found is copied into the KB, so it reappears as a namespace
		// element in cogui.voc.
		for (String prefix : model.getNsPrefixMap().keySet()) {
			kb.setNameSpace(prefix, model.getNsPrefixURI(prefix));
		}
		// The third argument is the file name without its last extension, so "animals.owl" passes
		// "animals".
		Environment env = new Environment(kb, Languages.getPreferredLanguage(),
				file.getName().lastIndexOf('.') < 0 ? file.getName() : file.getName().substring(0, file.getName().lastIndexOf('.')), model);
		// The twelve boolean flags select the import options. Their meaning is defined by
		// ImportNaturalRDF.
		ImportRDF conv = new ImportNaturalRDF(env, true, true, true, true, true, false, true, true, true, false, false, true);
		// prepare runs once before any statement is parsed, and terminate runs once after both
		// passes.
		conv.prepare();
		ArrayList<Statement> untreated = new ArrayList<Statement>();
		// The statements are collected into a list first, then parsed one by one in model order.
		for (Statement st : model.listStatements().toList()) {
			try {
				conv.parseStatement(st);
			} catch (UntreatedException ue) {
				untreated.add(st);
			} catch (Exception ex) {
				// Any other failure becomes a warning that shows the statement and the cause, and
				// the loop goes on with the next statement.
				controller.message(null, ErrorMessage.MSG_TYPE.WARNING, "Problem with statement: " + st + "\nCaused by: " + ex.getMessage(), null);
			}
		}
		for (Statement st : untreated) {
			try {
				// A deferred statement gets one retry only. Any exception here, including another
				// UntreatedException, becomes a warning and the statement is skipped.
				conv.parseStatement(st);
			} catch (Exception ex) {
				controller.message(null, ErrorMessage.MSG_TYPE.WARNING, "Problem with statement: " + st + "\nCaused by: " + ex.getMessage(), null);
			}
		}
		conv.terminate();
		// The environment's graph is added only after terminate, once both passes are done.
		kb.addGraph(env.getGraph());
		return kb;
	}
}
