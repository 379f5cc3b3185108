/*
 * Represents a query file as a NetBeans data object and tracks unsaved edits to its graph. An open
 * editor registers its edition, project and edited object in a private InstanceContent, and
 * getLookup merges that content with the standard lookup. Each notifyChange call keeps at most one
 * GraphSavable there, and isDirty reports whether one is present. save and unSave both consume it.
 * Saving writes the edited graph through CogxmlWriter under a "cogui" root element and overwrites
 * the primary file in UTF-8.
 */
package fr.prineno.graphik.cogui.prj.ftype.query;

import fr.prineno.graphik.cogcore.core.io.CogxmlWriter;
import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogui.prj.edit.jgraph.JGraphEdition;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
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

public class QueryDataObject extends MultiDataObject {
	/**
	 * Shared by this object and its GraphSavable: it holds the registered edition objects and any
	 * pending savable.
	 */
	private InstanceContent ic = new InstanceContent();
	private final Lookup saveLookup = new AbstractLookup(ic);

	public QueryDataObject(FileObject pf, MultiFileLoader loader) throws DataObjectExistsException, IOException {
		super(pf, loader);
		// Registers the text editor for the query MIME type, with multiview enabled.
		registerEditor("text/cogui-query+xml", true);
	}

	/**
	 * Hook to associate the default file of this object in the Lookup.
	 */
	@Override
	protected int associateLookup() {
		return 1;
	}

	@Override
	protected Node createNodeDelegate() {
		return new DataNode(this, Children.LEAF, getLookup()) {
			@Override
			public String getDisplayName() {
				// FileObject.getName drops the extension, so "q1.xml" is shown as "q1".
				return getPrimaryFile().getName();
			}
		};
	}

	public static MultiViewEditorElement createEditor(Lookup lkp) {
		return new MultiViewEditorElement(lkp);
	}

	@Override
	public Lookup getLookup() {
		// Each call builds a fresh ProxyLookup, so callers always see what ic holds at that
		// moment, including a pending savable.
		return new ProxyLookup(super.getLookup(), saveLookup);
	}

	private JGraphEdition getEdition() {
		return getLookup().lookup(JGraphEdition.class);
	}

	/**
	 * resetEdition removes these same three objects, reaching the edition again through the
	 * lookup.
	 */
	void registerEdition(JGraphEdition edition) {
		ic.add(edition.getProject());
		ic.add(edition);
		ic.add(edition.getEditedObject());
	}

	/**
	 * Does nothing when no edition is registered.
	 */
	void resetEdition() {
		JGraphEdition comp = getEdition();
		if (comp != null) {
			ic.remove(comp.getEditedObject());
			ic.remove(comp);
			ic.remove(comp.getProject());
		}
	}

	/**
	 * Dirty means only that a GraphSavable is present; handleSave and delete are what clear it.
	 */
	public boolean isDirty() {
		return getLookup().lookup(GraphSavable.class) != null;
	}

	public void unSave() {
		GraphSavable savable = getLookup().lookup(GraphSavable.class);
		if (savable != null) {
			savable.delete();
		}
	}

	/**
	 * An IOException is only printed. The savable then stays, so isDirty remains true, and
	 * canCloseElement relies on this to detect a failed write.
	 */
	public void save() {
		GraphSavable savable = getLookup().lookup(GraphSavable.class);
		if (savable != null) {
			try {
				savable.save();
			} catch (IOException ex) {
				Exceptions.printStackTrace(ex);
			}
		}
	}

	private void saveChanges() throws IOException {
		boolean save_position = true;
		JGraphEdition edition = getEdition();
		if (edition != null) {
			// The edition saves first. The edited object is then cast to CGraph, so any other type
			// fails here with a ClassCastException.
			edition.save();
			CGraph graph = (CGraph) edition.getEditedObject();

			Document doc = CogxmlWriter.createDomDocument();
			Element rootGraph = doc.createElement("cogui");
			doc.appendChild(rootGraph);

			Element factElem = CogxmlWriter.createGraphElement(doc, graph, graph, false, save_position);
			rootGraph.appendChild(factElem);

			// FileUtil.toFile maps the FileObject to a java.io.File, and the file is written
			// directly. Every exception, including from writeDocument, is wrapped as an
			// IOException so handleSave stops before clearing the dirty state.
			try (Writer out = new OutputStreamWriter(new FileOutputStream(FileUtil.toFile(getPrimaryFile())),
					StandardCharsets.UTF_8)) {
				CogxmlWriter.writeDocument(doc, out, "utf-8", true);
			} catch (Exception ex) {
				throw new IOException(ex);
			}
		}
	}

	void notifyChange() {
		// One savable stands for all pending changes: the platform saves only the very instance
		// it registered.
		if (getLookup().lookup(GraphSavable.class) == null)
			ic.add(new GraphSavable());
	}

	/**
	 * Registers itself with the platform on construction, so it appears in save-all and close
	 * prompts. Equality and hash code follow the enclosing data object.
	 */
	private class GraphSavable extends AbstractSavable {
		GraphSavable() {
			register();
		}

		@Override
		protected String findDisplayName() {
			return "Query " + getPrimaryFile().getName() + " modified.";
		}

		@Override
		protected void handleSave() throws IOException {
			saveChanges();
			// Removal and unregistration come after the write, so if saveChanges throws, the
			// object stays dirty and registered.
			ic.remove(this);
			unregister();
		}

		@Override
		public boolean equals(Object aSavable) {
			return aSavable != null && aSavable.hashCode() == QueryDataObject.this.hashCode();
		}

		@Override
		public int hashCode() {
			return QueryDataObject.this.hashCode();
		}

		/**
		 * Discards the pending change without writing anything to the file.
		 */
		void delete() {
			ic.remove(this);
			unregister();
		}
	}
}
