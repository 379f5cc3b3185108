/*
 * Menu and node action that edits the namespace prefix of one concept type. It can be built from
 * an explicit type and model, or from a node whose lookup supplies both. When triggered, it opens
 * a SelectNSPanel pre-filled with the type's current namespace and label. After OK, it writes the
 * chosen prefix to the model only when it differs from the current one. getPopupPresenter wraps
 * the action in a plain menu item.
 */
package fr.prineno.graphik.cogui.prj.edit.voc.ct;

import fr.prineno.graphik.cogui.prj.dialogs.SelectNSPanel;
import fr.prineno.graphik.cogui.prj.voc.ConceptType;
import fr.prineno.graphik.cogui.prj.voc.VocModel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.nodes.Node;
import org.openide.util.actions.Presenter;

/**
 * Edit the namespace of a concept type
 * 
 * 
 */

public final class CTNameSpaceDialogAction extends AbstractAction implements Presenter.Popup {

	private VocModel vmodel;
	private ConceptType cType;

	public CTNameSpaceDialogAction(ConceptType ct, VocModel vmodel) {
		super("Namespace...");
		this.vmodel = vmodel;
		this.cType = ct;
	}

	/**
	 * Both values come from the node's lookup, which yields null for anything the node does not
	 * provide.
	 */
	public CTNameSpaceDialogAction(Node node) {
		super("Namespace...");
		this.vmodel = node.getLookup().lookup(VocModel.class);
		this.cType = node.getLookup().lookup(ConceptType.class);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String ns = this.vmodel.getCTNamespace(this.cType.getId());
		String label = this.vmodel.getCTLabel(this.cType.getId());
		SelectNSPanel mp = new SelectNSPanel(this.vmodel, ns,
				label);
		DialogDescriptor dd = new DialogDescriptor(mp, "Concept type Namespace");
		mp.requestFocus();
		DialogDisplayer.getDefault().createDialog(dd).setVisible(true);
		// Cancelling or closing the dialog leaves the model untouched.
		if (dd.getValue() == DialogDescriptor.OK_OPTION) {
			String newNS = mp.getNSPrefix();
			// An unchanged prefix returns early so the model is not written to.
			if (ns.equals(newNS)) {
				return;
			}
			this.vmodel.setCTNamespace(this.cType.getId(), newNS);
		}
	}

	public JMenuItem getPopupPresenter() {
		return new JMenuItem(this);
	}
}
