// Stand-in for the maker's IM server core (not the real product): a named in-memory cache that drops
// its oldest entries beyond its maximum size.
package org.jivesoftware.util.cache;

import java.util.LinkedHashMap;
import java.util.Map;

public class Cache<K, V> {
	private long maxSize = Long.MAX_VALUE;
	private final Map<K, V> map = new LinkedHashMap<K, V>() {
		protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
			// The limit here counts entries, whereas Openfire's default cache measures its maximum
			// size in bytes of cached data.
			return size() > maxSize;
		}
	};

	public synchronized V get(Object key) {
		return map.get(key);
	}

	public synchronized V put(K key, V value) {
		return map.put(key, value);
	}

	public synchronized V remove(Object key) {
		return map.remove(key);
	}

	public synchronized void setMaxCacheSize(long maxSize) {
		this.maxSize = maxSize;
	}
}
