package fr.prineno.graphik.cogui.prj;

/**
 * Held in the lookup of a project, for the project it belongs to. It carries nothing else: nothing
 * in the program asks it for more.
 */
public class CoguiProjectManager {

    private final CoguiProject project;

    public CoguiProjectManager(CoguiProject project) {
        this.project = project;
    }
}
