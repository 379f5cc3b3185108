/*
 * Data flavor tagging ConceptType objects in transfers, with one shared instance in CT_FLAVOR.
 */
package fr.prineno.graphik.cogui.prj.edit.voc.ct;

import fr.prineno.graphik.cogui.prj.voc.ConceptType;

import java.awt.datatransfer.DataFlavor;

public class CTFlavor extends DataFlavor {
	public static final DataFlavor CT_FLAVOR = new CTFlavor();
	
	public CTFlavor() {
		super(ConceptType.class, "ConceptType");
	}
}
