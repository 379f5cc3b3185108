package fr.prineno.graphik.cogcore.core.util;

import com.google.common.collect.HashBiMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * This class is used to translate IDs into labels.
 * 
 * 
 * 
 */
public class Translator {

	/** The maps. */
	protected HashMap<String, HashBiMap<String,String>> maps = null;
	
	/** The maps2. */
	protected HashMap<String, HashMap<String, String>> maps2 = null;
	
	/** The label unique. */
	protected boolean labelUnique;
	
	
	/**
	 * Instantiates a new translator.
	 */
	public Translator() {
		this(true);
	}
	
	
	/**
	 * Instantiates a new translator.
	 * 
	 * @param labelUnique the label unique
	 */
	public Translator(boolean labelUnique) {
		// Exactly one of maps and maps2 is created, chosen by labelUnique; every method branches
		// on the same flag and uses only that map.
		this.labelUnique = labelUnique;
		if (labelUnique)
			maps = new HashMap<String,HashBiMap<String,String>>();
		else
			maps2 = new HashMap<String,HashMap<String,String>>();
	}
	
	/**
	 * Label unique.
	 * 
	 * @return true, if successful
	 */
	public boolean labelUnique() {
		return labelUnique;
	}

	/**
	 * Adds the labels of the given translator.
	 * 
	 * @param t the translator to add
	 * 
	 * @return true, if successful
	 */
	public boolean add(Translator t) {
		// Translators in different modes cannot be merged, so nothing is copied and false is
		// returned.
		if (t.labelUnique != this.labelUnique)
			return false;
		for (String id:t.getIds()) {
			for (String lang:t.getLanguages(id))
				this.addLabel(id, t.getLabel(id, lang), lang);
		}
		return true;
	}
	
	/**
	 * Adds the label.
	 * 
	 * @param id the id
	 * @param label the label
	 * @param lang the lang
	 * 
	 * @return true, if successful
	 */
	public boolean addLabel(String id, String label, String lang) {
		if (labelUnique) {
			HashBiMap<String,String> map = maps.get(lang);
			if (map == null) {
				map = HashBiMap.create(); 
				maps.put(lang, map);
			}
			// HashBiMap rejects a label already bound to another id in this language, so that
			// label is not stored and false is returned.
			try {
				map.put(id, label);
			} catch (IllegalArgumentException e) {
				return false;
			}
		} else {
			// In non-unique mode several ids may share a label, so adding always succeeds and
			// replaces any earlier label for the id.
			HashMap<String,String> map = maps2.get(lang);
			if (map == null) {
				map = new HashMap<String,String>();
				maps2.put(lang, map);
			}
				map.put(id, label);
		}
		return true;
	}
	
	/**
	 * Removes the id from every language.
	 * 
	 * @param id the id
	 */
	public void remove(String id) {
		if (labelUnique) {
			Iterator<HashBiMap<String, String>> mi = maps.values().iterator();
			while(mi.hasNext()) {
				HashBiMap<String,String> map = mi.next();
				map.remove(id);
			}
		} else {
			Iterator<HashMap<String, String>> mi = maps2.values().iterator();
			while(mi.hasNext()) {
				HashMap<String,String> map = mi.next();
				map.remove(id);
			}
		}
	}
	
	/**
	 * Gets the id.
	 * 
	 * @param label the label
	 * @param lang the lang
	 * 
	 * @return the id
	 */
	public String getId(String label, String lang) {
		// A label maps back to one id only in unique mode; otherwise this always returns null.
		if (labelUnique) {
			HashBiMap<String, String> map = maps.get(lang);
			if (map != null)
				return map.inverse().get(label);
			else
				return null;
		} else 
			return null;
	}
	
	/**
	 * Gets the label.
	 * 
	 * @param ids the ids
	 * @param separator the separator
	 * @param lang the lang
	 * 
	 * @return the label
	 */
	public String getLabel(String[] ids, String separator, String lang) {
		// An empty id array gives an empty string.
		if (ids.length < 1)
			return "";
		StringBuffer txt = new StringBuffer();
		// Each label is prefixed with the separator and the first one is cut off afterwards; an id
		// with no label in lang shows as "???". Example: ids {a, b}, separator ", " builds ", A,
		// ???", which returns "A, ???".
		for (String id:ids) {
			String label = getLabel(id, lang);
			if (label != null) {
				txt.append(separator + label);
			} else {
				txt.append(separator + "???");
			}
		}
		if (txt.length() > 0)
			return txt.substring(separator.length());
		else 
			return txt.toString();
	}
	
