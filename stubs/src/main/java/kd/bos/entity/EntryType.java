/* Stand-in of the platform for running here: the type of an entry's rows. */
package kd.bos.entity;

public class EntryType extends EntityType {

    public EntryType(String name) {
        super(name);
    }
}
