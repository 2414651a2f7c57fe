package com.ixrilor.pingyin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Values grouped under the key a KeySort gives each of them. Groups keep the order their first value
 * came in until sortKeyComparator orders them.
 */
public class HashList<K, V> {
	private KeySort<K, V> keySort;
	private List<K> keys = new ArrayList<K>();
	private HashMap<K, List<V>> map = new HashMap<K, List<V>>();

	public HashList(KeySort<K, V> keySort) {
		this.keySort = keySort;
	}

	/**
	 * A key enters keys once, on its first value. Within a group, values keep the order they were
	 * added.
	 */
	public boolean add(V v) {
		K key = keySort.getKey(v);
		List<V> list = map.get(key);
		if (list == null) {
			list = new ArrayList<V>();
			map.put(key, list);
			keys.add(key);
		}
		return list.add(v);
	}

	/**
	 * Only the group order changes; each group's values stay as added.
	 */
	public void sortKeyComparator(Comparator<K> comparator) {
		Collections.sort(keys, comparator);
	}

	public int size() {
		return keys.size();
	}

	public K getKey(int index) {
		return keys.get(index);
	}

	/**
	 * index counts groups in the current key order, which changes after sortKeyComparator.
	 */
	public List<V> getValueListIndex(int index) {
		return map.get(keys.get(index));
	}

	public V getValueIndex(int index, int childIndex) {
		return getValueListIndex(index).get(childIndex);
	}
}
