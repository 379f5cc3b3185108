/*
 * Renames a concept type's identifier and carries the new name through the project. A new id is
 * rejected if any concept or relation type already uses it. On confirmation, pending edits are
 * saved, the hierarchy view and any open graph editors that use the type are closed, and every
 * cogui file under the project directory is rewritten. Only then is the vocabulary model updated
 * and saved. The action is built either from a type and model directly or from a node whose lookup
 * carries both, as the nodes made by CTChildFactory do.
 */
package fr.prineno.graphik.cogui.prj.edit.voc.ct;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.Rule;
import fr.prineno.graphik.cogui.prj.dialogs.IdentifierPanel;
import fr.prineno.graphik.cogui.prj.edit.voc.VocabularyTopComponent;
import fr.prineno.graphik.cogui.prj.edit.voc.ct.visual.CTHierarchyScene;
import fr.prineno.graphik.cogui.prj.util.CoguiUtilities;
import fr.prineno.graphik.cogui.prj.voc.ConceptType;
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

public final class CTIdentifierDialogAction extends AbstractAction implements Presenter.Popup {
    private VocModel vmodel;
    private ConceptType cType;
    
    public CTIdentifierDialogAction(ConceptType ct, VocModel vmodel) {
		super("Edit identifier...");
		this.vmodel = vmodel;
        this.cType = ct;
    }

    public CTIdentifierDialogAction(Node node) {
		super("Edit identifier...");
    	this.vmodel = node.getLookup().lookup(VocModel.class);
        this.cType = node.getLookup().lookup(ConceptType.class);
    }
    
    public void actionPerformed(ActionEvent e) {
		// The panel gets the model and the current id; the new id is read only when the dialog
		// closes with OK.
		IdentifierPanel mp = new IdentifierPanel(this.vmodel, this.cType.getId());
		DialogDescriptor dd = new DialogDescriptor(mp, "Edit identifier");
		mp.requestFocus();
		DialogDisplayer.getDefault().createDialog(dd).setVisible(true);
		if (dd.getValue() == DialogDescriptor.OK_OPTION) {
			String newId = mp.getNewId();
        	// An unchanged id needs no work, and the uniqueness test below would otherwise reject
        	// it, since getCT finds the type itself.
        	if(this.cType.getId().equals(newId)) return;
        	if(this.vmodel.getCT(newId) != null || this.vmodel.getRT(newId) != null) {
       	    NotifyDescriptor.Message msg = new NotifyDescriptor.Message("Identifier \""+newId+"\" already exists",NotifyDescriptor.ERROR_MESSAGE);
			DialogDisplayer.getDefault().notify(msg);
				return;
        	} else {
        		NotifyDescriptor.Confirmation msg = new NotifyDescriptor.Confirmation("Warning: To avoid referential integrity problems "
    					+ "all files of the projet will be examined and modified if necessary (including opened files if any).\n"
    					+ "Do you want to continue ?", NotifyDescriptor.OK_CANCEL_OPTION, NotifyDescriptor.QUESTION_MESSAGE);
    	        Object result = DialogDisplayer.getDefault().notify(msg);

    	        // Anything but YES_OPTION, including cancel or closing the dialog, leaves the
    	        // model and files untouched.
    	        if (NotifyDescriptor.YES_OPTION.equals(result)) {
    	        	CoguiUtilities.saveEditions();
    	        	// Only views of this vocabulary model count: its hierarchy scenes are always
    	        	// closed, its graph editors only when some concept carries the old type id.
    	        	for(TopComponent tc : TopComponent.getRegistry().getOpened()) {
    	        		if(this.vmodel == tc.getLookup().lookup(VocModel.class)){
    	        			if(tc.getLookup().lookup(CTHierarchyScene.class) != null) tc.close();
    	        			else {
    	        				CGraph graph = tc.getLookup().lookup(CGraph.class);
    	        				if(graph != null) {
    		        		        boolean concerned = false;
    		        		        // The flag breaks out of both loops on the first match, since
    		        		        // one use is enough to close the editor.
    		        		        for(Concept concept : graph.getAllConcepts()) {
    		        		        	for(String type : concept.getType()) {
    		        		        		if(type.equals(this.cType.getId())) {
    		        		        			concerned = true;
    		        		        			break;
    		        		        		}
    		        		        	}
    		        		        	if(concerned) break;
    		        		        }
    		        		        if(concerned) tc.close();
    	        				}
    	        			}
    	        		}
    	        	}
    	        	// updateFiles matches concepts against cType.getId(), so it runs before the
    	        	// model is told about the new id.
    	        	updateFiles(this.vmodel.getProject().getProjectDirectory(),newId);
    	        	this.vmodel.updateConceptTypeId(this.cType.getId(), newId);
    	            VocabularyTopComponent tc = CoguiUtilities.findTopComponent(VocabularyTopComponent.class, this.vmodel);
            		tc.notifyModified();
            		// The vocabulary is marked modified and saved at once so it matches the
            		// rewritten files; a save failure is only printed.
            		Savable savable = tc.getLookup().lookup(Savable.class); 
            		try {
						if(savable != null) savable.save();
					} catch (IOException ex) {
						Exceptions.printStackTrace(ex);
					}
    	        }
        	}
        }
    }

	@Override
	public JMenuItem getPopupPresenter() {
		return new JMenuItem(this);
	}

    /**
     * Walks the folder tree depth first and reads each file whose MIME type contains "cogui" as a
     * graph. The old id is replaced in each concept's type array; for example, types {"A","B"}
     * with "A" renamed to "C" become {"C","B"}. Only modified graphs are written back into their
     * own folder, those of nature "rule" or "pconstraint" through saveRule. An error on one file
     * is printed and the walk goes on.
     */
    protected void updateFiles(FileObject fo, String newId) {
        for(FileObject child : fo.getChildren()) {
			if(child.isFolder()) updateFiles(child,newId);
			else if(child.getMIMEType().contains("cogui")) {
        		try {
					CGraph graph = CoguiUtilities.readGraph(child);
        		    boolean modified = false;
        		    for(Concept concept : graph.getAllConcepts()) {
        		    	String[] concept_type = concept.getType();
        		    	for(int i=0; i<concept_type.length; i++){
        		    		if(concept_type[i].equals(this.cType.getId())){
        		    			concept_type[i] = newId;
        		    			concept.setType(concept_type);
        		    			modified = true;
        		    		}
        		    	}
        		    }
        		    if(modified){
        				if("rule".equals(CoguiUtilities.getNatureFromMimeType(child.getMIMEType())) || "pconstraint".equals(CoguiUtilities.getNatureFromMimeType(child.getMIMEType())))
        					CoguiUtilities.saveRule(FileUtil.toFile(child.getParent()),"", (Rule)graph);
        				else
        					CoguiUtilities.saveGraph(FileUtil.toFile(child.getParent()),"", graph);
        				System.out.println("graph "+graph.getName()+" modified");
        		    }
				} catch (Exception ex) {
					Exceptions.printStackTrace(ex);
				}
        	}
        }
    }
}
