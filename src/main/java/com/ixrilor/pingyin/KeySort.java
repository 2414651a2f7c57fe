/*
 * Interface that derives a key of type K from a value of type V.
 */
package com.ixrilor.pingyin;

public interface KeySort<K, V>
{
	public  K getKey(V v);
}
