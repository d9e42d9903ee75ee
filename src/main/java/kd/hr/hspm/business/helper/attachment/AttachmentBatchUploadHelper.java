/*
 * Stamps a text watermark onto each attachment stream and then packs the results into one zip held
 * in the temp file cache. imgWatermarkTxtBatch first builds the watermark text from the current
 * user's name, number or phone. It then sends jpg and png files down the image path and pdf files
 * down the page-by-page PDF path, and caches any other file unchanged. Every path records a
 * temp-cache URL in the item's outFileUrl. getZipTempUrl later reads those URLs, cuts out each
 * file id, arranges the files into directories by the chosen download option, and has the
 * attachment file service write the zip, so the watermark step must run first.
 */
package kd.hr.hspm.business.helper.attachment;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfGState;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import java.awt.AlphaComposite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.swing.JLabel;

import kd.bos.attachment.util.FileSecurityUtil;
import kd.bos.bundle.BosRes;
import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.BatchDownloadRequest;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hspm.business.util.attachment.AttachmentUtil;
import kd.hr.hspm.common.entity.attachment.AttachmentWatermarkTxtConfig;
import kd.hr.hspm.common.entity.attachment.AttachmentZipInfo;

/**
 * @Descrption 附件下载处理工具类
 */
public class AttachmentBatchUploadHelper {
    private static final Log LOG = LogFactory.getLog(AttachmentBatchUploadHelper.class);

    /**
     * 图片加水印文字
     *
     * @param watermarkTxtInfoList 附件图片加文字水印数据
     */
    public static void imgWatermarkTxtBatch(List<AttachmentZipInfo> watermarkTxtInfoList) throws IOException {
        // The user is looked up once, so every attachment in the batch gets the same name, number
        // and phone. If the lookup yields null, text types 1 to 4 leave the configured content
        // unchanged.
        long userId = RequestContext.get().getCurrUserId();
        DynamicObject employee = UserServiceHelper.getUserInfoByID(userId, "name,number,phone");
        for (AttachmentZipInfo watermarkTxtInfo : watermarkTxtInfoList) {
            try {
                String attachmentName = watermarkTxtInfo.getAttachmentName();
                AttachmentWatermarkTxtConfig watermark = watermarkTxtInfo.getConfig();
                String content = watermark.getContent();
                // A null text type is treated as "0", and unknown codes fall to default; both keep
                // the configured content. The other cases change the config in place through
                // setContent, and the renderers read that changed text.
                switch (watermarkTxtInfo.getTextType() != null ? watermarkTxtInfo.getTextType() : "0") {
                    case "1":// 默认加上当前登陆人姓名
                        if (employee != null) {
                            watermark.setContent(content + employee.getString("name"));
                        }
                        break;
                    case "2":// 当前登陆人姓名
                        if (employee != null) {
                            watermark.setContent(employee.getString("name"));
                        }
                        break;
                    case "3":// 当前登陆人姓名后4位手机
                        if (employee != null) {
                            watermark.setContent(employee.getString("name"));
                            String phone = employee.getString("phone");
                            // Keeps only the last four digits, for example "12345678" becomes
                            // "5678". A phone shorter than four characters is appended whole after
                            // the name.
                            if (phone.length() >= 4) {
                                int startIndex = Math.max(0, phone.length() - 4);
                                phone = phone.substring(startIndex);
                            }
                            watermark.setContent(watermark.getContent() + phone);
                        }
                        break;
                    case "4":// 当前登陆人姓名工号
                        if (employee != null) {
                            watermark.setContent(employee.getString("name") + employee.getString("number"));
                        }
                        break;
                    case "0":// 默认
                    default:
                        break;
                }
                // Only the exact extension values jpg, png and pdf are watermarked. Any other
                // value is cached under its original name without changes.
                String fileExtension = AttachmentUtil.getFileExtension(watermarkTxtInfo.getAttachmentName());
                if ("jpg".equals(fileExtension) || "png".equals(fileExtension)) {
                    waterMarkInImage(watermarkTxtInfo, watermark);
                } else if ("pdf".equals(fileExtension)) {
                    pdfWatermarkTxt(watermarkTxtInfo, watermark);
                } else {
                    // The untouched stream is stored in the temp file cache for 7200 seconds, and
                    // its URL becomes the item's outFileUrl.
                    watermarkTxtInfo.setOutFileUrl(CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(attachmentName, watermarkTxtInfo.getInputStream(), 7200));
                }
            } finally {
                // Runs whether rendering succeeded or threw, so each source stream is closed
                // before the next item. An exception still leaves the loop, so later items get no
                // outFileUrl and are dropped when the zip is built.
                FileSecurityUtil.safeClose(watermarkTxtInfo.getInputStream());
            }
        }
    }

