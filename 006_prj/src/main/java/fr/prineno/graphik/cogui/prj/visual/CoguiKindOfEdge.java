/*
 * Edge whose type string is always "ko".
 */
package fr.prineno.graphik.cogui.prj.visual;

public class CoguiKindOfEdge extends CoguiEdge {

	public CoguiKindOfEdge() {
		super("ko");
	}
}
