/*
 * Renames the identifier of a relation type and carries the new identifier through every graph
 * file of the project. After the user enters a new, unused identifier and confirms, the action
 * closes editors bound to this vocabulary model that show its hierarchy scene or a graph using the
 * type. It then rewrites matching files on disk, updates the model and saves the vocabulary
 * editor. updateFiles compares against rType.getId() and is called before updateRelationTypeId.
 */
package fr.prineno.graphik.cogui.prj.edit.voc.rt;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.Relation;
import fr.prineno.graphik.cogcore.core.model.Rule;
import fr.prineno.graphik.cogui.prj.dialogs.IdentifierPanel;
import fr.prineno.graphik.cogui.prj.edit.voc.VocabularyTopComponent;
import fr.prineno.graphik.cogui.prj.edit.voc.rt.visual.RTHierarchyScene;
import fr.prineno.graphik.cogui.prj.util.CoguiUtilities;
import fr.prineno.graphik.cogui.prj.voc.RelationType;
import fr.prineno.graphik.cogui.prj.voc.VocModel;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;

import org.netbeans.api.actions.Savable;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.nodes.Node;
import org.openide.util.Exceptions;
import org.openide.util.actions.Presenter;
import org.openide.windows.TopComponent;

public final class RTIdentifierDialogAction extends AbstractAction implements Presenter.Popup {

	private VocModel vmodel;
	private RelationType rType;

	public RTIdentifierDialogAction(RelationType ct, VocModel vmodel) {
		super("Edit identifier...");
		this.vmodel = vmodel;
		this.rType = ct;
	}

	/**
	 * Takes the model and type from the node's lookup. A field is left null if the lookup does not
	 * hold that object.
	 */
	public RTIdentifierDialogAction(Node node) {
		super("Edit identifier...");
		this.vmodel = node.getLookup().lookup(VocModel.class);
		this.rType = node.getLookup().lookup(RelationType.class);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		IdentifierPanel mp = new IdentifierPanel(vmodel, rType.getId());
		DialogDescriptor dd = new DialogDescriptor(mp, "Edit identifier");
		mp.requestFocus();
		DialogDisplayer.getDefault().createDialog(dd).setVisible(true);
		if (dd.getValue() == DialogDescriptor.OK_OPTION) {
			String newId = mp.getNewId();
			// Keeping the same identifier does nothing, and no files are examined.
			if (rType.getId().equals(newId)) {
				return;
			}
			// An identifier already used by another relation type is rejected with an error
			// message, and nothing is changed.
			if (vmodel.getRT(newId) != null) {
				NotifyDescriptor.Message msg
						= new NotifyDescriptor.Message("Identifier \"" + newId + "\" already exists",
								NotifyDescriptor.ERROR_MESSAGE);
				DialogDisplayer.getDefault().notify(msg);
				return;
			}
			NotifyDescriptor.Confirmation msg = new NotifyDescriptor.Confirmation(
					"Warning: To avoid referential integrity problems all files of the projet will be examined "
					+ "and modified if necessary (including opened files if any)." + "\n" + "Do you want to continue ?",
					NotifyDescriptor.OK_CANCEL_OPTION, NotifyDescriptor.QUESTION_MESSAGE);
			Object result = DialogDisplayer.getDefault().notify(msg);
			// Nothing is closed or rewritten unless the user confirms.
			if (NotifyDescriptor.YES_OPTION.equals(result)) {
				// close all vocabulary visual editors
				for (TopComponent tc : TopComponent.getRegistry().getOpened()) {
					// Reference comparison, so only editors holding this same model instance are
					// considered.
					if (vmodel == tc.getLookup().lookup(VocModel.class)) {
						// Editors that show the hierarchy scene are always closed.
						if (tc.getLookup().lookup(RTHierarchyScene.class) != null) {
							tc.close();
						}
						else {
							// A graph editor is closed only if at least one of its relations has
							// the old identifier among its types. The loops stop at the first
							// match.
							CGraph graph = tc.getLookup().lookup(CGraph.class);
							if (graph != null) {
								boolean concerned = false;
								for (Relation relation : graph.getAllRelations()) {
									for (String type : relation.getType()) {
										if (type.equals(rType.getId())) {
											concerned = true;
											break;
										}
									}
									if (concerned) {
										break;
									}
								}
								if (concerned) {
									tc.close();
								}
							}
						}
					}
				}
				// Walks the whole project directory tree starting at its root.
				updateFiles(vmodel.getProject().getProjectDirectory(), newId);

				// update vmodel and visual editor
				vmodel.updateRelationTypeId(rType.getId(), newId);
				// Marks the vocabulary editor as modified and saves it through its Savable when it
				// has one. A save failure is only logged.
				VocabularyTopComponent tc
						= CoguiUtilities.findTopComponent(VocabularyTopComponent.class, vmodel);
				tc.notifyModified();
				Savable savable = tc.getLookup().lookup(Savable.class);
				try {
					if (savable != null) {
						savable.save();
					}
				} catch (IOException ex) {
					Exceptions.printStackTrace(ex);
				}
			}
		}
	}

	@Override
	public JMenuItem getPopupPresenter() {
		return new JMenuItem(this);
	}

	/**
	 * Recursively visits the folder. Each file whose MIME type contains "cogui" is read as a
	 * graph, every occurrence of the old identifier in its relation type arrays is replaced, and
	 * only graphs that changed are saved into their parent folder. Any exception on one file is
	 * logged, and the walk continues with the next file.
	 */
	protected void updateFiles(FileObject fo, String newId) {
		for (FileObject child : fo.getChildren()) {
			if (child.isFolder()) {
				updateFiles(child, newId);
			}
			else
				if (child.getMIMEType().contains("cogui")) {
					try {
						CGraph graph = CoguiUtilities.readGraph(child);
						boolean modified = false;
						for (Relation rel : graph.getAllRelations()) {
							String[] relation_type = rel.getType();
							// Every position is checked, so a type array {"r", old} becomes {"r",
							// newId}, and setType is called again after each replacement.
							for (int i = 0; i < relation_type.length; i++) {
								if (relation_type[i].equals(rType.getId())) {
									relation_type[i] = newId;
									rel.setType(relation_type);
									modified = true;
								}
							}
						}
						if (modified) {
							// Files whose nature is "rule" or "pconstraint" are cast to Rule and
							// saved with saveRule. All other graphs go through saveGraph.
							if (!"rule".equals(CoguiUtilities.getNatureFromMimeType(child.getMIMEType())) &&
									!"pconstraint".equals(CoguiUtilities.getNatureFromMimeType(child.getMIMEType())))
								CoguiUtilities.saveGraph(FileUtil.toFile(child.getParent()), "", graph);
							else {
								CoguiUtilities.saveRule(FileUtil.toFile(child.getParent()), "", (Rule) graph);
							}
						}
					} catch (Exception ex) {
						Exceptions.printStackTrace(ex);
					}
				}
		}
	}

}
