/*
 * Holds a label and description pair; both start empty, never null.
 */
package fr.prineno.graphik.cogui.prj.voc;

public class Translation 
{
	public Translation()
	{
		label       = "";
		description = "";
	}
	public String label ;
    public String description;
}
