/*
 * Stand-in for the native PDF engine: the natives of CPDFLinkAnnotation, CPDFAction and the push-button actions of CPDFPushbuttonWidget, through PDFBox.
 */
package com.bririzo.engine;

import com.bririzo.core.annotation.CPDFLinkAnnotation;
import com.bririzo.core.annotation.form.CPDFPushbuttonWidget;
import com.bririzo.core.document.CPDFDestination;
import com.bririzo.core.document.CPDFDocument;
import com.bririzo.core.document.action.CPDFAction;
import com.bririzo.core.document.action.CPDFGoToAction;
import com.bririzo.core.document.action.CPDFGoToRAction;
import com.bririzo.core.document.action.CPDFJSAction;
import com.bririzo.core.document.action.CPDFLaunchAction;
import com.bririzo.core.document.action.CPDFNamedAction;
import com.bririzo.core.document.action.CPDFResetFormAction;
import com.bririzo.core.document.action.CPDFSubmitFormAction;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSInteger;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDFileSpecification;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionJavaScript;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;

import java.io.IOException;
import java.util.Map;

final class ActionNatives {
    /**
     * The /S of each CPDFAction.ActionType, by its id.
     */
    private static final String[] TYPES = {null, "GoTo", "GoToR", "GoToE", "Launch", "Thread", "URI", "Sound",
            "Movie", "Hide", "Named", "SubmitForm", "ResetForm", "ImportData", "JavaScript", "SetOCGState",
            "Rendition", "Trans", "GoTo3DView"};

    /**
     * The class each /S is handed out as; actions of other types have no class in this version.
     */
    private static final Map<String, Class<? extends CPDFAction>> CLASSES = Map.of(
            "GoTo", CPDFGoToAction.class, "GoToR", CPDFGoToRAction.class, "Launch", CPDFLaunchAction.class,
            "Named", CPDFNamedAction.class, "JavaScript", CPDFJSAction.class,
            "ResetForm", CPDFResetFormAction.class, "SubmitForm", CPDFSubmitFormAction.class);

    private static final COSName ACTION = COSName.getPDFName("Action");
    private static final COSName GOTO = COSName.getPDFName("GoTo");
    private static final COSName GOTOR = COSName.getPDFName("GoToR");
    private static final COSName XYZ = COSName.getPDFName("XYZ");
    
    private ActionNatives() {
    }

    /**
     * An action dictionary, behind an actionPtr handle: a new one of its own, or the one an
     * annotation holds (then doc is the annotation's document, and changes to it change that).
     */
    private static final class Act {
        final COSDictionary dict;
        final Doc doc;

        Act(COSDictionary dict, Doc doc) {
            this.dict = dict;
            this.doc = doc;
        }

        static Act of(long actionPtr) {
            return Handles.get(actionPtr, Act.class);
        }

        void changed() {
            if (doc != null) {
                doc.changed();
            }
        }
    }

    // CPDFAction

    static long nativeInit(CPDFAction self) {
        COSDictionary dict = new COSDictionary();
        dict.setItem(COSName.TYPE, ACTION);
        return Handles.put(new Act(dict, null));
    }

    static boolean nativeSetType(CPDFAction self, long actionPtr, int type) {
        Act act = Act.of(actionPtr);
        if (act == null || type <= 0 || type >= TYPES.length) {
            return false;
        }
        act.dict.setName(COSName.S, TYPES[type]);
        act.changed();
        return true;
    }

    static CPDFDestination nativeGetDestination(CPDFAction self, long actionPtr, CPDFDocument document) {
        Act act = Act.of(actionPtr);
        return act == null ? null : destination(act.dict.getDictionaryObject(COSName.D), Doc.of(document));
    }

    /**
     * A go-to action points at the page of the document; a remote go-to action at the page
     * number in its file, converted through the document's page of that index when there is one.
     * The go-to action of an annotation takes only a page of the annotation's document.
     */
    static boolean nativeSetDestination(CPDFAction self, long actionPtr, CPDFDocument document, int pageIndex,
                                        float left, float top, float zoom) {
        Act act = Act.of(actionPtr);
        boolean remote = act != null && GOTOR.equals(act.dict.getCOSName(COSName.S));
        COSArray dest = act == null || !remote && act.doc != null && act.doc != Doc.of(document) ? null
                : destination(Doc.of(document), pageIndex, left, top, zoom, remote);
        if (dest == null) {
            return false;
        }
        act.dict.setItem(COSName.D, dest);
        act.changed();
        return true;
    }

