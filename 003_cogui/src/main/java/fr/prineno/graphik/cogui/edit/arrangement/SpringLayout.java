package fr.prineno.graphik.cogui.edit.arrangement;

import fr.prineno.graphik.cogui.edit.edition.CoguiEdgeGraphCell;
import fr.prineno.graphik.cogui.edit.edition.CoguiGraphCell;
import fr.prineno.graphik.cogui.edit.edition.CoguiJGraph;
import fr.prineno.graphik.cogui.edit.util.Preferences;

import java.awt.Component;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JSplitPane;

import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.Edge;
import org.jgraph.graph.GraphConstants;

/**
 * Cette classe permet de réaliser la disposition des nœuds et des arcs du
 * graphe
 */
public class SpringLayout {

	/**
	 * Limits are in pixels, and a negative value disables that side. By default nodes are kept at
	 * x >= 0 and y >= 0, while the right and bottom sides are unbounded.
	 */
	int top_limit = 0;
	int bottom_limit = -1;
	int left_limit = 0;
	int right_limit = -1;

	/**
	 * Milliseconds during which a node flagged by nodeChanged moves by only a tenth of its
	 * computed displacement.
	 */
	protected static final long TIME_NODE_REMAINS_CHANGED = 200L;

	/**
	 * This member stores a reference to the graph component this spring layout
	 * manager manages .
	 */
	protected CoguiJGraph m_graph;

	/**
	 * This member stores the GraphManager used by this spring layout.
	 */
	protected GraphManager m_graphManager;

	/**
	 * This variable is used to reduce node displacements when we are near the
	 * "all nodes at one place" case. It has to be set to a value < 1 so that a
	 * congregation of nodes will finally be set to the same value. To have
	 * stable solutions, it has to be near 0 (strong damping) so the "all points
	 * at the same place" solution is reached before the "opposite remote nodes"
	 * solution.
	 */
	protected double m_damper = 0.0;
	/**
	 * m_maxMotion is the largest node displacement measured by the last moveNodes call, and
	 * m_motionRatio compares it with the one before. The damper starts at 0, so no node moves
	 * until notifyGraphLayoutUpdated or stopDamper raises it to 1.
	 */
	protected double m_maxMotion = 0.0;
	protected double m_motionRatio = 0.0;

	protected boolean m_damping = true;
	/**
	 * Scales both edge attraction and node repulsion.
	 */
	protected double m_rigidity = 1.0;
	protected IMoveValidator moveValidator;

	public SpringLayout(Component graph, IMoveValidator moveValidator) {
		this.moveValidator = moveValidator;
		m_graph = (CoguiJGraph) graph;
		m_graphManager = new GraphManager();
	}

	public SpringLayout(Component graph) {
		this.moveValidator = null;
		m_graph = (CoguiJGraph) graph;
		m_graphManager = new GraphManager();
	}

	protected double getRepulsion(CoguiGraphCell cell) {
		return 1.0;
	}

	protected double getPreferredLength(CoguiEdgeGraphCell edgeCell) {
		return Preferences.springLayoutPreferredDistance();
	}

	/**
	 * Returns false if this node cannot be moved by this graph layout manager.
	 * 
	 * @param cell
	 *            the candidate for movement
	 * @param dx
	 *            the intended x axis movement
	 * @param dy
	 *            the intended y axis movement
	 * @return true if the node can be moved.
	 */
	protected boolean canMove(CoguiGraphCell cell, double dx, double dy) {
		// A validator replaces the pinned check. Selected cells never move either way.
		if (moveValidator != null) {
			boolean canmove = moveValidator.canMove(cell, dx, dy);
			return canmove && !m_graph.isCellSelected(cell);
		} else
			return !cell.getDisplayedVertex().pinned()
					&& !m_graph.isCellSelected(cell);
	}

	/**
	 * Returns the graph component the spring layout manager manages.
	 */
	public CoguiJGraph getGraph() {
		return m_graph;
	}

	public void elementsAdded(Object[] inserted) {
		m_graphManager.elementsAdded(inserted);
	}

