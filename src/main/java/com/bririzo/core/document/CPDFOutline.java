package com.bririzo.core.document;

import com.bririzo.core.android.text.TextUtils;

import com.bririzo.core.document.action.CPDFAction;

import java.util.ArrayList;

/**
 * The outline object of the PDF document
 * <br>You can get title, level and get action or destination of the outline item
 *
 */
public class CPDFOutline {
    private long documentPtr;
    private long outlinePtr;
    /**
     * The root has level 0, and each child has its parent's level plus 1. This is maintained only
     * in Java.
     */
    private int level = 0;
    private String title;
    private CPDFDestination destination;
    private CPDFAction action;
    private CPDFOutline parent;
    /**
     * This is the Java-side list of children. The move methods change it without any native call.
     */
    private ArrayList<CPDFOutline> childList = new ArrayList<>();
    private String tag = "";


    private native String nativeGetTitle(long outlinePtr);

    private native boolean nativeSetTitle(long outlinePtr, String textString);

    private native CPDFDestination nativeGetDestination(long documentPtr, long outlinePtr);

    private native boolean nativeSetDestination(long documentPtr, long outlinePtr, CPDFDestination destination);

    private native CPDFAction nativeGetAction(long documentPtr, long outlinePtr);

    private native boolean nativeSetAction(long documentPtr, long outlinePtr, CPDFAction action);

    private native boolean nativeRemoveFromParent(long documentPtr, long outlinePtr);

    private native CPDFOutline nativeInsertChildAtIndex(long documentPtr, long parentOutline, int index);

    private native boolean nativeRelease(long outlinePtr);

    /**
     * No native load happens here; the title, destination and action are fetched lazily.
     */
    private CPDFOutline(long documentPtr, long outlinePtr) {
        this.documentPtr = documentPtr;
        this.outlinePtr = outlinePtr;
    }

    private void addChild(CPDFOutline outline) {
        // A null child is ignored. The child's level and parent are set before it is added.
        if (outline != null) {
            outline.level = level + 1;
            outline.parent = this;
            childList.add(outline);
        }
    }

    private void setLevel(int level) {
        this.level = level;
        for (CPDFOutline child : childList) {
            child.setLevel(level + 1);
        }
    }

    /**
     * Get the children list of children for outline item
     *
     * @return the children list
     */
    public CPDFOutline[] getChildList() {
        // The array is a fresh copy, so changing it leaves childList untouched.
        CPDFOutline[] childrens = new CPDFOutline[childList.size()];
        return childList.toArray(childrens);
    }

    /**
     * Get the child outline by index
     *
     * @param index child index
     * @return the child outline, or null if the index is out of range
     */
    public CPDFOutline getChildAt(int index) {
        if (index < 0 || index >= childList.size()) {
            return null;
        }
        return childList.get(index);
    }

    /**
     * The outline level
     *
     * @return level
     */
    public int getLevel() {
        return level;
    }

    /**
     * The title of outline
     *
     * @return title string
     */
    public String getTitle() {
        if (TextUtils.isEmpty(title) && outlinePtr != 0) {
            title = nativeGetTitle(outlinePtr);
        }
        return title;
    }

    /**
     * Set title of the outline
     *
     * @param title title string
     * @return true for success
     */
    public boolean setTitle(String title) {
        boolean ret = false;
        if (outlinePtr != 0 && nativeSetTitle(outlinePtr, title)) {
            ret = true;
            this.title = title;
        }
        return ret;
    }


    /**
     * Get the destination object of outline item
     *
     * @return destination, may be null
     */
    public CPDFDestination getDestination() {
        // The destination is cached once it is non-null; a null result is fetched again on each
        // call.
        if (destination == null && outlinePtr != 0 && documentPtr != 0) {
            destination = nativeGetDestination(documentPtr, outlinePtr);
        }
        return destination;
    }

    /**
     * Set the destination for outline item
     *
     * @param destination destination
     * @return true for success
     */
    public boolean setDestination(CPDFDestination destination) {
        boolean ret = false;
        if (outlinePtr != 0 && documentPtr != 0) {
            if (nativeSetDestination(documentPtr, outlinePtr, destination)) {
                ret = true;
                this.destination = destination;
            }
        }
        return ret;
    }


    /**
     * Get the action object for outline
     *
     * @return action object for the outline
     */
    public CPDFAction getAction() {
        if (action == null && outlinePtr != 0 && documentPtr != 0) {
            // The action is cached the same way as the destination, and the cached object is
            // closed in release().
            action = nativeGetAction(documentPtr, outlinePtr);
        }
        return action;
    }

