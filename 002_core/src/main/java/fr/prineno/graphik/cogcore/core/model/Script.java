package fr.prineno.graphik.cogcore.core.model;

/**
 * A BeanShell script of the knowledge base: its id, its name, its text and the set it is filed
 * under (null when it has none). Rule scripts and computed relation types are scripts too; the
 * latter take the relation type id as their id.
 */
public class Script extends CgObject {

  protected String name;
  protected String text;
  protected String set;

  public Script(String id, String name, String text, String set) {
    super(id);
    this.name = name;
    this.text = (text == null) ? "" : text;
    this.set = set;
  }

  @Override
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = (text == null) ? "" : text;
  }

  public String getSet() {
    return set;
  }

  public void setSet(String set) {
    this.set = set;
  }

  @Override
  public String toString() {
    return name;
  }
}
