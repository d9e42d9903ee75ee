/* Stand-in of the platform for running here: a plugin that the event centre hands business events to. */
package kd.bos.bec.api;

import kd.bos.bec.model.KDBizEvent;

public interface IEventServicePlugin {

    Object handleEvent(KDBizEvent kdBizEvent);
}