	public void elementsRemoved(Object[] removed) {
		m_graphManager.elementsRemoved(removed);
	}

	public void graphContentsChanged() {
		m_graphManager.graphContentsChanged();
	}

	public void notifyGraphLayoutUpdated() {
		m_damping = true;
		m_damper = 1.0;
	}

	/**
	 * Bounds are written into each cell's own attribute map on every iteration, so positions
	 * accumulate. The returned table holds only the cells moved in the final iteration, and it is
	 * null when nb_iteration is zero or negative.
	 */
	public Hashtable executeGraphLayout(int nb_iteration) {
		Hashtable updates = null;

		for (int i = 0; i < nb_iteration; ++i) {
			// Both force passes add into the accumulators before moveNodes consumes them, and damp
			// reads the motion that moveNodes just measured.
			relaxEdges();
			adjustNodePairs();
			updates = moveNodes();
			damp();
		}

		return updates;
	}

	public Hashtable executeGraphLayoutStep(boolean slow) {
		return executeGraphLayout(slow ? 5 : 20);
	}

	/**
	 * Keeps running while the damper is at least 0.4, damping is off, or some node moved 0.1 or
	 * more in the last step.
	 */
	public boolean shouldExecuteStep() {
		return !(m_damper < 0.4) || !m_damping || !(m_maxMotion < 0.1);
	}

	/**
	 * Adjust the forces pulling on the connecting nodes together
	 */
	protected void relaxEdges() {

		Object[] objs = m_graph.getDescendants(m_graph.getRoots());

		for (int i = 0; i < objs.length; ++i) {
			if (objs[i] instanceof CoguiEdgeGraphCell) {
				CoguiEdgeGraphCell edge = (CoguiEdgeGraphCell) objs[i];
				if ((edge.getSource() == null) || (edge.getTarget() == null)) {
					continue;
				}

				CoguiGraphCell sourceCell = (CoguiGraphCell) ((DefaultPort) edge
						.getSource()).getParent();
				CoguiGraphCell targetCell = (CoguiGraphCell) ((DefaultPort) edge
						.getTarget()).getParent();

				if ((sourceCell == null) || (targetCell == null)) {
					continue;
				}

				// get current positions
				Rectangle2D sourceRect = (Rectangle2D) sourceCell
						.getAttributes().get("bounds");
				Rectangle2D targetRect = (Rectangle2D) targetCell
						.getAttributes().get("bounds");
				// Distances are measured between the top-left corners of the bounds, not between
				// centers.
				double deltaX = targetRect.getX() - sourceRect.getX();
				double deltaY = targetRect.getY() - sourceRect.getY();
				double currentLength = Math.sqrt(deltaX * deltaX + deltaY
						* deltaY);

				// The pull grows with the square of the length. With rigidity 1 and preferred
				// length 100, a 200 px horizontal edge gives factor 0.02 and dx 4, moving each end
				// 4 px towards the other.
				double factor = (m_rigidity * currentLength)
						/ (getPreferredLength(edge) * 100.0);
				double dx = deltaX * factor;
				double dy = deltaY * factor;

				// accumulate movement vectors per node
				applyDelta(sourceCell, m_graphManager.getNodeMovement(sourceCell), dx, dy);
				applyDelta(targetCell, m_graphManager.getNodeMovement(targetCell), -dx,
						-dy);
			}
		}
	}

