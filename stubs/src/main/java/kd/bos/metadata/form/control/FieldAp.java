/* Stand-in of the platform for running here: the control of a field. */
package kd.bos.metadata.form.control;

import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.form.ControlAp;

public class FieldAp extends ControlAp<Object> {

    private String fieldId;
    private EntityItem<?> field;

    /** The id of the entity field the control shows. */
    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public EntityItem<?> getField() {
        return field;
    }

    public void setField(EntityItem<?> field) {
        this.field = field;
    }
}
