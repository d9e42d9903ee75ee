/*
 * The stand-in's own certificate recognition (hros/hraic) and OCR (ai/cvp) services, for running here. They do no
 * real recognition: they read the image's bytes as UTF-8 text lines "fieldKey=value" and answer those as the
 * recognised fields (a line "certificateType=CODE" gives the certificate type).
 */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.io.IOUtils;

import com.alibaba.fastjson.JSON;

import kd.bos.openapi.common.result.CustomApiResult;

public final class Recognition {

    private Recognition() {
    }

    /** Registers both services with the dispatcher. */
    public static void register() {
        Services.register("hraic", "ICertificateRecognitionService", "recognitionCertificate",
                args -> recognitionCertificate((String) args[0], (String) args[1]));
        Services.register("cvp", "OcrService", "distinguishOcrImage", args -> distinguishOcrImage((String) args[2]));
    }

    /** The "fieldKey=value" lines of the text, in order. */
    static Map<String, String> lines(byte[] bytes) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String line : new String(bytes, StandardCharsets.UTF_8).split("\\r?\\n")) {
            int equals = line.indexOf('=');
            if (equals > 0) {
                fields.put(line.substring(0, equals).trim(), line.substring(equals + 1).trim());
            }
        }
        return fields;
    }

    private static CustomApiResult<Map<String, Object>> recognitionCertificate(String certType, String url) {
        Map<String, String> lines;
        try {
            lines = lines(IOUtils.toByteArray(FileStore.get(url)));
        } catch (IOException | IllegalStateException e) {
            return CustomApiResult.fail(e.getMessage());
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("certificateType", lines.containsKey("certificateType") ? lines.remove("certificateType") : certType);
        List<Map<String, Object>> fields = new ArrayList<>();
        lines.forEach((key, value) -> {
            Map<String, Object> field = new LinkedHashMap<>();
            field.put("fieldKey", key);
            field.put("value", value);
            field.put("isValid", !value.isEmpty());
            fields.add(field);
        });
        data.put("fields", fields);
        return CustomApiResult.success(data);
    }

    private static String distinguishOcrImage(String imageBase64) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("errorCode", 0);
        result.put("requestId", UUID.randomUUID().toString());
        result.put("description", "ok");
        result.put("data", lines(Base64.getDecoder().decode(imageBase64)));
        return JSON.toJSONString(result);
    }
}