	/**
	 * Adjust the forces pushing all nodes apart
	 */
	private void adjustNodePairs() {
		// Repulsion acts only between nodes of the same connected subgraph. Every ordered pair is
		// visited, so each pair is pushed twice per iteration.
		for (SubGraph currentSubGraph = m_graphManager.getFirstSubGraph(); currentSubGraph != null; currentSubGraph = (SubGraph) currentSubGraph.m_next) {
			for (NodeMovement node1Movement = currentSubGraph.getFirstNodeMovement(); node1Movement != null; node1Movement = (NodeMovement) node1Movement.m_next) {
				CoguiGraphCell node1 = node1Movement.m_node;

				for (NodeMovement node2Movement = currentSubGraph.getFirstNodeMovement(); node2Movement != null; node2Movement = (NodeMovement) node2Movement.m_next) {
					CoguiGraphCell node2 = node2Movement.m_node;

					if (node1 == node2) {
						continue;
					}

					double dx = 0.0;
					double dy = 0.0;
					Rectangle2D rect1 = (Rectangle2D) node1.getAttributes().get(
							"bounds");
					Rectangle2D rect2 = (Rectangle2D) node2.getAttributes().get(
							"bounds");
					double deltaX = (rect1).getX() - (rect2).getX();
					double deltaY = (rect1).getY() - (rect2).getY();
					double currentLengthSquared = deltaX * deltaX + deltaY
							* deltaY;

					// Coincident nodes get a random push in [0,1) on each axis so they can
					// separate. Beyond 600 px there is no repulsion.
					if (Math.abs(currentLengthSquared) < 0.1) {
						dx = Math.random();
						dy = Math.random();
					} else if (currentLengthSquared < 600.0 * 600.0) {
						// The push falls off with distance. Two nodes 100 px apart along x with
						// unit repulsion give 100/10000*100 = 1 px per visit.
						dx = deltaX / currentLengthSquared;
						dy = deltaY / currentLengthSquared;
					} else {
						continue;
					}

					double factor = 100.0 * getRepulsion(node1)
							* getRepulsion(node2) * m_rigidity;

					dx *= factor;
					dy *= factor;

					// accumulate movement vectors per node
					applyDelta(node1, node1Movement, dx, dy);
					applyDelta(node2, node2Movement, -dx, -dy);
				}
			}
		}
	}

	/**
	 * Add all forces and move the nodes of the graph to their final position
	 */
	protected Hashtable moveNodes() {
		double lastMaxMotion = m_maxMotion;
		m_maxMotion = 0.0;

		Object[] objs = m_graph.getDescendants(m_graph.getRoots());
		Hashtable updates = new Hashtable();

		for (int i = 0; i < objs.length; ++i) {
			if (objs[i] instanceof CoguiGraphCell) {
				CoguiGraphCell node = (CoguiGraphCell) objs[i];
				NodeMovement movement = m_graphManager.getNodeMovement(node);

				if (movement != null) {
					double dx = movement.m_dx;
					double dy = movement.m_dy;

					// Half of the damped displacement is kept as momentum for the next iteration,
					// whether or not the node may move.
					dx *= m_damper;
					dy *= m_damper;
					movement.m_dx = dx / 2;
					movement.m_dy = dy / 2;

					if (canMove(node, dx, dy)) {
						// Uses the unclamped values, so m_maxMotion can exceed the 30 px per-step
						// cap applied below.
						double distanceMoved = Math.sqrt(dx * dx + dy * dy);

						Rectangle2D rect = (Rectangle2D) node.getAttributes()
								.get("bounds");
						double x = rect.getX()
								+ Math.max(-30.0, Math.min(30.0, dx));
						double y = rect.getY()
								+ Math.max(-30.0, Math.min(30.0, dy));

						AttributeMap vertAttrib = node.getAttributes();

						if (left_limit >= 0 && x < left_limit) {
							x = left_limit;
						}

						if (right_limit >= 0 && x > right_limit) {
							x = right_limit;
						}

						if (top_limit >= 0 && y < top_limit) {
							y = top_limit;
						}

						if (bottom_limit >= 0 && y > bottom_limit) {
							y = bottom_limit;
						}

						// The split rules run after the limits and can override them. Conclusion
						// nodes stay at least 30 px past the split coordinate, and other nodes at
						// least 100 px before it.
						if (m_graph.splitOn()) {
							if (node.getDisplayedVertex().isConclusion()) {
								if (m_graph.getSplitOrientation() == JSplitPane.HORIZONTAL_SPLIT) {
									if (x < (m_graph.getSplitCoord() + 30))
										x = m_graph.getSplitCoord() + 30;
								} else {
									if (y < (m_graph.getSplitCoord() + 30))
										y = m_graph.getSplitCoord() + 30;
								}
							} else {
								if (m_graph.getSplitOrientation() == JSplitPane.HORIZONTAL_SPLIT) {
									if (x > (m_graph.getSplitCoord() - 100))
										x = m_graph.getSplitCoord() - 100;
								} else {
									if (y > (m_graph.getSplitCoord() - 100))
										y = m_graph.getSplitCoord() - 100;
								}
							}
						}

						// Width and height are kept. vertAttrib is the same map read above, so
						// later iterations see the new position before the layout cache is edited.
						Rectangle2D bounds = GraphConstants
								.getBounds(node.getAttributes());
						GraphConstants.setBounds(vertAttrib,
								new Rectangle2D.Double(x, y, bounds.getWidth(),
										bounds.getHeight()));
						updates.put(node, vertAttrib);

						m_maxMotion = Math.max(distanceMoved, m_maxMotion);
					}

					// The flag is cleared only here, on the first move pass after its deadline.
					if (movement.m_justChanged
							&& System.currentTimeMillis() > movement.m_timeWhenNodeBecomesNormal) {
						movement.m_justChanged = false;
					}
				}
			}
		}

		// A positive ratio means motion is shrinking: a previous 2 and a current 1 give 1.0.
		// Growing motion gives a negative ratio, and no motion at all gives 0.
		if (m_maxMotion > 0.0) {
			m_motionRatio = (lastMaxMotion / m_maxMotion) - 1.0;
		} else {
			m_motionRatio = 0.0;
		}

		return updates;
	}