	/**
	 * Gets the label.
	 * 
	 * @param id the id
	 * @param lang the lang
	 * 
	 * @return the label
	 */
	public String getLabel(String id, String lang) {
		if (labelUnique) {
			HashBiMap<String, String> map = maps.get(lang);
			if (map != null)
				return map.get(id);
			else
				return null;
		} else {
			HashMap<String, String> map = maps2.get(lang);
			if (map != null)
				return map.get(id);
			else
				return null;
		}
	}
	
	/**
	 * Label exist.
	 * 
	 * @param label the label
	 * 
	 * @return true, if successful
	 */
	public boolean labelExist(String label) {
		if (labelUnique) {
			Iterator<HashBiMap<String, String>> mi = maps.values().iterator();
			while (mi.hasNext()) {
				HashBiMap<String,String> map = mi.next();
				if (map.containsValue(label)) {
					return true;
				}
			}
			return false;
		} else {
			Iterator<HashMap<String, String>> mi = maps2.values().iterator();
			while (mi.hasNext()) {
				HashMap<String,String> map = mi.next();
				if (map.containsValue(label)) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Gets the languages.
	 * 
	 * @return the languages
	 */
	public Set<String> getLanguages() {
		if (labelUnique) {
			// This is the key set of the internal map, not a copy, so removing from it drops whole
			// languages here.
			return maps.keySet();
		} else {
			return maps2.keySet();
		}
	}
	
	/**
	 * Gets the languages.
	 * 
	 * @param id the id
	 * 
	 * @return the languages
	 */
	public String[] getLanguages(String id) {
		// Sorted set, so getDefaultLabel takes the alphabetically first language that has a label
		// for the id.
		TreeSet<String> langs = new TreeSet<String>();
		if (labelUnique) {
			Iterator<String> li = maps.keySet().iterator();
			while (li.hasNext()) {
				String lang = li.next();
				HashBiMap<String, String> map = maps.get(lang);
				// In unique mode an id mapped to a null label is not counted; the other mode
				// counts it through containsKey.
				String key = map.get(id);
				if (key != null) {
					langs.add(lang);
				}
			}
		} else {
			Iterator<String> li = maps2.keySet().iterator();
			while (li.hasNext()) {
				String lang = li.next();
				HashMap<String, String> map = maps2.get(lang);
				if (map.containsKey(id))
					langs.add(lang);
			}
		}
		return langs.toArray(new String[langs.size()]);
	}
	
	/**
	 * Gets the default label.
	 * 
	 * @param id the id
	 * 
	 * @return the default label
	 */
	public String getDefaultLabel(String id) {
		String[] langs = getLanguages(id);
		if (langs.length == 0)
			return null;
		return getLabel(id, langs[0]);
	}
	
	/**
	 * Gets the languages for label.
	 * 
	 * @param label the label
	 * 
	 * @return the languages for label
	 */
	public String[] getLanguagesForLabel(String label) {
		ArrayList<String> langs = new ArrayList<String>();
		if (labelUnique) {
			// Languages come in HashMap order, so the order of the result is not fixed.
			Iterator<String> li = maps.keySet().iterator();
			while (li.hasNext()) {
				String lang = li.next();
				HashBiMap<String, String> map = maps.get(lang);
				if (map.containsValue(label))
					langs.add(lang);
			}
		} else {
			Iterator<String> li = maps2.keySet().iterator();
			while (li.hasNext()) {
				String lang = li.next();
				HashMap<String, String> map = maps2.get(lang);
				if (map.containsValue(label))
					langs.add(lang);
			}
		}
		return langs.toArray(new String[langs.size()]);
	}
	
	/**
	 * Id exist.
	 * 
	 * @param id the id
	 * 
	 * @return true, if successful
	 */
	public boolean idExist(String id) {
		if (labelUnique) {
			Iterator<HashBiMap<String, String>> mi = maps.values().iterator();
			while (mi.hasNext()) {
				HashBiMap<String,String> map = mi.next();
				if (map.containsKey(id)) {
					return true;
				}
			}
			return false;
		} else {
			Iterator<HashMap<String, String>> mi = maps2.values().iterator();
			while (mi.hasNext()) {
				HashMap<String,String> map = mi.next();
				if (map.containsKey(id)) {
					return true;
				}
			}
			return false;
		}
	}
	
	/**
	 * Update id.
	 * 
	 * @param oldId the old id
	 * @param newId the new id
	 */
	public void updateId(String oldId, String newId) {
		if (labelUnique) {
			Iterator<HashBiMap<String, String>> mi = maps.values().iterator();
			while (mi.hasNext()) {
				HashBiMap<String,String> map = mi.next();
				if (map.containsKey(oldId)) {
					// The old entry is removed before the new one is put, so in unique mode the
					// label is free again when rebound. An existing label of newId is overwritten.
					map.put(newId, map.remove(oldId));
				}
			}
		} else {
			Iterator<HashMap<String, String>> mi = maps2.values().iterator();
			while (mi.hasNext()) {
				HashMap<String,String> map = mi.next();
				if (map.containsKey(oldId)) {
					map.put(newId, map.remove(oldId));
				}
			}
		}
	}
	
	/**
	 * Gets the labels.
	 * 
	 * @param lang the lang
	 * 
	 * @return the labels
	 */
	public Set<String> getLabels(String lang) {
		if (labelUnique) {
			HashBiMap<String, String> h = maps.get(lang);
			if (h == null)
				return new HashSet<String>();
			// Unique mode returns a view of the bimap values, which follows later changes; the
			// other mode returns a copy.
			return h.values();
		} else {
			HashMap<String, String> h = maps2.get(lang);
			if (h == null)
				return new HashSet<String>();
			return new HashSet<String>(h.values());
		}
	}
	
	/**
	 * Gets the ids.
	 * 
	 * @return the ids
	 */
	public Set<String> getIds() {
		// Ids are returned sorted and without duplicates across languages; null ids are skipped
		// only in unique mode.
		Set<String> ids = new TreeSet<String>();
		if (labelUnique) {
			Iterator<HashBiMap<String, String>> mi = maps.values().iterator();
			while (mi.hasNext()) {
				HashBiMap<String, String> map = mi.next();
				Iterator<String> ki = map.keySet().iterator();
				while(ki.hasNext()) {
					String id = ki.next();
					if (id != null) {
						ids.add(id);
					}
				}
			}
			return ids;
		} else {
			Iterator<HashMap<String, String>> mi = maps2.values().iterator();
			while (mi.hasNext()) {
				HashMap<String, String> map = mi.next();
				Iterator<String> ki = map.keySet().iterator();
				while(ki.hasNext()) {
					String id = ki.next();
					ids.add(id);
				}
			}
			return ids;
		}
	}
	
	/**
	 * Clean.
	 * 
	 * @param h the h
	 * 
	 * @return the translator
	 */
	public Translator clean(Hierarchy h) {
		// Moves every entry whose id is not a vertex of h into a new translator of the same mode
		// and returns it. This translator keeps only ids found in h.
		Iterator<String> li;
		Iterator<String> ki;
		Translator t = new Translator(labelUnique);
		li = getLanguages().iterator();
		while (li.hasNext()) {
			String lang = li.next();
			// Ids are collected first and removed afterwards, because removing while iterating the
			// key set would throw ConcurrentModificationException.
			ArrayList<String> to_remove = new ArrayList<String>(); 
			if (labelUnique) {
				HashBiMap<String, String> map = maps.get(lang);
				ki = map.keySet().iterator();
				while (ki.hasNext()) {
					String s = ki.next();
					if (!h.containsVertex(s))
						to_remove.add(s);
				}
				ki = to_remove.iterator();
				while (ki.hasNext()) {
					String s = ki.next();
					// The label is copied before the entry is removed, otherwise get would return
					// null.
					t.addLabel(s, map.get(s), lang);
					map.remove(s);
				}
			} else {
				HashMap<String, String> map = maps2.get(lang);
				ki = map.keySet().iterator();
				while (ki.hasNext()) {
					String s = ki.next();
					if (!h.containsVertex(s))
						to_remove.add(s);
				}
				ki = to_remove.iterator();
				while (ki.hasNext()) {
					String s = ki.next();
					t.addLabel(s, map.get(s), lang);
					map.remove(s);
				}
			}
		}
		return t;
	}
	
}
