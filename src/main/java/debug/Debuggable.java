/*
 * Keeps a static registry of every constructed subclass, keyed by its constructor name, so
 * printAllDebuggingInfo can print each one; a repeated name replaces the earlier entry.
 */
package debug;

import java.util.HashMap;

public abstract class Debuggable {

    public static HashMap<String, Debuggable> hashmap = new HashMap<String, Debuggable>();

    public abstract void printDebug();

    protected Debuggable(String name) {
        hashmap.put(name, this);
    }

    public static void printAllDebuggingInfo() {
        for (final String key : hashmap.keySet()) {
            System.err.println("____" + key + "____");
            hashmap.get(key).printDebug();
        }
    }
}