    /**
     * Set the action object for the outline
     *
     * @param action action
     * @return true for success
     */
    public boolean setAction(CPDFAction action) {
        boolean ret = false;
        if (outlinePtr != 0 && documentPtr != 0) {
            if (nativeSetAction(documentPtr, outlinePtr, action)) {
                ret = true;
                this.action = action;
            }
        }
        return ret;
    }

    /**
     * Get the parent of outline, it may be null
     *
     * @return parent of outline
     */
    public CPDFOutline getParent() {
        return parent;
    }

    /**
     * Remove the current outline item from parent
     *
     * @return true for success
     */
    public boolean removeFromParent() {
        boolean ret = false;
        if (outlinePtr != 0 && documentPtr != 0) {
            // On success this item leaves its parent's child list, and it and its children are
            // released, so their handles become 0 and later calls on them return false or null.
            if (nativeRemoveFromParent(documentPtr, outlinePtr)) {
                ret = true;
                if (parent != null) {
                    parent.childList.remove(this);
                }
                release();
            }
        }
        return ret;
    }

    /**
     * Create new outline item and insert to child list of self
     *
     * @param index the index to insert
     * @return the new outline item
     */
    public CPDFOutline insertChildAtIndex(int index) {
        CPDFOutline newoutline = null;
        if (outlinePtr != 0 && documentPtr != 0) {
            newoutline = nativeInsertChildAtIndex(documentPtr, outlinePtr, index);
            if (newoutline != null) {
                newoutline.level = level + 1;
                newoutline.parent = this;
                // The index must be between 0 and the child count, or ArrayList.add throws after
                // the native insert has already happened.
                childList.add(index, newoutline);
            }
        }
        return newoutline;
    }

    /**
     * Move the given outline item into the child list of this outline
     *
     * @param outline the outline item to move
     * @param index   the index at insert to
     * @return true for success
     */
    public boolean moveOutline(CPDFOutline outline, int index) {
        // This only rearranges the Java lists and levels; the document is not changed. An outline
        // with no parent cannot be moved.
        if (outlinePtr != 0 && documentPtr != 0) {
            if (outline == null) {
                return false;
            }
            if(index<0){
                return false;
            }
            CPDFOutline oldParent = outline.parent;
            if (oldParent == null) {
                return false;
            }
            // The item is removed before it is inserted, so within the same parent the index
            // counts after removal. For example, moving A in [A,B,C] to index 2 gives [B,C,A].
            // An index past the end is refused before anything changes.
            if (index > childList.size() - (oldParent == this ? 1 : 0)) {
                return false;
            }
            oldParent.childList.remove(outline);
            outline.setLevel(level + 1);
            outline.parent = this;
            childList.add(index, outline);
            return true;
        }
        return false;
    }

    /**
     * Move the current outline item to parent outline
     *
     * @param newParent the new parent outline item
     * @param index     the index at insert to
     * @return true for success
     */
    public boolean moveTo(CPDFOutline newParent, int index) {
        if (outlinePtr != 0 && documentPtr != 0) {
            if (newParent == null) {
                return false;
            }
            if(index<0){
                return false;
            }
            // A root (no parent) is refused, and so is an index larger than the new parent's
            // child count (counted after removal when the parent stays the same).
            CPDFOutline oldParent = parent;
            if (oldParent == null) {
                return false;
            }
            if (index > newParent.childList.size() - (oldParent == newParent ? 1 : 0)) {
                return false;
            }
            parent.childList.remove(this);
            // The levels of this item and its descendants are recomputed from the new parent.
            setLevel(newParent.level + 1);
            this.parent = newParent;
            newParent.childList.add(index, this);
            return true;
        }
        return false;
    }

    /**
     * Release the outline item
     *
     * @return true for success
     */
    public boolean release() {
        // The native release runs first, even when outlinePtr is 0, and local fields are cleared
        // only on success.
        boolean ret = nativeRelease(outlinePtr);
        if (ret) {
            documentPtr = 0;
            outlinePtr = 0;
            title = null;
            destination = null;
            if (action != null) {
                action.close();
                action = null;
            }
            parent = null;
            // Children are released depth-first. The first failure returns false and leaves
            // childList unclear.
            for (CPDFOutline outline : childList) {
                boolean isok = outline.release();
                if (!isok) {
                    return false;
                }
            }
            childList.clear();
            return true;
        }
        return false;
    }

    /**
     * user extra tag.
     *
     * @return extra tag info.
     */
    public String getTag() {
        return tag;
    }

    /**
     * set extra tag info.
     *
     * @param tag extra info.
     */
    public void setTag(String tag) {
        // The tag lives only in Java. It defaults to "" and is never written to the document.
        this.tag = tag;
    }

    @Override
    public String toString() {
        return "TPDFOutline{" +
                "level=" + level +
                ", title='" + title + '\'' +
                ", destination=" + (destination == null ? null : destination.toString()) +
                '}';
    }
}