	/**
	 * Apply movement to the specified node. If the node was just modified by
	 * user interaction, the movement applied is reduced.
	 * 
	 * @param node
	 *            the node to update.
	 * @param nodeMovement
	 *            the node to movement accumulator for the node.
	 * @param dx
	 *            the delta to add to dx
	 * @param dy
	 *            the delta to add to dy
	 */
	protected void applyDelta(CoguiGraphCell node,
			NodeMovement nodeMovement, double dx, double dy) {
		if (nodeMovement == null) {
			return;
		}

		// A node flagged by nodeChanged receives a tenth of every force until its flag is cleared
		// in moveNodes.
		if (nodeMovement.m_justChanged) {
			nodeMovement.m_dx += dx / 10.0;
			nodeMovement.m_dy += dy / 10.0;
		} else {
			nodeMovement.m_dx += dx;
			nodeMovement.m_dy += dy;
		}
	}

	/**
	 * Cancels the amortization effect. Usefull when you update one node, the
	 * spring layout will stop moving for a small amount of time, and then, once
	 * amortization reactivated, nodes will be moved using a new momentum.
	 */
	public void stopDamper() {
		m_damping = false;
		m_damper = 1.0;
	}

	/**
	 * Allows a rapid stop of the nodes which are moving.
	 */
	public void stopMotion() {
		m_damping = true;
		// A first call caps the damper at 0.3. A second call, or any call with the damper already
		// at 0.3 or less, sets it to 0.
		if (m_damper > 0.3) {
			m_damper = 0.3;
		} else {
			m_damper = 0.0;
		}
	}

	/**
	 * updates the momentum transfer between iterations of the spring layout.
	 * 
	 */
	public void damp() {
		if (m_damping) {
			// The damper decreases only when motion is not shrinking by more than 0.1 percent.
			if (m_motionRatio <= 0.001) {
				// Here && binds tighter than ||. The step is 0.01 when motion is under 0.2, or
				// above 1.0 with the damper below 0.9. Otherwise it is 0.003 when motion is under
				// 0.4, and 0.0001 as a last resort.
				if ((m_maxMotion < 0.2 || m_maxMotion > 1.0 && m_damper < 0.9)
						&& m_damper > 0.01) {
					m_damper -= 0.01;
				} else if (m_maxMotion < 0.4 && m_damper > 0.003) {
					m_damper -= 0.003;
				} else if (m_damper > 0.0001) {
					m_damper -= 0.0001;
				}
			}
		} // end for damping

		// A nearly still layout is frozen until notifyGraphLayoutUpdated or stopDamper restores
		// the damper.
		if (m_maxMotion < 0.001 && m_damping) {
			m_damper = 0.0;
		}
	}

