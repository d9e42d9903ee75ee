/* Stand-in of the platform for running here: a reference to a row of a query entity. */
package kd.bos.ext.hr.metadata.prop;

import kd.bos.entity.property.BasedataProp;

public class QueryProp extends BasedataProp {

    public String getBillFormId() {
        return getBaseEntityId();
    }
}
