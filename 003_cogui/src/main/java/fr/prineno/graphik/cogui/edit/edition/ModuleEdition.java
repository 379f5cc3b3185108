package fr.prineno.graphik.cogui.edit.edition;

import fr.prineno.graphik.cogcore.core.model.Module;
import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;

/**
 * Edition of a module of the vocabulary: the list of its concept, relation and nesting types. The
 * module panel changes the module itself as types are added or removed, so saving has nothing
 * left to copy.
 */
public class ModuleEdition extends Edition {

	public ModuleEdition(ICoguiProject project, Vocabulary vocabulary, Module module) {
		super(project, vocabulary, module);
	}

	@Override
	public void save() throws Exception {
		setDirty(false);
	}

	@Override
	public void close() {
	}

	/**
	 * The module's label in the project language.
	 */
	@Override
	public String getName() {
		return project.getVocabulary().getModuleLabel(editedObject.getId(), project.getLanguage());
	}
}
