package fr.prineno.graphik.cogui.edit.edition.factory;

import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedObject;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedVertex;

import java.awt.Image;
import java.util.ArrayList;

/**
 * Default implementation of the object factory
 */
public abstract class DefaultGObjectFactory implements IGObjectFactory {

    @Override
    public abstract DisplayedVertex createGObject();

    @Override
    public String getInsertString() {
        return "Insert object";
    }

    @Override
    public Image getInsertIcon() {
        return null;
    }

    /**
     * Returns true if the editor decides the type of new objects, false to
     * leave this task to the user in the Insert menu
     * 
     * @return
     */
    @Override
    public boolean acceptInsertAction() {
        return false;
    }

    /**
     * Returns true if this factory is able to manage grouping actions and can
     * provide the grouping element
     */
    @Override
    public boolean acceptGroupingAction() {
        return false;
    }

    @Override
    public boolean acceptDragAction() {
        return false;
    }

    @Override
    public boolean acceptDropAction() {
        return false;
    }

    @Override
    public boolean canDrop(DisplayedVertex cog) {
        return false;
    }

    @Override
    public DisplayedVertex drop(DisplayedVertex cog) {
        return null;
    }

    /**
     * return true if this type of object can be inserted as a reaction (output)
     * of the given object
     * 
     * @param neighbor
     * @return
     */
    @Override
    public boolean acceptInsertionWith(DisplayedVertex neighbor) {
        return false;
    }

    /**
     * return true if this type of object can be created as a grouping factory
     * for the given list of element (selection) depending on the current
     * situation
     * 
     * @param grouped_objects
     * @return
     */
    @Override
    public boolean canGroup(ArrayList<DisplayedObject> grouped_objects) {
        return false;
    }

    @Override
    public boolean canContain(DisplayedVertex parent, DisplayedObject child) {
        return false;
    }

    /**
     * create a new grouping element for the given list of elements (selection).
     * The implementation has to deal with the grouping mechanism: contract
     * inner elements (removed in the model) and create the links between the
     * new selected object and the contained elements
     * 
     * @param grouped_objects
     * @return
     */
    @Override
    public DisplayedVertex group(ArrayList<DisplayedObject> grouped_objects) {
        // Null means no grouping element was created.
        return null;
    }

    @Override
    public boolean acceptEditInPlace(DisplayedVertex cog, Object newValue) {
        return false;
    }

    @Override
    public Object editInPlace(DisplayedVertex cog, Object newValue) {
        // Returns the value unchanged, so text edits have no effect on the model.
        return newValue;
    }

}
