/* Stand-in of the platform for running here: a user's time zone and date formats. */
package kd.bos.inte.api;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public interface IInteService {

    DynamicObject getUserTimezone(long userId);

    String getDateFormat(long userId);

    Map<String, String> getTimeFormat(long userId);
}
