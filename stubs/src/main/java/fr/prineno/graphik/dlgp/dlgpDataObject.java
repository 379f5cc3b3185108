/*
 * Stand-in for the DataObject of the outside DLGP editor module, written from its caller in this
 * project (009's DLGPNavigatorPanel looks it up in the global context) and modelled on 010's
 * JSSDataObject: a .dlgp file of MIME type text/x-dlgp, opened in a multi-view text editor.
 */
package fr.prineno.graphik.dlgp;

import java.io.IOException;

import org.netbeans.core.spi.multiview.text.MultiViewEditorElement;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObjectExistsException;
import org.openide.loaders.MultiDataObject;
import org.openide.loaders.MultiFileLoader;
import org.openide.util.Lookup;

public class dlgpDataObject extends MultiDataObject {

    public static final String MIME_TYPE = "text/x-dlgp";

    public dlgpDataObject(FileObject pf, MultiFileLoader loader) throws DataObjectExistsException, IOException {
        super(pf, loader);
        registerEditor(MIME_TYPE, true);
    }

    @Override
    protected int associateLookup() {
        return 1;
    }

    public static MultiViewEditorElement createEditor(Lookup lkp) {
        return new MultiViewEditorElement(lkp);
    }
}
