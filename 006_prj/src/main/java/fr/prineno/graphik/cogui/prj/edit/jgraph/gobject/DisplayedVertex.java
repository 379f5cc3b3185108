/*
 * Holds the display state shared by concept, relation and graph vertices: position, color code,
 * container, pointer and gradient flags, and two counters used by subclasses. Subclasses provide
 * the id, the JGraph view and the attribute map, and read these fields when building them.
 */
package fr.prineno.graphik.cogui.prj.edit.jgraph.gobject;

import fr.prineno.graphik.cogcore.core.model.CgObject;
import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.CoguiGraphCell;

import java.awt.Color;
import java.awt.Point;
import java.util.Map;

import org.jgraph.graph.VertexView;

/**
 * Abstract class for the visualization of a vertex 
 * 
 * @see ConceptVertex
 * @see RelationVertex
 */
public abstract class DisplayedVertex extends DisplayedObject {

    /**
     * Palette for justification colors. Subclasses index it with the color code modulo its length,
     * e.g. color 6 → 6 % 5 = 1 → CYAN.
     */
    public static Color[] justifColor = {Color.BLUE, Color.CYAN, Color.ORANGE, Color.WHITE, Color.YELLOW};

    /**
     * The coordinates stay -1 until setPosition is called.
     */
    protected int x = -1;

    protected int y = -1;

    /**
     * Is this vertex a container
     */
    protected boolean container = false;
    
    /**
     * Display color: -1 default, 0 conclusion, otherwise an index into justifColor
     */
    protected int color = -1; 

    protected boolean gradient = false;

    protected boolean pointer = false;

    /**
     * Holds -1 until setMissingEdges stores a count; the class only stores and returns it.
     */
    protected int missing_edges = -1;

    /**
     * Starts true; ConceptVertex.displayText overwrites it from the vocabulary each time it builds
     * the label.
     */
    protected boolean translated = true;

    public abstract String getId();

    public abstract VertexView createVertexView(CoguiGraphCell cell);

    public abstract Map createCellAttributes(ICoguiProject prj, CoguiGraphCell cell);

    public boolean isContainer() {
        return container;
    }

    public void setContainer(boolean container) {
        this.container = container;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
	return x;
    }

    public int getY() {
	return y;
    }

    public Point getPosition() {
	// A new Point is built on each call, so changing it does not move the vertex.
	return new Point(x, y);
    }

    public boolean isGradient() {
        return this.gradient;
    }

    public boolean isConclusion() {
	return color == CgObject.CONCLUSION;
    }

    public void setConclusion(boolean conclusion) {
	// Passing false stores HYPOTHESIS, which discards any justification color index previously
	// set.
	this.color = conclusion ? CgObject.CONCLUSION : CgObject.HYPOTHESIS;
    }

    public void setColor(int color) {
	this.color = color;
    }

    public int getColor() {
	return color;
    }

    public int missingEdges() {
	return missing_edges;
    }

    public boolean translated() {
	return translated;
    }

    public void setTranslated(boolean translated) {
	this.translated = translated;
    }

    public void setMissingEdges(int count) {
	this.missing_edges = count;
    }

    public boolean isPointer() {
	return pointer;
    }

    public void setPointer(boolean pointer) {
	this.pointer = pointer;
    }

}
