/*
 * Drives the real preferences dialog on the Swing event thread and checks what it stores in the
 * user preference node. Before each test the keys that start with the application prefix are
 * saved, and after it they are put back, so edits made by a test do not stay in the user's stored
 * preferences. Pages, check boxes and buttons are found by walking the dialog's component tree. OK
 * must store every page, Cancel must store nothing, and a new dialog must show the stored values.
 * The last test starts the whole application and checks that a stored colour reaches the cells of
 * an open graph editor without marking the project dirty.
 */
package fr.prineno.graphik.cogui.edit.prefs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.prineno.graphik.cogui.appli.stda.CoguiApplication;
import fr.prineno.graphik.cogui.edit.dialog.PreferencesDialog;
import fr.prineno.graphik.cogui.edit.edition.CGraphEdition;
import fr.prineno.graphik.cogui.edit.edition.CoguiJGraph;
import fr.prineno.graphik.cogui.edit.edition.gobject.ConceptVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedVertex;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.project.ProjectManager;
import fr.prineno.graphik.cogui.edit.util.Preferences;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.jgraph.graph.GraphConstants;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The preference pages as the preferences dialog shows them: what a page edits is stored by OK,
 * dropped by Cancel, and shown again by the next dialog.
 */
class PreferencesDialogTest {

	/**
	 * Holds each prefixed key with its value as it was before the test; restoreUserPreferences
	 * reads it back.
	 */
	private final Map<String, String> saved = new HashMap<String, String>();

	private JFrame frame;

	@BeforeEach
	void keepUserPreferences() throws Exception {
		java.util.prefs.Preferences root = java.util.prefs.Preferences.userRoot();
		for (String key : root.keys())
			if (key.startsWith(Preferences.prefixPref))
				saved.put(key, root.get(key, null));
		frame = new JFrame();
	}

	@AfterEach
	void restoreUserPreferences() throws Exception {
		java.util.prefs.Preferences root = java.util.prefs.Preferences.userRoot();
		// Keys the test created are removed first, and then every saved value is written back over
		// whatever the test left.
		for (String key : root.keys())
			if (key.startsWith(Preferences.prefixPref) && !saved.containsKey(key))
				root.remove(key);
		for (Map.Entry<String, String> e : saved.entrySet())
			root.put(e.getKey(), e.getValue());
		frame.dispose();
	}

	@Test
	void okStoresEveryPageAndTheNextDialogShowsIt() throws Exception {
		Color chosen = new Color(0x12, 0x34, 0x56);
		// The current values are read first and the test sets their opposites, so it changes the
		// stored state whatever it was.
		boolean grid = Preferences.showGridCGraph();
		boolean cycles = Preferences.allowCycles();
		Color concept = Preferences.backgroundColorConcept();
		onEdt(() -> {
			PreferencesDialog dialog = new PreferencesDialog(frame);
			// 3 solver pages, 5 general ones, 9 appearance ones
			assertEquals(17, find(dialog, PropertyOptionPanel.class).size());
			((AppearanceConcept) page(dialog, AppearanceRelation.class)).buttonBackground.setColor(chosen);
			((FactGraphEditorProperty) page(dialog, FactGraphEditorProperty.class)).checkBoxShowGrid.setSelected(!grid);
			((VocabularyProperty) page(dialog, VocabularyProperty.class)).checkBoxAllowCycles.setSelected(!cycles);
			// doClick runs the OK handler at once on the event thread, so the values are stored
			// before onEdt returns.
			button(dialog, "OK").doClick();
		});
		assertEquals(chosen, Preferences.backgroundColorRelation());
		assertEquals(!grid, Preferences.showGridCGraph());
		assertEquals(!cycles, Preferences.allowCycles());
		// the other kinds keep their own colours
		assertEquals(concept, Preferences.backgroundColorConcept());

		onEdt(() -> {
			PreferencesDialog dialog = new PreferencesDialog(frame);
			// A second dialog must load its pages from the stored preferences, not from the first
			// dialog.
			assertEquals(chosen, ((AppearanceConcept) page(dialog, AppearanceRelation.class)).buttonBackground.getColor());
			assertEquals(!grid, ((FactGraphEditorProperty) page(dialog, FactGraphEditorProperty.class)).checkBoxShowGrid.isSelected());
			dialog.dispose();
		});
	}

