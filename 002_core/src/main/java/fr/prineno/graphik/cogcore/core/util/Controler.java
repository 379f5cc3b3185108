package fr.prineno.graphik.cogcore.core.util;

/**
 * Base of the controllers that check a knowledge base and report what they find; the user
 * interface extends it.
 */
public abstract class Controler {
}
