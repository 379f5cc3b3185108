/*
 * Keeps the Tasks card panel in step with the loaded project. Whenever the project or its
 * vocabulary changes, updateView tears down the previous main query edition and assistant card,
 * then builds new ones through createAssistantCard, which also registers the main edition with the
 * project's edition handler. The search button runs queryFacts, which checks the drawn query,
 * normalizes a copy and collects its projections on each fact graph into the results view. The
 * assistant buttons go through openAssistant, which reuses an open assistant before creating one
 * with createAssistant.
 */
package fr.prineno.graphik.cogui.appli.stda.view;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CgObject;
import fr.prineno.graphik.cogcore.core.model.CoguiConstants;
import fr.prineno.graphik.cogcore.core.model.DefaultProjection;
import fr.prineno.graphik.cogcore.core.model.Projection;
import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogcore.core.solver.internal.Solver5;
import fr.prineno.graphik.cogui.edit.assistant.ApplyRuleAssistant;
import fr.prineno.graphik.cogui.edit.assistant.CheckConsistencyAssistant;
import fr.prineno.graphik.cogui.edit.assistant.GraphAnalyseAssistant;
import fr.prineno.graphik.cogui.edit.assistant.IAssistant2;
import fr.prineno.graphik.cogui.edit.assistant.MongoDBAssistant;
import fr.prineno.graphik.cogui.edit.assistant.QueryWithRulesAssistant;
import fr.prineno.graphik.cogui.edit.assistant.SimpleQueryAssistant;
import fr.prineno.graphik.cogui.edit.assistant.SumAndNormalizeAssistant;
import fr.prineno.graphik.cogui.edit.edition.CGraphEdition;
import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;
import fr.prineno.graphik.cogui.edit.edition.QueryEdition;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.IconFactory;
import fr.prineno.graphik.cogui.edit.util.VerticalFlowLayout;
import fr.prineno.graphik.cogui.edit.view.GraphEditionView;
import fr.prineno.graphik.cogui.edit.view.ResultsView;
import fr.prineno.graphik.cogui.edit.view.TaskView;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import net.infonode.docking.View;

/**
 * The static "Tasks" view, docked among the editors: a card panel. With no project it shows the
 * "empty" card. The "assistant" card holds the main query panel, an embedded query edition
 * registered under "__MAINPANEL__" (MainPanelAction copies a graph into it and shows this card)
 * whose projections on all facts go to the results view, and the list of the assistants; each
 * opens in its own view through the edition handler. While the assistant card is shown, the main
 * query is the focused edition.
 */
public class StdaTaskView extends View implements TaskView, GraphEditionView {

	/**
	 * Card names used with the card layout; setCard maps the assistant card to the empty one while
	 * no assistant card exists.
	 */
	public static final String EMPTY_CARD = "empty", ASSISTANT_CARD = "assistant";

	public static final String MAIN_PANEL_ID = "__MAINPANEL__";

	/**
	 * The project currently shown, or null; updateView stores null for a closed project or one
	 * without a vocabulary.
	 */
	private ICoguiProject pEnv = null;
	/** The vocabulary the main query was built for; a newly loaded project has another one. */
	private Vocabulary vocabulary = null;
	/**
	 * Non-null only while an assistant card exists; updateView closes it and removes it from the
	 * edition handler before replacing it.
	 */
	private CGraphEdition mainEdition = null;

	private CardLayout cards = new CardLayout();
	private JPanel cardPanel = new JPanel(cards);
	private JComponent assistantCard = null;
	/**
	 * Kept here because CardLayout does not report the visible card; getEdition depends on it.
	 */
	private String currentCard = EMPTY_CARD;

	public StdaTaskView() {
		super("Tasks", IconFactory.getImageIcon("task.gif"), null);
		// Like the errors view, this view cannot be undocked.
		getWindowProperties().setUndockOnDropEnabled(false);
		getWindowProperties().setUndockEnabled(false);
		// The empty card is added once and never removed; only the assistant card is swapped.
		cardPanel.add(new JLabel("No project loaded", SwingConstants.CENTER), EMPTY_CARD);
		setComponent(cardPanel);
	}