	@Test
	void cancelStoresNothing() throws Exception {
		// Cancel must leave both the colour and the syntax theme exactly as they were read here.
		Color before = Preferences.borderColorConcept();
		String theme = Preferences.getSyntaxTheme();
		onEdt(() -> {
			PreferencesDialog dialog = new PreferencesDialog(frame);
			((AppearanceConcept) page(dialog, AppearanceConcept.class)).buttonBorder.setColor(Color.orange);
			((SyntaxThemeProperty) page(dialog, SyntaxThemeProperty.class)).jCombo.setSelectedIndex(3);
			button(dialog, "Cancel").doClick();
		});
		assertEquals(before, Preferences.borderColorConcept());
		assertEquals(theme, Preferences.getSyntaxTheme());
	}

	@Test
	@Timeout(90)
	void aColourStoredByOkShowsInTheOpenGraphEditor() throws Exception {
		// The environment current before start-up is kept so the loop below can wait for a
		// different one.
		ICoguiProject before = ProjectManager.instance().getCurrentEnvironment();
		String url = getClass().getResource("/sample.cogxml").toString();
		CoguiApplication.main(new String[] { url });
		ICoguiProject project = null;
		// Polls every 100 ms until the started application has a new project with a loaded
		// knowledge base; the 90-second timeout stops the test if that never happens.
		while (project == null || project == before || project.getKnowledgeBase() == null) {
			Thread.sleep(100);
			project = ProjectManager.instance().getCurrentEnvironment();
		}
		ICoguiProject started = project;
		Color chosen = new Color(0x20, 0x80, 0x40);
		try {
			onEdt(() -> {
				CGraphEdition edition = started.editGraph("f1");
				PreferencesDialog dialog = new PreferencesDialog((JFrame) started.getFrame());
				AppearanceConcept concept = (AppearanceConcept) page(dialog, AppearanceConcept.class);
				concept.buttonBackground.setColor(chosen);
				// With the gradient off, each concept cell's background attribute must equal the
				// chosen colour exactly.
				concept.checkBoxGradient.setSelected(false);
				button(dialog, "OK").doClick();
				CoguiJGraph jgraph = (CoguiJGraph) edition.getComponent();
				int concepts = 0;
				for (DisplayedVertex v : edition.getAllVertices())
					if (v instanceof ConceptVertex) {
						concepts++;
						// The colour is read from the attributes of the JGraph cell that draws the
						// vertex, which is what the editor shows.
						assertEquals(chosen, GraphConstants.getBackground(jgraph.getGraphCell(v).getAttributes()));
					}
				assertTrue(concepts > 0);
				assertFalse(started.isDirty(), "a redraw is no edit");
			});
		} finally {
			// The frame is disposed even when an assertion fails, so the started application does
			// not stay open.
			onEdt(((JFrame) started.getFrame())::dispose);
		}
	}

	/**
	 * Classes are compared exactly, not with instanceof, so asking for the relation page does not
	 * return the concept page or the other way round.
	 */
	private static CoguiPref page(Container dialog, Class<? extends CoguiPref> type) {
		for (PropertyOptionPanel panel : find(dialog, PropertyOptionPanel.class))
			if (panel.pref.getClass() == type)
				return panel.pref;
		throw new AssertionError("no page " + type.getSimpleName());
	}

	/**
	 * Returns the first button in tree order whose text equals the given text.
	 */
	private static AbstractButton button(Container dialog, String text) {
		for (AbstractButton b : find(dialog, AbstractButton.class))
			if (text.equals(b.getText()))
				return b;
		throw new AssertionError("no button " + text);
	}

	/**
	 * Searches depth first: each child is tested before its own descendants are searched, and
	 * nested matches are included.
	 */
	private static <T> List<T> find(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(find((Container) child, type));
		}
		return found;
	}

	/**
	 * invokeAndWait blocks until r has finished. An assertion failure inside r comes back as an
	 * InvocationTargetException, which fails the test.
	 */
	private static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}
}
