package fr.prineno.graphik.cogui.edit.view;

/**
 * The view of the tasks: a card panel.
 */
public interface TaskView extends CoguiView {
	void setCard(String name);
}
