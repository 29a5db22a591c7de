/*
 * Flattens an ordered set of tagged sections into one flat row list for a leanback grid, and adds
 * a single trailing MORE row. Each section is an ObjectAdapter, kept in insertion order. A flat
 * position is mapped to its section by walking the sections and summing their sizes, so get,
 * getSectionOffset and getSectionInfo all depend on that order. Every added section shares one
 * observer, which recounts the cached total and re-notifies the grid when a section reports a full
 * change. updateSelection keeps the tag of the section that holds the focused row.
 */
package com.tv.ui.section;

import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.ArrayObjectAdapter;
import android.util.Log;

import com.tv.ui.model.DisplayItem;
import com.youku.util.log.Logger;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class SectionAdapter extends ArrayObjectAdapter {
    private final static String TAG = SectionAdapter.class.getSimpleName();
    
    /**
     * Called on every updateSelection. position is the flat row and subPosition is the row inside
     * the section. isSelected is true only when focus moved into a different section.
     */
    public interface SectionChangeListener {
        void onSelectedSectionChanged(SectionAdapter adapter, int position, ObjectAdapter section, int subPosition, String tag, boolean isSelected);
    }
    /**
     * Only a full onChanged recounts and re-notifies this adapter. The range callbacks just log a
     * stack trace and forward nothing.
     */
    private class SectionObserver extends ObjectAdapter.DataObserver {
        @Override
        public void onChanged() {
            super.onChanged();
            Log.d(TAG, "section changed " + Log.getStackTraceString(new Throwable("")));
            recountItems();
            SectionAdapter.this.notifyChanged();
        }
        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
            Log.d(TAG, "section onItemRangeChanged " + Log.getStackTraceString(new Throwable("")));
        }
        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            Log.d(TAG, "section onItemRangeInserted " + Log.getStackTraceString(new Throwable("")));
        }
        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            Log.d(TAG, "section onItemRangeRemoved " + Log.getStackTraceString(new Throwable("")));
        }
    }
    private class SectionInfo {
        SectionInfo(ObjectAdapter section, String tag, int position) {
            this.section = section;
            this.tag = tag;
            this.position = position;
            Logger.debug(TAG, "SectionInfo:t is " + tag + ",p=" + position);
        }
        
        public ObjectAdapter getSection() {
            return section;
        }

        public int getPosition() {
            return position;
        }

        public String getTag() {
            return tag;
        }

        private ObjectAdapter section;
        private String tag = null;
        private int position = -1;
    }
    /**
     * Iteration order is the row order. Putting an existing key keeps that key's original place,
     * so the offsets of the other sections stay valid.
     */
    private LinkedHashMap<String, ObjectAdapter> sections;
    private final SectionObserver observer = new SectionObserver();
    private SectionChangeListener listener;
    private String selectedTag = null;
    /**
     * Total size of all sections; recounted when a section is replaced or changes its size.
     */
    private int itemCount = 0;
    /**
     * Example: with sections of sizes 3 and 2, size is 6. Rows 0 to 4 are section rows and row 5
     * is MORE.
     */
    @Override
    public int size() {
        return itemCount + 1;// 1 for the trailing MORE row
    }
    /**
     * Section sizes follow each StateBlockAdapter's state, so a LOADING section counts as one row.
     */
    private void recountItems() {
        int count = 0;
        for (ObjectAdapter s : this.sections.values()) {
            count += s.size();
        }
        this.itemCount = count;
    }
    @Override
    public Object get(int position) {
        // Positions below itemCount belong to sections. Example with sizes 3 and 2: position 4 is
        // past the first section (0 to 2), falls in the second at offset 3, and gets sub-position
        // 1. A negative position also enters here, and getSectionInfo throws for it.
        if (position < size() - 1) {
            SectionInfo si = getSectionInfo(position);
            Object rt = si.getSection().get(si.getPosition());
            if (rt instanceof DisplayItem) {
                ((DisplayItem) rt).position = position;
            }
            return rt;
        } else {
            return StateBlockAdapter.SectionState.MORE;
        }
    }
    /**
     * Appends a new tag at the end, or swaps in the adapter of an existing tag in place, then
     * notifies the grid. A null section is ignored. The section must be a StateBlockAdapter,
     * because it is cast below.
     */
    public void addSection(String tag, ObjectAdapter section) {
        // if present then replace
        // notify section add/replace
        if (section == null) {
            return;
        }
        // The old item count excludes the MORE row, so the append notification begins at the
        // first new section row.
        int sectionOldItemCount = this.itemCount;
        // On a replacement this sum still includes the old section's size. recountItems in that
        // branch corrects it.
        this.itemCount += section.size();
        
        section.registerObserver(observer);
        ObjectAdapter oldSection = getSection(tag);
        ((StateBlockAdapter) section).updateFirstBlockTitle();
        if (oldSection != null) {// already section
            // The offset is read before the put. Because the key already exists, the put keeps its
            // position, so the offset still holds.
            int sectionIndex = getSectionOffset(tag);
            this.sections.put(tag, section);
            recountItems();
            notifyItemRangeChanged(sectionIndex, section.size());
        } else {
            this.sections.put(tag, section);
            // notify append
            notifyItemRangeInserted(sectionOldItemCount, section.size());
        }
    }
    public SectionAdapter(PresenterSelector presenterSelector,
        Integer loadingLayoutId, Integer failedLayoutId, Integer defaultLayoutId) {
        
        this.setPresenterSelector(new StatePresenterSelector(presenterSelector, loadingLayoutId, failedLayoutId,
                defaultLayoutId));
        this.sections = new LinkedHashMap<String, ObjectAdapter>();
        this.itemCount = 0;
    }

    public ObjectAdapter getSection(String key) {
        return this.sections.get(key);
    }

    public Set<String> getSectionKeys() {
        return this.sections.keySet();
    }

    /**
     * Clears the section's observers first, so the registration in addSection leaves the shared
     * observer attached exactly once. This matters when the same adapter object is re-added under
     * its tag, as appendData does.
     */
    public void replaceSection(String tag, ObjectAdapter section) {
        section.unregisterAllObservers();
        addSection(tag, section);
    }

    public void setSectionChangeListener(SectionChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Records the tag and returns true only when the row's section differs by tag, ignoring case,
     * from the last one. The first call always counts as a change, because selectedTag starts
     * null. The listener hears both outcomes.
     */
    public boolean updateSelection(int position) {
        SectionInfo info = getSectionInfo(position);
        if (info != null && !info.getTag().equalsIgnoreCase(this.selectedTag)) {
            this.selectedTag = info.getTag();
            if (this.listener != null) {
                this.listener.onSelectedSectionChanged(this, position, info.getSection(),
                        info.getPosition(), info.getTag(), true);
            }
            return true;
        } else {
            if (this.listener != null) {
                this.listener.onSelectedSectionChanged(this, position, info.getSection(),
                        info.getPosition(), info.getTag(), false);
            }
            return false;
        }
    }
    /**
     * Sums the sizes of all sections before the match. Example with sizes 3 and 2: the second tag
     * gives 3. Returns 0 both for the first section and for an unknown tag.
     */
    public int getSectionOffset(String tag) {
        int offset = 0;
        boolean found = false;
        for (Map.Entry<String, ObjectAdapter> e : this.sections.entrySet()) {
            if (e.getKey().equalsIgnoreCase(tag)) {
                found = true;
                break;
            }
            offset += e.getValue().size();
        }
        return found ? offset : 0;
    }
    boolean isSelectedSection(String tag) {
        return tag != null && tag.equalsIgnoreCase(this.selectedTag);
    }
    /**
     * Each section covers offset to offset + size - 1. A position past all sections, including the
     * MORE row, throws.
     */
    SectionInfo getSectionInfo(int position) {
        int offset = 0;
        for (Map.Entry<String, ObjectAdapter> e : this.sections.entrySet()) {
            ObjectAdapter section = e.getValue();
            int itemCount = section.size();
            if (position >= offset && position <= offset + itemCount - 1) {
                SectionInfo info = new SectionInfo(section, e.getKey(), position - offset);
                return info;
            }
            offset += itemCount;
        }
        throw new IndexOutOfBoundsException("Invalid position" + position);
    }

}
