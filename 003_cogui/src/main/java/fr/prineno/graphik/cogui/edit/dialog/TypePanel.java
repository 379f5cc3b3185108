package fr.prineno.graphik.cogui.edit.dialog;

/**
 * A panel editing the type of one argument of a relation type's signature.
 */
public interface TypePanel {

    /**
     * The ids of the types shown.
     */
    String[] getTypes();
}
