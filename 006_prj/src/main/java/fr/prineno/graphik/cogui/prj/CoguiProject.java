package fr.prineno.graphik.cogui.prj;

import fr.prineno.graphik.cogui.prj.debug.ErrorTopComponent;
import fr.prineno.graphik.cogui.prj.dlgp.factory.FactoryTopComponent;
import fr.prineno.graphik.cogui.prj.edit.voc.VocabularyTopComponent;
import fr.prineno.graphik.cogui.prj.util.CoguiUtilities;
import fr.prineno.graphik.cogui.prj.util.Preferences;
import fr.prineno.graphik.cogui.prj.voc.VocModel;

import java.awt.Color;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;

import org.netbeans.api.project.Project;
import org.netbeans.api.project.ProjectInformation;
import org.netbeans.spi.project.ActionProvider;
import org.netbeans.spi.project.CopyOperationImplementation;
import org.netbeans.spi.project.DeleteOperationImplementation;
import org.netbeans.spi.project.ProjectState;
import org.netbeans.spi.project.ui.LogicalViewProvider;
import org.netbeans.spi.project.ui.ProjectOpenedHook;
import org.netbeans.spi.project.ui.support.DefaultProjectOperations;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataFolder;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;
import org.openide.windows.TopComponent;

/**
 * NetBeans project for a directory that holds a cogui.voc file. Its services live in a lookup that
 * is built only on the first getLookup call.
 */
public class CoguiProject extends DefaultCoguiProject implements ICoguiProject {
    
    /**
     * Shared by all projects and bumped once per lookup build. It picks each new project's color
     * from the palette.
     */
    private static int count = 0;

    public static final String COGUI_ICON = "fr/prineno/graphik/cogui/prj/icons/folder_cogui.png";
    /**
     * Each entry is read by CoguiUtilities.hex2Color. The order sets which color each newly built
     * project gets, cycling after the last one.
     */
    private String[] colors = {"#000080", /*navy*/
                           "#660000", /*maroon*/
                           "#911eb4", /*purple*/
                           "#008080", /*teal*/
                           "#800000", /*marron*/
                           "#0082c8", /*blue*/
                           "#aa6e28", /*brown*/
                           "#f58231", /*orange*/
                           "#000000", /*black*/
                        };	
    public static final String COGUI_ICON_OPENED = "fr/prineno/graphik/cogui/prj/icons/folder_cogui_opened.png";
    public static final String VOC_ICON = "fr/prineno/graphik/cogui/prj/icons/vocabulary.png";

    private final FileObject projectFile;
    private final ProjectState state;
    private Lookup lkp;
    private KBModel kbModel = null;
    
    static {
    	// Runs once when the class loads, so Preferences is bound to this class before any project
    	// exists.
    	Preferences.setPrefClass(CoguiProject.class);
    }

    CoguiProject(FileObject fo, ProjectState state) {
        this.projectFile = fo;
        this.state = state;
        // Must run here: getMenuEdition uses the copy, cut and paste actions made by initActions.
        initActions();
    }

    @Override
    public FileObject getProjectDirectory() {
        return projectFile;
    }