	public String getId() {
		return "__tasks__";
	}

	public void updateView(ICoguiProject pEnv) {
		// A closed project or one without a vocabulary is treated as no project, so the view
		// empties.
		if (pEnv != null && (pEnv.isClosed() || pEnv.getVocabulary() == null))
			pEnv = null;
		// Nothing is done for the same project with the same vocabulary; the same project with a
		// new vocabulary still rebuilds.
		if (pEnv == this.pEnv && (pEnv == null || pEnv.getVocabulary() == vocabulary))
			return;
		if (mainEdition != null) {
			// this.pEnv is still the previous project here, the one the main edition was
			// registered with.
			this.pEnv.getEditionHandler().removeEmbeddedEdition(mainEdition);
			mainEdition.close();
			mainEdition = null;
		}
		if (assistantCard != null) {
			// The old card is removed before the new one is added under the same name.
			cardPanel.remove(assistantCard);
			assistantCard = null;
		}
		this.pEnv = pEnv;
		vocabulary = pEnv == null ? null : pEnv.getVocabulary();
		if (pEnv == null) {
			setCard(EMPTY_CARD);
			return;
		}
		// createAssistantCard reads this.pEnv, so it must run after that field is set.
		assistantCard = createAssistantCard();
		cardPanel.add(assistantCard, ASSISTANT_CARD);
		setCard(ASSISTANT_CARD);
	}

