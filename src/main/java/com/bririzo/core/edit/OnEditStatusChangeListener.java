/*
 * Callbacks for an edit session starting, undo/redo availability changing, and exiting.
 */
package com.bririzo.core.edit;

public interface OnEditStatusChangeListener {
	public void onBegin(int tag);
	public void onUndoRedo(int tag,boolean canUndo,boolean canRedo);
	public void onExit();
}
