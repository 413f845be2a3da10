/*
 * Keeps the definition nodes being edited, indexed by id, along with an id-to-name map and a set
 * of names that keeps names unique. Nodes without an id get a negative one from a counter shared
 * by all registries, which starts at -1 and counts down. It also answers the provider lookup of
 * scalar def names by type, by asking the remote service which types implement the requested one
 * and matching them against the stored nodes.
 */
package de.torvivo.ipo.wui.dialog.defs;

import de.torvivo.ipo.core.IpoDefNode;
import de.torvivo.ipo.wui.dialog.interfaces.I_GlobalServices;
import de.torvivo.ipo.wui.dialog.util.IpoDefNodeProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DefSectionRegistry implements IpoDefNodeProvider {

    // negative ids for defs that have none yet
    private static int serial = -1;
    private Map<Integer, IpoDefNode> defNodeById = new HashMap<Integer, IpoDefNode>();
    private Map<Integer, String> defNodeNameById = new HashMap<Integer, String>();
    private Set<String> names = new HashSet<String>();
    I_GlobalServices globalServices;

    public DefSectionRegistry(I_GlobalServices globalServices) {
        this.globalServices = globalServices;
    }

    /**
     * A duplicate name is rejected before any map changes. Otherwise the node gets an id if it
     * lacks one, is stored in both maps, and is returned with that id.
     */
    public IpoDefNode addDef(IpoDefNode def) {
        if (names.contains(def.getName())) {
            throw new DefSectionDuplicateNameException();
        }
        names.add(def.getName());

        if (def.getId() == null) {
            def.setId(nextId());
        }

        defNodeById.put(def.getId(), def);
        defNodeNameById.put(def.getId(), def.getName());

        return def;
    }

    /**
     * The caller must change the node's name first; the id must already be registered. The old
     * name is read from the id map, so an unknown id gives a null old name and a
     * NullPointerException. If the new name is already taken, nothing changes.
     */
    public void rename(IpoDefNode def) {
        String oldName = defNodeNameById.get(def.getId());
        String newName = def.getName();
        if (oldName.equals(newName)) {
            return;
        }
        if (names.contains(newName)) {
            throw new DefSectionDuplicateNameException();
        }
        // update name management and registry
        names.remove(oldName);
        names.add(newName);
        defNodeNameById.remove(def.getId());
        defNodeNameById.put(def.getId(), def.getName());
    }

    /**
     * An unknown id removes nothing.
     */
    public void remove(Integer id) {
        // remove from name management and registry
        String name = defNodeNameById.get(id);
        names.remove(name);
        defNodeById.remove(id);
        defNodeNameById.remove(id);
    }

    /**
     * Synchronized because the counter is static. The first call returns -1 and the next returns
     * -2.
     */
    private static synchronized int nextId() {
        return serial--;
    }

    /**
     * Returns null when the remote service lists no implementations. When there are
     * implementations but no def matches, it returns an empty array. Only non-array defs whose
     * type is one of the implementations are included.
     */
    @Override
    public String[] getScalarDefsByType(String type) {
        String[] implsOf = globalServices.getIpoRemoteService().getImplementationsOf(type);
        if (implsOf == null || implsOf.length == 0) {
            return null;
        }
        List<String> types = Arrays.asList(implsOf);
        List<String> result = new ArrayList<String>();
        for (Map.Entry<Integer, IpoDefNode> entry : defNodeById.entrySet()) {
            IpoDefNode ipoDefNode = entry.getValue();
            if (!ipoDefNode.isArray()) {
                if (types.contains(ipoDefNode.getType())) {
                    result.add(defNodeNameById.get(entry.getKey()));
                }
            }
        }
        return result.toArray(new String[] {});
    }

    /**
     * A linear scan over the names that returns null when none matches.
     */
    public IpoDefNode getDefByName(String name) {
        for (Map.Entry<Integer, String> entry : defNodeNameById.entrySet()) {
            if (entry.getValue().equals(name)) {
                return defNodeById.get(entry.getKey());
            }
        }
        return null;
    }

}
