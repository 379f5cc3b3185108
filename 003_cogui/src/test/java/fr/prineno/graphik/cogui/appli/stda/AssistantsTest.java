/*
 * End-to-end UI tests of the assistants. Each test launches the whole application on the
 * assistants.cogxml resource, waits until the frame title ends with its URL and the task view
 * shows the assistant card, then clicks through an assistant's panels and checks cards, result
 * counts and graphs. All Swing access goes through invokeAndWait, and waitUntil polls each
 * condition on the event thread. Components are found by walking the container tree, and tree
 * nodes by their displayed text.
 */
package fr.prineno.graphik.cogui.appli.stda;

import static org.junit.jupiter.api.Assertions.*;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogui.appli.stda.view.AssistantEditionView2;
import fr.prineno.graphik.cogui.appli.stda.view.StdaTaskView;
import fr.prineno.graphik.cogui.edit.assistant.GraphAnalyseAssistant;
import fr.prineno.graphik.cogui.edit.assistant.MongoDBAssistant;
import fr.prineno.graphik.cogui.edit.assistant.SimpleQueryAssistant;
import fr.prineno.graphik.cogui.edit.dialog.GraphSelectorPanel;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.mongodb.MongoDBServer;

import java.awt.Component;
import java.awt.Container;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.jidesoft.swing.CheckBoxTree;

/**
 * Starts the program on a project made for the assistants, opens them from the task view (or the
 * Assistants menu) and drives them through their panels.
 */
class AssistantsTest {

	/**
	 * Copied from the application's static field in start(), once it is set and has a knowledge
	 * base.
	 */
	ICoguiProject pm;
	StdaTaskView tasks;

	@BeforeEach
	void start() throws Exception {
		// The same URL string is later matched against the end of the frame title, which is how
		// the test knows the project has loaded.
		String url = getClass().getResource("/assistants.cogxml").toString();
		// The UI is not assumed ready when main returns; the two waits below poll until the
		// project is loaded and the assistant card is shown.
		CoguiApplication.main(new String[] { url });
		waitUntil(() -> CoguiApplication.pm != null && CoguiApplication.pm.getKnowledgeBase() != null
				&& CoguiApplication.pm.getFrame().getTitle().endsWith(url));
		pm = CoguiApplication.pm;
		tasks = (StdaTaskView) pm.getViewHandler().getTaskView();
		waitUntil(() -> StdaTaskView.ASSISTANT_CARD.equals(tasks.getCard()));
	}

	@AfterEach
	void stop() throws Exception {
		SwingUtilities.invokeAndWait(((JFrame) pm.getFrame())::dispose);
	}

	/**
	 * Clicks the task-view button whose text is the assistant name, then waits for the edition
	 * view whose id wraps that name in double underscores, e.g. name X gives __X__.
	 */
	AssistantEditionView2 open(String name) throws Exception {
		AbstractButton button = button((Container) tasks.getComponent(), name);
		SwingUtilities.invokeAndWait(button::doClick);
		waitUntil(() -> pm.getViewHandler().getEditionView("__" + name + "__") != null);
		return (AssistantEditionView2) pm.getViewHandler().getEditionView("__" + name + "__");
	}

	@Test
	void queryAssistantGoesFromSelectionToProjectionsAndBack() throws Exception {
		AssistantEditionView2 view = open(SimpleQueryAssistant.ASSISTANT_NAME);
		// In component-walk order, selectors[0] holds the query tree and selectors[1] the fact
		// check-box tree.
		List<GraphSelectorPanel> selectors = all((Container) view.getComponent(), GraphSelectorPanel.class);
		SwingUtilities.invokeAndWait(() -> {
			JTree queries = all(selectors.get(0), JTree.class).get(0);
			queries.setSelectionPath(path(queries, "who wrote a book"));
			CheckBoxTree facts = all(selectors.get(1), CheckBoxTree.class).get(0);
			// Facts are chosen by checking boxes through the check-box selection model, while
			// queries use a plain tree selection.
			facts.getCheckBoxTreeSelectionModel().addSelectionPaths(new TreePath[] {
					path(facts, "Hugo wrote a book twice"), path(facts, "Zola wrote and read a book") });
			// a change in the project redraws both selectors, which keep what was chosen
			pm.getProjectModel().nodeChanged(pm.getProjectModel().getFactRoot());
		});
		// These sizes are read after invokeAndWait has returned, so they show the selection as it
		// stands after the nodeChanged redraw.
		assertEquals(1, selectors.get(0).getGraphList().size());
		assertEquals(2, selectors.get(1).getGraphList().size());
		SwingUtilities.invokeAndWait(button((Container) view.getComponent(), "Next >")::doClick);
		// Hugo's two books and Zola's one
		assertEquals(AssistantEditionView2.RESULT_CARD, view.getCard());
		assertEquals(3, pm.getViewHandler().getResultView().getMessageCount());
		assertFalse(view.getEdition().getAllVertices().isEmpty());

		// The last "< Back" in walk order is clicked; the test relies on it being the one that
		// leads back to the selection card.
		List<AbstractButton> backs = buttons((Container) view.getComponent(), "< Back");
		SwingUtilities.invokeAndWait(backs.get(backs.size() - 1)::doClick);
		assertEquals(AssistantEditionView2.SELECT_CARD, view.getCard());
	}

