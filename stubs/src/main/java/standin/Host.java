/*
 * The stand-in's own host, for running here: does the platform's part in one short run. It loads a data file
 * into the stand-in, creates the named event plugin or task by class name, hands it the event source or the
 * task parameters, and prints as JSON what the run changed in the store.
 * Usage: Host DATA_FILE event CLASS SOURCE_FILE | Host DATA_FILE task CLASS PARAMS_FILE
 */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.schedule.executor.AbstractTask;

public final class Host {

    private Host() {
    }

    /** Empties the stand-in: store, registered services and the current user. */
    public static void reset() {
        Store.clear();
        Services.clear();
        RequestContext.set(new RequestContext());
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 4 || !("event".equals(args[1]) || "task".equals(args[1]))) {
            System.err.println("usage: DATA_FILE event CLASS SOURCE_FILE | DATA_FILE task CLASS PARAMS_FILE");
            System.exit(2);
        }
        reset();
        load(JSON.parseObject(read(args[0])));
        Map<String, String> before = snapshot();
        Object plugin = Class.forName(args[2]).getDeclaredConstructor().newInstance();
        if ("event".equals(args[1])) {
            ((IEventServicePlugin) plugin).handleEvent(new KDBizEvent(args[2], read(args[3])));
        } else {
            @SuppressWarnings("unchecked")
            Map<String, Object> params = (Map<String, Object>) Json.plain(JSON.parseObject(read(args[3])));
            ((AbstractTask) plugin).execute(RequestContext.get(), params);
        }
        System.out.println(JSON.toJSONString(changes(before), SerializerFeature.PrettyFormat,
                SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect));
    }

    private static String read(String file) throws IOException {
        return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
    }

    /** The data file: {"config": {key: value}, "user": id, "entities": {entity: [row, ...]}}. */
    private static void load(JSONObject data) {
        JSONObject config = data.getJSONObject("config");
        if (config != null) {
            config.forEach((key, value) -> System.setProperty(key, String.valueOf(value)));
        }
        if (data.containsKey("user")) {
            RequestContext.get().setCurrUserId(data.getLongValue("user"));
        }
        JSONObject entities = data.getJSONObject("entities");
        if (entities != null) {
            entities.forEach((entity, rows) -> ((JSONArray) rows).forEach(row -> Store.save(Json.toObject(entity, (JSONObject) row))));
        }
    }

    private static Map<String, String> snapshot() {
        Map<String, String> rows = new LinkedHashMap<>();
        Store.tables().forEach((entity, table) -> table.forEach((id, row) ->
                rows.put(entity + "#" + id, JSON.toJSONString(Json.toPlain(row), SerializerFeature.WriteMapNullValue))));
        return rows;
    }

    private static Map<String, Object> changes(Map<String, String> before) {
        Map<String, String> after = snapshot();
        Map<String, List<Object>> changed = new LinkedHashMap<>();
        Map<String, List<Object>> deleted = new LinkedHashMap<>();
        after.forEach((key, row) -> {
            if (!row.equals(before.get(key))) {
                changed.computeIfAbsent(key.substring(0, key.indexOf('#')), k -> new ArrayList<>()).add(JSON.parseObject(row, Feature.OrderedField));
            }
        });
        before.keySet().stream().filter(key -> !after.containsKey(key)).forEach(key ->
                deleted.computeIfAbsent(key.substring(0, key.indexOf('#')), k -> new ArrayList<>()).add(key.substring(key.indexOf('#') + 1)));
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("changed", changed);
        result.put("deleted", deleted);
        return result;
    }
}
