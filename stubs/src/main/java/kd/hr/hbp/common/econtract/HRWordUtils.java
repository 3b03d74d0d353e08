// Stand-in for the Kingdee platform class kd.hr.hbp.common.econtract.HRWordUtils: reads and fills Word (.docx) templates with Apache POI.
package kd.hr.hbp.common.econtract;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.bos.util.FileNameUtils;

import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFFooter;
import org.apache.poi.xwpf.usermodel.XWPFHeader;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

public class HRWordUtils {

    /** Opens a document from a temporary-file url or from an attachment url (or path) of the file service. */
    public static XWPFDocument getXWPFDocumentFromUrl(String url, boolean isTempFile) throws IOException {
        InputStream in = isTempFile ? CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url)
                : FileServiceFactory.getAttachmentFileService().getInputStream(
                        FileServiceExtFactory.getAttachFileServiceExt().getRealPath(url));
        if (in == null) {
            throw new FileNotFoundException(url);
        }
        try (InputStream stream = in) {
            return new XWPFDocument(stream);
        }
    }

    /** The whole text of a document (body, tables, headers and footers); null without a document. */
    public static StringBuffer getStringFormWord(XWPFDocument document) {
        if (document == null) {
            return null;
        }
        try (XWPFWordExtractor extractor = new XWPFWordExtractor(document)) {
            return new StringBuffer(extractor.getText());
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Fills the template at wordFilePath: every "${keyword}" (or a key already written that way) becomes its
     * value. The result is kept in the file service as an attachment of the entity's entry row and its path
     * returned. No PDF converter is at hand, so the file stays a .docx whatever toPdf says.
     */
    public static String replaceWordKeyword(String wordFilePath, String wordFileName, String entityNumber,
            Map<String, String> keyWordMap, boolean toPdf, String keyWordDouble, String appNum, long entryId)
            throws IOException {
        FileService fileService = FileServiceFactory.getAttachmentFileService();
        byte[] content;
        try (XWPFDocument document = getXWPFDocumentFromUrl(wordFilePath, false);
                ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            for (XWPFParagraph paragraph : paragraphs(document)) {
                replace(paragraph, keyWordMap);
            }
            document.write(out);
            content = out.toByteArray();
        }
        RequestContext context = RequestContext.get();
        String path = FileNameUtils.getAttachmentFileName(context.getTenantId(), context.getAccountId(), appNum,
                entityNumber, String.valueOf(entryId), wordFileName);
        return fileService.upload(new FileItem(wordFileName, path, new ByteArrayInputStream(content)));
    }

    private static List<XWPFParagraph> paragraphs(XWPFDocument document) {
        List<XWPFParagraph> result = new ArrayList<>();
        collect(document.getBodyElements(), result);
        for (XWPFHeader header : document.getHeaderList()) {
            collect(header.getBodyElements(), result);
        }
        for (XWPFFooter footer : document.getFooterList()) {
            collect(footer.getBodyElements(), result);
        }
        return result;
    }

    private static void collect(List<IBodyElement> elements, List<XWPFParagraph> result) {
        for (IBodyElement element : elements) {
            if (element instanceof XWPFParagraph) {
                result.add((XWPFParagraph) element);
            } else if (element instanceof XWPFTable) {
                for (XWPFTableRow row : ((XWPFTable) element).getRows()) {
                    for (XWPFTableCell cell : row.getTableCells()) {
                        collect(cell.getBodyElements(), result);
                    }
                }
            }
        }
    }

    /** Replaces within the paragraph's whole text (a keyword may span runs); the text then sits in the first run. */
    private static void replace(XWPFParagraph paragraph, Map<String, String> keyWordMap) {
        String text = paragraph.getText();
        String replaced = text;
        for (Map.Entry<String, String> entry : keyWordMap.entrySet()) {
            String key = entry.getKey().startsWith("${") ? entry.getKey() : "${" + entry.getKey() + "}";
            replaced = replaced.replace(key, entry.getValue() == null ? "" : entry.getValue());
        }
        if (replaced.equals(text) || paragraph.getRuns().isEmpty()) {
            return;
        }
        for (int i = paragraph.getRuns().size() - 1; i > 0; i--) {
            paragraph.removeRun(i);
        }
        paragraph.getRuns().get(0).setText(replaced, 0);
    }
}
