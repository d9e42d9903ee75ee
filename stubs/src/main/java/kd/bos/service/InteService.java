/* Stand-in of the platform for running here: a user's time zone and date formats: the system time zone, yyyy-MM-dd and HH:mm:ss. */
package kd.bos.service;

import java.util.Collections;
import java.util.Map;
import java.util.TimeZone;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.inte.api.IInteService;

class InteService implements IInteService {

    @Override
    public DynamicObject getUserTimezone(long userId) {
        DynamicObject zone = new DynamicObject(new DynamicObjectType("inte_timezone"));
        zone.set("number", TimeZone.getDefault().getID());
        return zone;
    }

    @Override
    public String getDateFormat(long userId) {
        return "yyyy-MM-dd";
    }

    @Override
    public Map<String, String> getTimeFormat(long userId) {
        return Collections.singletonMap("timeFormat", "HH:mm:ss");
    }
}
