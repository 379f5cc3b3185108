// Stand-in for the DataObject of an outside NetBeans BeanShell plug-in: BeanShell scripts
// (MIME text/x-beanshell, extension .bsh), as 006_prj's Run/Parse script actions use them.
package de.bfg9000.beanshell.integration;

import java.io.IOException;

import org.netbeans.core.spi.multiview.text.MultiViewEditorElement;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObjectExistsException;
import org.openide.loaders.MultiDataObject;
import org.openide.loaders.MultiFileLoader;
import org.openide.util.Lookup;

public class BeanShellDataObject extends MultiDataObject {

    public BeanShellDataObject(FileObject pf, MultiFileLoader loader) throws DataObjectExistsException, IOException {
        super(pf, loader);
        registerEditor("text/x-beanshell", true);
    }

    @Override
    protected int associateLookup() {
        return 1;
    }

    public static MultiViewEditorElement createEditor(Lookup lkp) {
        return new MultiViewEditorElement(lkp);
    }
}
