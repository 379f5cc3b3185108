/*
 * Wraps an object for drag and drop within the same JVM: the marker flavor hands back the object
 * itself, and the string flavor a text form of it.
 */
package fr.prineno.graphik.cogui.edit.edition.transfer;

import fr.prineno.graphik.cogui.edit.edition.gobject.ConceptVertex;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Arrays;

/**
 * This class wraps a Java object that can be "dropped" as
 * a marker into a java swing text component such as
 * a JTextPane 
 * 
 */
public class IndividualTransferable implements Transferable{
	
	public static final DataFlavor MARKER_FLAVOR = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType,"Marker");
	
	private Object o;
	
	public IndividualTransferable(Object o)
	{
		super();
		this.o = o;
	}
	
	public Object getData()
	{return o;}

	private DataFlavor[] flavors = {MARKER_FLAVOR,DataFlavor.stringFlavor};
	
	
	
	public DataFlavor[] getTransferDataFlavors() {
		return flavors;
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return Arrays.asList(flavors).contains(flavor);
	}

	public Object getTransferData(DataFlavor flavor)
	  throws UnsupportedFlavorException, IOException {
	
		// Flavors are matched by identity, so only the MARKER_FLAVOR constant itself returns the
		// object.
		if (flavor == MARKER_FLAVOR )
			return o;
		else if (flavor == DataFlavor.stringFlavor)
		{
			// A ConceptVertex becomes its individual in double quotes, e.g. individual a gives "a"
			// with the quotes; any other object gives its toString.
			if (o instanceof ConceptVertex)
				return "\""+((ConceptVertex)o).getConcept().getIndividual()+"\"";
			else
				return o.toString();
		}
		else
			throw new UnsupportedFlavorException(flavor);
	}
}
