package bradavo;

import java.util.Hashtable;
import java.util.LinkedList;

/**
 * Registry of plugin instances grouped under a string key. Every access goes through a static
 * synchronized method, so the class lock guards both the Hashtable and the lists inside it.
 */
public class HpBladePluginImplMap {

    // data map for HpBlade instance
    private static Hashtable<String, LinkedList<HpBladePluginImpl>> map = new Hashtable<String, LinkedList<HpBladePluginImpl>>();

    // interface to provide HpBlade instance
    public static synchronized HpBladePluginImpl findNodeMgmtInstanceByKey(
            String key) {
        LinkedList<HpBladePluginImpl> instances = map.get(key);
        if (instances == null || instances.size() == 0)
            return null;
        // return first instance if there is one
        return instances.get(0);
    }

    // interface to add instance to list
    public static synchronized void addNodeMgmtInstance(String key,
            HpBladePluginImpl instance) {
        LinkedList<HpBladePluginImpl> instances = map.get(key);
        if (instances == null) {
            instances = new LinkedList<HpBladePluginImpl>();
            map.put(key, instances);
        } else {
            // check if instance has been added before
            for (HpBladePluginImpl inst : instances) {
                // This compares by identity, not equals, so the same object is never listed twice
                // under one key. Distinct but equal objects can still both be added.
                if (inst == instance)
                    return;
            }
        }

        instances.add(instance);
    }

    // interface to remove instance from list
    public static synchronized void removeNodeMgmtInstance(String key,
            HpBladePluginImpl instance) {
        LinkedList<HpBladePluginImpl> instances = map.get(key);
        if (instances == null)
            return;
        for (HpBladePluginImpl inst : instances) {
            if (inst == instance) {
                // Removing inside the for-each is only safe because the method returns right
                // after. Continuing the loop would throw ConcurrentModificationException.
                instances.remove(inst);
                // if no instance left for current key in map, remove current
                // key from map
                if (instances.size() == 0)
                    map.remove(key);
                return;
            }
        }
    }
}
