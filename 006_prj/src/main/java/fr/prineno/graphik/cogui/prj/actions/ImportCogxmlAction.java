/*
 * Turns a COGXML file into a new Cogui project directory. The user picks a .cogxml file, which
 * readFile parses into a KnowledgeBase, and then picks a parent folder. The import stops if that
 * folder is a Cogui file or if a folder with the project's name already exists there. Otherwise it
 * writes cogui.voc from the namespaces, the support and the undefined types. It then writes each
 * script as a .bsh file and saves every graph set under a subfolder named after the graph's set.
 * All outcomes are reported through the DebugImportDisplayer, and success comes with an Open
 * action. Any exception thrown in the main try block is reported as a critical error.
 */
package fr.prineno.graphik.cogui.prj.actions;

import fr.prineno.graphik.cogcore.core.io.CogxmlReader;
import fr.prineno.graphik.cogcore.core.io.CogxmlWriter;
import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.KnowledgeBase;
import fr.prineno.graphik.cogcore.core.model.Rule;
import fr.prineno.graphik.cogcore.core.model.Script;
import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogui.prj.debug.DebugImportDisplayer;
import fr.prineno.graphik.cogui.prj.debug.ErrorMessage;
import fr.prineno.graphik.cogui.prj.util.CoguiUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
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
import org.w3c.dom.NodeList;

/**
 * Import Cogxml Action class. Import a Cogxml file and generates the Cogui
 * files.
 * 
 */
public final class ImportCogxmlAction implements ActionListener {

	/** The Cogui message controller. */
	private final DebugImportDisplayer controller;

	/**
	 * Creates a new instance.
	 */
	public ImportCogxmlAction() {
		// Each action instance has its own displayer, while the static clear() resets the
		// displayed messages at the start of every import.
		controller = new DebugImportDisplayer();
	}

	/**
	 * Import a Cogxml file and generates a Cogui project.
	 * 
	 * @param e
	 *            The caller action event
	 */