	protected JComponent createAssistantCard() {
		JPanel panel = new JPanel(new BorderLayout());

		// The main query starts as a fresh empty graph in the project's query graph set.
		mainEdition = new QueryEdition(pEnv, pEnv.getQueryGraphSet(),
				new CGraph(MAIN_PANEL_ID, "Main query", null, "query"));
		mainEdition.edit();
		// Registered as an embedded edition rather than opened in its own view; updateView undoes
		// this with removeEmbeddedEdition.
		pEnv.getEditionHandler().addEmbeddedEdition(mainEdition);
		JPanel queryPanel = new JPanel(new BorderLayout());
		queryPanel.setBorder(BorderFactory.createTitledBorder("Query the facts: draw a query, or drop one here"));
		JToolBar toolbar = mainEdition.createToolBar();
		if (toolbar != null)
			queryPanel.add(toolbar, BorderLayout.NORTH);
		queryPanel.add(new JScrollPane(mainEdition.getComponent()), BorderLayout.CENTER);
		JButton queryButton = new JButton("Search projections", IconFactory.getImageIcon("start_request.gif"));
		queryButton.setToolTipText("See the projection of the query on the facts");
		queryButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				queryFacts();
			}
		});
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(queryButton);
		queryPanel.add(buttonPanel, BorderLayout.SOUTH);

		JPanel list = new JPanel(new VerticalFlowLayout());
		list.setBorder(BorderFactory.createTitledBorder("Assistants"));
		addAssistant(list, SimpleQueryAssistant.ASSISTANT_NAME, SimpleQueryAssistant.ASSISTANT_ICON,
				SimpleQueryAssistant.ASSISTANT_SHORT_DESCRIPTION, SimpleQueryAssistant.ASSISTANT_LONG_DESCRIPTION);
		addAssistant(list, QueryWithRulesAssistant.ASSISTANT_NAME, QueryWithRulesAssistant.ASSISTANT_ICON,
				QueryWithRulesAssistant.ASSISTANT_SHORT_DESCRIPTION, QueryWithRulesAssistant.ASSISTANT_LONG_DESCRIPTION);
		addAssistant(list, ApplyRuleAssistant.ASSISTANT_NAME, ApplyRuleAssistant.ASSISTANT_ICON,
				ApplyRuleAssistant.ASSISTANT_SHORT_DESCRIPTION, ApplyRuleAssistant.ASSISTANT_LONG_DESCRIPTION);
		addAssistant(list, CheckConsistencyAssistant.ASSISTANT_NAME, CheckConsistencyAssistant.ASSISTANT_ICON,
				CheckConsistencyAssistant.ASSISTANT_SHORT_DESCRIPTION, CheckConsistencyAssistant.ASSISTANT_LONG_DESCRIPTION);
		addAssistant(list, SumAndNormalizeAssistant.ASSISTANT_NAME, SumAndNormalizeAssistant.ASSISTANT_ICON,
				SumAndNormalizeAssistant.ASSISTANT_SHORT_DESCRIPTION, SumAndNormalizeAssistant.ASSISTANT_LONG_DESCRIPTION);
		addAssistant(list, GraphAnalyseAssistant.ASSISTANT_NAME, GraphAnalyseAssistant.ASSISTANT_ICON,
				GraphAnalyseAssistant.ASSISTANT_SHORT_DESCRIPTION, GraphAnalyseAssistant.ASSISTANT_LONG_DESCRIPTION);
		addAssistant(list, MongoDBAssistant.ASSISTANT_NAME, MongoDBAssistant.ASSISTANT_ICON,
				MongoDBAssistant.ASSISTANT_SHORT_DESCRIPTION, MongoDBAssistant.ASSISTANT_LONG_DESCRIPTION);
		JScrollPane listPane = new JScrollPane(list);
		// The minimum size keeps the assistant list visible when the divider moves; the query side
		// takes 70% of any extra width.
		listPane.setMinimumSize(new Dimension(150, 100));
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, queryPanel, listPane);
		split.setResizeWeight(0.7);
		panel.add(split, BorderLayout.CENTER);
		return panel;
	}

	private void addAssistant(JPanel list, final String name, ImageIcon icon, String shortDescription,
			String longDescription) {
		JButton button = new JButton(name, icon);
		button.setHorizontalAlignment(SwingConstants.LEFT);
		button.setToolTipText(shortDescription);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openAssistant(name);
			}
		});
		list.add(button);
		// The HTML div wraps the long description at 200 pixels, and the left border indents it
		// under its button.
		JLabel label = new JLabel("<html><div style='width:200px'><i>" + longDescription + "</i></div></html>");
		label.setBorder(BorderFactory.createEmptyBorder(0, 20, 6, 0));
		list.add(label);
	}

	/**
	 * Shows the assistant of that name, opening it when it is not open yet.
	 */
	public JGraphEdition openAssistant(String name) {
		// Open assistants are looked up under "__" + name + "__", so an assistant named X is found
		// as "__X__".
		JGraphEdition edition = pEnv.getEditionHandler().selectEdition("__" + name + "__");
		if (edition != null)
			return edition;
		// Otherwise a new assistant is created and handed to the edition handler, and the
		// resulting edition is returned.
		return pEnv.getEditionHandler().editAssistant(createAssistant(name));
	}

	protected IAssistant2 createAssistant(String name) {
		if (name.equals(SimpleQueryAssistant.ASSISTANT_NAME))
			return new SimpleQueryAssistant(pEnv);
		if (name.equals(QueryWithRulesAssistant.ASSISTANT_NAME))
			return new QueryWithRulesAssistant(pEnv);
		if (name.equals(ApplyRuleAssistant.ASSISTANT_NAME))
			return new ApplyRuleAssistant(pEnv);
		if (name.equals(CheckConsistencyAssistant.ASSISTANT_NAME))
			return new CheckConsistencyAssistant(pEnv);
		if (name.equals(SumAndNormalizeAssistant.ASSISTANT_NAME))
			return new SumAndNormalizeAssistant(pEnv);
		if (name.equals(GraphAnalyseAssistant.ASSISTANT_NAME))
			return new GraphAnalyseAssistant(pEnv);
		// Any name that matches none of the six checks above gets this default branch.
		return new MongoDBAssistant(pEnv);
	}

	/**
	 * Projects the main query on every fact and lists the projections in the results view.
	 * Returns the number of projections found (-1 when the query is empty or wrong).
	 */
	public int queryFacts() {
		try {
			// Open editions are saved first; a save failure is printed and the query still runs.
			pEnv.saveEditions();
		} catch (Exception e) {
			e.printStackTrace();
		}
		CGraph query = (CGraph) mainEdition.getEditedObject();
		// The edited query itself is checked, before any earlier result is cleared.
		if (query.getVertexCount() == 0) {
			JOptionPane.showMessageDialog(pEnv.getFrame(), "the query graph is empty.\nQuery must be specified before searching projection.",
					"query", JOptionPane.ERROR_MESSAGE);
			return -1;
		}
		if (!pEnv.control(query)) {
			JOptionPane.showMessageDialog(pEnv.getFrame(), "the query graph contains errors.\nCorrect before querying",
					"query", JOptionPane.ERROR_MESSAGE);
			pEnv.showErrors();
			return -1;
		}
		// Earlier results are cleared only once the query has passed both checks.
		ResultsView results = pEnv.getViewHandler().getResultView();
		results.clearMessages();
		// The solver normalizes a clone, so the graph shown in the main panel stays as drawn.
		CGraph query2 = (CGraph) query.clone();
		new Solver5(pEnv.getVocabulary(), query2).normalize(query2);
		int count = 0;
		try {
			Iterator<CGraph> facts = pEnv.getGraphSet().iteratorGraphs();
			while (facts.hasNext()) {
				CGraph fact = facts.next();
				// A new solver is built for each fact graph and matched against the same
				// normalized query.
				ArrayList<Projection> projections = new Solver5(pEnv.getVocabulary(), fact).getProjections(query2);
				for (int j = 0; j < projections.size(); j++) {
					Set<String> concerned = new LinkedHashSet<String>();
					for (CgObject cog : ((DefaultProjection) projections.get(j)).getTargetVertices())
						concerned.add(cog.getId());
					// Each projection becomes one message carrying the ids of its target vertices;
					// with 3 projections into a graph named F, the messages read from projection
					// 1/3 into F. to projection 3/3 into F.
					results.addMessage(fact, concerned, CoguiConstants.COGUI_PROJ,
							"projection " + (j + 1) + "/" + projections.size() + " into " + fact.getName() + ".",
							new ArrayList<Action>());
				}
				// Fact graphs with 3, 0 and 2 projections give 5 messages and a return value of 5.
				count += projections.size();
			}
		} catch (Exception e) {
			// Messages added before the failure stay in the results view; the method returns -1,
			// as it does for an invalid query.
			JOptionPane.showMessageDialog(pEnv.getFrame(), e.getMessage(), "unable to query", JOptionPane.ERROR_MESSAGE);
			return -1;
		}
		// Zero projections over all facts are reported in a dialog and return 0, not -1.
		if (count == 0)
			JOptionPane.showMessageDialog(pEnv.getFrame(), "no projection found", "query", JOptionPane.INFORMATION_MESSAGE);
		else
			results.restoreFocus();
		return count;
	}

	public void setCard(String name) {
		// the assistant card exists only while a project is loaded
		if (ASSISTANT_CARD.equals(name) && assistantCard == null)
			name = EMPTY_CARD;
		currentCard = name;
		cards.show(cardPanel, name);
	}

	public String getCard() {
		return currentCard;
	}

	/**
	 * The main query while the assistant card is shown.
	 */
	public JGraphEdition getEdition() {
		// Returns null on the empty card, so callers treating this view as a graph editor see no
		// edition while no query is shown.
		return ASSISTANT_CARD.equals(currentCard) ? mainEdition : null;
	}

	public CgObject getCurrentEditedObject() {
		JGraphEdition edition = getEdition();
		// null whenever getEdition returns null.
		return edition == null ? null : edition.getEditedObject();
	}

	/**
	 * A static view: closing the project's editors leaves it docked (updateView(null) empties it).
	 */
	public void closeWithAbort() {
	}
}
