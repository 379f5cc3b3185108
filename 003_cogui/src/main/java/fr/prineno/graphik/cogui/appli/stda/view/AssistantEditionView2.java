package fr.prineno.graphik.cogui.appli.stda.view;

import fr.prineno.graphik.cogcore.core.model.CgObject;
import fr.prineno.graphik.cogui.edit.assistant.IAssistant2;
import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;
import fr.prineno.graphik.cogui.edit.util.Worker;
import fr.prineno.graphik.cogui.edit.view.GraphEditionView;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

/**
 * Docked view hosting an assistant, under the id "__name__". A single-panel assistant shows its
 * select panel alone, with its own buttons. A wizard shows three cards: the select panel with
 * "Next", the work (a Worker panel running doTheWork in the background when the assistant asks
 * for it, or the work done at once on "Next") and the result edition, with "Back" to return to
 * the selection.
 */
public class AssistantEditionView2 extends StdaEditionCoguiView implements GraphEditionView {

	public static final String SELECT_CARD = "select", WORK_CARD = "work", RESULT_CARD = "result";

	protected IAssistant2 assistant;

	/** The assistant's result edition, asked for once. */
	protected JGraphEdition edition;

	private CardLayout cards = new CardLayout();
	private JPanel cardPanel = new JPanel(cards);
	private String currentCard = SELECT_CARD;
	private Worker worker;
	/** What the last doTheWork returned; terminate shows the result only when it succeeded. */
	private volatile boolean workDone = false;

	public AssistantEditionView2(IAssistant2 assistant) {
		super("__" + assistant.getName() + "__", assistant.getName(), assistant.getIcon(), null);
		this.assistant = assistant;
		this.edition = assistant.getEdition();
		setComponent(createComponent());
	}

	protected JComponent createComponent() {
		JPanel panel = new JPanel(new BorderLayout());
		JLabel title = new JLabel("<html><b>" + assistant.getName() + "</b><br>"
				+ assistant.getLongDescription() + "</html>", assistant.getIcon(), JLabel.LEFT);
		title.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		panel.add(title, BorderLayout.NORTH);
		if (assistant.uniquePanel()) {
			panel.add(assistant.createSelectPanel(), BorderLayout.CENTER);
			return panel;
		}

		JPanel selectCard = new JPanel(new BorderLayout());
		selectCard.add(assistant.createSelectPanel(), BorderLayout.CENTER);
		JButton next = new JButton("Next >");
		next.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				next();
			}
		});
		selectCard.add(buttons(next), BorderLayout.SOUTH);
		cardPanel.add(selectCard, SELECT_CARD);

		worker = new Worker() {
			public boolean work(Task task) {
				workDone = assistant.doTheWork(task);
				return workDone;
			}

			public boolean terminate(Task task) {
				// the Start button starts a new task next time
				this.task = null;
				assistant.terminateTheWork(task);
				if (workDone)
					showResult();
				return workDone;
			}
		};
		JPanel workCard = new JPanel(new BorderLayout());
		workCard.add(worker, BorderLayout.CENTER);
		workCard.add(buttons(backButton()), BorderLayout.SOUTH);
		cardPanel.add(workCard, WORK_CARD);

		JPanel resultCard = new JPanel(new BorderLayout());
		JPanel graphPanel = new JPanel(new BorderLayout());
		JToolBar toolbar = edition.createToolBar();
		if (toolbar != null)
			graphPanel.add(toolbar, BorderLayout.NORTH);
		graphPanel.add(new JScrollPane(edition.getComponent()), BorderLayout.CENTER);
		JToolBar toolbar2 = edition.createSecondToolBar();
		if (toolbar2 != null)
			graphPanel.add(toolbar2, BorderLayout.SOUTH);
		resultCard.add(graphPanel, BorderLayout.CENTER);
		resultCard.add(buttons(backButton()), BorderLayout.SOUTH);
		cardPanel.add(resultCard, RESULT_CARD);

		panel.add(cardPanel, BorderLayout.CENTER);
		return panel;
	}

	private JButton backButton() {
		JButton back = new JButton("< Back");
		back.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				back();
			}
		});
		return back;
	}

	private static JPanel buttons(JButton button) {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		panel.add(button);
		return panel;
	}

	/**
	 * Leaves the selection when the assistant accepts it. A background assistant then waits on
	 * the work card for Start; the others do their work now and show their result if it succeeds.
	 */
	public void next() {
		if (!assistant.next())
			return;
		worker.clear();
		workDone = false;
		if (assistant.doBackground()) {
			showCard(WORK_CARD);
			return;
		}
		Worker.Task task = worker.new Task();
		workDone = assistant.doTheWork(task);
		assistant.terminateTheWork(task);
		if (workDone)
			showResult();
	}

	/** Back to the selection when the assistant allows it. */
	public void back() {
		if (assistant.back())
			showCard(SELECT_CARD);
	}

	protected void showResult() {
		showCard(RESULT_CARD);
		restoreFocus();
	}

	private void showCard(String card) {
		currentCard = card;
		cards.show(cardPanel, card);
	}

	/** The card shown: select, work or result (always select for a single-panel assistant). */
	public String getCard() {
		return currentCard;
	}

	public Worker getWorker() {
		return worker;
	}

	public IAssistant2 getAssistant() {
		return assistant;
	}

	public JGraphEdition getEdition() {
		return edition;
	}

	public CgObject getCurrentEditedObject() {
		return edition.getEditedObject();
	}
}