	@Test
	void ruleAssistantRunsItsWorkInTheBackgroundThenShowsTheFact() throws Exception {
		AssistantEditionView2 view = open("Apply rules...");
		List<GraphSelectorPanel> selectors = all((Container) view.getComponent(), GraphSelectorPanel.class);
		SwingUtilities.invokeAndWait(() -> {
			// The loop does not know which selector holds the facts: a selector whose tree
			// contains the fact gets it as a plain selection, and the other gets the rule checked.
			for (GraphSelectorPanel selector : selectors) {
				JTree tree = all(selector, JTree.class).get(0);
				TreePath fact = path(tree, "Hugo wrote a book twice");
				if (fact != null)
					tree.setSelectionPath(fact);
				else
					((CheckBoxTree) tree).getCheckBoxTreeSelectionModel()
							.addSelectionPath(path(tree, "a writer reads his book"));
			}
		});
		SwingUtilities.invokeAndWait(button((Container) view.getComponent(), "Next >")::doClick);
		assertEquals(AssistantEditionView2.WORK_CARD, view.getCard());
		// Start is looked up inside the worker component only; the result card is then awaited by
		// polling, since the work runs in the background.
		SwingUtilities.invokeAndWait(button(view.getWorker(), "Start")::doClick);
		waitUntil(() -> AssistantEditionView2.RESULT_CARD.equals(view.getCard()));
		// the copy of the fact the rules apply to
		assertEquals(5, view.getEdition().getAllVertices().size());
		// one step applies the rule once: Hugo reads one of his books
		AbstractButton step = null;
		// The step button is matched by its tooltip, not by its text.
		for (AbstractButton button : all((Container) view.getComponent(), AbstractButton.class))
			if ("Apply rule step by step".equals(button.getToolTipText()))
				step = button;
		SwingUtilities.invokeAndWait(step::doClick);
		CGraph applied = (CGraph) view.getEdition().getEditedObject();
		// Five vertices before the step and six after it: one rule application adds one vertex and
		// exactly one relation whose first type is rt_read.
		assertEquals(6, applied.getVertexCount());
		assertEquals(1, applied.getRelations().stream().filter(r -> r.getType()[0].equals("rt_read")).count());
	}

	@Test
	void analysisFromTheMenuCountsAndFindsTheRedundantFact() throws Exception {
		// Index 3 is taken to be the Assistants menu, so reordering the menu bar breaks this
		// lookup.
		JMenu assistants = ((JFrame) pm.getFrame()).getJMenuBar().getMenu(3);
		JMenuItem item = null;
		for (Component c : assistants.getMenuComponents())
			if (c instanceof JMenuItem && "Analyze facts...".equals(((JMenuItem) c).getText()))
				item = (JMenuItem) c;
		SwingUtilities.invokeAndWait(item::doClick);
		String id = "__" + GraphAnalyseAssistant.ASSISTANT_NAME + "__";
		waitUntil(() -> pm.getViewHandler().getEditionView(id) != null);
		AssistantEditionView2 view = (AssistantEditionView2) pm.getViewHandler().getEditionView(id);
		SwingUtilities.invokeAndWait(() -> {
			CheckBoxTree facts = all((Container) view.getComponent(), CheckBoxTree.class).get(0);
			facts.getCheckBoxTreeSelectionModel().addSelectionPaths(new TreePath[] {
					path(facts, "Hugo wrote a book twice"), path(facts, "Zola wrote and read a book") });
		});
		// The report is read right after the click returns, so the analysis must complete within
		// the click on the event thread.
		SwingUtilities.invokeAndWait(button((Container) view.getComponent(), "Analyze")::doClick);
		String report = all((Container) view.getComponent(), JTextArea.class).get(0).getText();
		// The totals are the sums of the two per-graph lines checked below: 3+2 concepts, 2+2
		// relations and 1+1 individuals, with only the Hugo graph redundant.
		assertTrue(report.startsWith("2 graph(s), 5 concept(s), 4 relation(s), 2 individual(s), 1 redundant graph(s)"),
				report);
		// Hugo's second book and its relation fold onto the first
		assertTrue(report.contains("Hugo wrote a book twice: 3 concept(s), 2 relation(s), 1 individual(s), redundant (2"),
				report);
		assertTrue(report.contains("Zola wrote and read a book: 2 concept(s), 2 relation(s), 1 individual(s), irredundant"),
				report);
		assertEquals(2, pm.getViewHandler().getResultView().getMessageCount());
	}

