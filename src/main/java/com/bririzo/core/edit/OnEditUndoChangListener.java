package com.bririzo.core.edit;

import androidx.annotation.NonNull;

/**
 * Has one abstract method, so a lambda can implement it.
 */
public interface OnEditUndoChangListener {

    /**
     * Called when the undo history of the edit manager changes.
     *
     * @param manager 当前的编辑管理对象。/the current editing management object.
     */
    void onUndoHistoryChanged(@NonNull CPDFEditManager manager);


}
