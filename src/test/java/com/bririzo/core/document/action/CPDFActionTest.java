/*
 * Checks that link actions survive a save and reopen through the engine, and that actions in a PDF
 * written by PDFBox are read back as the engine's action classes. roundTrip builds a two-page
 * document, puts the action on a new link and reopens the saved file. linksOf writes a one-page
 * PDFBox file with one link per action and opens it. Both store the open document in reopened,
 * which closeReopened closes after each test. Destinations are compared as CPDFDestination values
 * of a page index and three numbers.
 */
package com.bririzo.core.document.action;

import com.bririzo.core.EngineLoader;
import com.bririzo.core.annotation.CPDFAnnotation;
import com.bririzo.core.annotation.CPDFLinkAnnotation;
import com.bririzo.core.document.CPDFDestination;
import com.bririzo.core.document.CPDFDocument;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSInteger;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.filespecification.PDSimpleFileSpecification;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionJavaScript;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionLaunch;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionRemoteGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.action.PDWindowsLaunchParams;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitHeightDestination;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Function;

import static org.junit.jupiter.api.Assertions.*;

class CPDFActionTest {
    /**
     * JUnit injects a fresh directory per test; the helpers reuse fixed file names in it, so a
     * second call in one test overwrites the first file.
     */
    @TempDir
    Path dir;

    /**
     * The document the last round trip reopened.
     */
    private CPDFDocument reopened;

    @BeforeAll
    static void load() {
        EngineLoader.load();
    }

    @AfterEach
    void closeReopened() {
        if (reopened != null) {
            // Null when a test opened nothing.
            reopened.close();
        }
    }

    /**
     * Sets the action made for a new two-page document on a link of its first page, saves the
     * document, reopens it and gives back the link's action.
     */
    private CPDFAction roundTrip(Function<CPDFDocument, CPDFAction> make) {
        CPDFDocument doc = CPDFDocument.createDocument();
        // Two pages, so a destination to page index 1 points into this document.
        doc.insertBlankPage(0, 600, 800);
        doc.insertBlankPage(1, 600, 800);
        // The only annotation on page 0, which is why get(0) finds it after reopening.
        CPDFLinkAnnotation link = (CPDFLinkAnnotation) doc.pageAtIndex(0).addAnnot(CPDFAnnotation.Type.LINK);
        assertTrue(link.setLinkAction(make.apply(doc)));
        reopened = EngineLoader.saveAndReopen(doc, dir.resolve("link.pdf"));
        return ((CPDFLinkAnnotation) reopened.pageAtIndex(0).getAnnotations().get(0)).getLinkAction();
    }

    @Test
    void goToActionKeepsItsDestination() {
        CPDFAction action = roundTrip(doc -> {
            CPDFGoToAction goTo = new CPDFGoToAction();
            // The setter needs the document to resolve page index 1.
            assertTrue(goTo.setDestination(doc, new CPDFDestination(1, 50, 100, 2)));
            return goTo;
        });
        assertEquals(new CPDFDestination(1, 50, 100, 2), ((CPDFGoToAction) action).getDestination(reopened));
    }

    @Test
    void remoteGoToActionKeepsItsFileAndPage() {
        CPDFGoToRAction action = (CPDFGoToRAction) roundTrip(doc -> {
            CPDFGoToRAction goToR = new CPDFGoToRAction();
            assertTrue(goToR.setFileSpec("other.pdf"));
            // Page 5 lies outside this two-page document.
            assertTrue(goToR.setDestination(doc, new CPDFDestination(5, 10, 20, 0)));
            return goToR;
        });
        assertEquals("other.pdf", action.getFileSpec());
        // Page 5 is not in this document: the position stays as it was given.
        assertEquals(new CPDFDestination(5, 10, 20, 0), action.getDestination(reopened));
    }

    @Test
    void launchActionKeepsItsFile() {
        CPDFAction action = roundTrip(doc -> {
            CPDFLaunchAction launch = new CPDFLaunchAction();
            assertTrue(launch.setFileSpec("notes/readme.txt"));
            return launch;
        });
        assertEquals("notes/readme.txt", ((CPDFLaunchAction) action).getFileSpec());
    }

    @Test
    void namedActionKeepsItsName() {
        CPDFAction action = roundTrip(doc -> {
            CPDFNamedAction named = new CPDFNamedAction();
            assertTrue(named.setNamedAction("NextPage"));
            return named;
        });
        assertEquals("NextPage", ((CPDFNamedAction) action).getNamedAction());
    }

