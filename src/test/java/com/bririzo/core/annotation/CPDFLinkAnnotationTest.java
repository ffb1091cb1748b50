/*
 * Tests how a link annotation on the first of two blank 600 by 800 pages stores its target, either
 * as a destination or as an action, with each one replacing the other. newLink builds a fresh
 * document and link before each test, and close disposes of the document afterwards. Saved files
 * are checked twice: by reopening them with the engine and by reading them with PDFBox. reread
 * fetches the link from the page again, so the checks go through what the annotation stored rather
 * than through the Java object the test changed.
 */
package com.bririzo.core.annotation;

import com.bririzo.core.EngineLoader;
import com.bririzo.core.document.CPDFDestination;
import com.bririzo.core.document.CPDFDocument;
import com.bririzo.core.document.action.CPDFGoToAction;
import com.bririzo.core.document.action.CPDFNamedAction;
import com.bririzo.core.page.CPDFPage;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageXYZDestination;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class CPDFLinkAnnotationTest {
    @TempDir
    Path dir;

    /**
     * Rebuilt by newLink before each test, so no test sees another test's link.
     */
    private CPDFDocument doc;
    private CPDFPage page;
    private CPDFLinkAnnotation link;

    @BeforeAll
    static void load() {
        EngineLoader.load();
    }

    @BeforeEach
    void newLink() {
        doc = CPDFDocument.createDocument();
        // Two pages, so a destination can name page 1, which is not the link's own page; index 2
        // is then past the end.
        doc.insertBlankPage(0, 600, 800);
        doc.insertBlankPage(1, 600, 800);
        page = doc.pageAtIndex(0);
        link = (CPDFLinkAnnotation) page.addAnnot(CPDFAnnotation.Type.LINK);
    }

    @AfterEach
    void close() {
        doc.close();
    }

    /**
     * The link as the page gives it now, a new object.
     */
    private CPDFLinkAnnotation reread() {
        // Index 0 works because newLink puts only this one annotation on the page.
        return (CPDFLinkAnnotation) page.getAnnotations().get(0);
    }

    private static CPDFNamedAction named(String name) {
        CPDFNamedAction action = new CPDFNamedAction();
        action.setNamedAction(name);
        return action;
    }

    @Test
    void destinationIsSavedAsAPageReference() throws Exception {
        assertTrue(link.setDestination(doc, new CPDFDestination(1, 72, 144, 1.5f)));
        File file = dir.resolve("dest.pdf").toFile();
        CPDFDocument reopened = EngineLoader.saveAndReopen(doc, file.toPath());

        try (PDDocument pd = Loader.loadPDF(file)) {
            PDAnnotationLink saved = (PDAnnotationLink) pd.getPage(0).getAnnotations().get(0);
            PDPageXYZDestination dest = (PDPageXYZDestination) saved.getDestination();
            // Comparing with pd.getPage(1) checks that the saved destination refers to the second
            // page object itself, not to a page number.
            assertEquals(pd.getPage(1), dest.getPage());
            assertEquals(72, dest.getLeft());
            // The engine's destination gives y as 144, but the saved /Dest holds 800 - 144 = 656,
            // so y is flipped by the page height of 800 on the way out.
            assertEquals(800 - 144, dest.getTop());
            assertEquals(1.5f, dest.getZoom());
        }
        CPDFLinkAnnotation read = (CPDFLinkAnnotation) reopened.pageAtIndex(0).getAnnotations().get(0);
        // Reading the reopened file through the engine gives back the value that was set, so the
        // flip is undone on reading.
        assertEquals(new CPDFDestination(1, 72, 144, 1.5f), read.getDestination(reopened));
        reopened.close();
    }

    @Test
    void destinationNeedsAPageOfTheLinksDocument() {
        // A new link has neither a destination nor an action.
        assertNull(link.getDestination(doc));
        // Index 2 is past the two pages and -1 is negative, so both are refused.
        assertFalse(link.setDestination(doc, new CPDFDestination(2, 0, 0, 0)));
        assertFalse(link.setDestination(doc, new CPDFDestination(-1, 0, 0, 0)));
        CPDFDocument other = CPDFDocument.createDocument();
        other.insertBlankPage(0, 600, 800);
        // A page of another document is refused even though index 0 exists there.
        assertFalse(link.setDestination(other, new CPDFDestination(0, 0, 0, 0)));
        other.close();
        // The refused calls left the link as it was, still without a destination.
        assertNull(link.getDestination(doc));
    }

    @Test
    void actionAndDestinationReplaceEachOther() {
        CPDFGoToAction goTo = new CPDFGoToAction();
        goTo.setDestination(doc, new CPDFDestination(1, 5, 6, 0));
        assertTrue(link.setLinkAction(goTo));
        // Without a /Dest, the link leads where its go-to action does.
        assertEquals(new CPDFDestination(1, 5, 6, 0), reread().getDestination(doc));

        // Setting a destination drops the go-to action.
        assertTrue(link.setDestination(doc, new CPDFDestination(0, 1, 2, 0)));
        assertNull(reread().getLinkAction());

        // Setting an action drops the destination; a named action leads to no page, so no
        // destination is left.
        assertTrue(link.setLinkAction(named("PrevPage")));
        assertNull(reread().getDestination(doc));
    }

    @Test
    void theLinkKeepsACopyOfTheAction() {
        CPDFNamedAction action = named("NextPage");
        // The link stores its own copy at this call, so the later rename and close of the caller's
        // object leave NextPage in place.
        assertTrue(link.setLinkAction(action));
        action.setNamedAction("FirstPage");
        action.close();
        assertEquals("NextPage", ((CPDFNamedAction) reread().getLinkAction()).getNamedAction());
    }

    @Test
    void theLinksOwnActionCanBeChangedAndSetBack() {
        assertTrue(link.setLinkAction(named("NextPage")));
        // getLinkAction gives an object apart from the stored action: renaming it changes the link
        // only once it is set again, and renaming it after that is not seen.
        CPDFNamedAction own = (CPDFNamedAction) link.getLinkAction();
        assertTrue(own.setNamedAction("LastPage"));
        assertTrue(link.setLinkAction(own));
        assertEquals("LastPage", ((CPDFNamedAction) link.getLinkAction()).getNamedAction());
        assertTrue(own.setNamedAction("PrevPage"));
        assertEquals("LastPage", ((CPDFNamedAction) reread().getLinkAction()).getNamedAction());
    }

    @Test
    void nullClosedOrAbsentActionsAreRefused() {
        assertNull(link.getLinkAction());
        assertFalse(link.setLinkAction(null));
        // A closed action reports itself invalid, reads an empty name and refuses changes, and the
        // link refuses it in turn.
        CPDFNamedAction closed = named("LastPage");
        closed.close();
        assertFalse(closed.isValid());
        assertEquals("", closed.getNamedAction());
        assertFalse(closed.setNamedAction("FirstPage"));
        assertFalse(link.setLinkAction(closed));
        assertNull(reread().getLinkAction());

        // Once the link itself is closed, reads give null and sets fail.
        link.close();
        assertNull(link.getDestination(doc));
        assertFalse(link.setLinkAction(named("NextPage")));
    }
}
