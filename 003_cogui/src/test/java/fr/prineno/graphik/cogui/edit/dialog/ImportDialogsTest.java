/*
 * Starts the whole program through `CoguiApplication.main` and waits until the project manager
 * reports a new, showing project. It then builds each File-menu import dialog on the event thread,
 * fills its file field and clicks its buttons. Each case then inspects the project's knowledge
 * base, vocabulary or project tree. Input files are written to a per-test temporary directory.
 * Projects started from the command line load the sample resource first, so the imports can be
 * checked against existing graphs and scripts with clashing ids. After each case the project frame
 * is disposed.
 */
package fr.prineno.graphik.cogui.edit.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.KnowledgeBase;
import fr.prineno.graphik.cogui.appli.stda.CoguiApplication;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.project.ProjectManager;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The COGXML, Datalog+ and RDF(S) imports of the File menu, run through their dialogs in the started
 * program.
 */
@Timeout(90)
class ImportDialogsTest {

	@TempDir
	Path dir;

	/**
	 * The project the started program shows. `start` sets it and `stop` disposes its frame.
	 */
	ICoguiProject pm;

	/**
	 * Polls every 100 ms for up to 30 s until the current project differs from the one before, is
	 * non-null and has a showing frame. When a file argument was given, it also waits for a
	 * knowledge base. `pm` is read even after a timeout, and the assertion then reports that
	 * nothing started.
	 */
	void start(String... args) throws Exception {
		ICoguiProject before = ProjectManager.instance().getCurrentEnvironment();
		CoguiApplication.main(args);
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			ICoguiProject p = ProjectManager.instance().getCurrentEnvironment();
			if (p != before && p != null && p.getFrame().isShowing()
					&& (args.length == 0 || p.getKnowledgeBase() != null))
				break;
			Thread.sleep(100);
		}
		pm = ProjectManager.instance().getCurrentEnvironment();
		assertTrue(pm != before, "the program did not start");
		// the command line project is loaded in a later turn of the event queue
		SwingUtilities.invokeAndWait(() -> {
		});
	}

	@AfterEach
	void stop() throws Exception {
		// `pm` stays null when `start` was never reached or `main` threw.
		if (pm != null)
			SwingUtilities.invokeAndWait(((JFrame) pm.getFrame())::dispose);
	}

	@Test
	void datalogImportCreatesANewProjectWithItsFactsAndTypes() throws Exception {
		start();
		Path file = dir.resolve("kb.dlgp");
		// One fact graph labelled f1 with two `person` atoms and one `knows` atom. The assertions
		// expect the label, a concept type and a relation type from it.
		Files.writeString(file, "@facts\n[f1] person(bob), knows(bob, alice), person(alice).\n");
		SwingUtilities.invokeAndWait(() -> {
			ImportDatalogDialog dialog = new ImportDatalogDialog(pm);
			fileCombo(dialog).setSelectedItem(file.toString());
			button(dialog, "Create new project").doClick();
		});
		KnowledgeBase kb = pm.getKnowledgeBase();
		assertTrue(kb.getFactGraphSet().labelExist("f1"), names(kb));
		assertNotNull(pm.getVocabulary().getConceptTypeId("person", pm.getLanguage()));
		assertNotNull(pm.getVocabulary().getRelationTypeId("knows", pm.getLanguage()));
	}

	@Test
	void turtleImportAddsItsTypesAndGraphsToTheOpenProject() throws Exception {
		start(getClass().getResource("/sample.cogxml").toString());
		// Fact graphs before the import, compared with the count afterwards.
		int facts = count(pm.getKnowledgeBase());
		Path file = dir.resolve("zoo.ttl");
		// A subclass axiom, two typed individuals and one `ex:feeds` property. `Dog` is expected
		// to become a concept type.
		Files.writeString(file, "@prefix rdfs: <http://www.w3.org/2000/01/rdf-schema#> .\n"
				+ "@prefix ex: <http://ex.org/zoo#> .\n"
				+ "ex:Dog rdfs:subClassOf ex:Animal .\n"
				+ "ex:rex a ex:Dog .\n"
				+ "ex:bob a ex:Person ; ex:feeds ex:rex .\n");
		SwingUtilities.invokeAndWait(() -> {
			ImportRDFDialog dialog = new ImportRDFDialog(pm, "natural");
			fileCombo(dialog).setSelectedItem(file.toString());
			// The Turtle button is clicked before the add button, so the file is read with that
			// choice in effect.
			button(dialog, "Turtle").doClick();
			button(dialog, "Add to current project").doClick();
		});
		assertNotNull(pm.getVocabulary().getConceptTypeId("Dog", pm.getLanguage()));
		assertTrue(count(pm.getKnowledgeBase()) > facts, names(pm.getKnowledgeBase()));
		// the project's own facts stay
		assertTrue(pm.getKnowledgeBase().getFactGraphSet().labelExist("Hugo wrote a book"));
	}

	@Test
	void cogxmlImportAddsTheFileGraphsToTheOpenProject() throws Exception {
		start(getClass().getResource("/sample.cogxml").toString());
		Path file = dir.resolve("more.cogxml");
		// An empty vocabulary and one fact graph f9 in the set "more", holding one concept of type
		// `ct_Book`.
		Files.writeString(file, "<cogxml><support name=\"vocabulary\"/>"
				+ "<graph id=\"f9\" label=\"another book\" nature=\"fact\" set=\"more\">"
				+ "<concept id=\"c9\" idType=\"ct_Book\"/></graph></cogxml>");
		importCogxml(file.toString());
		assertTrue(pm.getKnowledgeBase().getFactGraphSet().labelExist("another book"), names(pm.getKnowledgeBase()));
		assertTrue(pm.getKnowledgeBase().getFactGraphSet().labelExist("Hugo wrote a book"));
	}

	@Test
	void cogxmlImportKeepsTheProjectGraphsWhoseIdsTheFileAlsoUses() throws Exception {
		start(getClass().getResource("/sample.cogxml").toString());
		// its facts f1 and f2, its query q1 and its rule rule1 have the sample's ids
		String file = new java.io.File(getClass().getResource("/assistants.cogxml").toURI()).getPath();
		importCogxml(file);
		KnowledgeBase kb = pm.getKnowledgeBase();
		for (String fact : List.of("Hugo wrote a book", "a person", "Hugo wrote a book twice", "Zola wrote and read a book"))
			assertTrue(kb.getFactGraphSet().labelExist(fact), fact + " in " + names(kb));
		// Three query graphs in all: the sample's `q1` is kept beside the file's queries, even
		// though the ids clash.
		assertEquals(3, kb.getQueryGraphSet().values().size());
		assertTrue(kb.getRuleSet().labelExist("every person wrote a book"));
		assertTrue(kb.getRuleSet().labelExist("a writer reads his book"));
	}

	@Test
	void cogxmlImportKeepsTheProjectScriptWhoseIdTheFileAlsoUses() throws Exception {
		start(getClass().getResource("/sample.cogxml").toString());
		// the sample's script "count" is s1
		Path file = dir.resolve("scripts.cogxml");
		Files.writeString(file, "<cogxml><scripts>"
				+ "<script id=\"s1\" name=\"hello\" set=\"scripts\">print(\"hello\");</script>"
				+ "<script id=\"s2\" name=\"greet\" set=\"scripts\">print(\"greet\");</script>"
				+ "</scripts><support name=\"vocabulary\"/></cogxml>");
		importCogxml(file.toString());
		KnowledgeBase kb = pm.getKnowledgeBase();
		// Three scripts: the sample's `count` (`s1`), plus the file's `hello`, whose id `s1`
		// clashes, and `greet`.
		assertEquals(3, kb.getScripts().size());
		for (String script : List.of("count", "hello", "greet"))
			assertNotNull(kb.searchScriptByLabel(script, "scripts"), script);
		// the tree shows the three in their set
		assertEquals(1, pm.getProjectModel().getScriptRoot().getChildCount());
		assertEquals(3, pm.getProjectModel().getScriptRoot().getChildAt(0).getChildCount());
	}

	/** File > Import Cogui project ...: the file typed in the dialog, added to the open project. */
	void importCogxml(String file) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			ImportCOGXMLDialog dialog = new ImportCOGXMLDialog(pm);
			// The dialog's first text field takes the path.
			find(dialog.getContentPane(), JTextField.class).get(0).setText(file);
			button(dialog, "Add to current project").doClick();
		});
	}

	/**
	 * Counts fact graphs. The iterator advances in the loop's update clause because the body only
	 * increments.
	 */
	static int count(KnowledgeBase kb) {
		int n = 0;
		for (Iterator<CGraph> it = kb.getFactGraphSet().iteratorGraphs(); it.hasNext(); it.next())
			n++;
		return n;
	}

	/**
	 * Fact graph names, used as assertion messages so a failure shows what the base holds.
	 */
	static String names(KnowledgeBase kb) {
		List<String> names = new ArrayList<String>();
		for (Iterator<CGraph> it = kb.getFactGraphSet().iteratorGraphs(); it.hasNext();)
			names.add(it.next().getName());
		return names.toString();
	}

	/**
	 * The first editable combo box is taken as the file field. `fail` throws, and its generic
	 * return type lets it end the method.
	 */
	static JComboBox fileCombo(JDialog dialog) {
		for (JComboBox c : find(dialog.getContentPane(), JComboBox.class))
			if (c.isEditable())
				return c;
		return fail("no file field");
	}

	/**
	 * The first button, in depth-first order, whose text equals `text` exactly. `fail` throws when
	 * none matches.
	 */
	static AbstractButton button(JDialog dialog, String text) {
		for (AbstractButton b : find(dialog.getContentPane(), AbstractButton.class))
			if (text.equals(b.getText()))
				return b;
		return fail("no button " + text);
	}

	/**
	 * Collects every descendant of the given type in pre-order. A matching container is added and
	 * is also searched inside.
	 */
	static <T> List<T> find(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(find((Container) child, type));
		}
		return found;
	}
}
