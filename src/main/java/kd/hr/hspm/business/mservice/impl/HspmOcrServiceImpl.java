package kd.hr.hspm.business.mservice.impl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.bos.form.control.UrlUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.attachment.AttachmentServiceImpl;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.util.ConfigurationUtil;
import kd.bos.util.io.ByteArrayOutputStream;
import kd.hr.hbp.common.api.EnumResponseCode;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hspm.business.mservice.IHspmOcrService;
import kd.hr.hspm.common.entity.ocr.AlgoResultData;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;

/**
 * 调用算法识别OCR内容 服务
 *
 */
public class HspmOcrServiceImpl implements IHspmOcrService {

    /**
     * Created once when the class loads and reused across calls, but only by
     * kdCloudHttpClientTraceIdPost; detectFaceImage opens its own client for each call.
     */
    private static CloseableHttpClient httpClient = HttpClients.createDefault();
    private static final Log logger = LogFactory.getLog(HspmOcrServiceImpl.class);
    /**
     * Used in two places: appended to the configured host to form the request URL, and URL-encoded
     * into the canonical string in buildHeader. Both must name the same path or the signature will
     * not match the request.
     */
    private static final String API = "/face/detect";
    private static final String HTTP_METHOD = "POST";
    /**
     * Ends every part of a canonical string, including the last header line.
     */
    private static final String NEXT_LINE = "\n";
    private static final String KEY_CLIENT_ID = "X-Api-ClientID";
    private static final String KEY_AUTH_VERSION = "X-Api-Auth-Version";
    private static final String VALUE_AUTH_VERSION = "2.0";
    private static final String KEY_TIMESTAMP = "X-Api-TimeStamp";
    private static final String KEY_NONCE = "X-Api-Nonce";
    private static final String KEY_SIGN_HEADERS = "X-Api-SignHeaders";
    /**
     * Lists the headers that the signature covers; buildHeader and kdCloudPlatformHeader both put
     * exactly these two into the signed text.
     */
    private static final String VALUE_SIGN_HEADERS = "X-Api-TimeStamp,X-Api-Nonce";
    private static final String KEY_SIGNATURE = "X-Api-Signature";
    private static final char COLON = ':';

    private static final Pattern PATTERN = Pattern.compile("(\\\\u(\\p{XDigit}{4}))");

    /**
     * OCR识别接口
     *
     * @param businessObject 业务对象
     * @param templateNumber 模板号
     * @param url            图片地址
     * @return AlgoResultData
     */
    @Override
    public AlgoResultData distinguishOcrImage(String businessObject, String templateNumber, String url) {
        // Every exception, including failures in the dispatch call or in JSON parsing, is
        // rewrapped as a KDBizException with a localized message; null is returned only when no
        // image data was produced.
        try {
            String imageData = "";
            //以-expAttach结尾的地址按在线图片读取
            if (url.endsWith("-expAttach")) {
                String imgUrl = url.substring(0, url.lastIndexOf("-expAttach"));
                imageData = imageToBase64ByOnline(imgUrl);
                logger.info("imageDataExp=={}==url=={}", imageData, imgUrl);
            } else {
                // When getImageByte returns null, the encoder throws, and the catch below turns
                // that into the localized OCR failure.
                imageData = Base64.getEncoder().encodeToString(getImageByte(url));
            }
            // A zero-length image encodes to an empty string, so it is also stopped here, before
            // any service call.
            if (HRStringUtils.isEmpty(imageData)) {
                logger.error("imageToBase64 empty, url:{}!", url);
                return null;
            }
            logger.info("imageData base64: {}", imageData);
            Object[] params = new Object[]{businessObject, templateNumber, imageData};
            // The business object, template number and Base64 image are passed by position to the
            // OcrService of the "ai"/"cvp" application, and the result is read as a JSON string.
            String result = (String) DispatchServiceHelper.invokeBizService("ai", "cvp", "OcrService",
                "distinguishOcrImage", params);
            AlgoResultData data = SerializationUtils.fromJsonString(result, AlgoResultData.class);
            // A non-zero error code is only logged; the data is still returned, so the caller has
            // to check getErrorCode itself.
            if (data.getErrorCode() != 0) {
                logger.error("OcrService.distinguishOcrImage failed, requestId: {}, errorCode: {}, description: {}",
                    data.getRequestId(), data.getErrorCode(), data.getDescription());
            }
            return data;
        } catch (Exception exception) {
            logger.error("invoke OcrService.distinguishOcrImage failed!", exception);
            throw new KDBizException(exception, new ErrorCode(EnumResponseCode.FAIL.getCode(),
                ResManager.loadKDString("OCR识别异常。", "HspmOcrServiceImpl_1", "hr-hspm-business", new Object[0])));
        }
    }

