/*
 * Represents a prototypic graph file to the platform and tracks whether its graph has unsaved
 * edits. A private InstanceContent is merged into the inherited lookup, so the edition objects
 * registered by the visual view, and at most one pending savable, can be found by anyone querying
 * this data object. A view calls registerEdition when it opens and resetEdition when it closes.
 * notifyChange adds the savable, and save, unSave or the platform's own save action consume it.
 * Saving writes the edited graph as a "cogui" XML document in UTF-8 over the primary file.
 */
package fr.prineno.graphik.cogui.prj.ftype.prototypic;

import fr.prineno.graphik.cogcore.core.io.CogxmlWriter;
import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogui.prj.edit.jgraph.JGraphEdition;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

import org.netbeans.core.spi.multiview.text.MultiViewEditorElement;
import org.netbeans.spi.actions.AbstractSavable;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataNode;
import org.openide.loaders.DataObjectExistsException;
import org.openide.loaders.MultiDataObject;
import org.openide.loaders.MultiFileLoader;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;
import org.openide.util.lookup.ProxyLookup;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PrototypicDataObject extends MultiDataObject {

    /**
     * Holds the open view's project, edition and edited graph, plus a GraphSavable while changes
     * are pending.
     */
    private InstanceContent ic;
    private final Lookup saveLookup;

    public PrototypicDataObject(FileObject pf, MultiFileLoader loader) throws DataObjectExistsException, IOException {
        super(pf, loader);
        ic = new InstanceContent();
        saveLookup = new AbstractLookup(ic);
        String mimetype = "text/cogui-prototypic+xml";

        // The mime type ties this file to the editor registration, and true asks for it as a
        // multiview editor.
        registerEditor(mimetype, true);
    }

    @Override
    protected int associateLookup() {
        return 1;
    }

    @Override
    protected Node createNodeDelegate() {
        return new DataNode(this, Children.LEAF, getLookup()) {

            @Override
            public String getDisplayName() {
                return getPrimaryFile().getName();
            }
        };
    }

    public static MultiViewEditorElement createEditor(Lookup lkp) {
        return new MultiViewEditorElement(lkp);
    }

    @Override
    public Lookup getLookup() {
        // A new proxy is built on each call, but it reads ic live, so items added or removed later
        // are still seen.
        return new ProxyLookup(super.getLookup(), saveLookup);
    }

    /**
     * Returns null while no view has registered an edition, and every caller checks for that.
     */
    private JGraphEdition getEdition() {
        return getLookup().lookup(JGraphEdition.class);
    }

    /**
     * resetEdition removes these same three objects by asking the edition again, so call it before
     * the edition's edited object is swapped, or the old graph stays in ic.
     */
    void registerEdition(JGraphEdition edition) {
        ic.add(edition.getProject());
        ic.add(edition);
        ic.add(edition.getEditedObject());
    }

    void resetEdition() {
        JGraphEdition comp = getEdition();
        if (comp != null) {
            ic.remove(comp.getEditedObject());
            ic.remove(comp);
            ic.remove(comp.getProject());
        }
    }

    /**
     * Dirty means exactly that a GraphSavable is present in ic; notifyChange adds it and a
     * successful save or unSave removes it.
     */
    public boolean isDirty() {
        return getLookup().lookup(GraphSavable.class) != null;
    }

    public void unSave() {
        GraphSavable savable = getLookup().lookup(GraphSavable.class);
        if (savable != null) {
            // Drops the pending savable without writing anything, which discards the edits as far
            // as saving goes.
            savable.delete();
        }
    }

    public void save() {
        GraphSavable savable = getLookup().lookup(GraphSavable.class);
        if (savable != null) {
            try {
                // AbstractSavable.save runs handleSave. On an IOException the savable stays in
                // place, so isDirty remains true and callers can detect the failure.
                savable.save();
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }

    private void saveChanges() throws IOException {
        // Passed to the writer so that node positions are written along with the graph.
        boolean save_position = true;

        JGraphEdition edition = getEdition();
        if (edition != null) {
            // The edition's own save step runs before the graph is read and serialised.
            edition.save();
            CGraph graph = (CGraph) edition.getEditedObject();
            // Save model.
            Document doc = CogxmlWriter.createDomDocument();
            Element rootGraph = doc.createElement("cogui");
            doc.appendChild(rootGraph);
            Element factElem = CogxmlWriter.createGraphElement(doc, graph, graph, false, save_position);

            rootGraph.appendChild(factElem);

            try {
                // Any write failure is wrapped as an IOException so that handleSave aborts before
                // it removes the savable.
                CogxmlWriter.writeDocument(doc, new OutputStreamWriter(new FileOutputStream(FileUtil.toFile(getPrimaryFile())), StandardCharsets.UTF_8), "utf-8", true);
            } catch (Exception ex) {
                throw new IOException(ex);
            }
        }
    }

    /**
     * Repeated calls while changes are pending add nothing, so ic never holds two savables.
     */
    void notifyChange() {
        // One savable stands for all pending changes: the platform saves only the very instance
        // it registered.
        if (getLookup().lookup(GraphSavable.class) == null)
            ic.add(new GraphSavable());
    }

    /**
     * Registers itself with the platform on construction. equals and hashCode both defer to the
     * enclosing data object, so any two savables of the same file compare equal.
     */
    private class GraphSavable extends AbstractSavable {

        GraphSavable() {
            register();
        }

        void delete() {
            ic.remove(this);
            unregister();
        }

        @Override
        protected String findDisplayName() {
            return "Prototypic " + getPrimaryFile().getName() + " modified.";
        }

        @Override
        protected void handleSave() throws IOException {
            // The savable is dropped only after the write succeeds; if saveChanges throws, it
            // stays both registered and in ic.
            saveChanges();
            ic.remove(this);
            unregister();
        }

        @Override
        public boolean equals(Object aSavable) {
            // Equality compares hash codes only, so any object whose hash matches the data
            // object's counts as equal.
            return aSavable != null && aSavable.hashCode() == PrototypicDataObject.this.hashCode();
        }

        @Override
        public int hashCode() {
            return PrototypicDataObject.this.hashCode();
        }
    }

}
