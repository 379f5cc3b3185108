/*
 * A CGType created from an identifier string.
 */
package fr.prineno.graphik.cogui.prj.voc;

public class RelationType extends CGType
{    
    public RelationType( String id) 
    {
       super(id);
    }
}