	/**
	 * Doubly linked element that knows its owning list, so a node can find its subgraph without a
	 * search.
	 */
	protected static class ListNode {
		/**
		 * This member stores the next element in the list this node belongs to.
		 */
		public ListNode m_next;

		/**
		 * This member stores the previous element in the list this node belongs
		 * to.
		 */
		public ListNode m_previous;

		/**
		 * This member stores the list this element belongs to.
		 */
		public ListOfNodes m_list;
	}

	protected static class ListOfNodes {
		/**
		 * This member stores the first element of the list.
		 */
		public ListNode m_head;

		/**
		 * This member stores the last element of the list.
		 */
		public ListNode m_tail;

		/**
		 * This member is the number of elements in the list.
		 */
		public int m_size;

		/**
		 * Adds the specified ListNode to the end of this ListOfNodes.
		 * 
		 * @param node
		 *            the ListNode to add to this ListOfNodes.
		 */
		public void add(ListNode node) {
			if (m_head == null) {
				m_head = node;
				m_tail = node;
				node.m_next = null;
				node.m_previous = null;
			} else {
				m_tail.m_next = node;
				node.m_previous = m_tail;
				node.m_next = null;
				m_tail = node;
			}

			node.m_list = this;
		}

		/**
		 * Removes the specified ListNode from this ListOfNodes.
		 * 
		 * @param node
		 *            the ListNode to remove from this list.
		 */
		public void remove(ListNode node) {
			// Precondition: node belongs to this list. If node is not the head, its previous link
			// must be set.
			if (m_head == node) {
				m_head = node.m_next;
			} else {
				node.m_previous.m_next = node.m_next;
			}

			if (m_tail == node) {
				m_tail = node.m_previous;
			} else {
				node.m_next.m_previous = node.m_previous;
			}

			node.m_previous = null;
			node.m_next = null;
			node.m_list = null;
		}

		/**
		 * Clears the fields of this ListOfNodes.
		 */
		public void clear() {
			m_tail = null;
			m_head = null;
			m_size = 0;
		}

		/**
		 * Appends the specified list to the end of the current list.
		 * 
		 * @param otherList
		 *            The ListOfNodes to append to this list. This list is
		 *            reset.
		 */
		public void mergeWith(ListOfNodes otherList) {
			// An empty list simply takes over the other list's chain.
			if (m_tail == null) {
				m_head = otherList.m_head;
				m_tail = otherList.m_tail;
			} else {
				if (otherList.m_head != null) {
					m_tail.m_next = otherList.m_head;
					otherList.m_head.m_previous = m_tail;
					m_tail = otherList.m_tail;
				}
			}

			// The nodes are relabelled through otherList.m_head, which is why otherList is reset
			// only afterwards. After this, getSubGraph on the moved nodes returns this list's
			// subgraph.
			ListNode pointer = otherList.m_head;

			while (pointer != null) {
				pointer.m_list = this;
				pointer = pointer.m_next;
			}

			m_size += otherList.m_size;
			otherList.m_tail = null;
			otherList.m_head = null;
			otherList.m_size = 0;
		}
	}

	/**
	 * This class stores the state of a node during the layout.
	 * 
	 */
	protected static class NodeMovement extends ListNode {
		/**
		 * This member stores the node managed by this NodeMovement.
		 */
		public CoguiGraphCell m_node;

		/**
		 * This member represents the x axis movement for the node.
		 */
		public double m_dx = 0.0;

		/**
		 * This member represents the y axis movement for the node.
		 */
		public double m_dy = 0.0;

		/**
		 * This flag indicates if the node has just been changed by user
		 * interaction. When that happens, the node movement is greatly reduced
		 * to avoid wild and obvious node jumps.
		 */
		public boolean m_justChanged = false;

