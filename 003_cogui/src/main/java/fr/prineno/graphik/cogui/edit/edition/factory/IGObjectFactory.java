package fr.prineno.graphik.cogui.edit.edition.factory;

import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedObject;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedVertex;

import java.awt.Image;
import java.util.ArrayList;

/**
 * Objects of this interface have the responsibility to create the new object
 * and to handle their current syntax parameter modifications according to its
 * supported displayed object.
 *
 * The GObjectFactory also deals with nested structure (containers) management. This
 * task is taken into account here because this is typically where is test the
 * capacity to contain and the deduction of variable name is done (for
 * instance).
 */
public interface IGObjectFactory {

    /**
     * string to be displayed in menu to insert new items
     * 
     * @return
     */
    public String getInsertString();

    /**
     * return an icon to show in menu items
     * 
     * @return
     */
    public Image getInsertIcon();

    /**
     * creates a new graphical object of the right type at the current position
     * and add it into the graph model
     *
     * @return GraphicalObject of the correct found type
     */
    public DisplayedVertex createGObject();

    /**
     * test of the given Objet can be update with some new values.
     * 
     * @param cgo
     * @return true if this factory can manage syntax modifications on the given
     *         Displayable Object
     */
    public boolean canUpdate(DisplayedVertex cgo);

    /**
     * Called after a syntax change on a vertex that canUpdate accepted. The factories in this
     * package return the same instance unchanged.
     */
    public DisplayedVertex updated(DisplayedVertex cog);

    /**
     * return true if this factory accepts grouping actions
     * 
     * @return
     */
    public boolean acceptGroupingAction();

    /**
     * return true if the type of objects created by this factory can be dragged
     * 
     * @return
     */
    public boolean acceptDragAction();

    /**
     * return true if this factory accepts drop actions
     * 
     * @return
     */
    public boolean acceptDropAction();

    /**
     * True if item can be dropped into the current place
     * 
     * @param cog
     * @return
     */
    public boolean canDrop(DisplayedVertex cog);

    /**
     * return true if the Drop target object is acceptable
     * 
     * @param parent (dropped into)
     * @param child (dragged)
     * @return
     */
    public boolean canContain(DisplayedVertex parent, DisplayedObject child);

    /**
     * Create the new item wrapping the given element
     * 
     * @param cog
     * @return
     */
    public DisplayedVertex drop(DisplayedVertex cog);

    /**
     * create a new grouping element for the given list of elements (selection).
     * The implementation has to deal with the grouping mechanism: contract
     * inner elements (removed in the model) and create the links between the
     * new selected object and the contained elements
     * 
     * @param grouped_objects
     * @return
     */
    public DisplayedVertex group(ArrayList<DisplayedObject> grouped_objects);

    /**
     * return true if this type of object can be created as a grouping factory
     * for the given list of element (selection) depending on the current
     * situation
     * 
     * @param grouped_objects
     * @return
     */
    public boolean canGroup(ArrayList<DisplayedObject> grouped_objects);

    /**
     * true if it accept in-place edition for the given object
     * 
     * @param cog
     * @param newValue
     * @return
     */
    public boolean acceptEditInPlace(DisplayedVertex cog, Object newValue);

    /**
     * change the Text of the given element from in 'newValue'
     * 
     * @param cog
     * @param newValue
     * @return
     */
    public Object editInPlace(DisplayedVertex cog, Object newValue);

    // ****************************************************************************
    // ********************************Option methods******************************
    // ****************************************************************************

    /**
     * Returns true if the editor decides the type of new objects, false to
     * leave this task to the user in the Insert menu
     * 
     * @return
     */
    public boolean acceptInsertAction();

    /**
     * return true if this type of object can be inserted as a reaction (output)
     * of the given object
     * 
     * @param neighbor (selected, reactionPartner)
     * @return
     */
    public boolean acceptInsertionWith(DisplayedVertex neighbor);

}
