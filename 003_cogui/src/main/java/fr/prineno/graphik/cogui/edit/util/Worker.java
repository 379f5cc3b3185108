package fr.prineno.graphik.cogui.edit.util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * Panel with a Start/Stop button, a progress bar and an optional output area. work runs on a
 * background thread; terminate runs on the EDT once the task ends.
 */
public abstract class Worker extends JPanel implements ActionListener,
		PropertyChangeListener {

	protected JProgressBar progressBar;
	protected JButton startButton;
	private JButton closeButton;
	protected JTextArea taskOutput;

	/**
	 * When false, taskOutput is never created, so every use of it checks this flag first.
	 */
	boolean output;

	protected Task task;

	public class Task extends SwingWorker<Void, Void> {
		/**
		 * Adnotation d'un pourcentage
		 * 
		 * @param percent
		 *            le pourcentage
		 */
		public void setProgress(double percent) {
			// The fraction is truncated, so 99.9 reports 99. SwingWorker rejects values outside
			// 0..100.
			setProgress((int) percent);
		}

		/**
		 * Ajout d'un message dans une zone de progression
		 * 
		 * @param str
		 *            le message
		 */
		public void message(String str) {
			if (output) {
				taskOutput.append(str + "\n");
				// Moves the caret to the end so the area scrolls to the newest message.
				taskOutput.setCaretPosition(taskOutput.getDocument()
						.getLength());
			}
		}

		public void clearMessages() {
			if (output) {
				taskOutput.setText("");
			}
		}

		/**
		 * Fonction exécutée en arrière plan
		 */
		@Override
		public Void doInBackground() {
			setProgress(0);
			// The boolean returned by work is not used.
			Worker.this.work(this);
			return null;
		}

		/**
		 * (appelé en fin de Task) Ré-active l'interface et écrit "Finished!"
		 * dans la zone
		 */
		@Override
		public void done() {
			task = null;
			startButton.setText("Start");
			startButton.setIcon(IconFactory.getImageIcon("start_request.gif"));
			startButton.setEnabled(true);
			if (output)
				taskOutput.append("Finished!\n");
			// SwingWorker also calls done after cancel, so terminate runs for stopped tasks as
			// well.
			Worker.this.terminate(this);
		}
	}

	/**
	 * Abstract method des opérations du Worker, en arrière plan
	 * 
	 * @param task
	 *            la tâche en cours (progression et messages)
	 * @return succès
	 */
	public abstract boolean work(Task task);

	/**
	 * Abstract method des opérations de finalisation, au premier plan (edt)
	 * 
	 * @param task
	 *            la tâche terminée
	 * @return succès
	 */
	public abstract boolean terminate(Task task);

	public void clear() {
		if (output)
			taskOutput.setText("");
		startButton.setText("Start");
		startButton.setIcon(IconFactory.getImageIcon("start_request.gif"));
		startButton.setEnabled(true);
	}

	/**
	 * Affiche la fenêtre d'exécution
	 */
	public void go(final JFrame frame, final String title,
			final String message) {

		// The dialog is built on the EDT; go returns before it appears.
		Runnable run = new Runnable() {

			@Override
			public void run() {

				WorkerDialog wDialog = new WorkerDialog(frame, title, message,
						Worker.this);
			}
		};

		SwingUtilities.invokeLater(run);

	}

	/**
	 * Création des éléments de dialogue et d'éxecution du Task
	 */
	public Worker() {
		this(true);
	}

	/**
	 * Construction d'un SwingPanel configuré pour l'execution
	 * @param output affichage
	 */
	public Worker(boolean output) {
		super(new BorderLayout());
		this.output=output;
		// Création des éléments du dialogue
		startButton = new JButton("Start", IconFactory.getImageIcon("start_request.gif"));
		startButton.setActionCommand("Click here to start");
		startButton.addActionListener(this);

		progressBar = new JProgressBar(0, 100);
		progressBar.setValue(0);
		progressBar.setStringPainted(true);

		if (output) {
			taskOutput = new JTextArea(12, 50);
			taskOutput.setMargin(new Insets(5, 5, 5, 5));
			taskOutput.setEditable(false);
		}

		// Création d'un panneau pour les boutons de Start et progression
		JPanel panel = new JPanel();
		panel.add(startButton);
		panel.add(progressBar);

		add(panel, BorderLayout.PAGE_END);

		if (output) {
			add(new JScrollPane(taskOutput), BorderLayout.CENTER);
			this.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		}
	}

	@Override
	public void actionPerformed(ActionEvent evt) {

		// The same button starts a task when none is running and stops the current one otherwise.
		// The bar stays indeterminate until the first progress event.
		if (task == null) {
			progressBar.setIndeterminate(true);
			startButton.setText("Stop");
			startButton.setIcon(IconFactory.getImageIcon("stop_request.gif"));

			task = new Task();
			task.addPropertyChangeListener(this);
			task.execute();

		} else {
			// The button stays disabled until done re-enables it. Clearing task lets the next
			// click start a new Task. cancel(true) interrupts the background thread.
			startButton.setEnabled(false);
			task.cancel(true);
			task = null;
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {

		if ("progress" == evt.getPropertyName()) {
			int progress = (Integer) evt.getNewValue();
			// The first progress event replaces the indeterminate animation with a real value.
			progressBar.setIndeterminate(false);
			progressBar.setValue(progress);
		}
	}

	public class WorkerDialog extends JDialog implements ActionListener {

		/**
		 * Création d'un Dialogue d'éxecution d'un Task
		 */
		public WorkerDialog(JFrame parent, String title, String message,
				Worker worker) {

			super(parent, title, true);
			// The window close box is ignored; only the Close button closes the dialog.
			setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

			// Création d'un panneau de message
			JPanel messagePane = new JPanel();
			messagePane.add(new JLabel(message));
			getContentPane().add(messagePane, BorderLayout.NORTH);

			// Panneau d'éxecution
			getContentPane().add(worker, BorderLayout.CENTER);

			// Création d'un panneau de bouton "close"
			JPanel buttonPane = new JPanel();
			closeButton = new JButton("Close");
			buttonPane.add(closeButton);
			closeButton.addActionListener(this);

			// Création d'un panneau davantage de contrôle
			JPanel southPane = new JPanel();
			southPane.setLayout(new BoxLayout(southPane, BoxLayout.Y_AXIS));
			southPane.add(buttonPane);
			getContentPane().add(southPane, BorderLayout.SOUTH);

			// fermeture à l'éxecution
			closeButton.setEnabled(true);

			// Affichage en centre écran
			pack();
			// The dialog is modal and centerScreen shows it, so this constructor returns only
			// after the dialog is closed.
			centerScreen();
		}

		/**
		 * Placement du dialog au centre écran
		 */
		public void centerScreen() {
			Dimension dim = getToolkit().getScreenSize();
			Rectangle abounds = getBounds();
			// Centres the dialog: a 600-wide dialog on a 1920-wide screen gets x = 660.
			setLocation((dim.width - abounds.width) / 2,
					(dim.height - abounds.height) / 2);
			super.setVisible(true);
			requestFocus();
		}

		/**
		 * ActionPerformed de fermeture du dialogue
		 */
		@Override
		public void actionPerformed(ActionEvent e) {

			// Closing hides and disposes the dialog but does not cancel a running task.
			setVisible(false);
			dispose();

			Runnable doLater = new Runnable() {
				@Override
				public void run() {
					WorkerDialog.this.dispose();
				}
			};
			SwingUtilities.invokeLater(doLater);

		}
	}
}
