/*
 * Menu and node action that edits the per-language labels and descriptions of one concept type. It
 * can be built from an explicit type and model, or from a node lookup. When triggered, it opens a
 * CTRenamePanel, and on OK collects its translations. Before applying anything, it checks each
 * language's label for a clash with another type. Any clash shows an error and cancels the rename
 * for every language, so the model gets either all translations or none.
 */
package fr.prineno.graphik.cogui.prj.edit.voc.ct;

import fr.prineno.graphik.cogui.prj.voc.ConceptType;
import fr.prineno.graphik.cogui.prj.voc.Languages;
import fr.prineno.graphik.cogui.prj.voc.Translation;
import fr.prineno.graphik.cogui.prj.voc.VocModel;

import java.awt.event.ActionEvent;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.nodes.Node;
import org.openide.util.actions.Presenter;

/**
 * Edit the labels and descriptions of a concept type
 * 
 */

public final class CTRenameDialogAction extends AbstractAction implements Presenter.Popup {

	private VocModel vmodel;
	private ConceptType cType;

	public CTRenameDialogAction(ConceptType ct, VocModel vmodel) {
		this.vmodel = vmodel;
		this.cType = ct;
		putValue(Action.NAME, "Labels & descriptions...");
	}

	public CTRenameDialogAction(Node node) {
		this.vmodel = node.getLookup().lookup(VocModel.class);
		this.cType = node.getLookup().lookup(ConceptType.class);
		putValue(Action.NAME, "Labels & descriptions...");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		CTRenamePanel mp = new CTRenamePanel(cType, vmodel);
		DialogDescriptor dd = new DialogDescriptor(mp,
				"Labels & descriptions");
		mp.requestFocus();
		DialogDisplayer.getDefault().createDialog(dd).setVisible(true);
		if (dd.getValue() == DialogDescriptor.OK_OPTION) {
			// Commits the panel's edits before getTranslations is read.
			mp.valid();
			Map<String, Translation> translations = mp.getTranslations();
			boolean err = false;
			err = false;
			for (String lang : translations.keySet()) {
				Translation trans = translations.get(lang);
				// find duplicate label
				String found_type = vmodel.getCTId(trans.label, lang);
				// A label found on this same type is allowed, so keeping the current label is not
				// a conflict.
				if (found_type != null && !found_type.equals(this.cType.getId())) {
					NotifyDescriptor d = new NotifyDescriptor("Label '" + trans.label + "' already exist in "
							+ Languages.getLanguageName(lang) + "\n", "Duplicated labels are forbidden",
							NotifyDescriptor.DEFAULT_OPTION, NotifyDescriptor.ERROR_MESSAGE, null, null);
					DialogDisplayer.getDefault().notify(d);
					err = true;
					// Stops at the first clash, so only one error dialog appears even if several
					// languages conflict.
					break;
				}
			}
			// renameCT receives the full translation map only when no language had a clash.
			if (err == false) {
				this.vmodel.renameCT(this.cType.getId(), translations);
			}
			return;
		}
	}

	public JMenuItem getPopupPresenter() {
		return new JMenuItem(this);
	}
}
