/*
 * A named unit of work that ThreadPool runs by calling execute on one of its pooled threads. The
 * name is interned.
 */
package fip.utils.core.threads;

public abstract class Command {

    private String name;

    public Command(String name) {
        this.name = name.intern();
    }

    public String getName() {
        return name;
    }

    public abstract void execute();

    @Override
    public String toString() {
        return "Command " + name + "@" + Integer.toHexString(hashCode());
    }
}