    /**
     * The file of a remote go-to or launch action: its /F, or else the /F of a launch's /Win
     * parameters; "" when it has none.
     */
    static String nativeGetFilePath(CPDFAction self, long actionPtr) {
        Act act = Act.of(actionPtr);
        if (act == null) {
            return null;
        }
        COSBase spec = act.dict.getDictionaryObject(COSName.F);
        COSDictionary win = act.dict.getCOSDictionary(COSName.WIN);
        PDFileSpecification fs;
        try {
            fs = PDFileSpecification.createFS(spec == null && win != null ? win.getDictionaryObject(COSName.F) : spec);
        } catch (IOException e) {
            fs = null;
        }
        String file = fs instanceof PDComplexFileSpecification complex ? complex.getFilename()
                : fs == null ? null : fs.getFile();
        return file == null ? "" : file;
    }

    static boolean nativeSetFilePath(CPDFAction self, long actionPtr, String path) {
        Act act = Act.of(actionPtr);
        if (act == null || path == null || path.isEmpty()) {
            return false;
        }
        PDComplexFileSpecification fs = new PDComplexFileSpecification();
        fs.setFile(path);
        fs.setFileUnicode(path);
        act.dict.setItem(COSName.F, fs);
        act.changed();
        return true;
    }

    static String nativeGetNamedAction(CPDFAction self, long actionPtr) {
        Act act = Act.of(actionPtr);
        return act == null ? null : act.dict.getNameAsString(COSName.N, "");
    }

    static boolean nativeSetNamedAction(CPDFAction self, long actionPtr, String name) {
        Act act = Act.of(actionPtr);
        if (act == null || name == null || name.isEmpty()) {
            return false;
        }
        act.dict.setName(COSName.N, name);
        act.changed();
        return true;
    }

    /**
     * The script of /JS, a text string or a stream; "" when there is none.
     */
    static String nativeGetJavaScript(CPDFAction self, long actionPtr) {
        Act act = Act.of(actionPtr);
        if (act == null) {
            return null;
        }
        String script = new PDActionJavaScript(act.dict).getAction();
        return script == null ? "" : script;
    }

    static boolean nativeClose(CPDFAction self, long actionPtr) {
        return Act.of(actionPtr) != null && Handles.remove(actionPtr);
    }

    // CPDFLinkAnnotation

    /**
     * Stores a copy of the action as the link's /A, in place of any /Dest.
     */
    static boolean nativeSetLinkAction(CPDFLinkAnnotation self, long annotPtr, CPDFAction action) {
        Annot annot = Annot.of(annotPtr);
        if (annot == null || !setAction(annot, action)) {
            return false;
        }
        annot.annot.getCOSObject().removeItem(COSName.DEST);
        return true;
    }

    static CPDFAction nativeGetLinkAction(CPDFLinkAnnotation self, long annotPtr) {
        return action(Annot.of(annotPtr));
    }

    /**
     * The link's /Dest, or else the destination of its go-to action.
     */
    static CPDFDestination nativeGetDestination(CPDFLinkAnnotation self, long annotPtr, CPDFDocument document) {
        Annot annot = Annot.of(annotPtr);
        if (annot == null) {
            return null;
        }
        COSDictionary dict = annot.annot.getCOSObject();
        COSBase dest = dict.getDictionaryObject(COSName.DEST);
        COSDictionary action = dict.getCOSDictionary(COSName.A);
        if (dest == null && action != null && GOTO.equals(action.getCOSName(COSName.S))) {
            dest = action.getDictionaryObject(COSName.D);
        }
        return destination(dest, Doc.of(document));
    }

    /**
     * Sets the link's /Dest, in place of any /A; the document must be the link's own.
     */
    static boolean nativeSetDestination(CPDFLinkAnnotation self, long annotPtr, CPDFDocument document,
                                        int pageIndex, float positionX, float positionY, float zoom) {
        Annot annot = Annot.of(annotPtr);
        Doc doc = Doc.of(document);
        COSArray dest = annot == null || doc != annot.page.doc ? null
                : destination(doc, pageIndex, positionX, positionY, zoom, false);
        if (dest == null) {
            return false;
        }
        annot.annot.getCOSObject().setItem(COSName.DEST, dest);
        annot.annot.getCOSObject().removeItem(COSName.A);
        annot.changed();
        return true;
    }

    // CPDFPushbuttonWidget

