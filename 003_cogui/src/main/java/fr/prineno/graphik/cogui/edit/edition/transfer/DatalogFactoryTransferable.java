package fr.prineno.graphik.cogui.edit.edition.transfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Arrays;

/**
 * This class wraps a Datalog object that can be "dropped" as
 * a marker into a java swing text component such as
 * a JTextPane 
 * 
 */
public class DatalogFactoryTransferable implements Transferable{
	
	/**
	 * The JVM-local MIME type hands the wrapped object over by reference inside this JVM; it is
	 * not serialized.
	 */
	public static final DataFlavor DATALOG_FLAVOR = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType,"Datalog");
	
	private Object o;
	
	public DatalogFactoryTransferable(Object o)
	{
		super();
		this.o = o;
	}
	
	public Object getData()
	{return o;}

	private DataFlavor[] flavors = {DATALOG_FLAVOR};
	
	
	
	public DataFlavor[] getTransferDataFlavors() {
		return flavors;
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return Arrays.asList(flavors).contains(flavor);
	}

	public Object getTransferData(DataFlavor flavor)
	  throws UnsupportedFlavorException, IOException {
	
		// Flavors are compared by identity, so only the shared constant instances match. An equal
		// but separate DataFlavor object reaches the exception.
		if (flavor == DATALOG_FLAVOR )
			return o;
		else if (flavor == DataFlavor.stringFlavor)
		{
			// The string form is a fixed script call and does not depend on the wrapped object.
			return "getDatalog(\"datalog\")";
		}
		else
			throw new UnsupportedFlavorException(flavor);
	}
}