		/**
		 * This member stores the time when the update due to user intraction
		 * just stopped.
		 */
		public long m_timeWhenNodeBecomesNormal;

		/**
		 * Constructor, initializes m_node.
		 * 
		 * @param node
		 *            the node managed by this NodeMovement.
		 */
		public NodeMovement(CoguiGraphCell node) {
			m_node = node;
		}

		/**
		 * Returns the SubGraph this node belongs to.
		 */
		public SubGraph getSubGraph() {
			// The cast holds because NodeMovements are only ever listed in a SubGraph's node list.
			return ((SubGraphList) m_list).m_subGraph;
		}
	}

	/**
	 * This class is used to manage the nodes of the graph, and to store the
	 * NodeMovements of the nodes.
	 * 
	 */
	protected class GraphManager extends ListOfNodes {
		/**
		 * This map is used to get the NodeMovement associated with a node which
		 * is managed by this GraphManager.
		 */
		protected Map m_nodeMovement = new HashMap();

		/**
		 * Constructor.
		 */
		public GraphManager() {
		}

		/**
		 * Returns the first subgraph, which is the head of the list.
		 */
		public SubGraph getFirstSubGraph() {
			return (SubGraph) m_head;
		}

		/**
		 * Returns the NodeMovement associated with the specified node.
		 * 
		 * @param node
		 *            the node whose information is needed.
		 * @return the NodeMovement of the specified node.
		 */
		public NodeMovement getNodeMovement(CoguiGraphCell node) {
			return (NodeMovement) m_nodeMovement.get(node);
		}

		/**
		 * Sets to true the just changed flag for the specified node and sets a
		 * date corresponding to the current date + 200ms as the time when the
		 * just changed flag has to be set to false again to reestablish regular
		 * node behaviour.
		 * 
		 * @param node
		 *            the node to modify.
		 */
		public void nodeChanged(CoguiGraphCell node) {
			NodeMovement nodeMovement = getNodeMovement(node);

			if (nodeMovement != null) {
				nodeMovement.m_justChanged = true;
				nodeMovement.m_timeWhenNodeBecomesNormal = System
						.currentTimeMillis()
						+ TIME_NODE_REMAINS_CHANGED;
			}
		}

		/**
		 * Adds the specified node to the list of nodes of the layout.
		 * 
		 * @param node
		 *            the node to add if it is not already managed by the
		 *            spring layout.
		 */
		public void addNode(CoguiGraphCell node) {
			// A node that is already managed keeps its accumulator and is only flagged as just
			// changed.
			if (!m_nodeMovement.containsKey(node)) {
				NodeMovement nodeMovement = new NodeMovement(node);
				m_nodeMovement.put(node, nodeMovement);
				// Each new node starts as its own subgraph until an edge merges it with others.
				add(new SubGraph(nodeMovement));
			}

			nodeChanged(node);
		}

		/**
		 * Merges the subgraphs of the two ends of the specified edge if they
		 * belong to different subgraphs.
		 * 
		 * @param edge
		 *            the edge to add to this GraphManager.
		 */
		protected void addEdge(Edge edge) {
			if ((edge.getSource() == null) || (edge.getTarget() == null)) {
				return;
			}

			CoguiGraphCell sourceCell = (CoguiGraphCell) ((DefaultPort) edge
					.getSource()).getParent();
			CoguiGraphCell targetCell = (CoguiGraphCell) ((DefaultPort) edge
					.getTarget()).getParent();
			NodeMovement nodeMovement1 = getNodeMovement(sourceCell);
			NodeMovement nodeMovement2 = getNodeMovement(targetCell);

			// An edge with an unmanaged endpoint leaves the subgraphs apart.
			if ((nodeMovement1 != null) && (nodeMovement2 != null)
					&& (nodeMovement1.getSubGraph() != nodeMovement2
							.getSubGraph())) {
				mergeSubGraphs(nodeMovement1.getSubGraph(), nodeMovement2
						.getSubGraph());
			}
		}

