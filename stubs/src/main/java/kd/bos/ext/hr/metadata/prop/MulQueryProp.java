/* Stand-in of the platform for running here: references to several rows of a query entity. */
package kd.bos.ext.hr.metadata.prop;

import kd.bos.entity.property.MulBasedataProp;

public class MulQueryProp extends MulBasedataProp {
}
