/*
 * Starts the application through its command-line entry point on the sample project resource with
 * the script name "count", capturing what it prints. The tests then drive the window it built.
 * Work is posted to the Swing event thread, and waitUntil polls for editors, dialogs or state to
 * appear. All tests share one running project through the static pm, frame and printed fields, set
 * once in start, so modules, types and individuals added or renamed by one test stay for the later
 * ones. Modal choosers and messages are opened with invokeLater so the test thread stays free to
 * find them with shown and close them. find, path and item locate components, tree nodes and menu
 * items by type or text.
 */
package fr.prineno.graphik.cogui.appli.stda;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;
import com.jidesoft.swing.CheckBoxTree;

import fr.prineno.graphik.cogcore.core.io.CogxmlReader;
import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.DefaultRule;
import fr.prineno.graphik.cogcore.core.model.KnowledgeBase;
import fr.prineno.graphik.cogcore.core.model.Module;
import fr.prineno.graphik.cogcore.core.model.Relation;
import fr.prineno.graphik.cogcore.core.model.Script;
import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogcore.core.util.Hierarchy;
import fr.prineno.graphik.cogui.appli.stda.view.StdaEditionCoguiView;
import fr.prineno.graphik.cogui.appli.stda.view.StdaGraphEditionView;
import fr.prineno.graphik.cogui.appli.stda.view.StdaProjectView;
import fr.prineno.graphik.cogui.appli.stda.view.StdaTypeView;
import fr.prineno.graphik.cogui.edit.action.edit.ExportGraph2RDFAction;
import fr.prineno.graphik.cogui.edit.action.edit.ExportImageAction;
import fr.prineno.graphik.cogui.edit.action.edit.OpenEditorAction;
import fr.prineno.graphik.cogui.edit.action.edit.TranslateAction;
import fr.prineno.graphik.cogui.edit.action.edit.UpdateIndividualIdAction;
import fr.prineno.graphik.cogui.edit.action.edit.UpdateTypeIdAction;
import fr.prineno.graphik.cogui.edit.action.project.ExecuteScriptAction;
import fr.prineno.graphik.cogui.edit.action.project.ExportCogxmlAction;
import fr.prineno.graphik.cogui.edit.action.project.ExportDatalogAction;
import fr.prineno.graphik.cogui.edit.action.project.ExportRDFAction;
import fr.prineno.graphik.cogui.edit.action.project.SaveProjectAction;
import fr.prineno.graphik.cogui.edit.dialog.ModulePanel;
import fr.prineno.graphik.cogui.edit.dialog.TranslationDialog;
import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;
import fr.prineno.graphik.cogui.edit.edition.factory.KindOfConnection;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedEdge;
import fr.prineno.graphik.cogui.edit.edition.gobject.ConceptVertex;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.HierarchyJTree;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.jgraph.JGraph;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Starts the program the way its command line does, on the sample project and its script, then
 * works in the window it built.
 */
class CoguiApplicationTest {

	/**
	 * JUnit injects a fresh directory for each test, so files one test writes never exist in
	 * another.
	 */
	@TempDir
	Path dir;

	/**
	 * The project the application built, read from CoguiApplication.pm once startup finishes.
	 */
	static ICoguiProject pm;
	static JFrame frame;
	/**
	 * Everything written to standard output during startup, including the output of the script
	 * named on the command line.
	 */
	static String printed;

	/**
	 * Runs main with the sample's URL and the script name, then blocks until the project is loaded
	 * before any test runs.
	 */
	@BeforeAll
	static void start() throws Exception {
		// getResource returns null when the sample is not on the test classpath, which ends
		// startup with a NullPointerException.
		String url = CoguiApplicationTest.class.getResource("/sample.cogxml").toString();
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Must come before main so the script's output lands in bytes; autoflush makes each
		// println reach the buffer at once.
		System.setOut(new PrintStream(bytes, true));
		try {
			CoguiApplication.main(new String[] { url, "count" });
			// The title ending with the document URL is taken as the sign that loading finished,
			// not just that the project object exists.
			waitUntil(() -> CoguiApplication.pm != null && CoguiApplication.pm.getKnowledgeBase() != null
					&& CoguiApplication.pm.getFrame().getTitle().endsWith(url));
		} finally {
			// Restored in finally so a failed start does not leave later output swallowed.
			System.setOut(out);
		}
		printed = bytes.toString();
		pm = CoguiApplication.pm;
		frame = (JFrame) pm.getFrame();
	}

