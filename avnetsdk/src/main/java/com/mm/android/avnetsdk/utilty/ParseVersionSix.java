package com.mm.android.avnetsdk.utilty;

import java.util.HashMap;

/**
 * Parses the text packets of protocol version 6 ("Name:Value" lines) and keeps the result of the
 * last packet per connection key.
 */
public class ParseVersionSix {
	private static ParseVersionSix m_instance = new ParseVersionSix();
	private HashMap<Integer, HashMap<String, String>> m_mapKeyValue = new HashMap<Integer, HashMap<String, String>>();

	public static ParseVersionSix getInstance() {
		return m_instance;
	}

	/**
	 * Each call replaces the whole map for nKey; lines with no colon, or starting with one, are
	 * skipped.
	 */
	public synchronized void Parse(int nKey, String strContent) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (String strLine : strContent.split("\r\n")) {
			int nColon = strLine.indexOf(':');
			if (nColon > 0) {
				// The split is at the first colon, so "a:b:c" gives key "a" and value "b:c"; a
				// repeated name keeps the last value.
				map.put(strLine.substring(0, nColon).trim(), strLine.substring(nColon + 1).trim());
			}
		}
		m_mapKeyValue.put(nKey, map);
	}

	public synchronized HashMap<String, String> getKeyValue(int nKey) {
		HashMap<String, String> map = m_mapKeyValue.get(nKey);
		// Returns the stored map itself, not a copy; an unknown key gets a fresh empty map that is
		// not stored.
		return (map != null) ? map : new HashMap<String, String>();
	}
}
