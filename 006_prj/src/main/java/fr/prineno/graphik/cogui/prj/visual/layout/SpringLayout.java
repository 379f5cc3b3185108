package fr.prineno.graphik.cogui.prj.visual.layout;

import fr.prineno.graphik.cogui.prj.util.Preferences;
import fr.prineno.graphik.cogui.prj.visual.CoguiEdge;

import java.awt.Point;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.netbeans.api.visual.graph.GraphScene;
import org.netbeans.api.visual.graph.layout.GraphLayout;
import org.netbeans.api.visual.graph.layout.UniversalGraph;
import org.netbeans.api.visual.widget.Widget;

/**
 * Force directed layout of a graph scene, the scene version of the JGraph
 * edit.jgraph.action.arrangement.SpringLayout with the same forces and damping: each edge pulls its
 * ends together, the nodes of one connected part push each other apart. Each layoutGraph call runs
 * one step of several iterations; shouldExecuteStep tells whether another step is worth it.
 */
public class SpringLayout<N> extends GraphLayout<N, CoguiEdge> {

	protected static final int ITERATIONS_PER_STEP = 20;

	/**
	 * Milliseconds during which a node moved by the user, or new in the scene, moves by only a
	 * tenth of its computed displacement.
	 */
	protected static final long TIME_NODE_REMAINS_CHANGED = 200L;

	/**
	 * Limits in pixels, a negative value disables that side: nodes are kept at x >= 0 and y >= 0.
	 */
	int top_limit = 0;
	int left_limit = 0;

	protected final GraphScene<N, CoguiEdge> scene;
	protected final IMoveValidator moveValidator;

	/**
	 * Position of each node as this layout computes it (fractions of a pixel are kept between
	 * steps), the location it last gave the widget, the movement accumulated for it and, for a
	 * node just changed, the time when it becomes normal again.
	 */
	protected final Map<N, double[]> positions = new HashMap<N, double[]>();
	protected final Map<N, Point> placed = new HashMap<N, Point>();
	protected final Map<N, double[]> movements = new HashMap<N, double[]>();
	protected final Map<N, Long> changedUntil = new HashMap<N, Long>();

	/**
	 * A new layout starts as the JGraph one does after notifyGraphLayoutUpdated: undamped.
	 */
	protected double m_damper = 1.0;
	protected double m_maxMotion = 0.0;
	protected double m_motionRatio = 0.0;
	protected boolean m_damping = true;
	protected double m_rigidity = 1.0;

	public SpringLayout(GraphScene<N, CoguiEdge> scene) {
		this(scene, null);
	}

	public SpringLayout(GraphScene<N, CoguiEdge> scene, IMoveValidator moveValidator) {
		this.scene = scene;
		this.moveValidator = moveValidator;
		// each step must read the locations the previous step gave
		setAnimated(false);
	}

	public GraphScene<N, CoguiEdge> getGraph() {
		return scene;
	}

	protected double getPreferredLength(CoguiEdge edge) {
		return Preferences.springLayoutPreferredDistance();
	}

	/**
	 * Selected nodes never move; the validator, when there is one, decides for the others.
	 */
	protected boolean canMove(N node, double dx, double dy) {
		if (scene.getSelectedObjects().contains(node)) {
			return false;
		}
		return moveValidator == null || moveValidator.canMove(node, dx, dy);
	}

	public void notifyGraphLayoutUpdated() {
		m_damping = true;
		m_damper = 1.0;
	}

	/**
	 * A first call caps the damper at 0.3, a second one sets it to 0.
	 */
	public void stopMotion() {
		m_damping = true;
		if (m_damper > 0.3) {
			m_damper = 0.3;
		} else {
			m_damper = 0.0;
		}
	}

	public boolean shouldExecuteStep() {
		return !(m_damper < 0.4) || !m_damping || !(m_maxMotion < 0.1);
	}

	@Override
	protected void performGraphLayout(UniversalGraph<N, CoguiEdge> graph) {
		readPositions(graph);
		List<List<N>> parts = connectedParts(graph);
		for (int i = 0; i < ITERATIONS_PER_STEP; i++) {
			relaxEdges(graph);
			adjustNodePairs(parts);
			moveNodes();
			damp();
		}
		for (N node : graph.getNodes()) {
			double[] p = positions.get(node);
			Point location = new Point((int) Math.round(p[0]), (int) Math.round(p[1]));
			placed.put(node, location);
			setResolvedNodeLocation(graph, node, location);
		}
	}

	/**
	 * The forces tie every node to the others, so a step always lays out the whole graph.
	 */
	@Override
	protected void performNodesLayout(UniversalGraph<N, CoguiEdge> graph, Collection<N> nodes) {
		performGraphLayout(graph);
	}

	/**
	 * Takes the nodes of the scene. A node that is new, or whose widget no longer stands where this
	 * layout put it (the user moved it), restarts from its widget's location and is flagged as
	 * just changed.
	 */
	protected void readPositions(UniversalGraph<N, CoguiEdge> graph) {
		Collection<N> nodes = graph.getNodes();
		positions.keySet().retainAll(nodes);
		placed.keySet().retainAll(nodes);
		movements.keySet().retainAll(nodes);
		changedUntil.keySet().retainAll(nodes);
		for (N node : nodes) {
			Widget widget = graph.getScene().findWidget(node);
			Point location = widget.getPreferredLocation();
			if (location == null) {
				location = widget.getLocation();
			}
			if (!location.equals(placed.get(node))) {
				positions.put(node, new double[]{location.x, location.y});
				placed.put(node, location);
				if (!movements.containsKey(node)) {
					movements.put(node, new double[2]);
				}
				changedUntil.put(node, System.currentTimeMillis() + TIME_NODE_REMAINS_CHANGED);
			}
		}
	}

