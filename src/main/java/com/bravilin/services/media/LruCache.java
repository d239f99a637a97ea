package com.bravilin.services.media;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 
 * LruCache - Is an in memory cache. This cache stores items by weight.
 * 
 * 
 * 
 * @param <K>
 * @param <V>
 */
public class LruCache<K, V> {
	/** Size of this cache in units. Not necessarily the number of elements. */
	private long size;

	private long unrecordedSize;

	private int putCount;

	private int createCount;

	private int evictionCount;

	private int hitCount;

	private int missCount;
	private long maxSize;
	private final LinkedHashMap<K, V> map;

	/**
	 * @param maxSize
	 *            for caches that do not override {@link #sizeOf}, this is the
	 *            maximum number of entries in the cache. For all other caches,
	 *            this is the maximum sum of the sizes of the entries in this
	 *            cache.
	 */
	public LruCache(long maxSize) {
		if (maxSize <= 0) {
			throw new IllegalArgumentException("maxSize <= 0");
		}
		this.maxSize = maxSize;
		// Access order (the third argument) makes iteration run from least to most recently used,
		// so trimToSize evicts the oldest entries first and get() counts as a use.
		this.map = new LinkedHashMap<K, V>(0, 0.75f, true);
	}

	/**
	 * Returns the size of the entry for {@code key} and {@code value} in
	 * user-defined unit. The default implementation returns 1 so that size is
	 * the number of entries and max size is the maximum number of entries.
	 * <p>
	 * An entry's size must not change while it is in the cache.
	 */
	protected int sizeOf(K key, V value) {
		return 1;
	}

	/**
	 * Zero is allowed, so a zero-sized entry adds nothing to size. Only negative sizes are
	 * rejected, because they would make size drift downward.
	 */
	private int safeSizeOf(K key, V value) {
		int result = sizeOf(key, value);
		if (result < 0) {
			throw new IllegalStateException("Negative size: " + key + "="
					+ value);
		}
		return result;
	}

	/**
	 * FIgure out if a file with this key is defined as "fav".
	 * 
	 * Other files in the cache are candidates for removal.
	 * 
	 * @param key
	 * @return
	 */
	public boolean isFileFavorite(K key) {
		return false;
	}

	/**
	 * Used by {@link #trimToSize(long)} to calculate the size of all files in
	 * fav folder.
	 * 
	 * @return Size of all fav files in bytes.
	 */
	public long getFavFilesSize() {
		return 0;
	}

	/**
	 * Item is evicted
	 * 
	 * <p>
	 * The default implementation does nothing.
	 */
	protected void entryEvicted(K key, V value) {
	}

	/**
	 * Called after a cache miss to compute a value for the corresponding key.
	 * Returns the computed value or null if no value can be computed. The
	 * default implementation returns null.
	 * 
	 * <p>
	 * A created value is added to the cache.
	 */
	protected V create(K key) {
		return null;
	}

	/**
	 * Remove files from the cache until the size is reached, but only ones that
	 * are not in the fav folder.
	 * 
	 * @param maxSize
	 */
	private void trimToSize(long maxSize) {
		// Favorite entries are skipped below but stay counted in size, so their total raises the
		// limit. Example: maxSize 100 and favorites 30 trims until size is at most 130.
		long max = maxSize + getFavFilesSize();
		Set<Map.Entry<K, V>> entries = map.entrySet();
		if (entries == null) {
			return;
		}
		Iterator<Map.Entry<K, V>> iterator = entries.iterator();
		// If only favorites remain, the loop ends with size still above max.
		while (iterator.hasNext() && size > max) {
			Map.Entry<K, V> entry = iterator.next();
			if (entry == null) {
				break;
			}
			K key = entry.getKey();
			V value = entry.getValue();
			if (isFileFavorite(key)) {
				continue;
			}

			// Removing through the iterator keeps iteration valid. A map.remove() here would throw
			// ConcurrentModificationException on the next step.
			iterator.remove();
			// This subtracts the size the entry reports now, so sizeOf must still return what it
			// returned when the entry was added.
			size -= safeSizeOf(key, value);
			evictionCount++;
			entryEvicted(key, value);
		}

		// A negative total, or a nonzero total with no entries, means sizeOf did not stay constant
		// for some entry.
		if (size < 0 || (map.isEmpty() && size != 0)) {
			throw new IllegalStateException(getClass().getName()
					+ ".sizeOf() is reporting inconsistent results!");
		}
	}

