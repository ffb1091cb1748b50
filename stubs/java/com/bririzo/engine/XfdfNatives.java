/*
 * Stand-in for the native PDF engine: the XFDF natives of CPDFDocument, through PDFBox.
 */
package com.bririzo.engine;

import com.bririzo.core.document.CPDFDocument;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.fdf.FDFAnnotation;
import org.apache.pdfbox.pdmodel.fdf.FDFAnnotationStamp;
import org.apache.pdfbox.pdmodel.fdf.FDFDocument;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.util.XMLUtil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * XFDF export and import. Both work in memory, so neither needs the temporary cache path the
 * natives are given.
 */
final class XfdfNatives {
    private static final String NS = "http://ns.adobe.com/xfdf/";
    /**
     * Annotations with a class that are no XFDF annotations: links and widgets belong to the
     * document's structure and forms, and XFDF has no element for movies.
     */
    private static final Set<String> NOT_XFDF = Set.of("Link", "Widget", "Movie");
    /**
     * The XFDF names of the annotation flags, by bit (the first is bit 1).
     */
    private static final String[] FLAGS = {"invisible", "hidden", "print", "nozoom", "norotate", "noview",
            "readonly", "locked", "togglenoview", "lockedcontents"};
    /**
     * The XFDF border styles, by /S of the border style dictionary.
     */
    private static final Map<String, String> STYLES = Map.of("S", "solid", "D", "dash", "B", "bevelled",
            "I", "inset", "U", "underline");
    private static final String[] JUSTIFICATIONS = {"left", "centered", "right"};

    private XfdfNatives() {
    }

    static boolean nativeExportAnnotations(CPDFDocument self, long docPtr, String exportXPDFPath, String tmpCachePath) {
        Doc doc = Doc.of(docPtr);
        if (doc == null || exportXPDFPath == null) {
            return false;
        }
        try {
            Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = xml.createElementNS(NS, "xfdf");
            root.setAttributeNS(XMLConstants.XML_NS_URI, "xml:space", "preserve");
            xml.appendChild(root);
            if (doc.file != null) {
                child(root, "f").setAttribute("href", doc.file.getName());
            }
            Element annots = child(root, "annots");
            for (int i = 0; i < doc.pd.getNumberOfPages(); i++) {
                for (PDAnnotation annotation : doc.pd.getPage(i).getAnnotations()) {
                    COSDictionary dict = annotation.getCOSObject();
                    String subtype = dict.getNameAsString(COSName.SUBTYPE);
                    if (Annotations.classOf(dict) != null && !NOT_XFDF.contains(subtype)) {
                        write(child(annots, subtype.toLowerCase(Locale.ROOT)), dict, i);
                    }
                }
            }
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            try (OutputStream out = new FileOutputStream(exportXPDFPath)) {
                transformer.transform(new DOMSource(xml), new StreamResult(out));
            }
        } catch (IOException | ParserConfigurationException | TransformerException e) {
            return false;
        }
        return true;
    }

    static boolean nativeImportAnnotations(CPDFDocument self, long docPtr, String importXPDFPath, String tmpCachePath) {
        Doc doc = Doc.of(docPtr);
        if (doc == null || importXPDFPath == null) {
            return false;
        }
        File file = new File(importXPDFPath);
        List<FDFAnnotation> imported = new ArrayList<>();
        Map<String, String> stampIcons = new HashMap<>();
        try (InputStream in = new FileInputStream(file)) {
            Document xml = XMLUtil.parse(in);
            try (FDFDocument fdf = new FDFDocument(xml)) {
                List<FDFAnnotation> list = fdf.getCatalog().getFDF().getAnnotations();
                if (list != null) {
                    imported.addAll(list);
                }
            }
            // PDFBox reads neither a stamp's icon nor redactions: they are taken from the XML
            // itself, the icons matched to the stamps by their names.
            NodeList stamps = xml.getElementsByTagName("stamp");
            for (int i = 0; i < stamps.getLength(); i++) {
                Element stamp = (Element) stamps.item(i);
                if (!stamp.getAttribute("name").isEmpty() && !stamp.getAttribute("icon").isEmpty()) {
                    stampIcons.put(stamp.getAttribute("name"), stamp.getAttribute("icon"));
                }
            }
            NodeList redactions = xml.getElementsByTagName("redact");
            for (int i = 0; i < redactions.getLength(); i++) {
                try {
                    imported.add(redaction((Element) redactions.item(i)));
                } catch (IOException | NumberFormatException e) {
                    // left out, as PDFBox leaves out an annotation it can't read
                }
            }
        } catch (IOException e) {
            return false;
        }
        for (FDFAnnotation fdfAnnotation : imported) {
            Integer index = fdfAnnotation.getPage();
            if (index == null || index < 0 || index >= doc.pd.getNumberOfPages()) {
                continue;
            }
            COSDictionary dict = fdfAnnotation.getCOSObject();
            dict.removeItem(COSName.PAGE);
            if (fdfAnnotation instanceof FDFAnnotationStamp && stampIcons.containsKey(fdfAnnotation.getName())) {
                dict.setName(COSName.NAME, stampIcons.get(fdfAnnotation.getName()));
            }
            PDPage page = doc.pd.getPage(index);
            try {
                PDAnnotation annotation = PDAnnotation.createAnnotation(dict);
                annotation.setPage(page);
                page.getAnnotations().add(annotation);
            } catch (IOException e) {
                return false;
            }
            doc.changed();
        }
        return true;
    }

