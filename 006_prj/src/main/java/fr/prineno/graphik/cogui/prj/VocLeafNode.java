package fr.prineno.graphik.cogui.prj;

import java.awt.Image;

import javax.swing.Action;
import javax.swing.ImageIcon;

import org.openide.awt.Actions;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.FilterNode;

/*
 * <p>Un noeud de l'arbre du projet permettant de visualiser et d'éditer les
 * objets de travail de Cogui.</p>
 */
class VocLeafNode extends AbstractNode {

	// l'action à exécuter pour afficher l'editeur de l'objet associé
	private Action action = null;

	/**
	 * The action must hold a String under "Name"; cutAmpersand drops the mnemonic marker before
	 * display.
	 */
	public VocLeafNode(Action action) {

		// A leaf: this node never has children.
		super(FilterNode.Children.LEAF);

		this.action = action;
		setDisplayName(Actions.cutAmpersand((String) action
				.getValue("Name")));
	}

	// L'action par défaut du noeud
	@Override
	public Action getPreferredAction() {
		return this.action;
	}

	@Override
	public Action[] getActions(boolean b) {
		return new Action[] { this.action };
	}

	@Override
    public Image getIcon(int type) {
		// The icon must be an ImageIcon or the cast fails; without one the node shows no icon.
		ImageIcon img = (ImageIcon) action.getValue("SmallIcon");
		if (img != null)
			return img.getImage();
		else
			return null;
	}
}
