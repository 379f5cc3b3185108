/*
 * Represents a rule file in the IDE and keeps the state its editor tabs share in one lookup.
 * RuleVisualElement registers its graph edition, project and edited rule through registerEdition.
 * notifyChange then marks the object dirty by adding a RuleSavable, whose presence is what
 * isDirty, save and unSave test. Saving asks the edition to save, serialises the edited rule as
 * cogui XML and overwrites the primary file in UTF-8. resetEdition withdraws the edition's entries
 * when the tab closes.
 */
package fr.prineno.graphik.cogui.prj.ftype.rule;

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

public class RuleDataObject extends MultiDataObject {

	/**
	 * Holds the edition, its project, its edited object and at most one RuleSavable, since
	 * notifyChange is the only place a RuleSavable is created and it adds one only when none is
	 * present.
	 */
	private InstanceContent ic = new InstanceContent();
	private final Lookup saveLookup = new AbstractLookup(ic);

	public RuleDataObject(FileObject primaryFile, MultiFileLoader loader)
			throws DataObjectExistsException, IOException {
		super(primaryFile, loader);
		// Installs the platform's text editor support for the rule MIME type in multiview form.
		registerEditor("text/cogui-rule+xml", true);
	}

	@Override
	protected int associateLookup() {
		return 1;
	}

	@Override
	protected Node createNodeDelegate() {
		// The node is a leaf named after the file without its extension, and it gets this object's
		// combined lookup, so the entries in ic also appear on the node.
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
		// Builds a fresh proxy on each call, with the platform's own lookup before saveLookup, so
		// a query for a type present in both gets the platform's instance first.
		return new ProxyLookup(super.getLookup(), saveLookup);
	}

	/**
	 * Returns the first JGraphEdition registered, or null between resetEdition and the next
	 * registerEdition.
	 */
	private JGraphEdition getEdition() {
		return getLookup().lookup(JGraphEdition.class);
	}

	void registerEdition(JGraphEdition edition) {
		// RuleScriptElement finds the edition here, and getEdition reads it back when saving.
		ic.add(edition.getProject());
		ic.add(edition);
		ic.add(edition.getEditedObject());
	}

	void resetEdition() {
		// Reads getEditedObject at call time, so it must run before the edition's edited object is
		// replaced, or the old object would stay in the lookup.
		JGraphEdition comp = getEdition();
		if (comp != null) {
			ic.remove(comp.getEditedObject());
			ic.remove(comp);
			ic.remove(comp.getProject());
		}
	}

	public boolean isDirty() {
		// A failed save leaves the savable in place, so the object stays dirty.
		return getLookup().lookup(RuleSavable.class) != null;
	}

	public void unSave() {
		// Discards pending changes: the savable is removed and unregistered and the file is left
		// untouched.
		RuleSavable savable = getLookup().lookup(RuleSavable.class);
		if (savable != null)
			savable.delete();
	}

	public void save() {
		// AbstractSavable.save runs handleSave; an IOException is only printed, so callers detect
		// failure through isDirty.
		RuleSavable savable = getLookup().lookup(RuleSavable.class);
		if (savable != null)
			try {
				savable.save();
			} catch (IOException ex) {
				Exceptions.printStackTrace(ex);
			}
	}

	private void saveChanges() throws IOException {
		// With no edition registered nothing is written, yet handleSave still drops the savable.
		JGraphEdition edition = getEdition();
		if (edition != null) {
			// The edition saves before its edited object is read; the rule then becomes the single
			// child of a cogui root element.
			edition.save();
			Rule rule = (Rule) edition.getEditedObject();
			Document doc = CogxmlWriter.createDomDocument();

			Element rootGraph = doc.createElement("cogui");
			doc.appendChild(rootGraph);
			Element ruleElem = CogxmlWriter.createRuleElement(doc, rule);
			rootGraph.appendChild(ruleElem);

			try {
				// FileUtil.toFile gives the java.io.File behind the primary file; the stream and
				// the writer both use UTF-8, and any failure, checked or not, surfaces as an
				// IOException.
				CogxmlWriter.writeDocument(doc,
						new OutputStreamWriter(new FileOutputStream(FileUtil.toFile(getPrimaryFile())),
								StandardCharsets.UTF_8),
						"utf-8", true);
			} catch (Exception ex) {
				throw new IOException(ex);
			}
		}
	}

	void notifyChange() {
		// Called on every change. One savable stands for all pending changes: the platform saves
		// only the very instance it registered.
		if (getLookup().lookup(RuleSavable.class) == null)
			ic.add(new RuleSavable());
	}

	/**
	 * Stands for all unsaved edits of the enclosing object; it registers itself with the platform
	 * on creation and unregisters once it is saved or discarded.
	 */
	private class RuleSavable extends AbstractSavable {

		RuleSavable() {
			register();
		}

		void delete() {
			RuleDataObject.this.ic.remove(this);
			unregister();
		}

		@Override
		protected String findDisplayName() {
			// Text the platform shows when it lists unsaved items, e.g. "Rule r1 modified." for a
			// file named r1.
			return "Rule " + getPrimaryFile().getName() + " modified.";
		}

		@Override
		protected void handleSave() throws IOException {
			// If saveChanges throws, the two steps below are skipped, so the savable stays
			// registered and in the lookup.
			saveChanges();
			ic.remove(this);
			unregister();
		}

		@Override
		public boolean equals(Object aSavable) {
			// Equality is keyed on the enclosing data object: any object whose hash code equals
			// that data object's compares equal, which includes every RuleSavable of the same
			// object.
			return aSavable != null && aSavable.hashCode() == RuleDataObject.this.hashCode();
		}

		@Override
		public int hashCode() {
			return RuleDataObject.this.hashCode();
		}
	}
}
