/*
 * Represents a negative-constraint file and tracks whether its graph has unsaved edits. The visual
 * editor puts its edition, project and graph into a private InstanceContent, and getLookup merges
 * that content with the platform's lookup so callers find them there; resetEdition takes them out
 * again. notifyChange adds a single GraphSavable to the same content, and its presence is what
 * isDirty reports. save, unSave and a successful platform save each remove it. Saving asks the
 * edition to save, then rewrites the primary file in UTF-8 as a cogui XML root that holds one
 * graph element.
 */
package fr.prineno.graphik.cogui.prj.ftype.nconst;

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

public class NConstDataObject extends MultiDataObject {

	/**
	 * Holds the registered edition objects and the pending savable; saveLookup exposes them, and
	 * getLookup merges saveLookup with the platform's lookup.
	 */
	private final InstanceContent ic = new InstanceContent();
	private final Lookup saveLookup = new AbstractLookup(this.ic);

	public NConstDataObject(final FileObject pf, final MultiFileLoader loader)
			throws DataObjectExistsException, IOException {
		super(pf, loader);
		// Binds the editor registered for this MIME type to the object; true asks for a multiview
		// editor.
		this.registerEditor("text/cogui-nconst+xml", true);
	}

	@Override
	protected int associateLookup() {
		return 1;
	}

	@Override
	protected Node createNodeDelegate() {
		// A leaf node that shows the primary file's name without its extension.
		return new DataNode(this, Children.LEAF, getLookup()) {
			@Override
			public String getDisplayName() {
				return NConstDataObject.this.getPrimaryFile().getName();
			}
		};
	}

	public static MultiViewEditorElement createEditor(final Lookup lkp) {
		return new MultiViewEditorElement(lkp);
	}

	@Override
	public Lookup getLookup() {
		// Each call builds a new proxy over the live content, so items added to or removed from ic
		// show up in later lookups.
		return new ProxyLookup(new Lookup[] { super.getLookup(), this.saveLookup });
	}

	private JGraphEdition getEdition() {
		return this.getLookup().lookup(JGraphEdition.class);
	}

	void registerEdition(final JGraphEdition edition) {
		// These must be the same three objects that resetEdition removes; resetEdition finds the
		// CGraph through the edition, so it has to run before the edition swaps its graph.
		this.ic.add(edition.getProject());
		this.ic.add(edition);
		this.ic.add(edition.getEditedObject()); // CGraph
	}

	void resetEdition() {
		final JGraphEdition comp = this.getEdition();
		// The edition is null when nothing is registered, for example on a second reset, and then
		// nothing is removed.
		if (comp != null) {
			this.ic.remove(comp.getEditedObject()); // CGraph
			this.ic.remove(comp);
			this.ic.remove(comp.getProject());
		}
	}

	public boolean isDirty() {
		// The object is dirty exactly while a GraphSavable sits in ic.
		return this.getLookup().lookup(GraphSavable.class) != null;
	}

	public void unSave() {
		final GraphSavable savable = this.getLookup().lookup(GraphSavable.class);
		if (savable != null) {
			savable.delete();
		}
	}

	public void save() {
		final GraphSavable savable = this.getLookup().lookup(GraphSavable.class);
		if (savable != null) {
			try {
				savable.save();
			} catch (IOException ex) {
				// A failed write is logged, not thrown; the savable then stays in ic, so isDirty
				// remains true and canCloseElement can detect the failure.
				Exceptions.printStackTrace(ex);
			}
		}
	}

	private void saveChanges() throws IOException {
		final boolean save_position = true;
		final JGraphEdition edition = this.getEdition();
		// With no edition registered nothing is written, yet handleSave still removes the savable.
		if (edition != null) {
			edition.save();
			final CGraph graph = (CGraph) edition.getEditedObject();
			// write the result
			final Document doc = CogxmlWriter.createDomDocument();
			final Element rootGraph = doc.createElement("cogui");
			doc.appendChild(rootGraph);
			final Element factElem = CogxmlWriter.createGraphElement(doc, graph, graph, false, save_position);
			rootGraph.appendChild(factElem);
			try {
				// The bytes go to the disk file behind the FileObject. Any failure, including
				// creating the stream, is wrapped as IOException so handleSave stops before it
				// drops the savable.
				CogxmlWriter.writeDocument(doc, new OutputStreamWriter(new FileOutputStream(FileUtil.toFile(this.getPrimaryFile())), StandardCharsets.UTF_8), "utf-8", true);
			} catch (Exception ex) {
				throw new IOException(ex);
			}
		}
	}

	void notifyChange() {
		// One savable stands for all pending changes: the platform saves only the very instance
		// it registered.
		if (getLookup().lookup(GraphSavable.class) == null)
			this.ic.add(new GraphSavable());
	}

	/**
	 * Registers itself with the platform's savable registry when built, and leaves both that
	 * registry and ic on delete or after a successful save.
	 */
	private class GraphSavable extends AbstractSavable {

		GraphSavable() {
			this.register();
		}

		void delete() {
			NConstDataObject.this.ic.remove(this);
			this.unregister();
		}

		@Override
		protected String findDisplayName() {
			return "Negative constraint " + NConstDataObject.this.getPrimaryFile().getName() + " modified.";
		}

		@Override
		protected void handleSave() throws IOException {
			// The write comes first, so if it throws, the savable stays both registered and in ic.
			saveChanges();
			NConstDataObject.this.ic.remove(this);
			this.unregister();
		}

		@Override
		public boolean equals(final Object aSavable) {
			// Equality rests only on hash codes: any object whose hashCode matches the data
			// object's counts as equal, including any other savable of the same file.
			return aSavable != null && aSavable.hashCode() == NConstDataObject.this.hashCode();
		}

		@Override
		public int hashCode() {
			return NConstDataObject.this.hashCode();
		}

	} // end of GraphSavable inner class

}
