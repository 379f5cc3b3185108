/*
 * Represents one positive-constraint file in the platform: it registers a text editor for the
 * pconst XML type, shows the bare file name on its node, and tracks unsaved graph edits. Its
 * lookup merges the platform's own lookup with a private InstanceContent. An open visual editor
 * puts its project, edition and edited object into that content, and removes them again when it
 * closes. notifyChange adds one GraphSavable on the first change, and isDirty, save and unSave all
 * find it through the lookup. Saving serializes the edition's rule as a cogui XML document into
 * the primary file, then withdraws the savable.
 */
package fr.prineno.graphik.cogui.prj.ftype.pconst;

import fr.prineno.graphik.cogcore.core.io.CogxmlWriter;
import fr.prineno.graphik.cogcore.core.model.Rule;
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

public class PConstDataObject extends MultiDataObject {
	/**
	 * Holds the edition entries and the pending GraphSavable, and everything added here is visible
	 * through getLookup.
	 */
	private final InstanceContent ic = new InstanceContent();

	private final Lookup saveLookup = new AbstractLookup(ic);

	public PConstDataObject(final FileObject pf, final MultiFileLoader loader)
			throws DataObjectExistsException, IOException {
		super(pf, loader);
		registerEditor("text/cogui-pconst+xml", true);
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
				return PConstDataObject.this.getPrimaryFile().getName();
			}
		};
	}

	public static MultiViewEditorElement createEditor(final Lookup lkp) {
		return new MultiViewEditorElement(lkp);
	}

	/**
	 * Lookup of this data object merged with the savable lookup
	 */
	@Override
	public Lookup getLookup() {
		// Each call builds a fresh ProxyLookup, so a lookup through it reflects whatever ic holds
		// at that moment.
		return new ProxyLookup(super.getLookup(), this.saveLookup);
	}

	/**
	 * Get the edition or null if not available
	 * @return an edition
	 */
	private JGraphEdition getEdition() {
		// Returns null until an editor calls registerEdition, and again after resetEdition.
		return this.getLookup().lookup(JGraphEdition.class);
	}

	/**
	 * Add edition attributes to this file lookup
	 * @param comp the edition
	 */
	void registerEdition(final JGraphEdition comp) {
		// resetEdition undoes this by asking the edition again for its project and edited object,
		// so the two calls pair up only while the edition still returns the same objects.
		this.ic.add(comp.getProject());
		this.ic.add(comp);
		this.ic.add(comp.getEditedObject());
	}
	
	/**
	 * Remove edition related attributes in this data object lookup
	 */
	void resetEdition() {
		JGraphEdition comp = this.getEdition();
		if (comp != null) {
			this.ic.remove(comp.getEditedObject());
			this.ic.remove(comp);
			this.ic.remove(comp.getProject());
		}
	}
	
	public boolean isDirty() {
		// Dirty means a GraphSavable is present: notifyChange adds it, and a successful save or
		// unSave removes it.
		return (this.getLookup().lookup(GraphSavable.class) != null);
	}

	public void unSave() {
		GraphSavable save = this.getLookup().lookup(GraphSavable.class);
		if (save != null) {
			// delete withdraws the savable from the lookup and from the platform's registry
			// without writing, which discards the pending changes.
			save.delete();
		}
	}

	public void save() {
		GraphSavable save = this.getLookup().lookup(GraphSavable.class);
		if (save != null) {
			try {
				// If handleSave fails, the exception is only printed here, the savable stays, and
				// isDirty still returns true, which canCloseElement checks.
				save.save();
			} catch (IOException ex) {
				Exceptions.printStackTrace(ex);
			}
		}
	}
	
	/**
	 * Get the edition and serialize its rule to the primary file
	 * @throws java.io.IOException
	 */
	private void saveChanges() throws IOException {
		JGraphEdition c = this.getEdition();
		if (c != null) {

			c.save();

			Rule rule = (Rule) c.getEditedObject();
			// The document's root is a cogui element that holds the single rule element.
			Document dom = CogxmlWriter.createDomDocument();
			Element rootGraph = dom.createElement("cogui");
			dom.appendChild(rootGraph);
			Element elem = CogxmlWriter.createRuleElement(dom, rule);
			rootGraph.appendChild(elem);

			try {
				String encoding = "utf-8";
				boolean indent = true;
				// UTF-8 is used both by the writer and as the encoding passed to writeDocument.
				// Any exception during writing is rethrown as an IOException, so the savable
				// survives.
				CogxmlWriter.writeDocument(dom, new OutputStreamWriter(new FileOutputStream(FileUtil
						.toFile(getPrimaryFile())), StandardCharsets.UTF_8), encoding, indent);
			} catch (Exception ex) {
				throw new IOException(ex);
			}
		}
	}

	void notifyChange() {
		// Called on every graph change. One savable stands for all pending changes: the platform
		// saves only the very instance it registered.
		if (getLookup().lookup(GraphSavable.class) == null)
			this.ic.add(new GraphSavable());
	}

	/**
	 * Stands for all unsaved graph edits of this data object. The constructor registers it with
	 * the platform at once, and it leaves only through delete or a handleSave that completes.
	 */
	private class GraphSavable extends AbstractSavable {

		GraphSavable() {
			this.register();
		}

		void delete() {
			PConstDataObject.this.ic.remove(this);
			this.unregister();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.netbeans.spi.actions.AbstractSavable#findDisplayName()
		 */
		@Override
		protected String findDisplayName() {
			return "Positive constraint "
					+ PConstDataObject.this.getPrimaryFile().getName()
					+ " modified.";
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.netbeans.spi.actions.AbstractSavable#handleSave()
		 */
		@Override
		protected void handleSave() throws IOException {
			// If saveChanges throws, the two lines below are skipped and the savable stays
			// registered and in the lookup.
			PConstDataObject.this.saveChanges();

			PConstDataObject.this.ic.remove(this);
			this.unregister();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.netbeans.spi.actions.AbstractSavable#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(final Object aSavable) {
			// Any object whose hash code matches the enclosing data object's counts as equal,
			// including every GraphSavable of the same data object.
			return aSavable != null
					&& aSavable.hashCode() == PConstDataObject.this.hashCode();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode() {
			return PConstDataObject.this.hashCode();
		}
	}
}