    @Override
    public Lookup getLookup() {
        // Built only once. If construction throws, lkp stays null and null is returned, so the
        // next call retries and takes another color.
        if (lkp == null) {
            try {
            	CoguiProjectManager cpm = new CoguiProjectManager(this);
            	// The factory loads only directories where this file exists, so the lookup
            	// normally finds it.
            	final VocModel vocModel = new VocModel(this, projectFile.getFileObject("cogui", "voc"));
            	// kbModel is set only here, so getKBModel and everything built on it returns null
            	// until getLookup has run once.
            	kbModel = new KBModel(vocModel);
            	//Color for color-coded project
            	String scolor = colors[(count++) % colors.length];
            	Color projectColor = CoguiUtilities.hex2Color(scolor);
            	ProjectOpenedHook hook = new ProjectOpenedHook() {
            		@Override
            		protected void projectOpened() {
            			try {
            				// Windows are created on the Swing event thread, whatever thread calls
            				// the hook.
            				java.awt.EventQueue.invokeLater(new Runnable() {
            					@Override
            					public void run() {
            						// This runs after the lookup is built, so getLookup() returns
            						// the same lkp here.
            						TopComponent tcct = new VocabularyTopComponent(vocModel, getLookup());
            						tcct.open();
            						CoguiUtilities.openTC(FactoryTopComponent.class, "output");
            						CoguiUtilities.openTC(ErrorTopComponent.class, "output");
            					}
            				});

            			}
            			catch (Exception ex) {
            				Exceptions.printStackTrace(ex);
            			}
            		}

            		protected void projectClosed() {
            			try {
            				java.awt.EventQueue.invokeLater(new Runnable() {
            					@Override
            					public void run() {
            						// Compares by identity, so only windows tied to this project's
            						// VocModel close and other projects keep theirs.
            						Iterator iterator = TopComponent.getRegistry().getOpened().iterator();
            						while (iterator.hasNext()) {
            							TopComponent tc = (TopComponent) iterator.next();
            							if (vocModel == (VocModel)tc.getLookup().lookup(VocModel.class))
            								tc.close();
            						}
            					}
            				});
            			}
            			catch (Exception ex) {
            				Exceptions.printStackTrace(ex);
            			}
            		}
            	};
                // A fixed lookup cannot change afterwards. CoguiProjectNode finds the project
                // color here through lookup(Color.class).
                lkp = Lookups.fixed(
                        new Object[]{
                            this, //Project instance itself
                            state,
                            hook,
                            vocModel,
                            kbModel,
                            projectColor,
                            cpm,
                            new Info(), //Project information implementation
                            new ActionProviderImpl(),
                            new CoguiDeleteOperation(), // Delete operation implementation
                            new CoguiCopyOperation(this), // Copy operation
                            new CoguiProjectLogicalView(this), //Logical View Provider
                        });
            } catch (Exception e) {
               Exceptions.printStackTrace(e);
            }
        }
        return lkp;
    }

    @Override
    public KBModel getKBModel() {
        return kbModel;
    }

    /**
     * Réalise les actions réalisables sur le projet.
     */
    private final class ActionProviderImpl implements ActionProvider {

        /**
         * Only these two commands are known; isActionEnabled throws IllegalArgumentException for
         * any other.
         */
        private String[] supported = {
            ActionProvider.COMMAND_DELETE,
            ActionProvider.COMMAND_COPY
        };

       

        /**
         * Retourne les actions supportées par ce gestionnaire d'action.
         *
         * @return l'ensemble des actions supportées
         */
        @Override
        public String[] getSupportedActions() {
            return supported;
        }

        /**
         * Déclenche l'action passé en paramètre sur le contexte donné.
         *
         * @param actionName nom de l'action
         * @param lookup context d'execution de l'action
         */
        @Override
        public void invokeAction(String actionName, Lookup lookup) throws IllegalArgumentException {
            // Names that match neither command do nothing.
            if (actionName.equalsIgnoreCase ( ActionProvider.COMMAND_DELETE)) {
                DefaultProjectOperations.performDefaultDeleteOperation(CoguiProject.this);
            }
            if (actionName.equalsIgnoreCase ( ActionProvider.COMMAND_COPY)) {
                DefaultProjectOperations.performDefaultCopyOperation(CoguiProject.this);
            }

        }

        /**
         * Retourne vrai si l'action est activable.
         *
         * @param command nom de l'action
         * @param lookup context de l'action
         * @return vrai si l'action est activable, faux sinon
         * @throws IllegalArgumentException si l'action est inconnue
         */
        @Override
        public boolean isActionEnabled(String command, Lookup lookup) throws IllegalArgumentException {
            // Both supported commands are always enabled.
            if (command.equals(ActionProvider.COMMAND_DELETE)) {
                return true;
            } else if (command.equals(ActionProvider.COMMAND_COPY)) {
                return true;
            } else {
                throw new IllegalArgumentException(command);
            }
        }
    }

    /**
     * Opération de suppression du projet
     */
    private final class CoguiDeleteOperation implements DeleteOperationImplementation {

        /**
         * Notification de démarrage de la suppression.
         *
         * @throws IOException
         */
        @Override
        public void notifyDeleting() throws IOException {
        }

        /**
         * Notificcation de fin de suppression.
         *
         * @throws IOException
         */
        @Override
        public void notifyDeleted() throws IOException {
        }

        /**
         * Retourne la liste des fichiers méta-données du projet, ici toujours
         * vide.
         *
         * @return la liste des fichiers méta-données
         */
        @Override
        public List<FileObject> getMetadataFiles() {
            // A new empty list on every call: the project has no separate metadata, all of its
            // content counts as data.
            return new ArrayList<FileObject>();
        }

