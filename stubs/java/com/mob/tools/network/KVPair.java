/*
 * Stand-in for MobTools' KVPair (com.mob.tools.network.KVPair), which can't be had here: a name and
 * a value, used for form fields and headers.
 */
package com.mob.tools.network;

public class KVPair<T> {
	public final String name;
	public final T value;

	public KVPair(String name, T value) {
		this.name = name;
		this.value = value;
	}

	@Override
	public String toString() {
		return name + "=" + value;
	}
}
