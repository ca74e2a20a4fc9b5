package com.solsabex.framework.cache;

import java.util.Map;

/**
 * LruCache
 * 
 */
public abstract class LruCache<K, V>
{

	private final LruMap<K, V> map;

	/** Size of this cache in units. Not necessarily the number of elements. */
	private int size;

	private int capacity = 60;
	private int maxSize = 60;
	private int minSize = 10;
	private int putCount;
	private int createCount;
	private int evictionCount;
	private int hitCount;
	private int missCount;

	/**
	 * @param maxSize
	 *            for caches that do not override {@link #sizeOf}, this is the
	 *            maximum number of entries. maxSize为非负值
	 * @param minSize
	 *            该缓存的最小容量
	 */
	public LruCache(int maxSize, int minSize)
	{
		// Invalid bounds (non-positive max, or min not below max) collapse both limits to zero
		// rather than throwing.
		if (maxSize <= 0 || minSize >= maxSize)
		{
			maxSize = minSize = 0;    
		}
		capacity = maxSize;
		this.maxSize = maxSize;
		this.minSize = minSize;
		// Access order is true, so reads move an entry to the young end and eldest() yields the
		// least recently used entry.
		this.map = new LruMap<K, V>(0, 0.75f, true);
	}

	public final V get(K key)
	{
		if (key == null)
		{
			return null;
		}

		V mapValue;
		synchronized (this)
		{
			mapValue = map.get(key);
			if (mapValue != null)
			{
				hitCount++;
				return mapValue;
			}
			missCount++;
		}

		// create runs outside the lock; another thread may store the same key meanwhile, handled
		// below.
		V createdValue = create(key);
		if (createdValue == null)
		{
			return null;
		}

		synchronized (this)
		{
			createCount++;
			// If a value already arrived for this key, it is put back and the freshly created one
			// is discarded, so size is only grown for a real insertion.
			mapValue = map.put(key, createdValue);
			if (mapValue != null)
			{
				map.put(key, mapValue);
			}
			else
			{
				size += safeSizeOf(key, createdValue);
			}
		}

		if (mapValue != null)
		{
			entryRemoved(false, key, createdValue, mapValue);
			return mapValue;
		}
		else
		{
			trimToSize(maxSize);
			return createdValue;
		}
	}

	public void incrementMaxSize()
	{
		maxSize++;
	}

	public final V put(K key, V value)
	{
		if (key == null || value == null)
		{
			return null;
		}

		V previous;
		// Trimming happens before the new entry is added, so size can sit one entry above maxSize
		// until the next trim.
		trimToSize(maxSize);
		synchronized (this)
		{
			putCount++;
			size += safeSizeOf(key, value);
			previous = map.put(key, value);
			if (previous != null)
			{
				size -= safeSizeOf(key, previous);
			}
			// The extra get marks the entry as most recently used.
			map.get(key);
		}

		if (previous != null && previous != value)
		{
			entryRemoved(false, key, previous, value);
		}
		return previous;
	}

	public void trimToSize(int maxSize)
	{
		// The argument replaces maxSize, and adjustMaxSize may then raise it again.
		this.maxSize = maxSize;
		adjustMaxSize();
		while (true)
		{
			K key;
			V value;
			synchronized (this)
			{
				// A negative size, or a non-empty size with an empty map, means sizeOf results
				// drifted; trimming stops instead of looping.
				if (size < 0 || (map.isEmpty() && size != 0))
				{
					return;
				}

				if (size <= maxSize)
				{
					break;
				}

				Map.Entry<K, V> toEvict = map.eldest();
				if (toEvict == null)
				{
					break;
				}

				key = toEvict.getKey();
				value = toEvict.getValue();
				map.remove(key);
				size -= safeSizeOf(key, value);
				evictionCount++;
			}

			// The callback runs outside the loop's lock, though entryRemoved takes the lock again
			// itself.
			entryRemoved(true, key, value, null);
		}
	}

	private void adjustMaxSize()
	{
		// hitRate() is a whole percentage from 0 to 100, so it is below 0.4 only when it is 0.
		// With capacity 60, a maxSize under 30 grows by 5 each time, clamped to the range from
		// minSize to 60.
		if (maxSize < capacity / 2 && hitRate() < 0.4)
		{
			maxSize += capacity / 12;
			maxSize = Math.min(maxSize, capacity);
			maxSize = Math.max(maxSize, minSize);
		}
	}

	/**
	 * Called for entries that have been evicted or discarded. The default
	 * implementation passes the old value to {@link #entryEvicted} while
	 * holding this cache's lock.
	 * 
	 * @param evicted
	 *            true if the entry is being removed to make space, false if the
	 *            value was replaced by {@link #put} or a value created in
	 *            {@link #get} was discarded because the key was already present.
	 * @param newValue
	 *            the value kept for {@code key}, if any. Null on eviction.
	 */
	protected void entryRemoved(boolean evicted, K key, V oldValue, V newValue)
	{
		synchronized (this)
		{
			entryEvicted(oldValue);
		}
	}

	/**
	 * 当这个值被移除的时候会被调用。
	 * 这个方法在子类中重定义，这个方法的调用都是在同步方法中。
	 * 
	 * @param value
	 */
	public abstract void entryEvicted(V value);

	/**
	 * Called after a cache miss to compute a value for the corresponding key.
	 * Returns the computed value or null if no value can be computed. The
	 * default implementation returns null. The method is called without
	 * synchronization: other threads may access the cache while this method is
	 * executing.
	 * <p>
	 * If a value for {@code key} exists in the cache when this method returns,
	 * the created value will be be released with
	 * {@link #entryRemoved(boolean, Object, Object, Object)} and discarded. This
	 * can occur when multiple threads request the same key at the same time
	 * (causing multiple values to be created), or when one thread calls
	 * {@link #put} while another is creating a value for the same key.
	 */
	protected V create(K key)
	{
		return null;
	}

	private int safeSizeOf(K key, V value)
	{
		int result = sizeOf(key, value);
		// Negative sizes count as 0 so they cannot shrink the running total.
		return result < 0 ? 0 : result;
	}

	/**
	 * Returns the size of the entry for {@code key} and {@code value} in
	 * user-defined units. The default implementation returns 1 so that size is
	 * the number of entries and max size is the maximum number of entries.
	 * <p>
	 * An entry's size must not change while it is in the cache.
	 */
	protected int sizeOf(K key, V value)
	{
		return 1;
	}

	public final synchronized int size()
	{
		return size;
	}

	@Override
	public final synchronized String toString()
	{
		int average = 0;
		int accesses = hitCount + missCount;
		if (accesses != 0)
		{
			// Integer division truncates; 2 hits out of 3 accesses reports 66.
			average = hitCount * 100 / accesses;
		}
		return String.format("LruCache2[maxSize=%d,hits=%d,misses=%d,hitRate=%d%%]", maxSize, hitCount, missCount,
				average);
	}

	public final synchronized int hitRate()
	{
		int accesses = hitCount + missCount;
		return accesses != 0 ? hitCount * 100 / accesses : 0;
	}

}