		/**
		 * This method is called whenever the consistency of the GraphManager is
		 * damaged or put into danger. All nodes and edges are processed again.
		 */
		public void graphContentsChanged() {

			// Rebuilds everything from scratch. Nodes come first because addEdge needs their
			// accumulators. Every node is flagged, which damps its moves for the first 200 ms.
			m_nodeMovement.clear();
			clear();

			Object[] objs = m_graph.getDescendants(m_graph.getRoots());

			for (int i = 0; i < objs.length; ++i) {
				if (objs[i] instanceof CoguiGraphCell) {
					CoguiGraphCell node = (CoguiGraphCell) objs[i];
					addNode(node);
				}
			}

			for (int i = 0; i < objs.length; ++i) {
				if (objs[i] instanceof CoguiEdgeGraphCell) {
					CoguiEdgeGraphCell edge = (CoguiEdgeGraphCell) objs[i];
					addEdge(edge);
				}
			}
		}

		/**
		 * Called when nodes/edges are inserted into the graph.
		 * 
		 * @param inserted
		 *            all items inserted into model.
		 */
		public void elementsAdded(Object[] inserted) {
			if ((inserted != null) && (inserted.length > 0)) {
				for (int i = 0; i < inserted.length; ++i) {
					if (inserted[i] instanceof CoguiGraphCell) {

						addNode((CoguiGraphCell) inserted[i]);
					}

					if (inserted[i] instanceof CoguiEdgeGraphCell) {

						addEdge((CoguiEdgeGraphCell) inserted[i]);
					}
				}
			}
		}

		/**
		 * Removes information from the nodes and edges and cancels their
		 * layout. This is a difficult operation to aid when the edges are
		 * removed.
		 * 
		 * @param removed
		 *            all items removed from model.
		 */
		public void elementsRemoved(Object[] removed) {
			if ((removed != null) && (removed.length > 0)) {
				for (int i = 0; i < removed.length; ++i) {
					if (removed[i] instanceof CoguiGraphCell) {
						// Accumulators of the surviving nodes keep their momentum.
						m_nodeMovement.remove(removed[i]);
					}
				}

				// Subgraphs cannot be split, so the list is rebuilt with each remaining node on
				// its own and then re-merged from the edges still in the graph. The order follows
				// HashMap iteration.
				m_tail = null;
				m_head = null;

				Iterator iterator = m_nodeMovement.values().iterator();

				while (iterator.hasNext()) {
					NodeMovement nodeMovement = (NodeMovement) iterator.next();
					add(new SubGraph(nodeMovement));
				}

				for (int i = 0; i < removed.length; ++i) {
					if (removed[i] instanceof CoguiEdgeGraphCell) {
						CoguiEdgeGraphCell edge = (CoguiEdgeGraphCell) removed[i];
						if (edge.getSource() != null) {
							CoguiGraphCell sourceCell = (CoguiGraphCell) ((DefaultPort) edge
									.getSource()).getParent();
							// Flags on removed nodes find no accumulator and have no effect.
							nodeChanged(sourceCell);
						}

						if (edge.getTarget() != null) {
							CoguiGraphCell targetCell = (CoguiGraphCell) ((DefaultPort) edge
									.getTarget()).getParent();
							nodeChanged(targetCell);
						}
					}
				}

				Object[] objs = m_graph.getDescendants(m_graph.getRoots());

				for (int i = 0; i < objs.length; ++i) {
					if (objs[i] instanceof CoguiEdgeGraphCell) {
						CoguiEdgeGraphCell edge = (CoguiEdgeGraphCell) objs[i];

						if ((edge.getSource() == null)
								|| (edge.getTarget() == null)) {
							continue;
						}

						CoguiGraphCell sourceCell = (CoguiGraphCell) ((DefaultPort) edge
								.getSource()).getParent();
						// addNode also flags every connected endpoint as just changed.
						addNode(sourceCell);
						CoguiGraphCell targetCell = (CoguiGraphCell) ((DefaultPort) edge
								.getTarget()).getParent();
						addNode(targetCell);
						addEdge(edge);
					}
				}
			}
		}

