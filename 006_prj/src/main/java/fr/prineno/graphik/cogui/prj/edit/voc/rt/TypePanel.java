package fr.prineno.graphik.cogui.prj.edit.voc.rt;

/**
 * Declares no members and serves only as a type tag.
 */
public interface TypePanel {
}