	@Test
	void mongoAssistantStoresAFactAndReadsItBack() throws Exception {
		int port;
		// Binding port 0 lets the operating system pick a free port; the socket is closed at once
		// so the server can bind that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		MongoDBServer.main(new String[] { "" + port });
		AssistantEditionView2 view = open(MongoDBAssistant.ASSISTANT_NAME);
		Container root = (Container) view.getComponent();
		SwingUtilities.invokeAndWait(() -> {
			// The first three text fields in walk order receive the host, the port and "kb".
			List<JTextField> fields = all(root, JTextField.class);
			fields.get(0).setText("localhost");
			fields.get(1).setText("" + port);
			fields.get(2).setText("kb");
			button(root, "Connect").doClick();
		});
		JTabbedPane tabs = all(root, JTabbedPane.class).get(0);
		// Visible tabs are taken as the sign that Connect succeeded.
		assertTrue(tabs.isVisible());

		// Tab 1 is the export panel, and tab 0 further down is the import panel.
		Container export = (Container) tabs.getComponentAt(1);
		SwingUtilities.invokeAndWait(() -> {
			JTree facts = all(export, JTree.class).get(0);
			facts.setSelectionPath(path(facts, "Zola wrote and read a book"));
			// picking the fact names the stored graph after it
			assertEquals("Zola wrote and read a book", all(export, JTextField.class).get(0).getText());
			all(export, JTextField.class).get(0).setText("zola");
			button(export, "Export").doClick();
		});

		Container imports = (Container) tabs.getComponentAt(0);
		JTable table = all(imports, JTable.class).get(0);
		// After the export, the import table lists exactly one stored graph, named zola in column
		// 0.
		assertEquals(1, table.getRowCount());
		assertEquals("zola", table.getValueAt(0, 0));
		SwingUtilities.invokeAndWait(() -> {
			table.setRowSelectionInterval(0, 0);
			all(imports, JTextField.class).get(0).setText("Zola, read back");
			all(imports, JComboBox.class).get(0).setSelectedItem("facts");
			button(imports, "Import").doClick();
		});
		CGraph back = null;
		// Scans every graph of the set; if several share the name, the last one wins.
		for (Iterator<CGraph> it = pm.getGraphSet().iteratorGraphs(); it.hasNext();) {
			CGraph g = it.next();
			if (g.getName().equals("Zola, read back"))
				back = g;
		}
		assertNotNull(back);
		// The read-back graph keeps the Zola fact's 2 concepts and 2 relations, the same counts as
		// the analysis test reports, and an edition view is open for it.
		assertEquals(2, back.getConcepts().size());
		assertEquals(2, back.getRelations().size());
		assertNotNull(pm.getViewHandler().getEditionView(back.getId()));
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	/**
	 * Polls every 100 ms for at most 30 s. The one-element array carries each result out of the
	 * event-thread lambda, and an exception from the condition counts as false, so a condition may
	 * touch components that are not built yet.
	 */
	static void waitUntil(Condition c) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		boolean[] ok = new boolean[1];
		while (System.currentTimeMillis() < end) {
			SwingUtilities.invokeAndWait(() -> {
				try {
					ok[0] = c.holds();
				} catch (Exception e) {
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
	 * Depth-first, with each parent before its children. A match that is itself a container is
	 * searched as well.
	 */
	static <T> List<T> all(Container container, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : container.getComponents()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Container)
				found.addAll(all((Container) c, type));
		}
		return found;
	}

	static List<AbstractButton> buttons(Container container, String text) {
		List<AbstractButton> found = new ArrayList<AbstractButton>();
		for (AbstractButton b : all(container, AbstractButton.class))
			if (text.equals(b.getText()))
				found.add(b);
		return found;
	}

	/**
	 * Returns the first match in walk order and throws IndexOutOfBoundsException when no button
	 * has that text.
	 */
	static AbstractButton button(Container container, String text) {
		return buttons(container, text).get(0);
	}

	static TreePath path(JTree tree, String label) {
		return path((TreeNode) tree.getModel().getRoot(), label);
	}

	/**
	 * Depth-first search by each node's toString, in child order, returning the first match or
	 * null. A matching node must be a DefaultMutableTreeNode, because getPath is called on it.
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
