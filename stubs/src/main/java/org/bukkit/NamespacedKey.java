// Stand-in for the Bukkit API of a Minecraft server: only the members this plug-in calls.
package org.bukkit;

public final class NamespacedKey {
	private final String namespace;
	private final String key;

	public NamespacedKey(String namespace, String key) {
		this.namespace = namespace;
		this.key = key;
	}

	public static NamespacedKey minecraft(String key) {
		return new NamespacedKey("minecraft", key);
	}

	@Override
	public String toString() {
		return namespace + ":" + key;
	}
}
