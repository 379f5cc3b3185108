package fr.prineno.graphik.cogcore.core.util;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Makes the identifiers of the model's objects. An id is its prefix, an underscore, a counter and
 * a random part of this session, so ids made in other sessions (and saved in files) do not clash
 * with new ones. A URI id (types and individuals) is the same id under the cogui namespace.
 */
public class IDBuilder {

  public static final String NAMESPACE = "http://www.lab.example/cogui#";
  private static final String SESSION = UUID.randomUUID().toString().substring(0, 8);
  private static final Pattern GENERATED = Pattern.compile("(.*)_[0-9]+[0-9a-f]{8}");
  private static final AtomicLong counter = new AtomicLong();

  public static String generate(String prefix, boolean uri) {
    String id = prefix + "_" + counter.incrementAndGet() + SESSION;
    return uri ? NAMESPACE + id : id;
  }

  /**
   * The prefix the id was generated with, or null when the id was not made here.
   */
  public static String getPrefix(String id) {
    if (id == null) return null;
    String local = id.startsWith(NAMESPACE) ? id.substring(NAMESPACE.length()) : id;
    Matcher m = GENERATED.matcher(local);
    return m.matches() ? m.group(1) : null;
  }
}
