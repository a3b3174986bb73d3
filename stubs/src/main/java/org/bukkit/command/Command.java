// Stand-in for the Paper/Spigot API, not the real one: see README.
package org.bukkit.command;

/** A named command. */
public class Command {
    private final String name;

    public Command(String name) {
        this.name = name;
    }

    public String getName() { return name; }
}
