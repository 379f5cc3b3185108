/*
 * A CGType created from an identifier string.
 */
package fr.prineno.graphik.cogui.prj.voc;

public class ConceptType extends CGType
{

    public ConceptType(String id) {
        super(id);
    }
    
}
