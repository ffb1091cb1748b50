/*
 * Stand-in for the native PDF engine, which can't be had here. The JNI library of stubs/native
 * calls natives() when it is loaded and registers each method listed there; every call of one of
 * them comes back to dispatch(). The real PDF work is handed to Apache PDFBox.
 */
package com.bririzo.engine;

import com.bririzo.core.annotation.CPDFAnnotation;
import com.bririzo.core.annotation.CPDFFreetextAnnotation;
import com.bririzo.core.annotation.CPDFInkAnnotation;
import com.bririzo.core.annotation.CPDFLineAnnotation;
import com.bririzo.core.annotation.CPDFLinkAnnotation;
import com.bririzo.core.annotation.CPDFMarkupAnnotation;
import com.bririzo.core.annotation.CPDFStampAnnotation;
import com.bririzo.core.annotation.form.CPDFCheckboxWidget;
import com.bririzo.core.annotation.form.CPDFComboboxWidget;
import com.bririzo.core.annotation.form.CPDFPushbuttonWidget;
import com.bririzo.core.annotation.form.CPDFRadiobuttonWidget;
import com.bririzo.core.annotation.form.CPDFSignatureWidget;
import com.bririzo.core.annotation.form.CPDFTextWidget;
import com.bririzo.core.annotation.form.CPDFWidget;
import com.bririzo.core.annotation.form.CPDFWidgetItems;
import com.bririzo.core.compare.CPDFCompare;
import com.bririzo.core.compare.CPDFCompareDrawings;
import com.bririzo.core.document.CPDFDocument;
import com.bririzo.core.document.action.CPDFAction;
import com.bririzo.core.font.CPDFFont;
import com.bririzo.core.library.CPDFLibrary;
import com.bririzo.core.page.CPDFPage;
import com.bririzo.core.watermark.CPDFWatermark;

import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public final class Engine {

    /**
     * Pairs of a library class and the engine class that implements its natives. An engine
     * method implements the native of the same name whose parameters follow its first one: the
     * object the native is called on (its Class for a static native).
     */
    private static final Class<?>[][] IMPLEMENTATIONS = {
            {CPDFLibrary.class, LibraryNatives.class},
            {CPDFDocument.class, DocumentNatives.class},
            {CPDFDocument.class, XfdfNatives.class},
            {CPDFDocument.class, WatermarkNatives.class},
            {CPDFDocument.class, CompareNatives.class},
            {CPDFPage.class, PageNatives.class},
            {CPDFAnnotation.class, AnnotationNatives.class},
            {CPDFAnnotation.class, StampNatives.class},
            {CPDFMarkupAnnotation.class, MarkupNatives.class},
            {CPDFLineAnnotation.class, MarkupNatives.class},
            {CPDFInkAnnotation.class, MarkupNatives.class},
            {CPDFFreetextAnnotation.class, MarkupNatives.class},
            {CPDFStampAnnotation.class, StampNatives.class},
            {CPDFLinkAnnotation.class, ActionNatives.class},
            {CPDFAction.class, ActionNatives.class},
            {CPDFPushbuttonWidget.class, ActionNatives.class},
            {CPDFWidget.class, FormNatives.class},
            {CPDFTextWidget.class, FormNatives.class},
            {CPDFCheckboxWidget.class, FormNatives.class},
            {CPDFRadiobuttonWidget.class, FormNatives.class},
            {CPDFPushbuttonWidget.class, FormNatives.class},
            {CPDFWidgetItems.class, FormNatives.class},
            {CPDFComboboxWidget.class, FormNatives.class},
            {CPDFSignatureWidget.class, FormNatives.class},
            {CPDFWatermark.class, WatermarkNatives.class},
            {CPDFCompare.class, CompareNatives.class},
            {CPDFCompareDrawings.class, CompareNatives.class},
            {CPDFFont.class, FontNatives.class},
    };

    private static final List<Method> methods = new ArrayList<>();

    private Engine() {
    }

    /**
     * @return triples of the class, the name and the JNI descriptor of each implemented native
     */
    public static synchronized Object[] natives() {
        List<Object> list = new ArrayList<>();
        methods.clear();
        for (Class<?>[] pair : IMPLEMENTATIONS) {
            Class<?> target = pair[0];
            for (Method m : target.getDeclaredMethods()) {
                if (!Modifier.isNative(m.getModifiers())) {
                    continue;
                }
                Class<?>[] params = new Class<?>[m.getParameterCount() + 1];
                params[0] = Modifier.isStatic(m.getModifiers()) ? Class.class : target;
                System.arraycopy(m.getParameterTypes(), 0, params, 1, m.getParameterCount());
                Method impl;
                try {
                    impl = pair[1].getDeclaredMethod(m.getName(), params);
                } catch (NoSuchMethodException e) {
                    continue;
                }
                impl.setAccessible(true);
                methods.add(impl);
                list.add(target);
                list.add(m.getName());
                list.add(MethodType.methodType(m.getReturnType(), m.getParameterTypes()).toMethodDescriptorString());
            }
        }
        return list.toArray();
    }

    /**
     * @param args the object the native is called on (its Class for a static native), then the
     *             arguments of the call
     */
    public static Object dispatch(int index, Object[] args) throws Throwable {
        try {
            return methods.get(index).invoke(null, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
