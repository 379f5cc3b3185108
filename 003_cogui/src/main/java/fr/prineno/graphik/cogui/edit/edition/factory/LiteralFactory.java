/*
 * Builds and edits literal vertices, whose Concept carries a datatype, a parsed value and an
 * optional variable name. createGObject gives a fresh "l" id with datatype cogui.string. canGroup
 * and group wrap nested graphs under at most one concept, reusing that concept as the container
 * when present, and drop clones a literal under a new id. Value edits arrive as BusinessLiteral
 * objects: acceptEditInPlace checks the type, then editInPlace looks up the datatype, parses the
 * lexical value, and only then stores the datatype and variable name.
 */
package fr.prineno.graphik.cogui.edit.edition.factory;

import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.IDatatype;
import fr.prineno.graphik.cogcore.core.util.IDBuilder;
import fr.prineno.graphik.cogui.edit.edition.gobject.ConceptTypeVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.ConceptVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedObject;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.LiteralVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.NestedGraphVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.RelationVertex;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.IconFactory;

import java.awt.Image;
import java.util.ArrayList;

import javax.swing.ImageIcon;

/**
 * Object factory of the literal vertex.
 */
public class LiteralFactory extends DefaultGObjectFactory {

    protected ICoguiProject projectEnv;

    private static final ImageIcon insertConceptIcon = IconFactory.getImageIcon("literal.png");

    public LiteralFactory(ICoguiProject pm) {
        projectEnv = pm;
    }

    @Override
    public boolean acceptGroupingAction() {
        return true;
    }

    @Override
    public DisplayedVertex createGObject() {
        Concept concept = new Concept(IDBuilder.generate("l", false));
        concept.setDataType("cogui.string");
        return new LiteralVertex(concept);
    }

    @Override
    public DisplayedVertex updated(DisplayedVertex cog) {
        return cog;
    }

    @Override
    public boolean canGroup(ArrayList<DisplayedObject> grouped_objects) {
        int nb_nested_graph = 0;
        int nb_concept = 0;
        int nb_other = 0;
        for (DisplayedObject dv : grouped_objects) {
            if (dv instanceof ConceptVertex)
                nb_concept++;
            else if (dv instanceof NestedGraphVertex)
                nb_nested_graph++;
            else
                nb_other++;
        }

        // Two nested graphs plus one concept give true. A lone concept, two concepts, an empty
        // list or any other kind of object gives false.
        if (nb_other == 0 && nb_concept <= 1 && nb_nested_graph > 0)
            return true;
        else
            return false;
    }

    @Override
    public DisplayedVertex group(ArrayList<DisplayedObject> grouped_objects) {
        // The first ConceptVertex in the selection becomes the container and is returned as is;
        // canGroup allows at most one. Without one, a new cogui.string literal is made the
        // container.
        for (DisplayedObject dv : grouped_objects) {
            if (dv instanceof ConceptVertex) {
                ((ConceptVertex) dv).setContainer(true);
                return (ConceptVertex) dv;
            }
        }

        DisplayedVertex cgo = createGObject();
        cgo.setContainer(true);
        return cgo;
    }

    @Override
    public boolean acceptDropAction() {
        return true;
    }

    @Override
    public boolean canDrop(DisplayedVertex cog) {
        if (cog instanceof ConceptTypeVertex || cog instanceof ConceptVertex)
            return true;
        return false;
    }

    @Override
    public DisplayedVertex drop(DisplayedVertex cog) {
        // Any vertex other than a LiteralVertex yields null. The fresh id keeps the copy's concept
        // from sharing the source's identifier.
        if (cog instanceof LiteralVertex) {
            LiteralVertex new_concept = (LiteralVertex) ((LiteralVertex) cog).clone();
            // new id for the literal itself
            new_concept.getConcept().setId(IDBuilder.generate("l", false));
            return new_concept;
        }
        return null;
    }

    /**
     * return true if the given element is of a suitable type to be nested in
     * this parent
     */
    @Override
    public boolean canContain(DisplayedVertex parent, DisplayedObject child) {
        if (parent instanceof ConceptVertex && child instanceof NestedGraphVertex)
            return true;
        return false;
    }