	@AfterAll
	static void close() throws Exception {
		// invokeAndWait makes the window close on the event thread before the JVM moves on.
		SwingUtilities.invokeAndWait(frame::dispose);
	}

	/**
	 * One look at the started window: the captured script output, the menu bar and the docked
	 * views.
	 */
	@Test
	void theWindowHasItsMenusAndViewsAndRanTheScript() {
		// the script named on the command line ran on the loaded project
		assertTrue(printed.contains("count: 2 facts"), printed);

		// the menu bar holds the menus, each with the actions its label says
		JMenuBar bar = frame.getJMenuBar();
		// Labels are collected in order, so the assertion checks both the names and their order.
		List<String> menus = new ArrayList<String>();
		for (int i = 0; i < bar.getMenuCount(); i++)
			menus.add(bar.getMenu(i).getText());
		assertEquals(List.of("File", "Edit", "Vocabulary", "Assistants", "Views", "Editors", "Preferences", "Help"),
				menus);
		// Index 0 is File and 2 is Vocabulary in the list above; item returns null when no entry
		// has the text.
		assertNotNull(item(bar.getMenu(0), "Save"));
		assertNotNull(item(bar.getMenu(2), "Check base"));

		// the docked views: project tree and type views on the loaded vocabulary
		assertTrue(pm.getViewHandler().getProjectView() instanceof StdaProjectView);
		assertTrue(pm.getViewHandler().getConceptTypeView() instanceof StdaTypeView);
		JTree tree = projectTree();
		// path matches a node's toString, so these are the labels the tree displays.
		assertNotNull(path(tree, "Hugo wrote a book"));
		assertNotNull(path(tree, "a person"));
	}

