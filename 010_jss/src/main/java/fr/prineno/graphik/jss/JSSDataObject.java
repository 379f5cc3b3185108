/*
 * Represents a file from its loader as a NetBeans data object with the text/jss editor registered.
 * createEditor builds a multiview text editor element from a lookup.
 */
package fr.prineno.graphik.jss;

import java.io.IOException;

import org.netbeans.core.spi.multiview.text.MultiViewEditorElement;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObjectExistsException;
import org.openide.loaders.MultiDataObject;
import org.openide.loaders.MultiFileLoader;
import org.openide.util.Lookup;

public class JSSDataObject extends MultiDataObject {
    
    public JSSDataObject (FileObject pf, MultiFileLoader loader) throws DataObjectExistsException, IOException {
        super (pf, loader);
        // The true argument requests multiview editing for this MIME type.
        registerEditor("text/jss", true);
    }
    
    @Override
    protected int associateLookup () {
        return 1;
    }
    
    public static MultiViewEditorElement createEditor(Lookup lkp) {
        return new MultiViewEditorElement(lkp);
    }
}