    @Override
    public boolean acceptEditInPlace(DisplayedVertex cog, Object newValue) {
        if (cog instanceof ConceptVertex && newValue instanceof LiteralFactory.BusinessLiteral)
            return true;
        return false;
    }

    @Override
    public Object editInPlace(DisplayedVertex cog, Object newValue) {
        // Pointer vertices and non-concepts fall through and get newValue back unchanged. newValue
        // is cast without a check, so it must be a BusinessLiteral, which acceptEditInPlace
        // verifies.
        if (cog instanceof ConceptVertex && (!cog.isPointer())) {

            LiteralFactory.BusinessLiteral bo = (LiteralFactory.BusinessLiteral) newValue;

            // no datatype: nothing is changed
            String datatype = bo.getDataType();
            // A null datatype leaves the value, datatype and variable name all untouched.
            if (datatype == null) {
                return cog.displayText(projectEnv);
            } else {
                // check type => datatype
                IDatatype dt = projectEnv.getVocabulary().getDataType(datatype);

                // The datatype is set once the value is parsed. If parsing throws, nothing is
                // changed and the current text is returned.
                String val = bo.getValue();

                // an empty value or the wildcard clears the value
                try {
                    // setValue runs before setDataType, so if dt.parse throws, neither field
                    // changes. A "*" value has already been turned into null by the
                    // BusinessLiteral constructor, while blank text reaches this point and clears
                    // the value.
                    if ((val != null) && (val.trim().length() != 0) && !val.trim().equals("*"))
                        ((LiteralVertex) cog).getConcept().setValue(dt.parse(val));
                    else
                        ((LiteralVertex) cog).getConcept().setValue(null);
                    ((LiteralVertex) cog).getConcept().setDataType(datatype);
                } catch (Exception e) {
                    // On failure the stack trace is printed, the variable name is not applied, and
                    // the unchanged display text is returned.
                    e.printStackTrace();
                    return cog.displayText(projectEnv);
                }

                ((ConceptVertex) cog).getConcept().setVariableName(bo.getVariableName());
            }
            // After a successful update, the variable name from the BusinessLiteral (possibly
            // null) has been stored, and the refreshed display text is returned.
            return cog.displayText(projectEnv);
        }
        return newValue;
    }

    /**
     * Carries one edit request. The constructor maps a value whose trimmed form is "*" to null and
     * a blank variable to null, and keeps other values untrimmed.
     */
    public static class BusinessLiteral {
        String datatype, lexicalFormValue, variable;

        public BusinessLiteral(String datatype, String lexicalFormValue, String variable) {
            this.datatype = datatype;
            if ((lexicalFormValue != null) && lexicalFormValue.trim().equals("*"))
                lexicalFormValue = null;
            this.lexicalFormValue = lexicalFormValue;
            if (variable != null && (variable.trim().length() == 0))
                this.variable = null;
            else
                this.variable = variable;

        }

        public String getVariableName() {
            return variable;
        }

        public String getDataType() {
            return datatype;
        }

        public String getValue() {
            return lexicalFormValue;
        }

        @Override
        public String toString() {
            // Datatype cogui.string with value abc prints cogui.string:[abc]; a null value prints
            // cogui.string:[*].
            if (lexicalFormValue == null)
                return datatype + ":[*]";
            return datatype + ":[" + lexicalFormValue + "]";
        }

    }

    @Override
    public String getInsertString() {
        return "Insert literal";
    }

    @Override
    public boolean acceptInsertAction() {
        return true;
    }

    @Override
    public boolean canUpdate(DisplayedVertex cgo) {
        return cgo instanceof LiteralVertex;
    }

    @Override
    public boolean acceptInsertionWith(DisplayedVertex neighbor) {
        // Literals may be inserted only next to a RelationVertex.
        return (neighbor instanceof RelationVertex);
    }

    @Override
    public Image getInsertIcon() {
        return insertConceptIcon.getImage();
    }

}
