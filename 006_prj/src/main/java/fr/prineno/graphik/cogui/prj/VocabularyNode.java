/*
 * Wraps the project's vocabulary node and replaces its children with leaves built synchronously by
 * VocabularyChildFactory. It also fixes the node's display name and icon, and uses the same image
 * as the opened icon.
 */
package fr.prineno.graphik.cogui.prj;

import java.awt.Image;

import org.openide.nodes.FilterNode;
import org.openide.nodes.Node;
import org.openide.util.ImageUtilities;

/**
 * <p>Le noeud "Vocabulary".</p>
 */
public class VocabularyNode extends FilterNode {
	
	public VocabularyNode(Node node, CoguiProject prj) {
		super(node, FilterNode.Children.create(new VocabularyChildFactory(prj), false));
	}

	@Override
	public Image getIcon(int type) {
		return ImageUtilities.loadImage("fr/prineno/graphik/cogui/prj/icons/vocabulary.png");
	}

	@Override
	public Image getOpenedIcon(int type) {
		return getIcon(type);
	}

	@Override
	public String getDisplayName() {
		return "Vocabulary";
	}
}
