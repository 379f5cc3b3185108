package fr.prineno.graphik.cogui.edit.project;

import java.util.EventListener;

/**
 * Told when the vocabulary of the project changes or has been controlled.
 */
public interface VocabularyListener extends EventListener {
	void changed();

	void controled(boolean ok);
}
