/*
 * Ties a fact graph file to the IDE's lookup, its node and its save flow. The visual editor calls
 * registerEdition to publish the edition, its project and its edited graph in the lookup, and
 * resetEdition removes them again. A change reported through notifyChange adds one GraphSavable,
 * and that savable's presence is what isDirty reports. Saving it runs saveChanges, which
 * serialises the edited graph as CoGXML under a "cogui" root into the primary file and then
 * withdraws the savable; unSave withdraws it without writing.
 */
package fr.prineno.graphik.cogui.prj.ftype.fact;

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

/**
 * Object for a Fact graph.
 *
 */
public class FactDataObject extends MultiDataObject {

	/**
	 * Holds the edition objects and the pending savable; saveLookup exposes it and is merged into
	 * getLookup.
	 */
	private final InstanceContent ic = new InstanceContent();
	private final Lookup saveLookup = new AbstractLookup(ic);

	public FactDataObject(FileObject pf, MultiFileLoader loader) throws DataObjectExistsException, IOException {
		super(pf, loader);
		// Registers the text editor for this MIME type in multiview mode, so the source text sits
		// beside the visual element.
		registerEditor("text/cogui-fact+xml", true);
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
		// A new ProxyLookup is built on each call, so the items added to ic show up in every later
		// lookup query.
		return new ProxyLookup(super.getLookup(), saveLookup);
	}

	private JGraphEdition getEdition() {
		return getLookup().lookup(JGraphEdition.class);
	}

	void registerEdition(final JGraphEdition edition) {
		// All three items are added here and taken out together in resetEdition, which finds them
		// again through the edition.
		this.ic.add(edition.getProject());
		this.ic.add(edition);
		this.ic.add(edition.getEditedObject());
	}

	void resetEdition() {
		JGraphEdition comp = getEdition();
		if (comp != null) {
			ic.remove(comp.getEditedObject());
			ic.remove(comp);
			ic.remove(comp.getProject());
		}
	}

	public boolean isDirty() {
		// Dirty means exactly that a GraphSavable is present; it is added by notifyChange and
		// removed by handleSave or delete.
		return getLookup().lookup(GraphSavable.class) != null;
	}

	public void unSave() {
		GraphSavable savable = getLookup().lookup(GraphSavable.class);
		if (savable != null) {
			savable.delete();
		}
	}

	public void save() {
		GraphSavable savable = getLookup().lookup(GraphSavable.class);
		if (savable != null) {
			try {
				// On success handleSave takes the savable out of the lookup. If writing throws,
				// the savable stays, so isDirty stays true, which canCloseElement uses to detect
				// the failure.
				savable.save();
			} catch (IOException ex) {
				Exceptions.printStackTrace(ex);
			}
		}
	}

	private void saveChanges() throws IOException {
	    boolean save_position = true;
		JGraphEdition edition = this.getEdition();

		// With no registered edition nothing is written, yet handleSave still clears the dirty
		// state.
		if (edition != null) {
			edition.save();
			CGraph graph = (CGraph) edition.getEditedObject();
			Document doc = CogxmlWriter.createDomDocument();

			Element rootGraph = doc.createElement("cogui");
			doc.appendChild(rootGraph);
			// The same graph is passed as both the graph and its context; positions are always
			// written, since save_position is never false.
			Element factElem = CogxmlWriter.createGraphElement(doc, graph,
					graph, false, save_position);
			rootGraph.appendChild(factElem);
			try {
				CogxmlWriter.writeDocument(doc, new OutputStreamWriter(new FileOutputStream(FileUtil
						.toFile(this.getPrimaryFile())), StandardCharsets.UTF_8), "utf-8", true);
			} catch (Exception ex) {
				// Any writer or stream failure is rethrown as IOException, so handleSave stops
				// before unregistering and the object stays dirty.
				throw new IOException(ex);
			}
		}
	}

    void notifyChange() {
        System.out.println("FactDataObject.notifyChange()");
        // One savable stands for all pending changes: the platform saves only the very instance
        // it registered.
        if (getLookup().lookup(GraphSavable.class) == null)
            ic.add(new GraphSavable());
    }

    private class GraphSavable extends AbstractSavable {

        GraphSavable() {
            register();
        }

        void delete() {
            // Taking the savable out of ic makes isDirty false; unregister takes it out of the
            // platform's savable registry.
            FactDataObject.this.ic.remove(this);
            unregister();
        }

        @Override
        protected String findDisplayName() {
            return "Fact "+ FactDataObject.this.getPrimaryFile().getName() +" modified.";
        }

        @Override
        protected void handleSave() throws IOException {
        	FactDataObject.this.saveChanges();
            FactDataObject.this.ic.remove(this);
            unregister();
        }

        @Override
        public boolean equals(Object aSavable) {
            // Equality follows the owning data object's hash, so every savable of one
            // FactDataObject counts as the same pending change.
            return aSavable != null && aSavable.hashCode() == FactDataObject.this.hashCode();
        }

        @Override
        public int hashCode() {
            return FactDataObject.this.hashCode();
        }
    }
}