    /**
     * A redaction of an XFDF file: the common attributes as PDFBox reads them, then its own.
     */
    private static FDFAnnotation redaction(Element element) throws IOException {
        FDFAnnotation redaction = new FDFAnnotation(element) {
        };
        COSDictionary dict = redaction.getCOSObject();
        dict.setName(COSName.SUBTYPE, "Redact");
        String coords = element.getAttribute("coords");
        if (!coords.isEmpty()) {
            dict.setItem(COSName.QUADPOINTS, array(floats(coords)));
        }
        String interior = element.getAttribute("interior-color");
        if (interior.matches("#[0-9a-fA-F]{6}")) {
            dict.setItem(COSName.IC, array(Appearances.rgb(Integer.parseInt(interior.substring(1), 16))));
        }
        if (element.hasAttribute("overlay-text")) {
            dict.setString(AnnotationNatives.OVERLAY_TEXT, element.getAttribute("overlay-text"));
        }
        return redaction;
    }

    /**
     * Writes an annotation's entries as the attributes and child elements of its XFDF element.
     */
    private static void write(Element e, COSDictionary d, int page) {
        e.setAttribute("page", Integer.toString(page));
        set(e, "rect", numbers(d.getDictionaryObject(COSName.RECT)));
        set(e, "color", color(d.getCOSArray(COSName.C)));
        set(e, "interior-color", color(d.getCOSArray(COSName.IC)));
        set(e, "opacity", d.containsKey(COSName.CA) ? num(d.getFloat(COSName.CA)) : null);
        set(e, "title", d.getString(COSName.T));
        set(e, "subject", d.getString(COSName.SUBJ));
        set(e, "name", d.getString(COSName.NM));
        set(e, "creationdate", d.getString(COSName.CREATION_DATE));
        set(e, "date", d.getString(COSName.M));
        set(e, "flags", flags(d.getInt(COSName.F, 0)));
        set(e, "intent", d.getNameAsString(COSName.IT));
        set(e, "icon", d.getNameAsString(COSName.NAME));
        set(e, "state", d.getString(COSName.STATE));
        set(e, "statemodel", d.getString(COSName.STATE_MODEL));
        border(e, d);
        // Lines: the end points, their endings, leader lines and caption.
        float[] line = d.getCOSArray(COSName.L) == null ? new float[0] : d.getCOSArray(COSName.L).toFloatArray();
        if (line.length == 4) {
            e.setAttribute("start", num(line[0]) + "," + num(line[1]));
            e.setAttribute("end", num(line[2]) + "," + num(line[3]));
        }
        COSBase endings = d.getDictionaryObject(COSName.LE);
        if (endings instanceof COSName head) {
            e.setAttribute("head", head.getName());
        } else if (endings instanceof COSArray array && array.size() == 2) {
            set(e, "head", array.getName(0));
            set(e, "tail", array.getName(1));
        }
        set(e, "leaderLength", numbers(d.getDictionaryObject(COSName.LL)));
        set(e, "leaderExtend", numbers(d.getDictionaryObject(COSName.LLE)));
        set(e, "leaderOffset", numbers(d.getDictionaryObject(COSName.LLO)));
        set(e, "caption", d.getBoolean(COSName.CAP, false) ? "yes" : null);
        // Text markup and redactions: the quadrilaterals; free text: its look and callout.
        set(e, "coords", numbers(d.getDictionaryObject(COSName.QUADPOINTS)));
        int q = d.getInt(COSName.Q, -1);
        set(e, "justification", q >= 0 && q < JUSTIFICATIONS.length ? JUSTIFICATIONS[q] : null);
        set(e, "rotation", numbers(d.getDictionaryObject(COSName.ROTATE)));
        set(e, "fringe", numbers(d.getDictionaryObject(COSName.RD)));
        set(e, "callout", numbers(d.getDictionaryObject(COSName.CL)));
        set(e, "overlay-text", d.getString(AnnotationNatives.OVERLAY_TEXT));
        text(e, "contents", d.getString(COSName.CONTENTS));
        text(e, "defaultappearance", d.getString(COSName.DA));
        // An empty /DS (as an import without a default style leaves it) is no style.
        text(e, "defaultstyle", "".equals(d.getString(COSName.DS)) ? null : d.getString(COSName.DS));
        COSArray ink = d.getCOSArray(COSName.INKLIST);
        if (ink != null) {
            Element inklist = child(e, "inklist");
            for (COSBase path : ink) {
                float[] xy = path instanceof COSArray array ? array.toFloatArray() : new float[0];
                StringBuilder points = new StringBuilder();
                for (int i = 0; i + 1 < xy.length; i += 2) {
                    points.append(i == 0 ? "" : ";").append(num(xy[i])).append(',').append(num(xy[i + 1]));
                }
                child(inklist, "gesture").setTextContent(points.toString());
            }
        }
    }

