/*
 * Defines a data transfer flavor whose representation class is RelationType, shared through the
 * single RT_FLAVOR constant.
 */
package fr.prineno.graphik.cogui.prj.edit.voc.rt;

import fr.prineno.graphik.cogui.prj.voc.RelationType;

import java.awt.datatransfer.DataFlavor;

public class RTFlavor extends java.awt.datatransfer.DataFlavor {

	public static final DataFlavor RT_FLAVOR = new RTFlavor();
	
	public RTFlavor() {
		super(RelationType.class,"RelationType");
	}
	
}
