package fr.prineno.graphik.cogui.prj;

import java.io.IOException;

import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ProjectFactory;
import org.netbeans.spi.project.ProjectState;
import org.openide.filesystems.FileObject;
import org.openide.util.Exceptions;

/**
 * Réalise la création de projet CoGui.
 *
 */
public class CoguiProjectFactory implements ProjectFactory {

    /**
     * Vrai si le répertoire courant est un répertoire de projet, faux sinon.
     *
     * Un répertoire est un projet s'il contient un fichier cogui.voc.
     *
     * @param fo le répertoire à tester
     * @return vrai si le répertoire est un projet, faux sinon
     */
    @Override
    public boolean isProject(FileObject fo) {
        // The cogui.voc file in the directory is the only marker of a project.
        return fo.getFileObject ("cogui", "voc") != null;
    }

    /**
     * Charge le projet se trouvant dans le répertoire passé en paramètre.
     *
     * @param fo le répertoire contenant le projet
     * @return le nouveau projet créé, null si le répertoire ne contient pas un
     * projet CoGui valable
     * @throws IOException
     */
    @Override
    public Project loadProject(FileObject fo, ProjectState state) throws IOException {
        // Returns null both when the marker is missing and when construction throws. Construction
        // errors are logged, not passed on.
        if (isProject(fo)) {
        	try {
        		return new CoguiProject(fo, state);
        	}
        	catch(Exception ex) {
        		Exceptions.printStackTrace(ex);
        	}
        }
        return null;
    }

    /**
     * Sauvegarde l'état du projet passé en paramètre.
     *
     * @param pjct le projet à sauvegarder
     * @throws IOException
     * @throws ClassCastException
     */
    public void saveProject(Project pjct) throws IOException, ClassCastException {
        // Nothing is written here; the check only confirms that the marker file still exists.
        FileObject projectRoot = pjct.getProjectDirectory();
        if (projectRoot.getFileObject ("cogui", "voc") == null) {
            // Thrown when only cogui.voc is missing too, even though the message speaks of the
            // directory.
            throw new IOException("Project dir " + projectRoot.getPath() + " deleted,"
                    + " cannot save project");
        }
    }
}
