// Stand-in for the Bukkit server API, which no registry here serves: a configuration kept in a
// file, with a defaults layer.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration extends ConfigurationSection {

    protected FileConfiguration(Map<String, Object> map) {
        super(map, null);
    }

    public void setDefaults(ConfigurationSection defaults) {
        // null is accepted here, unlike Bukkit, which rejects null defaults with
        // IllegalArgumentException.
        this.defaults = defaults;
    }

    /** Writes this configuration's own values; the defaults layer stays out of the file. */
    public abstract void save(File file) throws IOException;
}