    /**
     * 图片水印
     * @param watermarkTxtInfo 数据
     * @param watermark 水印
     * @throws IOException 异常
     */
    private static void waterMarkInImage(AttachmentZipInfo watermarkTxtInfo,
                                         AttachmentWatermarkTxtConfig watermark) throws IOException {
            //构造原图的BufferedImage对象
            BufferedImage srcBufferedImg = ImageIO.read(watermarkTxtInfo.getInputStream());
        // ImageIO.read returns null when no installed reader accepts the stream. In that case the
        // method returns without setting outFileUrl, and the file is left out of the zip.
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (srcBufferedImg == null) {
                return;
            }
            // 关闭inputStream
            watermarkTxtInfo.getInputStream().close();

            //构造原图的Graphics2D对象
            int srcWidthNum = srcBufferedImg.getWidth();
            int srcHeightNum = srcBufferedImg.getHeight();
            // An ARGB canvas the size of the source lets the alpha composite blend the text over
            // the copied pixels.
            BufferedImage bufImg = new BufferedImage(srcWidthNum, srcHeightNum,
                    BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = bufImg.createGraphics();
            g.drawImage(srcBufferedImg, 0, 0, srcWidthNum, srcHeightNum, null);
            g.drawImage(srcBufferedImg, 0, 0, srcWidthNum, srcHeightNum, null);
            //透明度
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, watermark.getTransparency()));
            //水印字体
            Font font = new Font(BosRes.get("bos-fileservice-sdk", "WatermarkUtil_0", "宋体"), Font.PLAIN,
                    watermark.getFontSize());
            g.setColor(watermark.getColor());
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                    RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.setFont(font);
            FontMetrics metrics = g.getFontMetrics();
            int markHeight = metrics.getHeight();
            // Text width and height are measured with the font that will draw the text, so the
            // tile spacing in applyTileWatermark grows with the font size.
            int markWidth = metrics.charsWidth(watermark.getContent().toCharArray(), 0, watermark.getContent().length());

            applyTileWatermark(g, watermark, srcWidthNum, srcHeightNum, markWidth, markHeight);

