// Stand-in for the maker's IM server core (not the real product): one in-memory cache per name.
package org.jivesoftware.util.cache;

import java.util.HashMap;
import java.util.Map;

public class CacheFactory {
	private static final Map<String, Cache<?, ?>> caches = new HashMap<String, Cache<?, ?>>();

	@SuppressWarnings("unchecked")
	public static synchronized <T extends Cache> T createCache(String name) {
		return (T) caches.computeIfAbsent(name, n -> new Cache<Object, Object>());
	}
}
