package fr.prineno.graphik.cogui.edit.edition;

import fr.prineno.graphik.cogcore.core.model.CgObject;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;

import java.io.Serializable;
/**
 * An abstract edition.
 */

public abstract class Edition implements Serializable {
	
    /**
     * the current project.
     */
    protected ICoguiProject project;
    /**
     * the container in the project.
     */
    protected CgObject container;
    /**
     * dirty state for this edition.
     */
    private boolean dirty = false;
    
    /**
     * the edited object.
     */
    protected CgObject editedObject;

    /**
     * indicates if this edition shows all the elements of the object
     */
    protected boolean partial = false;
    
    /**
     * constructor.
     * @param project the project
     * @param container the current container
     * @param editedObject the edited object
     */
    protected Edition(ICoguiProject project, CgObject container, CgObject editedObject) {
        this.project = project;
        this.container = container;
        // editedObject is protected and subclasses replace it. getEditedObject returns whichever
        // object is current.
        this.editedObject = editedObject;
    }

    /**
     * save the edition.
     */
    public abstract void save() throws Exception;

    /**
     * close the edition.
     */
    public abstract void close();
    public abstract String getName();
    
    /**
     * get the container.
     * @return the container containing this edition
     */
    public CgObject getContainer() {
        return this.container;
    }
    
    /**
     * set the new container.
     * @param container the new container
     */
    public void setContainer(final CgObject container) {
        // Only the reference changes. The edited object and the dirty flag are left as they are.
        this.container = container;
    }
    
    /**
     * get the dirty state.
     * @return true if the edition need to be saved
     */
    public boolean isDirty() {
        return this.dirty;
    }

    /**
     * get the partial state of the edition (ie does not contain all the element of the edited object)
     * @return true if partial
     */
    public boolean isPartial() {
    	// partial is false unless a subclass sets it, since nothing in this class changes it.
    	return this.partial;
    }

    /**
     * change the dirty state of the edition.
     * @param dirty the new state
     */
    public void setDirty(final boolean dirty) {    	
        // This only records the flag. Nothing here saves the edition or notifies anyone.
        this.dirty = dirty;
    }
    /**
     * gets the object edited in this edition
     * @return the object edited
     */
    public CgObject getEditedObject() {
    	return this.editedObject;
    }
    
    /**
     * @return the project
     */
    public ICoguiProject getProject() {
        return project;
    }

}