    /**
     * First resolves the real storage path: encrypted attachment download URLs go through the
     * attach file service extension, all others through the image file service extension.
     * Temp-file URLs are then read from the cache, and anything else is fetched over HTTP.
     * IOExceptions are rethrown as KDBizException.
     */
    public static String imageToBase64ByOnline(String imgURL) throws IOException {
        InputStream is = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        byte[] byteData = null;
        try {
            logger.info(String.format(Locale.ROOT, "imageToBase64ByOnline %s",imgURL));
            String path = "path=/";
            AttachmentServiceImpl attachmentService = new AttachmentServiceImpl();
            boolean flag = false;
            if (attachmentService.isEncrptyPath() && imgURL.contains(path)) {
                // For "x/attachment/download.do?path=/a/b", first keeps everything up to and
                // including "path=" (dropping the slash), and end is "a/b". The real path of end
                // is appended after "path=".
                int index = imgURL.indexOf(path);
                String first = imgURL.substring(0, index + path.length() - 1);
                String end = imgURL.substring(index + path.length());
                if (imgURL.contains("attachment/download.do")) {
                    flag = true;
                    imgURL = first + FileServiceExtFactory.getAttachFileServiceExt().getRealPath(end);
                }
            }
            // The flag stays false when paths are not encrypted, when there is no "path=/", or
            // when the URL is not an attachment download, so the image extension resolves the
            // whole URL.
            if (!flag) {
                imgURL = FileServiceExtFactory.getImageFileServiceExt().getRealPath(imgURL);
            }
            logger.info(imgURL);
            // In this branch is is set, and that is what makes the check below skip the HTTP
            // fetch.
            if (imgURL.contains("tempfile/download.do?configKey")) {
                byteArrayOutputStream = new ByteArrayOutputStream();
                is = CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(imgURL);
                byte[] chunk = new byte[1024];
                int len = -1;
                while ((len = is.read(chunk)) != -1) {
                    byteArrayOutputStream.write(chunk, 0, len);
                }

                byteData = byteArrayOutputStream.toByteArray();
                logger.info("CacheFactory.getCommonCacheFactory().getTempFileCache()");

            }
            // A null stream means the cache branch was not taken, so the bytes are fetched over
            // HTTP from the resolved URL.
            if (is == null) {
                byteData = getByteWithHttpUrl(imgURL);
            }
        } catch (IOException exception) {
            logger.error("imageToBase64ByOnline fail:",exception);
            throw new KDBizException("imageToBase64ByOnline fail");
        } finally {
            if(is != null){
                is.close();
            }
            if (byteArrayOutputStream != null){
                byteArrayOutputStream.close();
            }
        }
        return Base64.getEncoder().encodeToString(byteData);
    }

