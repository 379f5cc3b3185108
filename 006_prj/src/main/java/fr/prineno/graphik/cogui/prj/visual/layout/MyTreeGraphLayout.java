package fr.prineno.graphik.cogui.prj.visual.layout;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.netbeans.api.visual.graph.layout.GraphLayout;
import org.netbeans.api.visual.graph.layout.TreeGraphLayoutAlignment;
import org.netbeans.api.visual.graph.layout.UniversalGraph;
import org.netbeans.api.visual.widget.Widget;

/**
 * Tree layout of a type hierarchy scene with several roots. Hierarchy edges go from a subtype to
 * its supertype, so the children of a node are the sources of the edges that end on it. The trees
 * of the roots stand side by side; a type with several supertypes is placed under the first one
 * met, and the nodes no root reaches (cycles) start trees of their own after them.
 * <p>
 * With vertical set, levels go down and siblings across; otherwise levels go right and siblings
 * down. verticalGap separates levels, horizontalGap siblings. With minimizeGap each level is as
 * deep as its own largest node, otherwise as the largest node of the graph. The alignment places a
 * parent at the start, middle or end of the span of its subtree.
 */
public class MyTreeGraphLayout<N, E> extends GraphLayout<N, E> {

	private final int originX;
	private final int originY;
	private final int verticalGap;
	private final int horizontalGap;
	private final boolean vertical;
	private final boolean minimizeGap;
	private final TreeGraphLayoutAlignment alignment;
	private N[] rootNodes;

	public MyTreeGraphLayout(int originX, int originY, int verticalGap, int horizontalGap,
			boolean vertical, boolean minimizeGap, TreeGraphLayoutAlignment alignment) {
		this.originX = originX;
		this.originY = originY;
		this.verticalGap = verticalGap;
		this.horizontalGap = horizontalGap;
		this.vertical = vertical;
		this.minimizeGap = minimizeGap;
		this.alignment = alignment;
		// the callers store the widgets' locations as soon as the layout has run
		setAnimated(false);
	}

	public void setRootNodes(N[] rootNodes) {
		this.rootNodes = rootNodes;
	}

	@Override
	protected void performGraphLayout(UniversalGraph<N, E> graph) {
		Collection<N> nodes = graph.getNodes();
		Map<N, List<N>> children = new HashMap<N, List<N>>();
		Map<N, Integer> levels = new HashMap<N, Integer>();
		List<N> roots = new ArrayList<N>();
		Set<N> starts = new LinkedHashSet<N>();
		if (rootNodes != null) {
			for (N root : rootNodes) {
				if (root != null && nodes.contains(root)) {
					starts.add(root);
				}
			}
		}
		starts.addAll(nodes);
		for (N start : starts) {
			if (!levels.containsKey(start)) {
				roots.add(start);
				buildTree(graph, start, children, levels);
			}
		}

		// breadth and depth of each node, then the depth of each level
		Map<N, Rectangle> bounds = new HashMap<N, Rectangle>();
		List<Integer> levelDepths = new ArrayList<Integer>();
		int maxDepth = 0;
		for (N node : levels.keySet()) {
			Widget widget = graph.getScene().findWidget(node);
			Rectangle r = widget.getPreferredBounds();
			if (r == null) {
				r = new Rectangle();
			}
			bounds.put(node, r);
			int level = levels.get(node);
			while (levelDepths.size() <= level) {
				levelDepths.add(0);
			}
			int depth = depth(r);
			levelDepths.set(level, Math.max(levelDepths.get(level), depth));
			maxDepth = Math.max(maxDepth, depth);
		}
		int[] levelStarts = new int[levelDepths.size()];
		int position = vertical ? originY : originX;
		for (int i = 0; i < levelStarts.length; i++) {
			levelStarts[i] = position;
			position += (minimizeGap ? levelDepths.get(i) : maxDepth) + verticalGap;
		}

		Map<N, Integer> spans = new HashMap<N, Integer>();
		int offset = vertical ? originX : originY;
		for (N root : roots) {
			measure(root, children, bounds, spans);
			place(graph, root, offset, children, levels, bounds, spans, levelStarts);
			offset += spans.get(root) + horizontalGap;
		}
	}

	/**
	 * Walks the subtypes from start, giving each node not yet met its level and its parent.
	 */
	private void buildTree(UniversalGraph<N, E> graph, N start, Map<N, List<N>> children, Map<N, Integer> levels) {
		List<N> todo = new ArrayList<N>();
		levels.put(start, 0);
		todo.add(start);
		for (int i = 0; i < todo.size(); i++) {
			N node = todo.get(i);
			List<N> sons = new ArrayList<N>();
			for (E edge : graph.findNodeEdges(node, false, true)) {
				N son = graph.getEdgeSource(edge);
				if (son != null && !levels.containsKey(son)) {
					levels.put(son, levels.get(node) + 1);
					sons.add(son);
					todo.add(son);
				}
			}
			children.put(node, sons);
		}
	}

	/**
	 * The span of a subtree on the breadth axis: its root's breadth or its subtrees' spans with
	 * their gaps, whichever is larger.
	 */
	private int measure(N node, Map<N, List<N>> children, Map<N, Rectangle> bounds, Map<N, Integer> spans) {
		int sonsSpan = sonsSpan(node, children, bounds, spans, true);
		int span = Math.max(breadth(bounds.get(node)), sonsSpan);
		spans.put(node, span);
		return span;
	}

	private int sonsSpan(N node, Map<N, List<N>> children, Map<N, Rectangle> bounds, Map<N, Integer> spans, boolean measure) {
		int total = 0;
		for (N son : children.get(node)) {
			total += (measure ? measure(son, children, bounds, spans) : spans.get(son)) + horizontalGap;
		}
		return Math.max(0, total - horizontalGap);
	}

	/**
	 * Places the subtree of node, already measured, from offset on the breadth axis; the
	 * alignment puts the node and the block of its subtrees at the start, middle or end of the
	 * subtree's span.
	 */
	private void place(UniversalGraph<N, E> graph, N node, int offset, Map<N, List<N>> children,
			Map<N, Integer> levels, Map<N, Rectangle> bounds, Map<N, Integer> spans, int[] levelStarts) {
		Rectangle r = bounds.get(node);
		int span = spans.get(node);
		int sonOffset = offset + shift(span - sonsSpan(node, children, bounds, spans, false));
		for (N son : children.get(node)) {
			place(graph, son, sonOffset, children, levels, bounds, spans, levelStarts);
			sonOffset += spans.get(son) + horizontalGap;
		}
		int start = offset + shift(span - breadth(r));
		int level = levelStarts[levels.get(node)];
		// a widget's location is the origin of its bounds, so shift by that origin
		Point location = vertical ? new Point(start - r.x, level - r.y) : new Point(level - r.x, start - r.y);
		setResolvedNodeLocation(graph, node, location);
	}

	private int shift(int room) {
		if (alignment == TreeGraphLayoutAlignment.CENTER) {
			return room / 2;
		} else if (alignment == TreeGraphLayoutAlignment.BOTTOM) {
			return room;
		}
		return 0;
	}

	private int breadth(Rectangle r) {
		return vertical ? r.width : r.height;
	}

	private int depth(Rectangle r) {
		return vertical ? r.height : r.width;
	}

	/**
	 * A tree is laid out as a whole: laying out some nodes lays out the graph.
	 */
	@Override
	protected void performNodesLayout(UniversalGraph<N, E> graph, Collection<N> nodes) {
		performGraphLayout(graph);
	}
}
