/*
 * Changes the namespace of one relation type. The dialog is prefilled with the type's current
 * namespace and label. On OK, the chosen prefix is stored through setRTNamespace unless it equals
 * the current one. The model and type come either from the constructor arguments or from a node's
 * lookup.
 */
package fr.prineno.graphik.cogui.prj.edit.voc.rt;

import fr.prineno.graphik.cogui.prj.dialogs.SelectNSPanel;
import fr.prineno.graphik.cogui.prj.voc.RelationType;
import fr.prineno.graphik.cogui.prj.voc.VocModel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.nodes.Node;
import org.openide.util.actions.Presenter;

public final class RTNameSpaceDialogAction extends AbstractAction implements Presenter.Popup {

	private VocModel vmodel;
	private RelationType rType;

	public RTNameSpaceDialogAction(RelationType rt, VocModel vmodel) {
		super("Namespace...");
		this.vmodel = vmodel;
		this.rType = rt;
	}

	public RTNameSpaceDialogAction(Node node) {
		super("Namespace...");
		this.vmodel = node.getLookup().lookup(VocModel.class);
		this.rType = node.getLookup().lookup(RelationType.class);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String ns = vmodel.getRTNamespace(rType.getId());
		String label = vmodel.getRTLabel(rType.getId());
		SelectNSPanel mp = new SelectNSPanel(vmodel, ns, label);
		DialogDescriptor dd = new DialogDescriptor(mp, "Relation type Namespace");
		mp.requestFocus();
		DialogDisplayer.getDefault().createDialog(dd).setVisible(true);
		if (dd.getValue() == DialogDescriptor.OK_OPTION) {
			String newNS = mp.getNSPrefix();
			// An unchanged prefix leaves the model untouched, so no namespace update happens.
			if (ns.equals(newNS)) {
				return;
			}
			vmodel.setRTNamespace(rType.getId(), newNS);
		}
	}

	@Override
	public JMenuItem getPopupPresenter() {
		return new JMenuItem(this);
	}
}
