/* Stand-in of the platform for running here: message templates, rows of standin_msgtemplate (number, content). */
package kd.bos.message.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.orm.query.QFilter;
import standin.Store;

public final class MessageUtils {

    private MessageUtils() {
    }

    public static List<ILocaleString> getMessageTemplateLocale(String number, Object channel, Object scene, Object language, Object param) {
        List<ILocaleString> texts = new ArrayList<>();
        for (DynamicObject template : Store.load("standin_msgtemplate", new QFilter("number", "=", number).toArray(), null)) {
            texts.add(template.getLocaleString("content"));
        }
        return texts;
    }
}