    static CPDFAction nativeGetButtonAction(CPDFPushbuttonWidget self, long annotPtr) {
        return action(Annot.of(annotPtr));
    }

    static boolean nativeSetButtonAction(CPDFPushbuttonWidget self, long annotPtr, CPDFAction action) {
        Annot annot = Annot.of(annotPtr);
        return annot != null && setAction(annot, action);
    }

    // Shared

    /**
     * The annotation's /A as the class of its /S, sharing the annotation's dictionary; null when
     * it has none or this version has no class for it.
     */
    private static CPDFAction action(Annot annot) {
        COSDictionary dict = annot == null ? null : annot.annot.getCOSObject().getCOSDictionary(COSName.A);
        Class<? extends CPDFAction> type = dict == null ? null : CLASSES.get(dict.getNameAsString(COSName.S));
        return type == null ? null : Reflection.create(type, Handles.put(new Act(dict, annot.page.doc)));
    }

    /**
     * Stores a copy of the action as the annotation's /A. The setters replace entries and never
     * change the objects in them, so a shallow copy keeps the two apart.
     */
    private static boolean setAction(Annot annot, CPDFAction action) {
        Act act = action == null ? null : Act.of((Long) Reflection.get(action, "actionPtr"));
        if (act == null || act.dict.getCOSName(COSName.S) == null) {
            return false;
        }
        annot.annot.getCOSObject().setItem(COSName.A, new COSDictionary(act.dict));
        annot.changed();
        return true;
    }

    /**
     * A destination (an array, or a name looked up in the document) as a CPDFDestination in page
     * coordinates; null when its page is not in the document. A page number (of a remote file)
     * is taken as it is, and converted through the document's page of that index if there is one.
     */
    private static CPDFDestination destination(COSBase dest, Doc doc) {
        PDDestination pd;
        try {
            pd = dest == null ? null : PDDestination.create(dest);
            if (pd instanceof PDNamedDestination named) {
                pd = doc == null ? null : doc.pd.getDocumentCatalog().findNamedDestinationPage(named);
            }
        } catch (IOException e) {
            return null;
        }
        if (!(pd instanceof PDPageDestination page)) {
            return null;
        }
        COSArray array = page.getCOSObject();
        COSBase target = array.getObject(0);
        int index = target instanceof COSInteger number ? number.intValue()
                : target instanceof COSDictionary dict && doc != null ? doc.pd.getPages().indexOf(new PDPage(dict)) : -1;
        if (index < 0) {
            return null;
        }
        // The places of left, top and zoom in the array, by the kind of fit.
        int[] at = switch (array.getName(1, "XYZ")) {
            case "XYZ" -> new int[]{2, 3, 4};
            case "FitH", "FitBH" -> new int[]{-1, 2, -1};
            case "FitV", "FitBV" -> new int[]{2, -1, -1};
            case "FitR" -> new int[]{2, 5, -1};
            default -> new int[]{-1, -1, -1};
        };
        Page on = doc != null && index < doc.pd.getNumberOfPages() ? new Page(doc, doc.pd.getPage(index)) : null;
        Float x = number(array, at[0]);
        Float y = number(array, at[1]);
        Float zoom = number(array, at[2]);
        return new CPDFDestination(index, x == null ? 0 : on == null ? x : on.pageX(x),
                y == null ? 0 : on == null ? y : on.pageY(y), zoom == null ? 0 : zoom);
    }

    /**
     * A /XYZ destination array for a position in page coordinates: on the document's page of the
     * index, or, for a remote file, on its page number, converted through the document's page of
     * that index when there is one. Null for a page that is not there.
     */
    private static COSArray destination(Doc doc, int pageIndex, float x, float y, float zoom, boolean remote) {
        boolean known = DocumentNatives.has(doc, pageIndex);
        if (pageIndex < 0 || !known && !remote) {
            return null;
        }
        Page on = known ? new Page(doc, doc.pd.getPage(pageIndex)) : null;
        COSArray array = new COSArray();
        array.add(remote ? COSInteger.get(pageIndex) : on.page.getCOSObject());
        array.add(XYZ);
        array.add(new COSFloat(on == null ? x : on.pdfX(x)));
        array.add(new COSFloat(on == null ? y : on.pdfY(y)));
        array.add(new COSFloat(zoom));
        return array;
    }

    private static Float number(COSArray array, int index) {
        COSBase value = index < 0 || index >= array.size() ? null : array.getObject(index);
        return value instanceof COSNumber number ? number.floatValue() : null;
    }
}
