package fr.prineno.graphik.cogui.prj.visual.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.prineno.graphik.cogui.prj.util.Preferences;
import fr.prineno.graphik.cogui.prj.visual.CoguiEdge;
import fr.prineno.graphik.cogui.prj.visual.CoguiKindOfEdge;

import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Rectangle;
import java.lang.reflect.Method;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.extension.ExtensionContext;
import org.junit.jupiter.api.extension.InvocationInterceptor;
import org.junit.jupiter.api.extension.ReflectiveInvocationContext;
import org.netbeans.api.visual.graph.GraphScene;
import org.netbeans.api.visual.graph.layout.TreeGraphLayoutAlignment;
import org.netbeans.api.visual.widget.Widget;

/**
 * The two layouts of the hierarchy editors, on a scene whose nodes are 40x20 boxes and whose
 * edges go, as in the type hierarchies, from a subtype to its supertype. Like the editors, the
 * tests build and lay out the scene on the event thread, the only one widgets accept.
 */
@ExtendWith(SceneLayoutsTest.OnEventThread.class)
class SceneLayoutsTest {

  static class OnEventThread implements InvocationInterceptor {
    @Override
    public void interceptTestMethod(Invocation<Void> test, ReflectiveInvocationContext<Method> method, ExtensionContext context) throws Throwable {
      Throwable[] failure = new Throwable[1];
      EventQueue.invokeAndWait(() -> {
        try {
          test.proceed();
        } catch (Throwable t) {
          failure[0] = t;
        }
      });
      if (failure[0] != null)
        throw failure[0];
    }
  }

  static class Boxes extends GraphScene<String, CoguiEdge> {
    Boxes(String... subSuper) {
      for (int i = 0; i < subSuper.length; i += 2) {
        for (String node : new String[] {subSuper[i], subSuper[i + 1]})
          if (!isNode(node))
            addNode(node);
        if (!subSuper[i].equals(subSuper[i + 1])) {
          CoguiEdge edge = new CoguiKindOfEdge();
          addEdge(edge);
          setEdgeSource(edge, subSuper[i]);
          setEdgeTarget(edge, subSuper[i + 1]);
        }
      }
    }

    @Override
    protected Widget attachNodeWidget(String node) {
      Widget w = new Widget(this);
      w.setPreferredBounds(new Rectangle(0, 0, 40, 20));
      w.setPreferredLocation(new Point(0, 0));
      addChild(w);
      return w;
    }

    @Override
    protected Widget attachEdgeWidget(CoguiEdge edge) {
      return new Widget(this);
    }

    @Override
    protected void attachEdgeSourceAnchor(CoguiEdge edge, String oldSource, String source) {
    }

    @Override
    protected void attachEdgeTargetAnchor(CoguiEdge edge, String oldTarget, String target) {
    }

    Point at(String node) {
      return findWidget(node).getPreferredLocation();
    }

    void put(String node, int x, int y) {
      findWidget(node).setPreferredLocation(new Point(x, y));
    }
  }

  @Test
  void treeLayoutCentresEachTypeOverItsSubtypesAndPlacesOtherTreesAfter() {
    // Top has A (over C) and B; R is no root given, so it starts a tree of its own
    Boxes scene = new Boxes("A", "Top", "B", "Top", "C", "A", "R", "R");
    MyTreeGraphLayout<String, CoguiEdge> layout = new MyTreeGraphLayout<>(50, 50, 80, 20, true, true, TreeGraphLayoutAlignment.CENTER);
    layout.setRootNodes(new String[] {"Top"});
    layout.layoutGraph(scene);
    assertEquals(new Point(80, 50), scene.at("Top"));
    assertEquals(new Point(50, 150), scene.at("A"));
    assertEquals(new Point(110, 150), scene.at("B"));
    assertEquals(new Point(50, 250), scene.at("C"));
    assertEquals(new Point(170, 50), scene.at("R"));

    // a type under two supertypes is placed once, under the first; horizontal levels go right
    scene = new Boxes("A", "Top", "B", "Top", "D", "A", "D", "B");
    layout = new MyTreeGraphLayout<>(0, 0, 80, 20, false, true, TreeGraphLayoutAlignment.TOP);
    layout.setRootNodes(new String[] {"Top"});
    layout.layoutGraph(scene);
    assertEquals(new Point(0, 0), scene.at("Top"));
    assertEquals(new Point(120, 0), scene.at("A"));
    assertEquals(new Point(240, 0), scene.at("D"));
    assertEquals(new Point(120, 40), scene.at("B"));
  }

  /** Runs steps as the editors do, at most max; returns how many ran. */
  private static int run(SpringLayout<String> layout, int max) {
    int steps = 0;
    do {
      layout.layoutGraph(layout.getGraph());
      steps++;
    } while (layout.shouldExecuteStep() && steps < max);
    return steps;
  }

  @Test
  void springLayoutPullsLinkedTypesTogetherAndMovesOnlyWhatItMay() {
    // the preferred edge length is read from the options, as once a project has been loaded
    Preferences.setPrefClass(SceneLayoutsTest.class);
    Boxes scene = new Boxes("b", "a", "c", "c");
    scene.put("a", 0, 0);
    scene.put("b", 400, 0);
    scene.put("c", 0, 300);
    // as for a new type in the hierarchy editor: only b may move
    SpringLayout<String> layout = new SpringLayout<>(scene, (node, dx, dy) -> node.equals("b"));
    assertTrue(run(layout, 2000) < 2000, "the layout comes to rest");
    assertEquals(new Point(0, 0), scene.at("a"));
    assertEquals(new Point(0, 300), scene.at("c"));
    int x = scene.at("b").x;
    assertTrue(x > 40 && x < 200, "b stops near a, at " + x);

    // a selected type stays where the user put it
    scene.put("b", 400, 0);
    scene.setSelectedObjects(Collections.singleton("a"));
    run(new SpringLayout<>(scene), 2000);
    assertEquals(new Point(0, 0), scene.at("a"));
    assertTrue(scene.at("b").x < 200);
  }
}
