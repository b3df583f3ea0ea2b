/*
 * Stores HTTP header fields in two views kept in step. props is a flat list of key and value pairs
 * in insertion order for access by position. keyTable is a case-insensitive map from each key to
 * its values for lookup by name. add appends to both, removeAll deletes from both, and set
 * combines the two to replace a field. The status line is stored apart and also inserted at the
 * front of props as a pair with a null key.
 */
package com.huawei.svn.sdk.thirdpart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Logger;

public class Header implements Cloneable {

	/**
	 * Pair n sits at index 2n (key) and 2n+1 (value).
	 */
	private List<String> props = new ArrayList<String>(20);

	private SortedMap<String, LinkedList<String>> keyTable = new TreeMap<String, LinkedList<String>>(
			String.CASE_INSENSITIVE_ORDER);

	private String statusLine;

	public Header() {
	}

	/**
	 * A key with an empty value list still gets a keyTable entry but adds no pairs to props.
	 */
	public Header(Map<String, List<String>> mappings) {
		this();
		String key = null;
		List<String> values = null;

		for (Map.Entry<String, List<String>> entry : mappings.entrySet()) {
			key = entry.getKey();
			values = entry.getValue();
			LinkedList<String> valueList = new LinkedList<String>();
			for (String s : values) {
				valueList.add(s);
				props.add(key);
				props.add(s);
			}
			keyTable.put(key, valueList);
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// super.clone copies fields shallowly, so both collections are rebuilt here to avoid
		// sharing lists with the original.
		Header result = (Header) super.clone();
		result.props = (ArrayList<String>) ((ArrayList<String>) props).clone();
		result.keyTable = new TreeMap<String, LinkedList<String>>(
				String.CASE_INSENSITIVE_ORDER);
		for (Map.Entry<String, LinkedList<String>> entry : keyTable.entrySet()) {
			LinkedList<String> v1 = (LinkedList<String>) entry.getValue()
					.clone();
			result.keyTable.put(entry.getKey(), v1);
		}
		return result;
	}

	public void add(String key, String value) {
		if (value == null) {
			Logger.getAnonymousLogger().warning(
					"Ignoring HTTP header field " + key
							+ " because its value is null.");
			return;
		}
		LinkedList<String> valueList;
		// Keys that differ only in case share one list; for example, add("Accept","a") then
		// add("accept","b") makes get("ACCEPT") return "b", while props keeps both spellings.
		if (null == (valueList = keyTable.get(key))) {
			valueList = new LinkedList<String>();
			keyTable.put(key, valueList);
		}
		valueList.add(value);
		props.add(key);
		props.add(value);
	}

	/**
	 * Matching in props ignores case, as keyTable does, so both lose every pair of the key.
	 */
	public void removeAll(String key) {
		keyTable.remove(key);
		for (int i = 0; i < props.size(); i += 2) {
			// The status-line pair has a null key, which equalsIgnoreCase never matches, so
			// removeAll leaves it in place.
			if (key.equalsIgnoreCase(props.get(i))) {
				props.remove(i);
				props.remove(i);
				// the following pair has shifted into position i
				i -= 2;
			}
		}
	}

	public void addAll(String key, List<String> headers) {

		for (String s : headers) {
			add(key, s);
		}
	}

	/**
	 * A key counts as absent whenever get returns null, which includes a key whose value list is
	 * empty.
	 */
	public void addIfAbsent(String key, String value) {
		if (get(key) == null) {
			add(key, value);
		}
	}

	public void set(String key, String value) {
		removeAll(key);
		add(key, value);
	}

	/**
	 * The inner lists are read-only views of the live lists, so later add calls show through them,
	 * while the outer map is a fresh copy of the keys.
	 */
	public Map<String, List<String>> getFieldMap() {
		Map<String, List<String>> result = new TreeMap<String, List<String>>(
				String.CASE_INSENSITIVE_ORDER);
		for (Map.Entry<String, LinkedList<String>> m : keyTable.entrySet()) {
			List<String> valueList = m.getValue();
			List<String> rl = Collections.unmodifiableList(valueList);
			result.put(m.getKey(), rl);
		}

		return Collections.unmodifiableMap(result);
	}

	/**
	 * position counts pairs, not list entries: position 2 reads props index 5. After
	 * setStatusLine, position 0 is the status line.
	 */
	public String get(int position) {
		if ((position < 0) || (position >= props.size() / 2)) {
			return null;
		}
		return props.get(position * 2 + 1);
	}

	public String getKey(int position) {
		if ((position < 0) || (position >= props.size() / 2)) {
			return null;
		}
		return props.get(position * 2);
	}

	/**
	 * For a repeated field, this returns the most recently added value.
	 */
	public String get(String key) {
		LinkedList<String> valueList;
		if (null == (valueList = keyTable.get(key)) || valueList.isEmpty()) {
			return null;
		}
		return valueList.getLast();
	}

	public int length() {
		return props.size() / 2;
	}

	/**
	 * Each call inserts another pair at the front and shifts every position by one, while
	 * statusLine keeps only the latest value and keyTable is left untouched.
	 */
	public void setStatusLine(String status) {
		statusLine = status;
		props.add(0, null);
		props.add(1, status);
	}

	public String getStatusLine() {
		return statusLine;
	}
}
