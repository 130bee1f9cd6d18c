// Stand-in for the Bukkit API type org.bukkit.NamespacedKey: only what this project calls.
package org.bukkit;

public final class NamespacedKey {
    private final String namespace;
    private final String key;

    /**
     * Bukkit throws IllegalArgumentException for invalid namespace or key characters; this stub
     * accepts any strings.
     */
    public NamespacedKey(String namespace, String key) {
        this.namespace = namespace;
        this.key = key;
    }

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey("minecraft", key);
    }

    public String getKey() {
        return this.key;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof NamespacedKey && toString().equals(obj.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return this.namespace + ":" + this.key;
    }
}
