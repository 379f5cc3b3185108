/*
 * Shows a module's panel in a docked view whose id is the module's id, the key under which the
 * edition is found; the vocabulary and module are kept in protected fields.
 */
package fr.prineno.graphik.cogui.appli.stda.view;

import fr.prineno.graphik.cogcore.core.model.Module;
import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogui.edit.dialog.ModulePanel;
import fr.prineno.graphik.cogui.edit.util.IconFactory;
import fr.prineno.graphik.cogui.edit.view.ModuleEditionView;

/**
 * Docked view of a module of the vocabulary, shown in its module panel.
 */
public class StdaModuleEditionView extends StdaEditionCoguiView implements ModuleEditionView {

	protected Vocabulary vocabulary;
	protected Module module;

	public StdaModuleEditionView(String label, Vocabulary vocabulary, ModulePanel panel, Module module) {
		// The title comes from label, not from the module.
		super(module.getId(), label, IconFactory.getModuleIcon(false), panel);
		this.vocabulary = vocabulary;
		this.module = module;
	}
}