		/**
		 * This function merges two subgraphs and must be called when a new
		 * graph connection is established (including by parsing).
		 * 
		 * @param subGraph1
		 *            the source subgraph.
		 * @param subGraph2
		 *            the target subgraph.
		 */
		public void mergeSubGraphs(SubGraph subGraph1, SubGraph subGraph2) {
			// The absorbed subgraph is unlinked from the manager, and its nodes now belong to the
			// surviving subgraph.
			if (subGraph1.getSize() < subGraph2.getSize()) {
				subGraph2.mergeWith(subGraph1);
				remove(subGraph1); // destroy the subgraph, not very
				// efficient
			} else {
				subGraph1.mergeWith(subGraph2);
				remove(subGraph2); // destroy the subgraph, not very
				// efficient
			}
		}
	}

	/**
	 * A subgraph is a projection of the graph concept in the definition of the
	 * spring layout. It is used to differentiate non-connected subset of nodes,
	 * so that their movement is not erroneously considered as infinitely small
	 * ( only the center of mass of each subgraph is important to conserve).
	 * 
	 */
	protected static class SubGraph extends ListNode {
		/**
		 * This member stores the SubGraphList which store the nodes of this
		 * SubGraph.
		 */
		protected SubGraphList m_nodes = new SubGraphList(this);

		/**
		 * Constructor. Adds an initial node to the list.
		 * 
		 * @param nodeMovement
		 *            the first NodeMovement to add to this SubGraph.
		 */
		public SubGraph(NodeMovement nodeMovement) {
			m_nodes.add(nodeMovement);
			nodeMovement.m_list = m_nodes;
		}

		/**
		 * Returns the first NodeMovement of this SubGraph, which is the head of
		 * the m_nodes list.
		 */
		public NodeMovement getFirstNodeMovement() {
			return (NodeMovement) m_nodes.m_head;
		}

		/**
		 * Merges this SubGraph with the specified SubGraph (clears the content
		 * of the scecified subgraph).
		 * 
		 * @param subGraph
		 *            the SubGraph to merge with this one.
		 */
		public void mergeWith(SubGraph subGraph) {
			m_nodes.mergeWith(subGraph.m_nodes);
		}

		/**
		 * Removes the specified NodeMovement from this SubGraph.
		 * 
		 * @param nodeMovement
		 *            the NodeMovement to remove from this SubGraph.
		 */
		public void removeNodeMovement(NodeMovement nodeMovement) {
			m_nodes.remove(nodeMovement);
		}

		/**
		 * Returns the number of nodes in the subgraph (used when comparing two
		 * SubGraphs).
		 */
		public int getSize() {
			return m_nodes.m_size;
		}
	}

	/**
	 * SubGraphs are formed of nodes. In this class, we can also link one
	 * SubGraph to one SubGraphList, and a SubGraphList to the parent GraphList.
	 * We do not need to know the parent SubGraph of a NodeMovement for
	 * instance.
	 * 
	 */
	protected static class SubGraphList extends ListOfNodes {
		/**
		 * This member stores the SubGraph which contains this SubGraphList.
		 */
		public SubGraph m_subGraph;

		/**
		 * Constructor, initializes the m_subGraph member variable.
		 * 
		 * @param subGraph
		 *            the SubGraph containing this SubGraphList.
		 */
		public SubGraphList(SubGraph subGraph) {
			m_subGraph = subGraph;
		}
	}

	public int getTopLimit() {
		return top_limit;
	}

	public void setTopLimit(int top_limit) {
		this.top_limit = top_limit;
	}

	public int getBottomLimit() {
		return bottom_limit;
	}

	public void setBottomLimit(int bottom_limit) {
		this.bottom_limit = bottom_limit;
	}

	public int getLeftLimit() {
		return left_limit;
	}

	public void setLeftLimit(int left_limit) {
		this.left_limit = left_limit;
	}

	public int getRightLimit() {
		return right_limit;
	}

	public void setRightLimit(int right_limit) {
		this.right_limit = right_limit;
	}
}
