/*
 * The stand-in's own host, for running here: does the platform's part in one short run. It loads a data file
 * into the stand-in, creates the named event plugin or task by class name, hands it the event source or the
 * task parameters, and prints as JSON what the run changed in the store, the files it wrote and what it put in the
 * application caches.
 * Usage: Host DATA_FILE event CLASS SOURCE_FILE | Host DATA_FILE task CLASS PARAMS_FILE
 * An event source that is a JSON object with "entitynumber" and "businesskeys" also gives the event those.
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hrmp.hrpi.business.application.service.IEmployeeModelConfigApplicationService;

public final class Host {

    private Host() {
    }

    /** Empties the stand-in: store, files, open pages, caches, metadata, registered services and the current user. */
    public static void reset() {
        Store.clear();
        FileStore.clear();
        FormView.closeAll();
        HRAppCache.clear();
        Services.clear();
        Metadata.reset();
        RequestContext.set(new RequestContext());
        // the outside recognition services, and the local server that face detection and the file servers are on
        Recognition.register();
        String server = LocalServer.start();
        System.setProperty("hr.algo.ocr.service.ip", server);
        System.setProperty("imageServer.url", server);
        System.setProperty("attachmentServer.url", server);
        System.setProperty("hr.ocr.client.id", "standin");
        System.setProperty("hr.ocr.client.secret", LocalServer.SECRET);
        // the hrpi module's remote configuration service
        Services.register("hrpi", "IHRPIEmployeeModelConfigService", "listAllConfig",
                args -> IEmployeeModelConfigApplicationService.getInstance().listAllConfig());
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 4 || !("event".equals(args[1]) || "task".equals(args[1]))) {
            System.err.println("usage: DATA_FILE event CLASS SOURCE_FILE | DATA_FILE task CLASS PARAMS_FILE");
            System.exit(2);
        }
        reset();
        try {
            run(args);
        } finally {
            LocalServer.stop();
        }
    }

    private static void run(String[] args) throws Exception {
        load(read(args[0]));
        Map<String, String> before = snapshot();
        Set<String> filesBefore = new HashSet<>(FileStore.all().keySet());
        Object plugin = Class.forName(args[2]).getDeclaredConstructor().newInstance();
        if ("event".equals(args[1])) {
            String source = read(args[3]);
            Object json = JSON.parse(source);
            JSONObject keys = json instanceof JSONObject ? (JSONObject) json : new JSONObject();
            ((IEventServicePlugin) plugin).handleEvent(new EntityEvent(args[2], source, keys.getString("entitynumber"),
                    keys.containsKey("businesskeys") ? keys.getJSONArray("businesskeys").toJavaList(String.class) : new ArrayList<>()));
        } else {
            @SuppressWarnings("unchecked")
            Map<String, Object> params = (Map<String, Object>) Json.plain(JSON.parseObject(read(args[3])));
            ((AbstractTask) plugin).execute(RequestContext.get(), params);
        }
        Map<String, Object> changes = changes(before);
        changes.put("files", FileStore.all().keySet().stream().filter(path -> !filesBefore.contains(path)).collect(Collectors.toList()));
        changes.put("appcache", HRAppCache.standinValues());
        System.out.println(JSON.toJSONString(changes, SerializerFeature.PrettyFormat,
                SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect));
    }

    private static String read(String file) throws IOException {
        return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
    }

    /** Loads a data file's text, keeping the order of its rows. */
    public static void load(String data) {
        load(JSON.parseObject(data, Feature.OrderedField));
    }

    /**
     * The data file: {"config": {key: value}, "user": id, "metadata": {entity: spec}, "entities": {entity: [row, ...]},
     * "files": {path: text}, "views": {pageId: {"form": formId, "data": row}}}.
     */
    public static void load(JSONObject data) {
        if (data.containsKey("metadata")) {
            Metadata.register(data.getJSONObject("metadata"));
        }
        JSONObject config = data.getJSONObject("config");
        if (config != null) {
            config.forEach((key, value) -> System.setProperty(key, String.valueOf(value)));
        }
        if (data.containsKey("user")) {
            RequestContext.get().setCurrUserId(data.getLongValue("user"));
        }
        JSONObject entities = data.getJSONObject("entities");
        if (entities != null) {
            // attachment files first, as saving a row drops the attachment-field items whose file is not stored
            List<String> order = new ArrayList<>(entities.keySet());
            order.sort(Comparator.comparing(entity -> !"bd_attachment".equals(entity)));
            order.forEach(entity -> entities.getJSONArray(entity).forEach(row -> Store.save(Json.toObject(entity, (JSONObject) row))));
        }
        JSONObject files = data.getJSONObject("files");
        if (files != null) {
            files.forEach((path, text) -> FileStore.put(path, new ByteArrayInputStream(String.valueOf(text).getBytes(StandardCharsets.UTF_8))));
        }
        JSONObject views = data.getJSONObject("views");
        if (views != null) {
            views.forEach((pageId, view) -> {
                String formId = ((JSONObject) view).getString("form");
                new FormView(formId, pageId, Json.toObject(formId, ((JSONObject) view).getJSONObject("data")));
            });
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