        /**
         * Retourn la liste de tous les fichiers et dossiers du projet.
         *
         * @return la liste de tous les fichiers et dossiers du projet
         */
        @Override
        public List<FileObject> getDataFiles() {
            List<FileObject> dataFiles = new ArrayList<FileObject>();
            // Only direct children are listed; a subfolder stands for itself and everything it
            // contains.
            FileObject[] projectChildren = projectFile.getChildren();
            for (FileObject fileObject : projectChildren) {
                    dataFiles.add(fileObject);
            }
            return dataFiles;
        }
    }

    /**
     * Réalise l'opération de copie du projet.
     */
    private final class CoguiCopyOperation implements CopyOperationImplementation {

        private final CoguiProject project;
        private final FileObject projectDir;

        public CoguiCopyOperation(CoguiProject project) {
            this.project = project;
            this.projectDir = project.getProjectDirectory();
        }

        @Override
        public void notifyCopying() throws IOException {
        }

        @Override
        public void notifyCopied(Project prjct, File file, String string) throws IOException {
        }

        @Override
        public List<FileObject> getMetadataFiles() {
            return Collections.<FileObject>emptyList();
        }

        @Override
        public List<FileObject> getDataFiles() {
            return Collections.<FileObject>emptyList();
        }
    }

    /**
     * Retourne les informations sur ce projet.
     */
    private final class Info implements ProjectInformation {

        /**
         * Retourne l'icône par défaut associé au projet CoGui.
         *
         * @return l'icône du projet
         */
        @Override
        public Icon getIcon() {
            // Passing true also looks for a localized version of the icon.
            return ImageUtilities.loadImageIcon(CoguiProject.COGUI_ICON, true);
        }

        /**
         * Retourne le nom du projet.
         *
         * @return le nom du projet
         */
        @Override
        public String getName() {
            // The project name is the directory name, which is also used as the display name.
            return getProjectDirectory().getName();
        }

        /**
         * Retourne le nom que l'on souhaite donner au projet dans l'interface
         * graphique.
         *
         * @return le nom d'affichage du projet
         */
        @Override
        public String getDisplayName() {
            return getName();
        }

        /**
         * Ajout d'un écouteur sur les changements du projet.
         *
         * @param pcl l'écouteur à ajouter
         */
        @Override
        public void addPropertyChangeListener(PropertyChangeListener pcl) {
        }

        /**
         * Retire un écouteur sur les changements du projet.
         *
         * @param pcl l'écouteur à retirer
         */
        @Override
        public void removePropertyChangeListener(PropertyChangeListener pcl) {
        }

        /**
         * Retourne la cible de l'implémentation, c'est à dire le projet en lui
         * même.
         *
         * @return le projet
         */
        @Override
        public Project getProject() {
            return CoguiProject.this;
        }
    }

    /**
     * Logical View of the Cogui Project nodes.
     */
    class CoguiProjectLogicalView implements LogicalViewProvider {

        private final CoguiProject project;

        /**
         * Construction de la vue logique du projet CoGui.
         *
         * @param project le projet CoGui
         */
        public CoguiProjectLogicalView(CoguiProject project) {
            this.project = project;
        }

        /**
         * Retourne le noeud racine pour la vue logique du projet.
         *
         * @return le noeud générique racine
         */
        @Override
        public Node createLogicalView() {
            try {
                //Get the project directory
                FileObject projectDirectory = project.getProjectDirectory();

                //Retrieve the data object from the project file object
                DataFolder projectFolder = DataFolder.findFolder(projectDirectory);

                //Get the node associated to this data folder
                Node nodeOfProjectFolder = projectFolder.getNodeDelegate();

                //Initialize a custom project node
                return new CoguiProjectNode(nodeOfProjectFolder, project);

            } catch (DataObjectNotFoundException donfe) {
                // Falls back to an empty leaf node so the project still shows in the view.
                Exceptions.printStackTrace(donfe);
                //Fallback: an empty leaf node
                return new AbstractNode(Children.LEAF);
            }
        }

        /**
         * Retourne le noeud qui permet d'atteindre l'objet cible passé en
         * paramètre. Ici aucun noeud n'est recherché.
         *
         * @param root la racine du projet
         * @param target l'objet à atteindre
         * @return toujours null
         */
        @Override
        public Node findPath(Node root, Object target) {
            // Returning null means no node is ever found for a target.
            return null;
        }
    }
}
