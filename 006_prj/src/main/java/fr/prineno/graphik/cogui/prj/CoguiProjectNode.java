package fr.prineno.graphik.cogui.prj;

import fr.prineno.graphik.cogui.prj.actions.EditNameSpacesAction;
import fr.prineno.graphik.cogui.prj.util.CoguiUtilities;

import java.awt.Color;
import java.awt.Image;

import javax.swing.Action;

import org.netbeans.spi.project.ui.support.CommonProjectActions;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.nodes.FilterNode;
import org.openide.nodes.Node;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ProxyLookup;

/**
 * Node de la vue logique du projet CoGui.
 */
public class CoguiProjectNode extends FilterNode {

	final CoguiProject project;

	public CoguiProjectNode(Node node, CoguiProject project) throws DataObjectNotFoundException {
		// Child nodes mirror the folder, except cogui.voc, which becomes a VocabularyNode. The
		// project's own lookup comes first in the proxy, so lookups for the project find this
		// CoguiProject before anything the folder node holds.
		super(
				node,
				new FilterNode.Children(node){
					/*
	                 * Construction du sous-noeud approprié en fonction de la
	                 * ressource utilisée.
					 */
					@Override
					protected Node[] createNodes(Node n) {
						FileObject fo = n.getLookup().lookup(FileObject.class);
						// Exact, case-sensitive match on name and extension; any other casing is
						// shown as a plain file.
						if ((fo != null) && ("cogui.voc".equals(fo.getNameExt()))) {
							return new Node[] { new VocabularyNode(n, project) };
						} 
						else {
							// les autres fichiers et dossiers sont repris tels quels
							return new Node[] { copyNode(n) };
						}
					}
				}, 
				new ProxyLookup(new Lookup[] { Lookups.singleton(project),
						node.getLookup(), }));
		
		this.project = project;
		// Tooltip showing the project's full directory path.
		setShortDescription("<html>CoGui project: <b>"
				+ project.getProjectDirectory().getPath() + "</b></html>");
	}

	/**
	 * Construit la liste des actions réalisables sur le projet.
	 *
	 * @param context contexte d'utilisation de l'action
	 * @return les actions disponibles pour le projet
	 */
	@Override
	public Action[] getActions(boolean context) {
		// The null entry is drawn as a separator between the project actions and the namespace
		// action.
		return new Action[] {
				CommonProjectActions.newFileAction(),
				CommonProjectActions.copyProjectAction(),
				CommonProjectActions.deleteProjectAction(),
				CommonProjectActions.closeProjectAction(),
				null, //separator
				new EditNameSpacesAction(project)
		};
	}


	/**
	 * Image à afficher lorsque le projet n'est pas développé.
	 * <p/>
	 * @return l'icône du projet CoGui
	 */
	@Override
	public Image getIcon(int type) {
		return ImageUtilities.loadImage(CoguiProject.COGUI_ICON);
	}

	@Override
	public Image getOpenedIcon(int type) {
		return ImageUtilities.loadImage(CoguiProject.COGUI_ICON_OPENED);
	}

	/**
	 * Nom à afficher pour le projet
	 *
	 * @return le nom du projet
	 */
	@Override
	public String getDisplayName() {
		return project.getProjectDirectory().getName();
	}

	@Override
	public String getHtmlDisplayName() {
		// This calls getLookup, which builds the lookup (and picks a color) if it does not exist
		// yet.
		Color prjColor = project.getLookup().lookup(Color.class);
		String scolor = CoguiUtilities.color2Hex(prjColor);
		return "<html><font color=\"" + scolor + "\">" + project.getProjectDirectory().getName() + "</font></html>";
	}

}
