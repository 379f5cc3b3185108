/*
 * Shows the type or types of one fixed vertex in the matching type tree view. actionPerformed
 * picks a view by the vertex's class: concept and concept-type vertices use the concept type view,
 * relation and relation-type vertices the relation type view, and nested-graph and nesting-type
 * vertices the nesting type view. For instance vertices the types come from the model object's
 * type array, which may hold several entries. For type vertices the vertex id itself is the single
 * type. Any other vertex class returns without effect. The types are passed to the view as a list,
 * and then the view gets focus.
 */
package fr.prineno.graphik.cogui.edit.action.edit;

import fr.prineno.graphik.cogui.edit.action.EditorAction;
import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;
import fr.prineno.graphik.cogui.edit.edition.gobject.ConceptTypeVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.ConceptVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.NestedGraphVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.NestingTypeVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.RelationTypeVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.RelationVertex;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.IconFactory;
import fr.prineno.graphik.cogui.edit.view.TypeView;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.ImageIcon;

public class ShowTypeInTreeAction extends EditorAction {
    protected static final ImageIcon showTypeTreeIcon = IconFactory
            .getImageIcon("show_tree.gif");
    private static final String ACTION_COMMAND_KEY_SHOW = "show-type-tree-command";
    private static final String NAME_SHOW = "Show type in tree";
    private static final String SHORT_DESCRIPTION_SHOW = "Show type on tree panel";
    private static final String LONG_DESCRIPTION_SHOW = "Show current type of selected vertex on  vocabulary tree";
    private static final int MNEMONIC_KEY_SHOW = 104;
    /**
     * Vertex chosen at construction; null disables the action in updateState.
     */
    protected DisplayedVertex cog = null;

    public ShowTypeInTreeAction(ICoguiProject pEnv, JGraphEdition ed,
            DisplayedVertex cog) {
        super(pEnv, ed);
        this.cog = cog;
        putValue(Action.NAME, NAME_SHOW);
        putValue(Action.SMALL_ICON, showTypeTreeIcon);
        putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_SHOW);
        putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_SHOW);
        putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_SHOW));
        putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_SHOW);
    }

    public void updateState() {
        JGraphEdition edition = getEdition();
        boolean avail = edition != null;
        setEnabled(avail && cog != null);
    }

    public void actionPerformed(ActionEvent event) {
        TypeView tview = null;
        String[] types;
        // The instanceof tests run in this order, so a vertex matching several tests takes the
        // first branch.
        if (cog instanceof ConceptVertex) {
            tview = pEnv.getViewHandler().getConceptTypeView();
            types = ((ConceptVertex) cog).getConcept().getType();
        } else if (cog instanceof ConceptTypeVertex) {
            tview = pEnv.getViewHandler().getConceptTypeView();
            // A type vertex's id is used as its type name, wrapped in a one-element array so every
            // branch ends with the same shape.
            types = new String[1];
            types[0] = ((ConceptTypeVertex) cog).getId();
        } else if (cog instanceof RelationVertex) {
            tview = pEnv.getViewHandler().getRelationTypeView();
            types = ((RelationVertex) cog).getRelation().getType();
        } else if (cog instanceof RelationTypeVertex) {
            tview = pEnv.getViewHandler().getRelationTypeView();
            types = new String[1];
            types[0] = ((RelationTypeVertex) cog).getId();
        } else if (cog instanceof NestedGraphVertex) {
            tview = pEnv.getViewHandler().getNestingTypeView();
            types = ((NestedGraphVertex) cog).getGraph().getType();
        } else if (cog instanceof NestingTypeVertex) {
            tview = pEnv.getViewHandler().getNestingTypeView();
            types = new String[1];
            types[0] = ((NestingTypeVertex) cog).getId();
        } else {
            return;
        }
        // The array is copied into a list because showTypes takes a list.
        ArrayList<String> listTypes = new ArrayList<String>();
        for (String s : types) {
            listTypes.add(s);
        }
        tview.showTypes(listTypes);
        // Focus is restored only after the types are shown in the view.
        tview.restoreFocus();
        return;
    }
}
