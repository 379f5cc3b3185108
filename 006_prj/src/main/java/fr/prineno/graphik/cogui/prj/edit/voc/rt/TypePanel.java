package fr.prineno.graphik.cogui.prj.edit.voc.rt;

/**
 * A panel editing the type of one argument of a relation type's signature.
 */
public interface TypePanel {

    /**
     * Shows the given type ids.
     */
    void installTypes(String[] types);

    /**
     * The labels of the types shown.
     */
    String[] getLabels();

    /**
     * The ids of the types shown.
     */
    String[] getTypes();
}