	/**
	 * The connected parts of the graph, edges taken in both directions.
	 */
	protected List<List<N>> connectedParts(UniversalGraph<N, CoguiEdge> graph) {
		List<List<N>> parts = new ArrayList<List<N>>();
		Set<N> seen = new HashSet<N>();
		for (N start : graph.getNodes()) {
			if (!seen.add(start)) {
				continue;
			}
			List<N> part = new ArrayList<N>();
			Deque<N> todo = new ArrayDeque<N>();
			todo.add(start);
			while (!todo.isEmpty()) {
				N node = todo.poll();
				part.add(node);
				for (CoguiEdge edge : graph.findNodeEdges(node, true, true)) {
					N other = graph.getEdgeSource(edge);
					if (node.equals(other)) {
						other = graph.getEdgeTarget(edge);
					}
					if (other != null && positions.containsKey(other) && seen.add(other)) {
						todo.add(other);
					}
				}
			}
			parts.add(part);
		}
		return parts;
	}

	/**
	 * Edges pull their ends together, with a force growing as the square of their length.
	 */
	protected void relaxEdges(UniversalGraph<N, CoguiEdge> graph) {
		for (CoguiEdge edge : graph.getEdges()) {
			N source = graph.getEdgeSource(edge);
			N target = graph.getEdgeTarget(edge);
			if (source == null || target == null || !positions.containsKey(source) || !positions.containsKey(target)) {
				continue;
			}
			double[] s = positions.get(source);
			double[] t = positions.get(target);
			double deltaX = t[0] - s[0];
			double deltaY = t[1] - s[1];
			double currentLength = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
			double factor = (m_rigidity * currentLength) / (getPreferredLength(edge) * 100.0);
			applyDelta(source, deltaX * factor, deltaY * factor);
			applyDelta(target, -deltaX * factor, -deltaY * factor);
		}
	}

	/**
	 * The nodes of one connected part push each other apart, up to 600 pixels; every ordered pair
	 * is visited, so each pair is pushed twice per iteration.
	 */
	protected void adjustNodePairs(List<List<N>> parts) {
		for (List<N> part : parts) {
			for (N node1 : part) {
				double[] p1 = positions.get(node1);
				for (N node2 : part) {
					if (node1 == node2) {
						continue;
					}
					double[] p2 = positions.get(node2);
					double deltaX = p1[0] - p2[0];
					double deltaY = p1[1] - p2[1];
					double currentLengthSquared = deltaX * deltaX + deltaY * deltaY;
					double dx;
					double dy;
					if (currentLengthSquared < 0.1) {
						// coincident nodes get a random push so they can separate
						dx = Math.random();
						dy = Math.random();
					} else if (currentLengthSquared < 600.0 * 600.0) {
						dx = deltaX / currentLengthSquared;
						dy = deltaY / currentLengthSquared;
					} else {
						continue;
					}
					double factor = 100.0 * m_rigidity;
					applyDelta(node1, dx * factor, dy * factor);
					applyDelta(node2, -dx * factor, -dy * factor);
				}
			}
		}
	}

	/**
	 * Moves each node by its damped movement, at most 30 pixels per axis, half of which is kept as
	 * momentum for the next iteration.
	 */
	protected void moveNodes() {
		double lastMaxMotion = m_maxMotion;
		m_maxMotion = 0.0;
		long now = System.currentTimeMillis();
		for (Map.Entry<N, double[]> entry : movements.entrySet()) {
			N node = entry.getKey();
			double[] movement = entry.getValue();
			double dx = movement[0] * m_damper;
			double dy = movement[1] * m_damper;
			movement[0] = dx / 2;
			movement[1] = dy / 2;
			if (canMove(node, dx, dy)) {
				double[] p = positions.get(node);
				double x = p[0] + Math.max(-30.0, Math.min(30.0, dx));
				double y = p[1] + Math.max(-30.0, Math.min(30.0, dy));
				if (left_limit >= 0 && x < left_limit) {
					x = left_limit;
				}
				if (top_limit >= 0 && y < top_limit) {
					y = top_limit;
				}
				p[0] = x;
				p[1] = y;
				m_maxMotion = Math.max(Math.sqrt(dx * dx + dy * dy), m_maxMotion);
			}
			Long until = changedUntil.get(node);
			if (until != null && now > until) {
				changedUntil.remove(node);
			}
		}
		if (m_maxMotion > 0.0) {
			m_motionRatio = (lastMaxMotion / m_maxMotion) - 1.0;
		} else {
			m_motionRatio = 0.0;
		}
	}

	/**
	 * A node just changed by the user receives a tenth of every force.
	 */
	protected void applyDelta(N node, double dx, double dy) {
		double[] movement = movements.get(node);
		if (movement == null) {
			return;
		}
		if (changedUntil.containsKey(node)) {
			movement[0] += dx / 10.0;
			movement[1] += dy / 10.0;
		} else {
			movement[0] += dx;
			movement[1] += dy;
		}
	}

	/**
	 * Lowers the damper while the motion does not shrink by itself; a nearly still layout is frozen
	 * until notifyGraphLayoutUpdated.
	 */
	public void damp() {
		if (m_damping && m_motionRatio <= 0.001) {
			if ((m_maxMotion < 0.2 || m_maxMotion > 1.0 && m_damper < 0.9) && m_damper > 0.01) {
				m_damper -= 0.01;
			} else if (m_maxMotion < 0.4 && m_damper > 0.003) {
				m_damper -= 0.003;
			} else if (m_damper > 0.0001) {
				m_damper -= 0.0001;
			}
		}
		if (m_maxMotion < 0.001 && m_damping) {
			m_damper = 0.0;
		}
	}
}
