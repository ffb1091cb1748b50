/*
 * Declares control of edit mode: begin, end and type change, the edit config, undo and redo with a
 * state callback, status listeners and an enabled flag.
 */
package com.bririzo.core.edit;

public interface CPDFEditManager {

    void beginEdit(int editField);

    void endEdit();

    void changeEditType(int editField);

    boolean isEditMode();

    CPDFEditConfig.Builder getEditConfigBuilder();

    void updateEditConfig(CPDFEditConfig editConfig);

    boolean canUndo();

    boolean canRedo();

    CPDFEditArea undo();

    CPDFEditArea redo();

    void onUndoRedoCallback(int undoRedoField, boolean canUndo, boolean canRedo);

    void addEditStatusChangeListener(OnEditStatusChangeListener editStatusChangeListener);

    void enable();

    void disable();

    boolean isEnabled();
}