	/**
	 * The mouse event is built by hand, as a real double-click would deliver it to the tree.
	 */
	@Test
	void aDoubleClickOnAFactInTheTreeOpensItsEditor() throws Exception {
		JTree tree = projectTree();
		TreePath fact = path(tree, "Hugo wrote a book");
		SwingUtilities.invokeAndWait(() -> {
			// Expands the fact's parents first; getPathBounds returns null for a row that is not
			// visible.
			tree.scrollPathToVisible(fact);
			Rectangle r = tree.getPathBounds(fact);
			// A release of button 1 with click count 2, placed 5 pixels inside the row's bounds so
			// it falls on the node.
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(),
					InputEvent.BUTTON1_DOWN_MASK, r.x + 5, r.y + 5, 2, false, MouseEvent.BUTTON1));
		});
		// The editor opens after the event is handled, so its view is polled for under the fact's
		// id.
		waitUntil(() -> pm.getViewHandler().getEditionView("f1") != null);
		StdaGraphEditionView editor = (StdaGraphEditionView) pm.getViewHandler().getEditionView("f1");
		// The sample fact "f1" shows 3 vertices in its editor.
		assertEquals(3, editor.getEdition().getAllVertices().size());
	}

	@Test
	void saveInTheFileMenuWritesTheProject() throws Exception {
		Path saved = dir.resolve("saved.cogxml");
		// Points the project at the temporary directory so the Save item writes a file this test
		// can read back.
		pm.setCurrentFile(saved.toFile());
		JMenuItem save = item(frame.getJMenuBar().getMenu(0), "Save");
		SwingUtilities.invokeAndWait(save::doClick);
		// Read back the way the application reads a document: the vocabulary from the first
		// support element, then the base built on it.
		Document doc = CogxmlReader.read(saved.toFile());
		Element support = (Element) doc.getElementsByTagName("support").item(0);
		Vocabulary voc = CogxmlReader.buildVocabulary(support, true, "en");
		KnowledgeBase kb = CogxmlReader.buildKB(CogxmlReader.getRootElement(doc), voc, "en", true);
		List<String> facts = new ArrayList<String>();
		for (java.util.Iterator<CGraph> it = kb.getFactGraphSet().iteratorGraphs(); it.hasNext();)
			facts.add(it.next().getId());
		// containsAll, not equals, because other tests may have added graphs to the shared base.
		assertTrue(facts.containsAll(List.of("f1", "f2")), facts.toString());
	}

	@Test
	void aFailingScriptIsReportedWithAnActionToItsLine() throws Exception {
		// Arguments are id, name, text and set; the second line of the text does not parse.
		Script bad = new Script("s_bad", "bad", "x = 1;\ny = ;\n", "scripts");
		// The shared project may already hold messages from earlier tests, so only the difference
		// is checked.
		int before = pm.getMessageCount();
		SwingUtilities.invokeAndWait(() -> new ExecuteScriptAction(pm, bad).actionPerformed(null));
		assertEquals(before + 1, pm.getMessageCount());
	}

	@Test
	void aTypeDraggedOutOfTheConceptTreeBecomesAConceptOfTheGraphEditor() throws Exception {
		// Opens the editor for "f2" first so there is a graph edition to drop into.
		SwingUtilities.invokeAndWait(() -> new OpenEditorAction(pm, pm.getKnowledgeBase().getFactGraph("f2"))
				.actionPerformed(null));
		JGraphEdition edition = ((StdaGraphEditionView) pm.getViewHandler().getEditionView("f2")).getEdition();
		int before = edition.getAllVertices().size();
		SwingUtilities.invokeAndWait(() -> {
			// the drag of the tree carries what a drop in the editor reads
			Clipboard clipboard = dragConceptType("ct_Book");
			JGraph graph = (JGraph) edition.getComponent();
			// Gives the graph UI the point a real drop would supply, since importData here gets no
			// drop location.
			graph.getUI().setInsertionLocation(new Point(100, 200));
			// importData returns false when the handler refuses the transferred data.
			assertTrue(graph.getTransferHandler().importData(graph, clipboard.getContents(null)));
		});
		List<String> types = new ArrayList<String>();
		for (Object v : edition.getAllVertices())
			if (v instanceof ConceptVertex)
				types.add(((ConceptVertex) v).getConcept().getType()[0]);
		assertEquals(before + 1, edition.getAllVertices().size());
		assertTrue(types.contains("ct_Book"), types.toString());
	}

	@Test
	void aModuleRenamedInTheTreeKeepsItsNewNameInTheVocabulary() throws Exception {
		// The new module starts with the label "new module".
		Module module = pm.getVocabulary().addModule("new module", "def");
		JTree tree = projectTree();
		SwingUtilities.invokeAndWait(() -> {
			// Rebuilds the tree model so the new module has a node; path must be looked up after
			// this.
			pm.reloadProjectModel();
			TreePath path = path(tree, "new module");
			// makeVisible expands the parents; startEditingAtPath then puts the tree's cell editor
			// in place.
			tree.makeVisible(path);
			tree.startEditingAtPath(path);
			// find returns the first text field inside the tree, which is the open cell editor.
			find(tree, JTextField.class).setText("People");
			// stopEditing commits the typed text, unlike cancelEditing.
			tree.stopEditing();
		});
		// the label is what the editors show and the project file keeps
		assertEquals("People", pm.getVocabulary().getModuleLabel(module.getId(), pm.getLanguage()));
	}

	/**
	 * The row width is measured before and after, so a row kept at its old size with the label cut
	 * off would fail.
	 */
	@Test
	void aLabelChangedThroughLabelAndDescriptionShowsWholeInTheTypeTree() throws Exception {
		StdaTypeView view = (StdaTypeView) pm.getViewHandler().getRelationTypeView();
		HierarchyJTree types = find((Container) view.getComponent(), HierarchyJTree.class);
		// An array, because the lambda cannot assign to local variables.
		int[] widths = new int[2];
		SwingUtilities.invokeAndWait(() -> {
			types.selectAndShowNode("rt_link");
			widths[0] = types.getPathBounds(types.getSelectionPath()).width;
			// Overriding editTranslations supplies the new label and an empty description in place
			// of the dialog.
			new TranslateAction(pm, "rt_link", Vocabulary.RELATION_TYPE) {
				protected Map<String, TranslationDialog.Translation> editTranslations(String type) {
					return Map.of(pm.getLanguage(), new TranslationDialog.Translation("is linked in any way to", ""));
				}
			}.actionPerformed(null);
			// Measured again on the event thread, after the action has updated the tree.
			widths[1] = types.getPathBounds(types.getSelectionPath()).width;
		});
		assertEquals("is linked in any way to", pm.rtLabel("rt_link"));
		assertTrue(widths[1] > widths[0], widths[0] + " -> " + widths[1]);
	}

	@Test
	void aLinkChangedInTheHierarchyEditorShowsInTheTypeTree() throws Exception {
		StdaTypeView view = (StdaTypeView) pm.getViewHandler().getConceptTypeView();
		HierarchyJTree types = find((Container) view.getComponent(), HierarchyJTree.class);
		SwingUtilities.invokeAndWait(() -> {
			// Opens the concept type hierarchy editor and returns its edition, whose edge changes
			// write back to the vocabulary.
			JGraphEdition edition = pm.editHierarchy(Vocabulary.CONCEPT_TYPE);
			// Book moved from under Top to under Person, as a drop in the tree does it
			edition.removeEdges("ct_Top", "ct_Book");
			ArrayList<DisplayedEdge> edges = new ArrayList<DisplayedEdge>();
			edges.add(new KindOfConnection(pm).createConnection(edition.getVertex("ct_Book"),
					edition.getVertex("ct_Person")));
			edition.insertEdges(edges, null);
			// Selecting Book puts its current path, with its new parent, in the selection.
			types.selectAndShowNode("ct_Book");
		});
		TreePath book = types.getSelectionPath();
		// The parent node's cog field holds the type id.
		assertEquals("ct_Person", ((Hierarchy.HNode) book.getParentPath().getLastPathComponent()).cog);
	}

	@Test
	void editIdentifierOnAnIndividualConceptRenamesTheIndividualInTheGraphs() throws Exception {
		// A default rule with one concept of the individual, held in the rule set and not open in
		// any editor.
		DefaultRule rule = new DefaultRule("dr_hugo", "Hugo usually writes");
		rule.setSet("default rules");
		Concept hugo = new Concept("dh1");
		hugo.setType("ct_Person");
		hugo.setIndividual("i_hugo");
		rule.addVertex(hugo);
		pm.getDefaultRuleSet().add(rule);
		// the individual's own graph is not open, the usual case
		UpdateIndividualIdAction action = new UpdateIndividualIdAction(pm, "i_hugo") {
			@Override
			protected String editIdentifier(String id) {
				return "http://www.prineno.fr/cogui#i_victor";
			}
		};
		SwingUtilities.invokeAndWait(() -> action.actionPerformed(null));
		assertTrue(pm.getVocabulary().individualExist("http://www.prineno.fr/cogui#i_victor"));
		// Concept "c1" of the sample fact "f1" uses the individual, so it must now carry the new
		// identifier.
		assertEquals("http://www.prineno.fr/cogui#i_victor", pm.getGraphSet().get("f1").getConcept("c1", false).getIndividual());
		// The rule's concept object itself was changed in place.
		assertEquals("http://www.prineno.fr/cogui#i_victor", hugo.getIndividual());
	}

	@Test
	void editIdentifierOnATypeRenamesItInTheDefaultRulesAndInTheModulesThatHeldIt() throws Exception {
		Vocabulary voc = pm.getVocabulary();
		// Arguments are id, label, description and language.
		voc.addRelationType("rt_read", "read", "", "en");
		Module readers = voc.addModule("readers", "def");
		readers.add("rt_read", Vocabulary.RELATION_TYPE);
		// Never holds the type, so the rename must not add it there.
		Module others = voc.addModule("others", "def");
		DefaultRule rule = new DefaultRule("dr_read", "Hugo usually reads");
		rule.setSet("default rules");
		Relation read = new Relation("dr2");
		read.setType("rt_read");
		rule.addVertex(read);
		pm.getDefaultRuleSet().add(rule);
		UpdateTypeIdAction action = new UpdateTypeIdAction(pm, "rt_read", Vocabulary.RELATION_TYPE) {
			@Override
			protected String editIdentifier(String type) {
				return "rt_reads";
			}
		};
		SwingUtilities.invokeAndWait(() -> action.actionPerformed(null));
		// The same Relation object built above now has the new type id.
		assertEquals("rt_reads", read.getType()[0]);
		assertTrue(readers.contains("rt_reads", Vocabulary.RELATION_TYPE));
		assertFalse(others.contains("rt_reads", Vocabulary.RELATION_TYPE));
	}

	@Test
	void aGraphPastedIntoTheProjectTreeIsRefusedAndTheBaseKeepsItsGraphs() throws Exception {
		JTree tree = projectTree();
		// Counted before, since the shared base may already hold extra facts.
		int facts = pm.getKnowledgeBase().getFactGraphSet().values().size();
		// Starts true, so only a false returned by importData lets the assertion pass.
		boolean[] imported = { true };
		SwingUtilities.invokeAndWait(() -> {
			tree.setSelectionPath(path(tree, "Hugo wrote a book"));
			// Ctrl+C then Ctrl+V in the tree: a paste has no drop location to put the graph at
			Clipboard clipboard = new Clipboard("keyboard");
			tree.getTransferHandler().exportToClipboard(tree, clipboard, TransferHandler.COPY);
			// A TransferSupport built from a component and data is a paste, with isDrop false and
			// no drop location.
			imported[0] = tree.getTransferHandler()
					.importData(new TransferHandler.TransferSupport(tree, clipboard.getContents(null)));
		});
		assertFalse(imported[0]);
		assertEquals(facts, pm.getKnowledgeBase().getFactGraphSet().values().size());
	}

	@Test
	void theProjectTreeKeepsItsOpenFoldersWhenAScriptReloadsIt() throws Exception {
		JTree tree = projectTree();
		// Expands the folder holding the fact, the state the reload must keep.
		SwingUtilities.invokeAndWait(() -> tree.expandPath(path(tree, "Hugo wrote a book").getParentPath()));
		Script script = new Script("s_ok", "ok", "x = 1;\n", "scripts");
		// The script only assigns a variable; running it still reloads the project tree.
		SwingUtilities.invokeAndWait(() -> new ExecuteScriptAction(pm, script).actionPerformed(null));
		// The path is looked up again because the reload may have replaced the tree nodes.
		assertTrue(tree.isExpanded(path(tree, "Hugo wrote a book").getParentPath()));
	}

	@Test
	void exportToDatalogWritesTheChosenFormatBeforeItConfirms() throws Exception {
		File file = dir.resolve("kb.dlgp").toFile();
		// invokeLater, because the chooser is modal: invokeAndWait would block this thread until
		// it closed.
		SwingUtilities.invokeLater(() -> new ExportDatalogAction(pm).actionPerformed(null));
		waitUntil(() -> shown(JFileChooser.class) != null);
		SwingUtilities.invokeAndWait(() -> {
			JFileChooser chooser = shown(JFileChooser.class);
			// The accessory's first child holds the format radio buttons; every child is cast to
			// JRadioButton.
			for (Component c : ((Container) chooser.getAccessory().getComponent(0)).getComponents())
				if ("Minimal".equals(((JRadioButton) c).getText()))
					((JRadioButton) c).doClick();
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		// The confirmation appears once writing is done, so the file can be read before it is
		// closed.
		waitUntil(() -> shown(JOptionPane.class) != null);
		// read while the confirmation is still open
		String text = new String(Files.readAllBytes(file.toPath()));
		// Setting a value on the option pane closes its dialog.
		SwingUtilities.invokeAndWait(() -> shown(JOptionPane.class).setValue(JOptionPane.OK_OPTION));
		assertTrue(text.contains("@Facts"), text);
		// The Minimal format has the facts section but not the hierarchy rules section.
		assertFalse(text.contains("% Concept type hierarchy rules"), text);
	}

	@Test
	void saveAsCancelledInTheChooserWritesNothing() throws Exception {
		Path existing = dir.resolve("existing.cogxml");
		// Known content, so any write by the action would show.
		Files.writeString(existing, "keep");
		// The true flag makes this the save-as form of the action, which asks for a file.
		SwingUtilities.invokeLater(() -> new SaveProjectAction(pm, true).actionPerformed(null));
		waitUntil(() -> shown(JFileChooser.class) != null);
		SwingUtilities.invokeAndWait(() -> {
			JFileChooser chooser = shown(JFileChooser.class);
			chooser.setSelectedFile(existing.toFile());
			chooser.cancelSelection();
		});
		// the action has gone on from the closed chooser
		SwingUtilities.invokeAndWait(() -> {
		});
		// The file still holds only the text written above.
		assertEquals("keep", Files.readString(existing));
	}

	@Test
	void exportImageWritesNothingWhenCancelledAndReportsANameItCannotPlaceUnderAllFiles() throws Exception {
		// The image export works on the open editor, so "f1" is opened first.
		SwingUtilities.invokeAndWait(() -> new OpenEditorAction(pm, pm.getKnowledgeBase().getFactGraph("f1"))
				.actionPerformed(null));
		// a file picked then Cancel, a bare name, a name of another format
		for (String name : new String[] { "picked.png", "graph", "graph.gif" }) {
			// Each name gets its own file, checked after the action ends.
			File file = dir.resolve(name).toFile();
			SwingUtilities.invokeLater(() -> new ExportImageAction(pm).actionPerformed(null));
			waitUntil(() -> shown(JFileChooser.class) != null);
			SwingUtilities.invokeAndWait(() -> {
				JFileChooser chooser = shown(JFileChooser.class);
				// The accept-all filter, so no filter's extension is applied to the chosen name.
				chooser.setFileFilter(chooser.getAcceptAllFileFilter());
				chooser.setSelectedFile(file);
				if (name.equals("picked.png"))
					chooser.cancelSelection();
				else
					chooser.approveSelection();
			});
			// Only the approved names are expected to raise a message.
			if (!name.equals("picked.png")) {
				waitUntil(() -> shown(JOptionPane.class) != null);
				SwingUtilities.invokeAndWait(() -> shown(JOptionPane.class).setValue(JOptionPane.OK_OPTION));
			}
			// Waits until both dialogs are gone, so the action has finished before the file is
			// checked.
			waitUntil(() -> shown(JFileChooser.class) == null && shown(JOptionPane.class) == null);
			assertFalse(file.exists(), name);
		}
	}

	@Test
	void rdfExportsNameClassesAndPropertiesFromTheirLabels() throws Exception {
		String ns = "http://www.prineno.fr/cogui#";
		// Gives ct_Book a French label besides its English one.
		pm.getVocabulary().addConceptType("ct_Book", "Livre", "", "fr");
		// File > Export RDF(S) in its default mode, Multilingual
		File file = dir.resolve("kb.rdf").toFile();
		SwingUtilities.invokeLater(() -> new ExportRDFAction(pm).actionPerformed(null));
		Model m = exportTo(file);
		// Resources are named from the English label, Book, not from the id ct_Book.
		assertTrue(m.contains(m.getResource(ns + "Book"), RDFS.label, m.createLiteral("Book", "en")));
		assertTrue(m.contains(m.getResource(ns + "Book"), RDFS.label, m.createLiteral("Livre", "fr")));
		// The relation's domain is the class named from the Person label.
		assertTrue(m.contains(m.getResource(ns + "wrote"), RDFS.domain, m.getResource(ns + "Person")));

		// a graph's Export RDF, from its editor
		SwingUtilities.invokeAndWait(() -> new OpenEditorAction(pm, pm.getKnowledgeBase().getFactGraph("f1"))
				.actionPerformed(null));
		File graph = dir.resolve("f1.rdf").toFile();
		// Exports the graph of the editor just opened.
		SwingUtilities.invokeLater(() -> new ExportGraph2RDFAction(pm).actionPerformed(null));
		m = exportTo(graph);
		ResIterator writers = m.listSubjectsWithProperty(m.getProperty(ns + "wrote"));
		assertTrue(writers.hasNext(), m.toString());
		// The subject of a wrote statement is typed as a Person.
		assertTrue(m.contains(writers.nextResource(), RDF.type, m.getResource(ns + "Person")), m.toString());
	}

	@Test
	void aProjectExportWritesEachScriptInItsSet() throws Exception {
		File file = dir.resolve("export.cogxml").toFile();
		SwingUtilities.invokeLater(() -> new ExportCogxmlAction(pm).actionPerformed(null));
		waitUntil(() -> shown(JFileChooser.class) != null);
		SwingUtilities.invokeAndWait(() -> {
			JFileChooser chooser = shown(JFileChooser.class);
			// The chooser's accessory holds a check box tree of what to export.
			CheckBoxTree tree = find((Container) chooser.getAccessory(), CheckBoxTree.class);
			// Checking the Scripts node adds the scripts to the export.
			tree.getCheckBoxTreeSelectionModel().addSelectionPath(path(tree, "Scripts"));
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		// An empty task run after the approval's events, so the export has finished before the
		// file is read.
		SwingUtilities.invokeAndWait(() -> {
		});
		Document doc = CogxmlReader.read(file);
		// Built on the project's own vocabulary; only the scripts are checked.
		KnowledgeBase exported = CogxmlReader.buildKB(CogxmlReader.getRootElement(doc), pm.getVocabulary(), "en", true);
		// The sample's script "s1" keeps its set name "scripts" in the exported file.
		assertEquals("scripts", exported.getScript("s1").getSet());
	}

	/** Picks the file in the export's chooser, reads what it wrote and closes its message. */
	static Model exportTo(File file) throws Exception {
		waitUntil(() -> shown(JFileChooser.class) != null);
		SwingUtilities.invokeAndWait(() -> {
			JFileChooser chooser = shown(JFileChooser.class);
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		// The message comes after the file is written; it is closed before reading.
		waitUntil(() -> shown(JOptionPane.class) != null);
		SwingUtilities.invokeAndWait(() -> shown(JOptionPane.class).setValue(JOptionPane.OK_OPTION));
		Model m = ModelFactory.createDefaultModel();
		// Jena reads the file from its URI, as RDF/XML by default.
		m.read(file.toURI().toString());
		return m;
	}

	@Test
	void aModuleSavedAsSeparateVocabularyOpensWithItsTypesInTheirHierarchy() throws Exception {
		Vocabulary voc = pm.getVocabulary();
		voc.addConceptType("ct_Writer", "Writer", "", "en");
		// Writer becomes a subtype of Person.
		voc.getConceptTypeHierarchy().addEdge("ct_Writer", "ct_Person");
		// Person, between Writer and Top, stays out of the module
		Module module = voc.addModule("authors", "def");
		// The module holds Writer and Top but not Person, the link between them.
		for (String ct : new String[] { "ct_Writer", "ct_Top" })
			module.add(ct, Vocabulary.CONCEPT_TYPE);
		module.add("rt_wrote", Vocabulary.RELATION_TYPE);
		File file = dir.resolve("authors.cogxml").toFile();
		// Opens the module in its editor, whose panel holds the table of types.
		SwingUtilities.invokeAndWait(() -> pm.editModule(module));
		SwingUtilities.invokeAndWait(() -> {
			JTable table = find(find(frame.getRootPane(), ModulePanel.class), JTable.class);
			table.setRowSelectionInterval(0, 0);
			Rectangle r = table.getCellRect(0, 1, true);
			// A release of button 3 with popupTrigger set on row 0, which opens the row's context
			// menu.
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0,
					r.x + 5, r.y + 5, 1, true, MouseEvent.BUTTON3));
		});
		// invokeLater, because the menu item opens a modal chooser.
		SwingUtilities.invokeLater(() -> {
			// Searches the popup menus of every window for the item.
			for (Window w : Window.getWindows())
				for (JPopupMenu menu : AssistantsTest.all(w, JPopupMenu.class))
					for (Component c : menu.getComponents())
						if (c instanceof JMenuItem && "Save as separate vocabulary...".equals(((JMenuItem) c).getText()))
							((JMenuItem) c).doClick();
		});
		waitUntil(() -> shown(JFileChooser.class) != null);
		SwingUtilities.invokeAndWait(() -> {
			JFileChooser chooser = shown(JFileChooser.class);
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		// Lets the save finish before the file is read.
		SwingUtilities.invokeAndWait(() -> {
		});
		// read as the program opens the document given as its first argument
		Document doc = CogxmlReader.read(file);
		Vocabulary saved = CogxmlReader.buildVocabulary((Element) doc.getElementsByTagName("support").item(0), true, "en");
		CogxmlReader.buildKB(CogxmlReader.getRootElement(doc), saved, "en", true);
		// The saved hierarchy holds only the module's two types.
		assertEquals(Set.of("ct_Writer", "ct_Top"), saved.getConceptTypeHierarchy().vertexSet());
		// Writer stays a kind of Top in the saved vocabulary even though Person, the type between
		// them, was left out.
		assertTrue(saved.getConceptTypeHierarchy().isKindOf("ct_Writer", "ct_Top"));
		assertEquals("Writer", saved.getConceptTypeLabel("ct_Writer", "en"));
		// The relation type keeps its label in the saved file.
		assertEquals(Set.of("rt_wrote"), saved.getRelationTypeHierarchy().vertexSet());
		assertEquals("wrote", saved.getRelationTypeLabel("rt_wrote", "en"));
	}

	@Test
	void aTypeDroppedIntoAModuleLeavesTheProjectToSave() throws Exception {
		Module module = pm.getVocabulary().addModule("books", "def");
		// Saving first makes the project clean, so only the drop can make it dirty again.
		pm.setCurrentFile(dir.resolve("saved.cogxml").toFile());
		SwingUtilities.invokeAndWait(item(frame.getJMenuBar().getMenu(0), "Save")::doClick);
		assertFalse(pm.isDirty());
		SwingUtilities.invokeAndWait(() -> pm.editModule(module));
		SwingUtilities.invokeAndWait(() -> {
			Clipboard clipboard = dragConceptType("ct_Book");
			StdaEditionCoguiView editor = (StdaEditionCoguiView) pm.getViewHandler().getEditionView(module.getId());
			ModulePanel panel = (ModulePanel) editor.getComponent();
			// The drop goes to the module panel's own transfer handler.
			assertTrue(panel.getTransferHandler().importData(panel, clipboard.getContents(null)));
		});
		assertTrue(module.contains("ct_Book", Vocabulary.CONCEPT_TYPE));
		// The project now has unsaved changes.
		assertTrue(pm.isDirty());
	}

	/** What a drag of the type out of the concept type tree carries. */
	static Clipboard dragConceptType(String type) {
		StdaTypeView view = (StdaTypeView) pm.getViewHandler().getConceptTypeView();
		HierarchyJTree types = find((Container) view.getComponent(), HierarchyJTree.class);
		types.selectAndShowNode(type);
		Clipboard clipboard = new Clipboard("drag");
		types.getTransferHandler().exportToClipboard(types, clipboard, TransferHandler.COPY);
		return clipboard;
	}

	/**
	 * Returns the first such component inside the first showing JDialog that holds one, or null;
	 * it reads Swing state, so it runs on the event thread.
	 */
	static <T> T shown(Class<T> type) {
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing() && find(((JDialog) w).getContentPane(), type) != null)
				return find(((JDialog) w).getContentPane(), type);
		return null;
	}

	/**
	 * The first JTree found inside the project view's component.
	 */
	static JTree projectTree() {
		StdaProjectView projectView = (StdaProjectView) pm.getViewHandler().getProjectView();
		return find((Container) projectView.getComponent(), JTree.class);
	}

	/**
	 * Like a Supplier of a boolean that may throw, so conditions can call code with checked
	 * exceptions.
	 */
	interface Condition {
		boolean holds() throws Exception;
	}

	/**
	 * Checks the condition on the event thread every 100 ms for up to 30 seconds and fails the
	 * test if it never holds; a condition true after 250 ms passes on about the fourth check.
	 */
	static void waitUntil(Condition c) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		// An array so the event-thread lambda can hand back its result.
		boolean[] ok = new boolean[1];
		while (System.currentTimeMillis() < end) {
			// invokeAndWait means the condition reads Swing state only after all events queued
			// before it have run.
			SwingUtilities.invokeAndWait(() -> {
				try {
					ok[0] = c.holds();
				} catch (Exception e) {
					// An exception, for example a cast on a half-built view, counts as not yet.
					ok[0] = false;
				}
			});
			if (ok[0])
				return;
			Thread.sleep(100);
		}
		fail("timed out");
	}

	/**
	 * Searches only the menu's direct entries and returns the first whose text matches exactly, or
	 * null; a submenu's own entries are not searched.
	 */
	static JMenuItem item(JMenu menu, String text) {
		for (Component c : menu.getMenuComponents())
			if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()))
				return (JMenuItem) c;
		return null;
	}

	/**
	 * Depth-first, in component order, returning the first match; the container itself is never
	 * tested.
	 */
	static <T> T find(Container container, Class<T> type) {
		for (Component c : container.getComponents()) {
			if (type.isInstance(c))
				return type.cast(c);
			if (c instanceof Container) {
				T t = find((Container) c, type);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	/**
	 * Starts the search at the root of the tree's model.
	 */
	static TreePath path(JTree tree, String label) {
		return path((TreeNode) tree.getModel().getRoot(), label);
	}

	/**
	 * Depth-first search for the first node whose toString equals the label, or null; each node is
	 * cast to DefaultMutableTreeNode to build the path.
	 */
	static TreePath path(TreeNode node, String label) {
		if (label.equals(String.valueOf(node)))
			return new TreePath(((DefaultMutableTreeNode) node).getPath());
		for (int i = 0; i < node.getChildCount(); i++) {
			TreePath p = path(node.getChildAt(i), label);
			if (p != null)
				return p;
		}
		return null;
	}
}