	/**
	 * Returns the value for {@code key} if it exists in the cache or can be
	 * created by {@code #create}. If a value was returned, it is moved to the
	 * head of the queue. This returns null if a value is not cached and cannot
	 * be created.
	 */
	public final synchronized V get(K key) {
		if (key == null) {
			throw new NullPointerException("key == null");
		}

		// On this access-ordered map, a hit also moves the entry to the most recent end.
		V mapValue = map.get(key);
		if (mapValue != null) {
			hitCount++;
			return mapValue;
		}

		missCount++;

		// Put rejects null values, so a null here means the key is absent and the created value is
		// always a new entry.
		V createdValue = create(key);
		if (createdValue != null) {
			createCount++;
			size += safeSizeOf(key, createdValue);
			map.put(key, createdValue);
			trimToSize(maxSize);
		}

		return createdValue;
	}

	/**
	 * Caches {@code value} for {@code key}. The value is moved to the head of
	 * the queue.
	 * 
	 * @return the previous value mapped by {@code key}.
	 */
	public final synchronized V put(K key, V value) {
		if (key == null || value == null) {
			throw new NullPointerException("key == null || value == null");
		}

		putCount++;
		// The new size is added before the old one is subtracted. A replaced value is not counted
		// as an eviction and does not reach entryEvicted.
		size += safeSizeOf(key, value);
		V previous = map.put(key, value);
		if (previous != null) {
			size -= safeSizeOf(key, previous);
		}

		trimToSize(maxSize);
		return previous;
	}

	/**
	 * Trims the cache down to its maximum size.
	 */
	public void trim() {
		trimToSize(maxSize);
	}

	/**
	 * Evict all entries that are not favorites.
	 */
	public final synchronized void evictAll() {
		// The limit becomes favorites' size minus one, so the loop continues even while size
		// equals the favorites' total. Example: no favorites and size 0 still satisfies 0 > -1.
		trimToSize(-1); // -1 will evict 0-sized elements
	}

	/**
	 * Returns the sum of the sizes of the entries in this cache.
	 */
	public final synchronized long size() {
		return size;
	}

	public final synchronized void setUnrecordedSize(int unrecordSize) {
		this.unrecordedSize = unrecordSize;
	}

	/**
	 * Returns the maximum sum of the sizes of the entries in this cache.
	 */
	public final synchronized long maxSize() {
		return maxSize;
	}

	/**
	 * Sets the maximum size of the cache.
	 * 
	 * @param maxSize
	 *            The new maximum size.
	 */
	public final synchronized void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	public final synchronized int hitCount() {
		return hitCount;
	}

	/**
	 * Returns the number of times {@link #get} returned a value that was not
	 * found in the cache.
	 */
	public final synchronized int missCount() {
		return missCount;
	}

	/**
	 * Returns the number of times {@link #create(Object)} returned a value.
	 */
	public final synchronized int createCount() {
		return createCount;
	}

	/**
	 * Returns the number of times {@link #put} was called.
	 */
	public final synchronized int putCount() {
		return putCount;
	}

	/**
	 * Returns the number of values that have been evicted.
	 */
	public final synchronized int evictionCount() {
		return evictionCount;
	}

	/**
	 * Returns a copy of the current contents of the cache, ordered from least
	 * recently accessed to most recently accessed.
	 */
	public final synchronized Map<K, V> snapshot() {
		// This copy keeps the LRU order and reading it does not change the order of the cache
		// itself.
		return new LinkedHashMap<K, V>(map);
	}

	@Override
	public final synchronized String toString() {
		int accesses = hitCount + missCount;
		// Integer division truncates. For example, 2 hits out of 3 accesses gives 66.
		int hitPercent = accesses != 0 ? (100 * hitCount / accesses) : 0;
		return String.format(
				"LruCache[maxSize=%d,hits=%d,misses=%d,hitRate=%d%%]", maxSize,
				hitCount, missCount, hitPercent);
	}

	/**
	 * Remove an element
	 */
	public final synchronized V remove(K key) {
		if (key == null) {
			throw new NullPointerException("key == null");
		}

		// An explicit removal does not count as an eviction and does not call entryEvicted.
		V previous = map.remove(key);
		if (previous != null) {
			size -= safeSizeOf(key, previous);
		}
		return previous;
	}

	/**
	 * Clear the current contents of the cache.
	 */
	public final synchronized void clear() {
		// Counters are reset along with the contents, and entryEvicted is not called for the
		// cleared entries.
		map.clear();
		size = 0;
		unrecordedSize = 0;
		putCount = 0;
		createCount = 0;
		evictionCount = 0;
		hitCount = 0;
		missCount = 0;
	}
}