    /**
     * Returns null for "-expAttach" URLs and when no stream is obtained; otherwise it reads the
     * whole stream. Temp-file URLs come from the cache. URLs with a "path" query parameter read
     * that value from the attachment file service, and the rest pass the full URL to the image
     * file service.
     */
    private byte[] getImageByte(String imgUrl) {
        InputStream is = null;
        try {
            if (!imgUrl.endsWith("-expAttach")) {
                if (imgUrl.contains("tempfile/download.do?configKey")) {
                    is = CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(imgUrl);
                } else {
                    String urlByParse = UrlUtil.getParam(imgUrl, "path");
                    if (HRStringUtils.isEmpty(urlByParse)) {
                        is = FileServiceFactory.getImageFileService().getInputStream(imgUrl);
                    } else {
                        is = FileServiceFactory.getAttachmentFileService().getInputStream(urlByParse);
                    }
                }
            }
            // Reached with a null stream when the suffix is present or a service returned none;
            // the OCR path then fails during encoding and the face path returns null.
            if (is == null) {
                logger.warn("InputStreamEmpty");
                return null;
            }
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] by = new byte[1024];
            int len;
            while ((len = is.read(by)) != -1) {
                data.write(by, 0, len);

            }
            return data.toByteArray();
        } catch (IOException exception) {
            // The stream is always closed in finally, and a failure to close is only logged so it
            // does not hide the result.
            logger.error("imageToBase64 IOException, url:{}!", imgUrl, exception);
            throw new KDBizException(exception, new ErrorCode(EnumResponseCode.FAIL.getCode(),
                ResManager.loadKDString("url解析异常。", "HspmOcrServiceImpl_3", "hr-hspm-business", new Object[0])));
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ioException) {
                    logger.error("InputStream close exception!", ioException);
                }
            }
        }
    }

    /**
     * 通过httpURl链接将外部图片数据转为字节数组
     * @param fileUrl
     * @return byte[]
     */
    public static byte[] getByteWithHttpUrl(String fileUrl) {
        // Turns a relative reference into an absolute URL in one of three ways: attachment
        // downloads use the attachment server prefix, mobile or fileserver paths use
        // HRImageUrlUtil, and everything else uses the image server prefix. The file is then read
        // with an HTTP GET; any failure becomes a KDBizException.
        logger.info("FileServiceUtils.getByteWithHttpUrl");
        InputStream is = null;
        ByteArrayOutputStream buffer = null;
        try {
            String tempURL;
            if (fileUrl.contains("attachment/download.do")) {
                // 兼容附件服务器
                String httpUrlPrefix = ConfigurationUtil.getString("attachmentServer.url");
                // Keeps everything after the first "=", so with prefix P,
                // "attachment/download.do?path=/a.png" becomes P + "/a.png".
                tempURL = fileUrl.substring(fileUrl.indexOf("=") + 1);
                // A slash is inserted only when neither side has one; if both sides have one, the
                // result contains "//".
                if (!httpUrlPrefix.endsWith("/") && !tempURL.startsWith("/")) {
                    tempURL = httpUrlPrefix + "/" + tempURL;
                } else {
                    tempURL = httpUrlPrefix + tempURL;
                }
            } else {
                if (fileUrl.contains("/images/mobile") || fileUrl.contains("fileserver")) {
                    tempURL = HRImageUrlUtil.getImageFullUrl(fileUrl);
                } else {
                    String httpUrlPrefix = ConfigurationUtil.getString("imageServer.url");
                    if (!httpUrlPrefix.endsWith("/") && !fileUrl.startsWith("/")) {
                        tempURL = httpUrlPrefix + "/" + fileUrl;
                    } else {
                        tempURL = httpUrlPrefix + fileUrl;
                    }
                }
            }
            logger.info(tempURL);
            // Only when there is exactly one "?" is the whole query encoded as a single value, "="
            // and "&" included: "p?a=b" becomes "p?a%3Db". With two or more "?" the URL is left
            // unchanged.
            String[] split = tempURL.split("\\?");
            if (split != null && split.length == 2) {
                tempURL = split[0] + "?" + URLEncoder.encode(split[1], "UTF-8");
            }
            // Likewise, when "/fileserver/" occurs exactly once, everything after it is
            // percent-encoded, including any further slashes.
            String[] fileServers = tempURL.split("/fileserver/");
            if (fileServers != null && fileServers.length == 2) {
                tempURL = fileServers[0] + "/fileserver/" + URLEncoder.encode(fileServers[1], "UTF-8");
            }
            URL url = new URL(tempURL);
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.setRequestMethod("GET");
            // Five seconds is the limit for opening the connection.
            conn.setConnectTimeout(5000);
            is = conn.getInputStream();
            buffer = new ByteArrayOutputStream();
            byte[] bytes = new byte[1024];
            int lenRead = -1;
            while ((lenRead = is.read(bytes, 0, bytes.length)) != -1) {
                buffer.write(bytes, 0, lenRead);
            }
            buffer.flush();
            return buffer.toByteArray();
        } catch (Exception e) {
            logger.error(e);
            throw new KDBizException(e, new ErrorCode(EnumResponseCode.FAIL.getCode(),
                ResManager.loadKDString("资源获取异常。", "HspmOcrServiceImpl_4", "hr-hspm-business", new Object[0])));
        } finally {
            try {
                if (is != null) {
                    is.close();
                    logger.info("InputStream closed");
                }
                if (buffer != null) {
                    buffer.close();
                }
            } catch (IOException exception) {
                logger.error(exception);
            }

        }
    }

    /**
     * 人脸识别服务
     *  @param imageUrl 图片url
     */
    @Override
    public AlgoResultData detectFaceImage(String imageUrl) {
        try {
            // The host comes from "hr.algo.ocr.service.ip" and has API appended with no separator,
            // so the configured value must not end in "/".
            HttpPost httpPost = new HttpPost(ConfigurationUtil.getString("hr.algo.ocr.service.ip") + API);
            Header[] headers = buildHeader();
            if (headers == null) {
                return null;
            }
            httpPost.setHeaders(headers);
            HttpEntity httpEntity = getHttpFileEntity(imageUrl);
            // Null when the image could not be read or was empty; no request is sent in that case.
            if (httpEntity == null) {
                return null;
            }
            httpPost.setEntity(httpEntity);
            AlgoResultData data;
            // The client and response are closed when the block ends, so the response body must be
            // fully read inside it, as it is here.
            try (CloseableHttpClient httpClient = HttpClients.createDefault();
                 CloseableHttpResponse httpResponse = httpClient.execute(httpPost)) {
                // Escapes are decoded before parsing, so the JSON text seen by the deserializer
                // holds real characters.
                String resp = unicodeDecode(EntityUtils.toString(httpResponse.getEntity(), StandardCharsets.UTF_8));
                logger.info("detectFaceImage response: {}", resp);
                data = SerializationUtils.fromJsonString(resp, AlgoResultData.class);
            }
            return data;
        } catch (Exception exception) {
            logger.error("invoke detectFaceImage failed!", exception);
            throw new KDBizException(exception, new ErrorCode(EnumResponseCode.FAIL.getCode(),
                    ResManager.loadKDString("人脸识别失败。", "HspmOcrServiceImpl_6", "hr-hspm-business", new Object[0])));
        }
    }

    /**
     * 云平台算法认证
     *
     * @param method   请求方式
     * @param url      请求路径及参数字符串
     * @param paramMap post请求参数map
     * @param traceId  请求协同id
     * @return 返回指定格式的请求头数组
     * @throws Exception 签名异常
     */
    private static Header[] kdCloudPlatformHeader(String method, String url, TreeMap<String, String> paramMap, String traceId) throws Exception {
        // The timestamp here is in seconds, while buildHeader uses milliseconds.
        String xApiClientID = ConfigurationUtil.getString("hr.client.id", "201230");
        String xApiAuthVersion = "2.0";
        String xApiTimeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        String xApiNonce = UUID.randomUUID().toString().replace("-", "");
        // A TreeMap keeps the header keys sorted, so sign always writes X-Api-Nonce before
        // X-Api-TimeStamp.
        TreeMap<String, String> xApiSignHeaders = new TreeMap<String, String>() {
            private static final long serialVersionUID = 3083723355901877770L;

            {
                put("X-Api-Nonce", xApiNonce);
                put("X-Api-TimeStamp", xApiTimeStamp);
            }
        };
        String xApiSecretID = ConfigurationUtil.getString("hr.client.secret");
        // This encode-and-replace, together with the decode and space removal when the header is
        // built, strips any CRLF or spaces from the signature; Base64 "+" survives the round trip
        // as "%2B".
        String signature = URLEncoder.encode(sign(method, url, paramMap, xApiSignHeaders, xApiSecretID), "utf-8").replaceAll("%0D%0A", "%20");
        return new BasicHeader[]{
                new BasicHeader("X-Api-ClientID", xApiClientID),
                new BasicHeader("X-Api-Auth-Version", xApiAuthVersion),
                new BasicHeader("X-Api-TimeStamp", String.valueOf(xApiTimeStamp)),
                new BasicHeader("X-Api-Nonce", String.valueOf(xApiNonce)),
                new BasicHeader("X-Api-SignHeaders", "X-Api-TimeStamp,X-Api-Nonce"),
                new BasicHeader("X-Request-Id", traceId),
                new BasicHeader("X-Api-Signature", URLDecoder.decode(signature, "utf-8").replaceAll(" ", "")),
                new BasicHeader("accept", "*/*"),
                new BasicHeader("connection", "Keep-Alive")
        };
    }

    /**
     * Api请求签名
     *
     * @param method  HTTP方法
     * @param url     请求路径及参数字符串,带余下路径前的"/",不包括请求主机地址Host。如 /api/v1/xxx
     * @param params  表单方式提交的参数，可为空
     * @param headers 参与签名的请求头
     * @param key     密钥
     * @return 签名结果
     * @throws Exception 签名异常
     */
    public static String sign(String method, String url, TreeMap<String, String> params, TreeMap<String, String> headers, String key) throws Exception {
        //#Step0 HTTP请求方法大写(如POST)
        StringBuilder canonicalStringBuilder = new StringBuilder(method.toUpperCase());
        canonicalStringBuilder.append(NEXT_LINE);

        //#Step1 添加 encode后的请求路径(带余下路径前的/) 到“规范请求”
        canonicalStringBuilder.append(URLEncoder.encode(url, "utf-8")).append(NEXT_LINE);

        //#Step2 添加 URL编码后的规范化查询字符串 到“规范请求”
        StringBuilder sb = new StringBuilder();
        // With null params the query line of the canonical string is empty. {a=1, b=2} gives
        // "a=1&b=2", in key order because the map is a TreeMap.
        if (params != null) {
            for (Iterator<Map.Entry<String, String>> it = params.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, String> entry = it.next();
                sb.append(URLEncoder.encode(entry.getKey(), "utf-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "utf-8")).append('&');
            }
        }
        String paramsString = sb.toString();
        // Removes the trailing "&". Both branches end the line with a newline, so the canonical
        // string always keeps the same number of lines.
        if (paramsString.length() > 0) {
            paramsString = paramsString.substring(0, paramsString.length() - 1);
            canonicalStringBuilder.append(paramsString).append(NEXT_LINE);
        } else {
            canonicalStringBuilder.append(paramsString).append(NEXT_LINE);
        }

        //#Step3 添加 规范化的请求头 到“规范请求”
        sb = new StringBuilder();
        for (Iterator<Map.Entry<String, String>> it = headers.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> entry = it.next();
            // Keys are lowercased and values trimmed, for example
            // "x-api-nonce:N\nx-api-timestamp:T\n"; the final newline is part of the signed text.
            sb.append(entry.getKey().toLowerCase())
                    .append(COLON).append(entry.getValue().trim()).append(NEXT_LINE);
        }
        canonicalStringBuilder.append(sb);

        //#Step4 HmacSHA256签名，转十六进制后Base64获得签名
        return hmac(canonicalStringBuilder.toString(), key);
    }

    /**
     * @param url        请求云平台的路径
     * @param api        参与签名的请求路径和参数。
     * @param httpEntity 请求体
     * @param traceId    业务操作中，日志协同跟踪id
     * @return 返回求算法识别结果
     */
    public static String kdCloudHttpClientTraceIdPost(String url, String api, HttpEntity httpEntity, String traceId) throws Exception {
        // No form parameters are signed, so the query line of the canonical string is empty.
        String method = "POST";
        //生成签名请求头
        Header[] headers = kdCloudPlatformHeader(method, api, null, traceId);
        //发送post请求
        String respStr = httpClientPostByHttpEntity(httpClient, url, httpEntity, headers);
        //对结果转码
        return unicodeDecode(respStr);
    }

    /**
     * @param source 待签名字符串
     * @param key    HMAC密钥
     * @return 返回Base64编码的签名字符串
     * @throws Exception 异常处理
     */
    private static String hmac(String source, String key) throws Exception {
        // Key and source are read as ISO-8859-1, so any character outside Latin-1 becomes '?'
        // before hashing.
        byte[] keyBytes = key.getBytes(StandardCharsets.ISO_8859_1);
        SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA256");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(signingKey);
        byte[] rawHmac = mac.doFinal(source.getBytes(StandardCharsets.ISO_8859_1));
        // Base64 is applied to the hex text, not the raw MAC: 32 HMAC bytes give 64 hex
        // characters, which give 88 Base64 characters.
        byte[] hexBytes = bytesToHex(rawHmac);
        Base64.Encoder encoder = Base64.getEncoder();
        byte[] encodedBytes = encoder.encode(hexBytes);
        return new String(encodedBytes, StandardCharsets.UTF_8);
    }

    /**
     * @param hashInBytes 待转换的字节数组
     * @return 返回小写十六进制字符串的字节数组
     */
    private static byte[] bytesToHex(byte[] hashInBytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < hashInBytes.length; i++) {
            // Masking with 0xFF turns a signed byte into 0–255: byte -1 gives "ff", and 10 gives
            // "a", which is padded to "0a".
            String hex = Integer.toHexString(0xFF & hashInBytes[i]);
            if (hex.length() < 2) {
                hex = "0" + hex;
            }
            sb.append(hex);
        }
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /**
     * 封装了httpClient_post请求
     *
     * @param httpClient         http客户端
     * @param url                请求路径
     * @param httpEntity         请求体
     * @param headers            请求头，需要授权信息
     * @return 根据HttpEntity和算法认证授权的请求头信息，调用post请求，返回响应内容。
     * @throws Exception 异常处理
     */
    public static String httpClientPostByHttpEntity(CloseableHttpClient httpClient, String url, HttpEntity httpEntity, Header[] headers) throws Exception {
        //1.创建httpPost对象
        HttpPost httpPost = new HttpPost(url);
        // setHeaders replaces every header on the request with exactly the signed set.
        httpPost.setEntity(httpEntity);
        httpPost.setHeaders(headers);
        String result;
        // Only IOException is rewrapped; the response is closed by the try block whether or not
        // reading succeeds.
        try (CloseableHttpResponse httpResponse = httpClient.execute(httpPost)) {
            result = EntityUtils.toString(httpResponse.getEntity(), StandardCharsets.UTF_8);
        } catch (IOException exception) {
            logger.error("httpClientPostByHttpEntity fail", exception);
            throw new KDBizException(exception, new ErrorCode(EnumResponseCode.FAIL.getCode(),
                ResManager.loadKDString("视觉识别服务请求异常,请重试。", "HspmOcrServiceImpl_0", "hr-hspm-business", new Object[0])));
        }
        logger.info(String.format("%s 接口,调用云平台算法识别返回信息: %s", url, result));
        return result;
    }

    /**
     * @param relativeUrl 图片服务器的路径
     * @return 返回获取的图片完整地址。
     */
    public static String getImageFullUrl(String relativeUrl) {
        // The configured prefix is assumed to have no trailing slash: "img/a.png" becomes prefix +
        // "/img/a.png", and "/img/a.png" is appended as it is.
        String igameServerUrl = ConfigurationUtil.getString("imageServer.url");
        // 配置项不带结尾/，拼接的时候判断下
        if (relativeUrl.startsWith("/")) {
            return igameServerUrl + relativeUrl;
        }
        return igameServerUrl + "/" + relativeUrl;
    }

    /**
     * Builds a multipart body with one part, "image_file", whose file name is the current epoch
     * milliseconds plus ".png" whatever the real format. It returns null when the bytes are null
     * or empty.
     */
    private HttpEntity getHttpFileEntity(String imageUrl) {
        MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
        multipartEntityBuilder.setCharset(StandardCharsets.UTF_8);
        multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        byte[] imageData = getImageByte(imageUrl);
        if (imageData != null && imageData.length > 0) {
            InputStreamBody bin = new InputStreamBody(new ByteArrayInputStream(imageData), new Date().getTime() + ".png");
            multipartEntityBuilder.addPart("image_file", bin);
            return multipartEntityBuilder.build();
        }
        return null;
    }

    private static String unicodeDecode(String string) {
        Matcher matcher = PATTERN.matcher(string);
        char ch;
        while (matcher.find()) {
            ch = (char) Integer.parseInt(matcher.group(2), 16);
            string = string.replace(matcher.group(1), ch + "");
        }
        return string;
    }

    /**
     * Signs with the same scheme as sign, but builds it inline with the OCR client secret and id,
     * a millisecond timestamp and an empty query line. The signed text is
     * "POST\n%2Fface%2Fdetect\n\n" followed by the nonce and timestamp header lines.
     */
    private Header[] buildHeader() {
        String timeStamp = String.valueOf(System.currentTimeMillis());
        String xApiNonce = UUID.randomUUID().toString().replace("-", "");
        SecretKeySpec signingKey = new SecretKeySpec(ConfigurationUtil.getString("hr.ocr.client.secret").getBytes(StandardCharsets.ISO_8859_1), "HmacSHA256");
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(signingKey);
            String signSource = new StringBuilder()
                    .append(HTTP_METHOD)
                    .append(NEXT_LINE)
                    .append(URLEncoder.encode(API, "utf-8"))
                    .append(NEXT_LINE).append(NEXT_LINE)
                    .append(KEY_NONCE.toLowerCase())
                    .append(COLON).append(xApiNonce).append(NEXT_LINE)
                    .append(KEY_TIMESTAMP.toLowerCase())
                    .append(COLON).append(timeStamp).append(NEXT_LINE)
                    .toString();
            byte[] rawHmac = mac.doFinal(signSource.getBytes(StandardCharsets.ISO_8859_1));
            StringBuilder sb = new StringBuilder();
            for (byte b : rawHmac) {
                String hex = Integer.toHexString(0xFF & b);
                if (hex.length() < 2) {
                    hex = "0" + hex;
                }
                sb.append(hex);
            }
            String signature = new String(Base64.getEncoder().encode(sb.toString().getBytes(StandardCharsets.ISO_8859_1)), StandardCharsets.UTF_8);
            return new BasicHeader[]{
                    new BasicHeader(KEY_CLIENT_ID, ConfigurationUtil.getString("hr.ocr.client.id")),
                    new BasicHeader(KEY_AUTH_VERSION, VALUE_AUTH_VERSION),
                    new BasicHeader(KEY_TIMESTAMP, timeStamp),
                    new BasicHeader(KEY_NONCE, xApiNonce),
                    new BasicHeader(KEY_SIGN_HEADERS, VALUE_SIGN_HEADERS),
                    new BasicHeader(KEY_SIGNATURE, signature),
                    new BasicHeader("accept", "*/*"),
                    new BasicHeader("connection", "Keep-Alive")
            };
        } catch (Exception exception) {
            // Any failure while signing, such as a missing algorithm or an invalid key, ends here
            // as a localized KDBizException, so this method never returns null.
            logger.error("buildHeader fail", exception);
            throw new KDBizException(ResManager.loadKDString("签名算法异常。", "HspmOcrServiceImpl_5", "hr-hspm-business", new Object[0]));
        }
    }
}