	@Override
	public void actionPerformed(ActionEvent e) {
		DebugImportDisplayer.clear();
		File home = new File(System.getProperty("user.home"));
		// ask for file to import
		final File toImport = new FileChooserBuilder("import-dir").setTitle("Import COGXML").setDefaultWorkingDirectory(home)
				.setFileFilter(new FileFilter() {
					@Override
					public boolean accept(final File f) {
						// Directories are accepted so the user can browse into them. The extension
						// test ignores case, so "KB.COGXML" is shown.
						return f.isDirectory() || f.getName().toLowerCase().endsWith(".cogxml");
					}

					@Override
					public String getDescription() {
						return "COGXML file format";
					}
				})
				.setTitle("Select cogxml file to import")
				.setApproveText("Import")
				.showOpenDialog();
		if (toImport != null) {
			// a null file means the dialog was cancelled
			
			String lang = CoguiUtilities.getPreferences().get("lang", "fr"); 
			// The project name is the file name without its last extension, so "family.v2.cogxml"
			// becomes "family.v2". A name with no dot is kept whole.
			String coguiProjectName = toImport.getName().lastIndexOf('.') < 0 ? toImport.getName() : toImport.getName().substring(0,toImport.getName().lastIndexOf('.'));
			try {
				// The file is parsed before the target folder is requested, so a parse failure
				// ends the import before any folder is chosen or created.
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
					return;
				}
				if (CoguiUtilities.isCoguiFile(projectParent)) {
					// abort
					controller.message(null,ErrorMessage.MSG_TYPE.ERROR, "importing file: "+coguiProjectName+" aborted\nCause: target already belongs to a Cogui project.",null);
					return;
				}
				// keep on
				File CoguiProjectDir = new File(projectParent,coguiProjectName);
				// When the directory already exists, nothing is written and only an error message
				// is shown.
				if (!CoguiProjectDir.exists()) {
					CoguiProjectDir.mkdir();
					// create file cogui.voc
					Document docVoc = CogxmlWriter.createDomDocument();
					// The root "cogui" element holds one namespace element per KB prefix, then the
					// support, then the undefined types when there are any.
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
					// The writer encodes UTF-8 and the document is declared as "utf-8", so the two
					// match.
					CogxmlWriter.writeDocument(docVoc, new OutputStreamWriter(new FileOutputStream(new File(CoguiProjectDir, "cogui.voc")), StandardCharsets.UTF_8),"utf-8", true);
					// finish project file
					// scripts
					for (Script script : kb.getScripts()) {
						// The script's set becomes a subpath, so set "init" with name "start" is
						// written to scripts/init/start.bsh.
						String scriptPath = "scripts/"+script.getSet();
						File scriptDir = new File(CoguiProjectDir,scriptPath);
						File scriptFile = new File(scriptDir, script.getName()+".bsh");
						// Both the folder and the file must resolve inside the project directory.
						// A set or name whose ".." segments lead outside throws here, the outer
						// catch reports it, and files written before that point remain.
						if (!isInside(CoguiProjectDir, scriptDir) || !isInside(CoguiProjectDir, scriptFile)) {
							throw new IOException("script path outside of project directory: " + scriptFile.getPath());
						}
						if (!scriptDir.exists()) {
							scriptDir.mkdirs();
						}
						FileWriter fw = new FileWriter(scriptFile);
						fw.append(script.getText());
						fw.close();
					}
					// rules
					Iterator<CGraph> it = kb.getRuleSet().iteratorGraphs();
					while (it.hasNext()) {
						// The cast relies on the rule set yielding only Rule graphs. The
						// positive-constraint loop below makes the same assumption.
						Rule rule = (Rule) it.next();
						CoguiUtilities.saveRule(CoguiProjectDir,"rules/"+rule.getSet(), rule);
					}
					// prototypes
					it = kb.getPrototypicGraphSet().iteratorGraphs();
					while (it.hasNext()) {
						CGraph fact = it.next();
						CoguiUtilities.saveGraph(CoguiProjectDir,"prototypics/"+fact.getSet(), fact);
					}
					// n constraints
					it = kb.getNConstraintGraphSet().iteratorGraphs();
					while (it.hasNext()) {
						CGraph fact = it.next();
						CoguiUtilities.saveGraph(CoguiProjectDir,"negative_constraints/"+fact.getSet(), fact);
					}
					// p constraints
					it = kb.getPConstraintGraphSet().iteratorGraphs();
					while (it.hasNext()) {
						Rule rule = (Rule) it.next();
						CoguiUtilities.saveRule(CoguiProjectDir,"positive_constraints/"+rule.getSet(), rule);
					}

					// facts
					it = kb.getFactGraphSet().iteratorGraphs();
					while (it.hasNext()) {
						CGraph fact = it.next();
						CoguiUtilities.saveGraph(CoguiProjectDir,"facts/"+fact.getSet(), fact);
					}

					// queries
					it = kb.getQueryGraphSet().iteratorGraphs();
					while (it.hasNext()) {
						CGraph fact = it.next();
						CoguiUtilities.saveGraph(CoguiProjectDir,"queries/"+fact.getSet(), fact);
					}
					AbstractAction openAction = new AbstractAction("Open") {
						@Override
						public void actionPerformed(ActionEvent e) {
							// The directory is resolved to a FileObject each time Open is clicked.
							// If no project is recognised there, nothing happens. The false
							// argument opens the project without its subprojects.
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
					// The message names the imported file, while the path shown is the new project
					// directory.
					controller.message(null,ErrorMessage.MSG_TYPE.INFO, "project "+toImport.getName()+" imported in directory: " +CoguiProjectDir,listActions);
				} else {
					// error directory already exists
					controller.message(null,ErrorMessage.MSG_TYPE.ERROR, "problem importing file: " +CoguiProjectDir+" already exists",null);
				}
			} catch (Exception ex) {
				Exceptions.printStackTrace(ex);
				// The text joins the file path and the exception's string directly.
				controller.message(null,ErrorMessage.MSG_TYPE.CRITICAL_ERROR, "problem importing file" + toImport.getPath()+ex,null);				
			}
		}

	}

	/**
	 * Both paths are made canonical, which resolves "." and "..". The base gets a trailing
	 * separator, so "/p/proj2/x" does not count as inside "/p/proj", and the base itself is not
	 * inside. Example: base "/u/kb" and file "/u/kb/scripts/../../x" resolve to "/u/x", which does
	 * not start with "/u/kb/", so the result is false.
	 */
	private static boolean isInside(File base, File f) throws IOException {
		String basePath = base.getCanonicalPath() + File.separator;
		return f.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * Parses the document and builds the vocabulary from the support and namespace declarations.
	 * It then builds the rest of the knowledge base on top of that vocabulary.
	 */
	private KnowledgeBase readFile(File file) throws Exception {
		Document doc = CogxmlReader.read(file);
		NodeList supportList = doc.getElementsByTagName("support"); // search for
		// tag
		// "support"
		if (supportList.getLength() == 0) {
			controller.message(null,ErrorMessage.MSG_TYPE.CRITICAL_ERROR, "vocabulary is not define in document", null);
		}
		// Only the first support element is used, and any later ones are ignored.
		Element support_elem = (Element) supportList.item(0); // get the first
		// "support" tag
		String lang = CoguiUtilities.getPreferences().get("lang", "fr");            
		HashMap<String, String> prefixMapping = new HashMap<String, String>();
		Element rootElement = CogxmlReader.getRootElement(doc); 
		// getElementsByTagName searches every descendant of the root, not only direct children. A
		// repeated prefix keeps the last name seen.
		NodeList nsList = rootElement.getElementsByTagName("namespace");      
		for (int i = 0; i < nsList.getLength(); i++) {
			String prefix = ((Element) nsList.item(i)).getAttribute("prefix");
			String ns = ((Element) nsList.item(i)).getAttribute("name");
			prefixMapping.put(prefix, ns);
		}
		Vocabulary vocabulary = CogxmlReader.buildVocabulary(support_elem, true, lang, prefixMapping); 
		// Builds the knowledge base with the same vocabulary, language and flag used for the
		// support, so every graph refers to those types.
		return CogxmlReader.buildKB(rootElement, vocabulary, lang, true);
	}

}
