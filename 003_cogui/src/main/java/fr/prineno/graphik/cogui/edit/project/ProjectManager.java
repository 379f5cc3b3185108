/*
 * Keeps one process-wide holder of the current project, which is null until setCurrentEnvironment
 * is called.
 */
package fr.prineno.graphik.cogui.edit.project;

/**
 * Holds the project the application currently works on.
 */
public class ProjectManager {
	private static ProjectManager instance;

	private ICoguiProject currentEnvironment;

	/**
	 * The holder is created on the first call; synchronized so that concurrent first calls share
	 * one object.
	 */
	public static synchronized ProjectManager instance() {
		if (instance == null)
			instance = new ProjectManager();
		return instance;
	}

	public ICoguiProject getCurrentEnvironment() {
		return currentEnvironment;
	}

	public void setCurrentEnvironment(ICoguiProject pEnv) {
		currentEnvironment = pEnv;
	}
}