    /**
     * The border: width, style (none when /BS has none) and dashes of /BS (or the width of
     * /Border), and a cloudy /BE.
     */
    private static void border(Element e, COSDictionary d) {
        COSDictionary bs = d.getCOSDictionary(COSName.BS);
        COSArray border = d.getCOSArray(COSName.BORDER);
        if (bs != null) {
            set(e, "width", numbers(bs.getDictionaryObject(COSName.W)));
            set(e, "style", STYLES.get(bs.getNameAsString(COSName.S, "")));
            set(e, "dashes", numbers(bs.getDictionaryObject(COSName.D)));
        } else if (border != null && border.size() >= 3) {
            set(e, "width", numbers(border.get(2)));
        }
        COSDictionary be = d.getCOSDictionary(COSName.BE);
        if (be != null && "C".equals(be.getNameAsString(COSName.S))) {
            e.setAttribute("style", "cloudy");
            set(e, "intensity", numbers(be.getDictionaryObject(COSName.I)));
        }
    }

    private static Element child(Element parent, String name) {
        Element child = parent.getOwnerDocument().createElementNS(NS, name);
        parent.appendChild(child);
        return child;
    }

    private static void set(Element e, String name, String value) {
        if (value != null && !value.isEmpty()) {
            e.setAttribute(name, value);
        }
    }

    private static void text(Element e, String name, String value) {
        if (value != null) {
            child(e, name).setTextContent(value);
        }
    }

    /**
     * A number, or the numbers of an array, comma-separated; null for anything else.
     */
    private static String numbers(COSBase value) {
        if (value instanceof COSNumber n) {
            return num(n.floatValue());
        }
        if (!(value instanceof COSArray array)) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (float f : array.toFloatArray()) {
            sb.append(sb.length() == 0 ? "" : ",").append(num(f));
        }
        return sb.toString();
    }

    /**
     * A number as written in XFDF and /DA: in plain digits, without trailing zeros.
     */
    static String num(float f) {
        return new BigDecimal(Float.toString(f)).stripTrailingZeros().toPlainString();
    }

    private static COSArray array(float[] values) {
        COSArray array = new COSArray();
        array.setFloatArray(values);
        return array;
    }

    private static float[] floats(String list) {
        String[] parts = list.split(",");
        float[] values = new float[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = Float.parseFloat(parts[i].trim());
        }
        return values;
    }

    /**
     * A colour as #RRGGBB, from gray, RGB or CMYK components; null for none.
     */
    private static String color(COSArray c) {
        float[] rgb = c == null ? null : AnnotationNatives.rgb(c.toFloatArray());
        return rgb == null ? null
                : String.format(Locale.ROOT, "#%02X%02X%02X", byteOf(rgb[0]), byteOf(rgb[1]), byteOf(rgb[2]));
    }

    private static int byteOf(float component) {
        return Math.round(Math.max(0, Math.min(1, component)) * 255);
    }

    private static String flags(int flags) {
        StringBuilder sb = new StringBuilder();
        for (int bit = 0; bit < FLAGS.length; bit++) {
            if ((flags & (1 << bit)) != 0) {
                sb.append(sb.length() == 0 ? "" : ",").append(FLAGS[bit]);
            }
        }
        return sb.toString();
    }
}
