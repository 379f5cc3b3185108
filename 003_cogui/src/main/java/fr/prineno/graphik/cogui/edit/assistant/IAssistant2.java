/*
 * Adds to an assistant a doBackground flag and two hooks that each receive a Worker task.
 */
package fr.prineno.graphik.cogui.edit.assistant;

import fr.prineno.graphik.cogui.edit.util.Worker;

public interface IAssistant2 extends IAssistant
{
    public boolean doBackground();
    boolean doTheWork(final Worker.Task task);
    public boolean terminateTheWork(Worker.Task task);
}
