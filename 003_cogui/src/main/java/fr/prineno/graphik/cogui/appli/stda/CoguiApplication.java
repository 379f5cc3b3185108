/*
 * Starts the standalone desktop application. main sets a look and feel with fallbacks and probes a
 * native library, then schedules the rest on the Swing event thread. There, the constructor builds
 * the window around a new project environment and registers it with ProjectManager. After that,
 * the first command-line argument is loaded as a project URL and an optional script is run. The
 * argument handling reads the environment back from ProjectManager, so the constructor must run
 * first.
 */
package fr.prineno.graphik.cogui.appli.stda;

import fr.prineno.graphik.cogcore.core.model.Script;
import fr.prineno.graphik.cogui.edit.action.project.ExecuteScriptAction;
import fr.prineno.graphik.cogui.edit.action.project.ExitAction;
import fr.prineno.graphik.cogui.edit.prefs.LookNFeelProperty;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.project.ProjectManager;
import fr.prineno.graphik.cogui.edit.util.Preferences;
import fr.prineno.graphik.cogui.edit.util.SplashWindow;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.OceanTheme;

public class CoguiApplication {
	/**
	 * Set by the constructor and read later by the window-closing listener when it builds the
	 * ExitAction.
	 */
	static ICoguiProject pm;

	private CoguiApplication() {
		System.out.println("CoGui 2.0b6");

		ViewManager viewManager = new ViewManager();
		CoguiStdaActionFactory actionManager = new CoguiStdaActionFactory(viewManager.getDescriptionLabel());

		// CoguiStandAloneProject
		pm = new CoguiStandAloneProject(actionManager, viewManager);
		ProjectManager.instance().setCurrentEnvironment(pm);

		Component component = viewManager.getMainComponent();

		// Set the main JMenu bar for the window.
		viewManager.getFrame().setJMenuBar(actionManager.createMainMenu(pm));

		// Adds the main JToolBar and main Component to the frame
		viewManager.getFrame().getContentPane().add(actionManager.createMainToolBar(pm), BorderLayout.NORTH);
		viewManager.getFrame().getContentPane().add(component, BorderLayout.CENTER);
		// Closing the window does nothing by default, so the frame stays open until the ExitAction
		// started in windowClosing handles the exit.
		viewManager.getFrame().setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		viewManager.getFrame().addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				new ExitAction(pm).actionPerformed(null);
			}
		});
		viewManager.getTaskView().updateView(pm);

		// Display the frame
		viewManager.getFrame().setSize(800, 600);
		viewManager.getFrame().setLocationRelativeTo(null);
		viewManager.getFrame().setVisible(true);
		// Runs after setVisible so that the action factory gets a frame that is already shown
		// before action states are refreshed.
		actionManager.notifyFrame(viewManager.getFrame());
		actionManager.updateActionState();

		// Deferred so that focus is restored only after the events already queued by showing the
		// frame have been handled.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				viewManager.getProjectView().restoreFocus();
			}
		});
	}

	/**
	 * The main entry
	 */
	static public void main(String[] args) {

		// Create the splash window
		SplashWindow splash = new SplashWindow(2000);

		String lf = Preferences.getLookAndFeel();
		System.out.println("current l&f=" + lf);

		// Tries the stored preference first, then Metal with the Ocean theme, then the system look
		// and feel; the message is printed only if all three fail.
		try {
			LookNFeelProperty.changeLF(Preferences.getLookAndFeel(), false);
		} catch (Throwable t1) {
			try {
				UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
				MetalLookAndFeel.setCurrentTheme(new OceanTheme());
			} catch (Throwable t2) {
				try {
					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				} catch (Throwable t) {
					System.out.println("Problem occurs when loading Look & Feel");
				}
			}
		}
		// If the native library cannot be loaded, the cogitant preference is switched off rather
		// than stopping startup.
		try {
			System.loadLibrary("cogitant");
		} catch (Throwable t) {
			Preferences.setUseCogitant(false);
		}

		// Run the application, optionally loading a project and running a script
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new CoguiApplication();
				String mapUri = null;
				String scriptName = null;
				// The first argument is the map URI and any later argument overwrites scriptName,
				// so the last one wins: for arguments a, b, c the URI is a and the script is c.
				for (String arg : args) {
					if (mapUri == null)
						mapUri = arg;
					else
						scriptName = arg;
				}
				if (mapUri != null) {
					// A string that is not a valid URL, or a failed load, is caught below and only
					// printed, which leaves the empty window open.
					try {
						URL url = new URL(mapUri);
						ICoguiProject prj = ProjectManager.instance().getCurrentEnvironment();

						prj.load(url);
						String title = (new StringBuilder("CoGui 2.0b6 - ")).append(url.toString()).toString();
						prj.updateProjectViews();
						prj.control();
						prj.updateTypeViews();
						prj.getViewHandler().getFrame().setTitle(title);
						if (scriptName != null) {
							Script script = prj.getKnowledgeBase().searchScriptByLabel(scriptName);
							(new ExecuteScriptAction(prj, script)).actionPerformed(null);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		});

		// Destroy Splash Screen
		splash.dispose();
	}
}
