package fr.prineno.graphik.cogui.edit.arrangement;

/**
 * Add capability to graph layout to display a dialog box with an overview of layout 
 * parameters and let the user accept the new layout or cancel the layout operation.
 * 
 * Contains methods used while editing the layout settings.
 */
public interface JGraphLayoutSettings 
{
    /** Undo current settings changes and close the settings dialog. */
    void revert();
    /** Apply current settings changes and close the settings dialog. */
    void apply();
}
