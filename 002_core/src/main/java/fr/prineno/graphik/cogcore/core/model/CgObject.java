/*
 * Base of graph elements: an ID, a list of distinct types, a color, a position and a variable
 * name. clone yields a copy with a freshly generated ID and its own type list, while the other
 * fields are copied shallowly.
 */
package fr.prineno.graphik.cogcore.core.model;

import fr.prineno.graphik.cogcore.core.util.IDBuilder;

import java.awt.Point;
import java.io.Serializable;
import java.util.ArrayList;

public abstract class CgObject implements Cloneable, Serializable {

  public static final int HYPOTHESIS = -1;
  public static final int CONCLUSION = 0;

  protected String id;
  protected int color = -1; // by default
  protected ArrayList<String> types = new ArrayList<String>();
  /**
   * Package-private, and -1 until setPosition is called.
   */
  int x = -1, y = -1;
  protected String variableName = null;

  protected CgObject(String id) {
    this.id=id;
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return toString();
  }

  public void setId(String id) {
    this.id = id;
  }

  /**
   * Replaces all types; addType skips duplicates, so the list stays distinct in insertion order.
   */
  public void setType(String type) {
    types.clear();
    addType(type);
  }

  public void setType(String[] types) {
    this.types.clear();
    for (String type : types)
      addType(type);
  }

  public void addType(String type) {
    if (!types.contains(type))
      types.add(type);
  }

  /**
   * Returns a new array each call, and an empty one rather than null.
   */
  public String[] getType() {
    if (types.size() == 0) return new String[0];
    else return types.toArray(new String[types.size()]);
  }

  public boolean isTyped() {
    if (types!=null) return true;
    else return false;
  }

  public void setPosition(int x, int y) {
    this.x = x;
    this.y = y;
  }

  public void setPosition(Point p) {
    this.x = p.x;
    this.y = p.y;
  }

  public Point getPosition() {
    return new Point(x,y);
  }

  public int getX() {
    return x;
  }

  public int getY() {
    return y;
  }

  public Object clone() {
    try {
      CgObject cloned = (CgObject)super.clone();
      // The new ID keeps the old ID's prefix; the four listed prefixes generate with the uri flag
      // set, and an ID without a prefix gets prefix "x".
      String prefix = IDBuilder.getPrefix(getId());
      boolean uri = (prefix != null && (prefix.equals("i") || prefix.equals("ct") || prefix.equals("rt") || prefix.equals("nt")));
      cloned.id = (prefix == null) ? IDBuilder.generate("x",false) : IDBuilder.generate(prefix,uri);
      // The type list is copied so that addType on the clone leaves the original unchanged.
      cloned.types = (ArrayList<String>) types.clone();
      return cloned;
    }
    catch (CloneNotSupportedException e) { return this; }
  }    

  public int getColor() {
    return color;
  }

  public void setColor(int color) {
    this.color = color;
  }

  public String getVariableName() {
    return variableName;
  }

  public void setVariableName(String variableName) {
    this.variableName = variableName;
  }
}
