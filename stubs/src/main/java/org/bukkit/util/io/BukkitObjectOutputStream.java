// Stand-in for the Bukkit server API, which no registry here serves: writes items as Java
// objects; the stand-in's ItemStack is Serializable.
package org.bukkit.util.io;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class BukkitObjectOutputStream extends ObjectOutputStream {

    public BukkitObjectOutputStream(OutputStream out) throws IOException {
        super(out);
    }
}