    @Test
    void formActionsComeBackAsTheirClasses() {
        assertInstanceOf(CPDFResetFormAction.class, roundTrip(doc -> new CPDFResetFormAction()));
        // Closed here because the next roundTrip replaces reopened.
        reopened.close();
        CPDFAction submit = roundTrip(doc -> new CPDFSubmitFormAction());
        assertInstanceOf(CPDFSubmitFormAction.class, submit);
        // The class and the reported action type must agree.
        assertEquals(CPDFAction.ActionType.PDFActionType_SubmitForm, submit.getActionType());
    }

    /**
     * Writes a one-page PDF with PDFBox, with a named destination "Intro" and links that carry
     * the actions (null: none), opens it and gives back its links.
     */
    private List<CPDFAnnotation> linksOf(PDAction... actions) throws Exception {
        File file = dir.resolve("made.pdf").toFile();
        try (PDDocument pd = new PDDocument()) {
            PDPage page = new PDPage(new PDRectangle(400, 500));
            pd.addPage(page);
            // A /FitV destination on this page with left 30.
            PDPageFitHeightDestination intro = new PDPageFitHeightDestination();
            intro.setPage(page);
            intro.setLeft(30);
            // The catalog's Dests dictionary maps "Intro" to the destination, which a named GoTo
            // resolves.
            COSDictionary dests = new COSDictionary();
            dests.setItem("Intro", intro);
            pd.getDocumentCatalog().getCOSObject().setItem(COSName.DESTS, dests);
            for (PDAction action : actions) {
                PDAnnotationLink link = new PDAnnotationLink();
                link.setRectangle(new PDRectangle(10, 10, 50, 20));
                // A null action leaves the link without any action.
                link.setAction(action);
                page.getAnnotations().add(link);
            }
            pd.save(file);
        }
        reopened = EngineLoader.open(file.getPath());
        return reopened.pageAtIndex(0).getAnnotations();
    }

    private static CPDFAction actionOf(CPDFAnnotation link) {
        return ((CPDFLinkAnnotation) link).getLinkAction();
    }

    @Test
    void javaScriptActionGivesItsScript() throws Exception {
        // A JavaScript action with a one-line script.
        PDActionJavaScript js = new PDActionJavaScript("app.alert('hi');");
        assertEquals("app.alert('hi');", ((CPDFJSAction) actionOf(linksOf(js).get(0))).getJavaScript());
    }

    @Test
    void actionsOfAPdfMadeElsewhereAreReadAsTheirClasses() throws Exception {
        PDActionGoTo goTo = new PDActionGoTo();
        goTo.setDestination(new PDNamedDestination("Intro"));
        PDActionRemoteGoTo goToR = new PDActionRemoteGoTo();
        goToR.setFile(new PDSimpleFileSpecification(new COSString("far.pdf")));
        // The remote destination array [2 /FitH 700] names its page by number, since the page lies
        // in another file.
        COSArray remote = new COSArray();
        remote.add(COSInteger.get(2));
        remote.add(COSName.getPDFName("FitH"));
        remote.add(COSInteger.get(700));
        goToR.setD(remote);
        PDActionLaunch launch = new PDActionLaunch();
        PDWindowsLaunchParams win = new PDWindowsLaunchParams();
        // Only the Windows launch parameters carry a file name, which getFileSpec must still
        // report.
        win.setFilename("calc.exe");
        launch.setWinLaunchParams(win);
        PDActionURI uri = new PDActionURI();
        uri.setURI("https://example.org/");
        PDActionGoTo broken = new PDActionGoTo();
        broken.getCOSObject().setInt(COSName.D, 3);
        // Link order follows argument order; the null gives link 4 no action.
        List<CPDFAnnotation> links = linksOf(goTo, goToR, launch, uri, null, broken);

        // The name is looked up in the document; a /FitV destination gives only its left.
        assertEquals(new CPDFDestination(0, 30, 0, 0), ((CPDFGoToAction) actionOf(links.get(0))).getDestination(reopened));
        CPDFGoToRAction readGoToR = (CPDFGoToRAction) actionOf(links.get(1));
        assertEquals("far.pdf", readGoToR.getFileSpec());
        assertEquals(new CPDFDestination(2, 0, 700, 0), readGoToR.getDestination(reopened));
        assertEquals("calc.exe", ((CPDFLaunchAction) actionOf(links.get(2))).getFileSpec());
        // No class for a URI action in this version, and no action at all.
        assertNull(actionOf(links.get(3)));
        assertNull(actionOf(links.get(4)));
        assertNull(((CPDFGoToAction) actionOf(links.get(5))).getDestination(reopened));
    }
}
