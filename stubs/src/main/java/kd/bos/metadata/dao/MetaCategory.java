/* Stand-in of the platform for running here: the kinds of metadata. */
package kd.bos.metadata.dao;

public enum MetaCategory {
    Form,
    Entity
}