            g.dispose();
            // The result is always encoded as PNG, even for jpg sources, while the cached file
            // keeps the original attachment name.
            ImageIO.write(bufImg,"png",out);
            InputStream watered = new ByteArrayInputStream(out.toByteArray());
            // The watermarked bytes are cached for 7200 seconds, the same lifetime used for
            // untouched files.
            watermarkTxtInfo.setOutFileUrl(CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(watermarkTxtInfo.getAttachmentName(), new BufferedInputStream(watered), 7200));
        } finally {
            // Closes the input stream again on every path, including the early return for
            // unreadable images, and releases the source image's resources.
            FileSecurityUtil.safeClose(watermarkTxtInfo.getInputStream());
            if (srcBufferedImg != null) {
                srcBufferedImg.flush();
                srcBufferedImg = null;
            }
        }
    }

    /**
     * Reads the PDF from the item's stream, lets PdfStamper overlay tiled text on every page into
     * an in-memory buffer, and caches the buffer only after the finally block has closed the
     * stamper, because closing it writes the finished document into out.
     */
    private static void pdfWatermarkTxt(AttachmentZipInfo watermarkTxtInfo, AttachmentWatermarkTxtConfig watermark) throws IOException {
        PdfReader reader = null;
        PdfStamper stamper = null;
        Exception closeError = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // 使用输入流直接构建PdfReader，避免文件IO
            reader = new PdfReader(watermarkTxtInfo.getInputStream());
            stamper = new PdfStamper(reader, out);


            // 计算水印文字尺寸, at the font size the text is drawn in
            JLabel label = new JLabel();
            label.setText(watermark.getContent());
            FontMetrics metrics = label.getFontMetrics(label.getFont().deriveFont((float) watermark.getFontSize()));
            int textH = metrics.getHeight();
            int textW = metrics.stringWidth(watermark.getContent());

            // 设置填充和描边透明度
            PdfGState pdfGs = new PdfGState();
            // Fill and stroke get the same opacity, so filled glyphs and any outlines fade
            // equally.
            pdfGs.setFillOpacity(watermark.getTransparency());
            pdfGs.setStrokeOpacity(watermark.getTransparency());

            BaseFont base;
            try {
                // STSong-Light with UniGB-UCS2-H renders Chinese text. If it cannot be created,
                // Helvetica with Cp1252 is used instead, and that font has no Chinese glyphs.
                base = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", true);
            } catch (Exception e) {
                base = BaseFont.createFont("Helvetica", "Cp1252", true);
            }

            int total = reader.getNumberOfPages();
            // 逐页添加水印
            for (int i = 1; i <= total; i++) {
                // Over-content draws above the existing page content. saveState and restoreState
                // keep the opacity and colour from carrying over into the next page's layer.
                PdfContentByte contentByte = stamper.getOverContent(i);
                contentByte.saveState();
                contentByte.setGState(pdfGs);
                contentByte.setColorFill(watermark.getColor());
                Rectangle pageSize = reader.getPageSize(i);
                float pageHeight = pageSize.getHeight();
                float pageWidth = pageSize.getWidth();

                contentByte.beginText();
                contentByte.setFontAndSize(base, watermark.getFontSize());

                // Worked example with textH 16, textW 100 and a 595x842 page: rows fall at height
                // 16, 64, 112 and onward, giving y values 0, 48, 96. Columns fall at width 100,
                // 300, 500, since 700 is not below 695, giving x values 0, 200, 400. The bound
                // pageWidth + textW amounts to x < pageWidth. Empty text (width 0) draws nothing.
                for (int height = textH; height < pageHeight; height += textH * 3) {
                    for (int width = textW; textW > 0 && width < pageWidth + textW; width += textW * 2) {
                        // 先计算原始坐标
                        float x = width - textW;
                        float y = height - textH;

                        // 将坐标系统从左上角调整为左下角原点
                        float pdfX = x; // X轴不需要调整
                        // With y = 0, pdfY = 842, so the first row sits at the page's top edge,
                        // and later rows step downward from there.
                        float pdfY = pageHeight - y; // Y轴翻转

                        // 转换角度
                        float originalAngle = convertToPdfAngle((float)watermark.getRotateAngle());

                        contentByte.showTextAligned(Element.ALIGN_LEFT, watermark.getContent(), pdfX, pdfY,originalAngle );
                    }
                }
                contentByte.endText();
                contentByte.restoreState();
            }
        } catch (DocumentException e) {
            // Only DocumentException is wrapped here, as an IOException carrying a localized
            // message and the original cause. Other IOExceptions pass through unchanged.
            throw new IOException(String.format(ResManager.loadKDString("PDF处理失败: %s", "AttachmentBatchUploadHelper_0", "hr-hspm-business", new Object[0]), e.getMessage()), e);
        } finally {
            // The stamper is closed before the reader because closing it writes the output using
            // the reader's data. A stamper close error is kept so that the reader is still closed,
            // and then fails the file instead of caching an unfinished PDF.
            if (stamper != null) {
                try {
                    stamper.close();
                } catch (Exception e) {
                    closeError = e;
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }

        if (closeError != null) {
            throw new IOException(String.format(ResManager.loadKDString("PDF处理失败: %s", "AttachmentBatchUploadHelper_0", "hr-hspm-business", new Object[0]), closeError.getMessage()), closeError);
        }
        // 直接使用内存流构建输入流
        InputStream watered = new ByteArrayInputStream(out.toByteArray());
        watermarkTxtInfo.setOutFileUrl(
                CacheFactory.getCommonCacheFactory().getTempFileCache()
                        .saveAsUrl(watermarkTxtInfo.getAttachmentName(),
                                new BufferedInputStream(watered), 7200));
    }
    /**
     * 角度转换
     */
    private static float convertToPdfAngle(float angle) {
        // 角度取反
        return -angle;
    }


    /**
     * 构建zip包结构
     *
     * @param zipList attachmentZipInfo数据集合
     * @param isZip   附件下载选项：0：不分组  1：按人  2：按附件类型  3：按附件类型-按人  4：按人-按附件类型
     * @return 构建好的批量下载请求
     */
    private static BatchDownloadRequest buildZipStructure(List<AttachmentZipInfo> zipList, String isZip, String zipName) {
        // isZip selects the layout. Codes other than 0 to 4 produce a request with no files and an
        // empty directory array.
        BatchDownloadRequest attachReq = new BatchDownloadRequest(zipName);
        List<BatchDownloadRequest.Dir> dirList = new ArrayList<>();
        List<BatchDownloadRequest.File> dirFileList = new ArrayList<>();
        for (AttachmentZipInfo attachmentZipInfo : zipList) {
            String outFileUrl = attachmentZipInfo.getOutFileUrl();
            if (!StringUtils.isBlank(outFileUrl)) {
                // Extracts the id query value that begins with "/" up to the next "&". For
                // example, "...?a=1&id=/tf/abc&b=2" yields "/tf/abc". When nothing matches,
                // outFileUrl is kept as it is.
                Pattern pattern = Pattern.compile("[?&]id=(/[^&]*)");
                Matcher matcher = pattern.matcher(outFileUrl);
                String urlPng = null;
                if (matcher.find()) {
                    urlPng = matcher.group(1);
                }
                if (urlPng != null) {
                    // outFileUrl is overwritten in the caller's objects, so the item keeps the
                    // bare file id after this call.
                    attachmentZipInfo.setOutFileUrl(urlPng);
                }
            }
        }
        // Items with a blank outFileUrl, such as unreadable images, are left out of every layout.
        List<AttachmentZipInfo> zipInfoList = zipList.stream().filter(e -> !StringUtils.isBlank(e.getOutFileUrl())).collect(Collectors.toList());
        // Both groupings are built whatever the option is. Collectors.groupingBy throws a
        // NullPointerException if an employee id or attachment type id is null.
        Map<Long, List<AttachmentZipInfo>> byEmployee = zipInfoList.stream().collect(Collectors.groupingBy(AttachmentZipInfo::getEmployeeId));
        Map<Long, List<AttachmentZipInfo>> byAttachmentType = zipInfoList.stream().collect(Collectors.groupingBy(AttachmentZipInfo::getAttachTypeId));

        // 不分组
        if ("0".equals(isZip)) {
            for (AttachmentZipInfo attachmentZipInfo : zipInfoList) {
                dirFileList.add(new BatchDownloadRequest.File(attachmentZipInfo.getAttachmentName(), attachmentZipInfo.getOutFileUrl()));
            }
            // Option 0 puts every file at the zip root. The directory array set at the end is then
            // empty.
            attachReq.setFiles(dirFileList.toArray(new BatchDownloadRequest.File[0]));
        }
        // 按人
        if ("1".equals(isZip)) {
            buildZipStructureByEmployee(dirList, byEmployee);
        }

        // 按附件类型
        if ("2".equals(isZip)) {
            buildZipStructureByType(dirList, byAttachmentType);
        }

        // 按人-按附件类型
        if ("4".equals(isZip)) {
            // Option 4 names each employee folder "name-number" after the group's first item and
            // places one subfolder per attachment type inside it.
            byEmployee.forEach((employeeId, employeeList) -> {
                AttachmentZipInfo first = employeeList.get(0);
                String employeeNameNumber = first.getEmployeeName() + "-" + first.getEmployeeNumber();
                BatchDownloadRequest.Dir employeeDir = new BatchDownloadRequest.Dir(employeeNameNumber);
                List<BatchDownloadRequest.Dir> subDirList = new ArrayList<>();
                Map<Long, List<AttachmentZipInfo>> byType = employeeList.stream().collect(Collectors.groupingBy(AttachmentZipInfo::getAttachTypeId));
                buildZipStructureByType(subDirList, byType);

                employeeDir.setDirs(subDirList.toArray(new BatchDownloadRequest.Dir[0]));
                dirList.add(employeeDir);
            });
        }

        // 按附件类型-按人
        if ("3".equals(isZip)) {
            // Option 3 is the reverse: one folder per attachment type name, with one "name-number"
            // subfolder per employee inside it.
            byAttachmentType.forEach((typeId, typeList) -> {
                AttachmentZipInfo first = typeList.get(0);
                String typeName = first.getAttachTypeName();
                BatchDownloadRequest.Dir typeDir = new BatchDownloadRequest.Dir(typeName);
                List<BatchDownloadRequest.Dir> subDirList = new ArrayList<>();
                Map<Long, List<AttachmentZipInfo>> byEmployeeInType = typeList.stream().collect(Collectors.groupingBy(AttachmentZipInfo::getEmployeeId));
                buildZipStructureByEmployee(subDirList, byEmployeeInType);
                typeDir.setDirs(subDirList.toArray(new BatchDownloadRequest.Dir[0]));
                dirList.add(typeDir);
            });
        }

        attachReq.setDirs(dirList.toArray(new BatchDownloadRequest.Dir[0]));
        return attachReq;
    }

    /**
     * 构建zip结构-按附件类型
     *
     * @param dirList         zip包结构目录
     * @param byAttachmentType 按附件类型分组
     */
    private static void buildZipStructureByType(List<BatchDownloadRequest.Dir> dirList, Map<Long, List<AttachmentZipInfo>> byAttachmentType) {
        // Each attachment type id becomes one folder, named after the type name of the group's
        // first item, and holds that group's files as name and file-id pairs.
        byAttachmentType.forEach((typeId, typeList) -> {
            AttachmentZipInfo first = typeList.get(0);
            String typeName = first.getAttachTypeName();
            BatchDownloadRequest.Dir typeDir = new BatchDownloadRequest.Dir(typeName);
            typeDir.setFiles(typeList.stream().map(info -> new BatchDownloadRequest.File(info.getAttachmentName(), info.getOutFileUrl())).toArray(BatchDownloadRequest.File[]::new));
            dirList.add(typeDir);
        });
    }

    /**
     * 构建zip结构-按人
     *
     * @param dirList         zip包结构目录
     * @param byEmployee 按人分组
     */
    private static void buildZipStructureByEmployee(List<BatchDownloadRequest.Dir> dirList, Map<Long, List<AttachmentZipInfo>> byEmployee) {
        // Each employee id becomes one folder named "name-number", taken from the group's first
        // item, and holds that employee's files.
        byEmployee.forEach((employeeId, employeeList) -> {
            AttachmentZipInfo first = employeeList.get(0);
            String employeeNameNumber = first.getEmployeeName() + "-" + first.getEmployeeNumber();
            BatchDownloadRequest.Dir employeeDir = new BatchDownloadRequest.Dir(employeeNameNumber);
            employeeDir.setFiles(employeeList.stream().map(info -> new BatchDownloadRequest.File(info.getAttachmentName(), info.getOutFileUrl())).toArray(BatchDownloadRequest.File[]::new));
            dirList.add(employeeDir);
        });
    }

    /**
     * 构建zip压缩包并获取链接
     *
     * @return 构建好的zip压缩包链接
     */
    public static String getZipTempUrl(List<AttachmentZipInfo> zipList, String zipName, String isZip) {
        // The zip layout is built first, and this also rewrites each item's outFileUrl to its bare
        // file id.
        BatchDownloadRequest attachReq = buildZipStructure(zipList, isZip, zipName);
        String urlResult = "";
        OutputStream fout = null;
        InputStream fin = null;
        File temp = null;
        try {
            // The millisecond timestamp plus a dash-free UUID keeps concurrent calls from sharing
            // a prefix. createTempFile adds its own random part as well.
            String filename = "BatchDownloadAttachment" + System.currentTimeMillis() + UUID.randomUUID().toString().replaceAll("-", "");
            temp = File.createTempFile(filename, ".zip");
            fout = Files.newOutputStream(temp.toPath());
            // The attachment file service streams the zip into the temp file, which is then
            // reopened for reading so the cache can store it.
            FileServiceFactory.getAttachmentFileService().batchDownload(attachReq, fout, null);
            fin = Files.newInputStream(temp.toPath());
            // The zip is cached for 1800 seconds under the request's file name, which is the
            // zipName passed in.
            urlResult = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(attachReq.getFileName(), fin, 1800);
        } catch (Exception e) {
            // Any failure becomes a KDBizException whose localized text includes the original
            // message. The original exception is not attached as a cause.
            throw new KDBizException(String.format(ResManager.loadKDString("压缩文件失败%s", "AttachmentBatchUploadHelper_1", "hr-hspm-business", new Object[0]), e.getMessage()));
        } finally {
            FileSecurityUtil.safeClose(fout);
            FileSecurityUtil.safeClose(fin);
            // Both streams are closed and the temp file is removed on every path. The caller
            // receives only the cache URL.
            FileSecurityUtil.safeDeleteFile(temp);
        }
        return urlResult;
    }

    /**
     * 应用平铺水印画法
     *
     * @param g the Graphics2D context to draw on
     * @param config the config containing rotation angle
     * @param srcWidthNum the source image width
     * @param srcHeightNum the source image height
     * @param markWidth the width of the watermark text
     * @param markHeight the height of the watermark text
     */
    public static void applyTileWatermark(Graphics2D g, AttachmentWatermarkTxtConfig config, int srcWidthNum, int srcHeightNum,
                                          int markWidth, int markHeight) {
        // The angle is in degrees and is converted to radians for each tile.
        double rotationAngle = config.getRotateAngle(); // 从AttachmentWatermarkTxtConfig对象中获取旋转角度
        int horizontalSpacingFactor = 3; // 设置水平间距因子为3
        int verticalSpacingFactor = 5; // 设置垂直间距因子为5

        // Worked example with markHeight 20, markWidth 80 and a 500x300 image: rows at y 0, 100,
        // 200 and columns at x 0, 240, 480, giving nine tiles. drawString treats y as the text
        // baseline. Empty text (width 0) draws nothing.
        for (int y = 0; y < srcHeightNum; y += markHeight * verticalSpacingFactor) { // 外层循环控制垂直方向的遍历
            for (int x = 0; markWidth > 0 && x < srcWidthNum; x += markWidth * horizontalSpacingFactor) { // 内层循环控制水平方向的遍历
                AffineTransform originalTransform = g.getTransform(); // 获取当前的变换状态
                double rotationAngleInRadians = Math.toRadians(rotationAngle); // 将旋转角度转换为弧度制
                // Rotating about the tile's own origin makes each copy pivot in place. Restoring
                // the saved transform stops the rotations from stacking across tiles.
                g.rotate(rotationAngleInRadians, x, y); // 按照当前的坐标进行旋转操作
                g.drawString(config.getContent(), x, y); // 在当前坐标位置绘制水印文字
                g.setTransform(originalTransform); // 恢复原来的变换状态
            }
        }
    }
}
