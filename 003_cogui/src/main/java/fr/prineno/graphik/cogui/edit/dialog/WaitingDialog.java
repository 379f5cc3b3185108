package fr.prineno.graphik.cogui.edit.dialog;

import fr.prineno.graphik.cogui.edit.project.ICoguiProject;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Runs a long task off the event thread while a dialog tells the user to wait. show() returns
 * what doWork() returned, or the exception it threw. The Stop button calls interruption(),
 * which by default interrupts the thread of the task; the dialog stays until the task ends.
 */
public abstract class WaitingDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	protected ICoguiProject pEnv;

	private Thread thread;
	private volatile Object result;
	private volatile boolean finished;

	public WaitingDialog(ICoguiProject pEnv, String title, boolean modal) {
		super(pEnv.getFrame(), title, modal);
		this.pEnv = pEnv;
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	}

	/** The task; what it returns is handed back by show(). */
	protected abstract Object doWork() throws Exception;

	/** Asks the running task to stop. */
	protected void interruption() {
		if (thread != null)
			thread.interrupt();
	}

	/**
	 * Runs the task, naming it in the dialog, and returns its result once it has ended.
	 */
	public Object show(String taskName) {
		JPanel panel = new JPanel(new BorderLayout(5, 5));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.add(new JLabel("Running " + taskName + ", please wait..."), BorderLayout.NORTH);
		JProgressBar bar = new JProgressBar();
		bar.setIndeterminate(true);
		panel.add(bar, BorderLayout.CENTER);
		final JButton stop = new JButton("Stop");
		stop.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stop.setEnabled(false);
				interruption();
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(stop);
		panel.add(buttons, BorderLayout.SOUTH);
		setContentPane(panel);
		pack();
		setLocationRelativeTo(getOwner());

		thread = new Thread(new Runnable() {
			public void run() {
				Object r;
				try {
					r = doWork();
				} catch (Throwable e) {
					r = e;
				}
				result = r;
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						finished = true;
						dispose();
					}
				});
			}
		}, getTitle());
		thread.start();

		if (isModal() && SwingUtilities.isEventDispatchThread()) {
			// The modal dialog runs the event loop until the task's dispose, queued after it.
			setVisible(true);
		} else {
			if (SwingUtilities.isEventDispatchThread())
				setVisible(true);
			else
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						if (!finished)
							setVisible(true);
					}
				});
			try {
				thread.join();
			} catch (InterruptedException e) {
				interruption();
			}
		}
		return result;
	}
}
