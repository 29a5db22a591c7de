/*
 * Exposes a Block to a Leanback list either as its child blocks (block mode) or as its items, and
 * size and get read whichever isBlockMode selects. For a "block_list" root, setBlock builds a new
 * root that copies the header fields. It drops grid children that have no data, filters the rest
 * by allowedUiTypes when AppSettings.isPerformanceSupported() is true, and splits each unitary
 * grid child with more items than columns into one-row pages. appendBlock adds another block's
 * children to the current list in much the same way. Both methods then mark the first and last
 * child through the "in_parent_pos" key of their shared ui_type objects.
 */
package com.tv.ui.presenter;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.PresenterSelector;
import android.text.TextUtils;

import com.ta.utdid2.android.utils.StringUtils;
import com.tv.config.AppSettings;
import com.tv.ui.model.Block;
import com.tv.ui.model.DisplayItem;
import com.youku.util.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * Adapter over the child blocks or the items of a block. Unitary grid blocks of a block list
 * are split into pages of one row each.
 */
public class BlockAdapter extends ArrayObjectAdapter {
    public Block<DisplayItem> block;
    /**
     * Decides whether size and get read block.blocks or block.items; setBlock recomputes it from
     * whether the stored root has a child list.
     */
    public boolean isBlockMode = false;
    /**
     * Static, so it is shared by every adapter. Only whether a ui_type name is a key matters; the
     * values are never read here.
     */
    public static HashMap<String, Integer> allowedUiTypes = null;
    /**
     * A null block gives an empty adapter: size returns 0 and get returns null.
     */
    public BlockAdapter(Block<DisplayItem> block, PresenterSelector presenterSelector) {
        super(presenterSelector);
        setBlock(block);
        if(this.block != null && this.block.blocks != null){
            isBlockMode = true;
        } else {
            isBlockMode = false;
        }

    }

    /**
     * Leaves block null, so the adapter stays empty until setBlock is called.
     */
    protected BlockAdapter(){
    }

    public int selectedIndex = -1;
    @Override
    public int size() {
        // For example, a root with 4 child blocks in block mode reports 4 even if it also has
        // items.
        if(block != null) {
            if (isBlockMode && block.blocks != null) {
                return block.blocks.size();
            } else if (block.items != null) {
                return block.items.size();
            }
        }
        return 0;
    }

    @Override
    public Object get(int index) {
        if(block != null) {
            if (isBlockMode) {
                // Unlike size(), this does not check blocks for null. It relies on isBlockMode being
                // set only while blocks is non-null.
                return block.blocks.get(index);
            } else if (block.items != null) {
                return block.items.get(index);
            }
        }
        return null;
    }

    private String buildPageTitle(Block<DisplayItem> block, int index2){
        if(block == null || block.ui_type == null || block.ui_type.columns() < 6){
            return "";
        }
        String title = "";
        for(int i = 0; i < 3; i++){
            int index = index2 * block.ui_type.columns() + i;
            if(index >= block.items.size()){
                break;
            }
            title += block.items.get(index).title.replaceAll(" ", " ") + " | ";
        }
        // 去掉最后的卖点 "|"
        if(!TextUtils.isEmpty(title)){
            if(title.endsWith(" | ")) {
                title = title.substring(0, title.length() - 2);
            }
        }

        return "";
    }

    public void setBlock(Block<DisplayItem> block) {

        Logger.log("BlockAdapter", block == null ? "block is null" : block.toString());
        if (block != null && block.ui_type != null && block.ui_type.name().equals("block_list") && block.blocks != null) {
            // A fresh root and list are built, so the caller's blocks list is not changed, though
            // kept children are added as the same objects.
            this.block = new Block<DisplayItem>();
            this.block.blocks = new ArrayList<Block<DisplayItem>>();
            this.block.ui_type = block.ui_type;
            this.block.title = block.title;
            this.block.filters = block.filters;
            this.block.meta = block.meta;
            this.block.target = block.target;
            this.block.images = block.images;
            this.block.hasHeads = block.hasHeads;
            this.block.src = block.src;
            this.block.stat = block.stat;
            this.block.stat_name = block.stat_name;
            for (int i = 0; i < block.blocks.size(); i++) {
                Block<DisplayItem> b = block.blocks.get(i);
                // A grid-type child with neither child blocks nor items is dropped. Otherwise it
                // is kept when performance support is off, when it has no ui_type or an empty
                // name, or when its name is a key of allowedUiTypes.
                if (b.ui_type != null && isGridBlock(b) && b.blocks == null && b.items == null) {
                    // block_grid 数据结构错误，过滤
                } else if (!AppSettings.isPerformanceSupported() || b.ui_type == null || StringUtils.isEmpty(b.ui_type.name()) || (allowedUiTypes.get(b.ui_type.name()) != null)) {
                    // Paging only starts when there are more items than columns, so a grid with
                    // exactly one row of items is added whole.
                    if (b.ui_type != null && isGridBlock(b)
                            && b.ui_type.unitary() && b.items != null && b.items.size() > b.ui_type.columns() * 1) {
                        // Example: 13 items in 6 columns gives 13 / 6 + 1 = 3 pages holding 6, 6
                        // and 1 items. With 12 items the remainder is 0, so the count drops to 2.
                        int pageCount = b.items.size() / (b.ui_type.columns() * 1) + 1;
                        if (b.items.size() % (b.ui_type.columns() * 1) == 0) {
                            pageCount -= 1;
                        }
                        new Random().nextInt(pageCount);
                        // Running index into b.items across all pages. Each page takes up to one
                        // row of items, and the break stops the last page at the final item.
                        int curlShowed = 0;
                        for (int j = 0; j < pageCount; j++) {
                            Block<DisplayItem> b2 = new Block<DisplayItem>();
                            b2.items = new ArrayList<DisplayItem>();
                            b2.ui_type = b.ui_type;
                            b2.meta = b.meta;
                            // Only the first page carries the source target and title, so later
                            // pages start with an empty title.
                            if (j == 0) {
                                b2.target = b.target;
                                b2.title = b.title;
                            }
                            if(j >= 0 && b.items.size() >= b.ui_type.columns() && TextUtils.isEmpty(b2.title)){
                                if( block.meta != null && block.meta.get("more") != null && block.meta.get("more").contains("tv/v3/component/list")){
                                    // 汉堡包样式分页标题
                                        b2.title = buildPageTitle(b, j);
                                }
                            }

                            for (int k = 0; k < b.ui_type.columns() * 1; k++) {
                                b2.items.add(b.items.get(curlShowed));
                                curlShowed++;
                                if (curlShowed >= b.items.size()) {
                                    break;
                                }
                            }
                            b2.hasHeads = block.hasHeads;
                            // Position is the source index plus the page index, so child 2 split
                            // into 3 pages gets positions 2, 3 and 4.
                            b2.position = i + j;
                            this.block.blocks.add(b2);
                        }
                    } else {
                        // Unpaged children are added as the same objects, so hasHeads and position
                        // are written onto the caller's blocks.
                        b = block.blocks.get(i);
                        b.hasHeads = block.hasHeads;
                        b.position = i;
                        this.block.blocks.add(b);
                    }
                }
            }
        } else {
            // Roots of any other type, and null, are stored as given, including their items and
            // child lists.
            this.block = block;
        }

        // The first child is marked "begin" and the last "end", with the rest cleared. The writes
        // go into ui_type objects shared with the source blocks and their pages, so a one-element
        // list ends up as "begin". Any child with a null ui_type is left unmarked.
        if (this.block != null && this.block.blocks != null && this.block.blocks.size() > 0) {
            int i = 1;
            while(i < this.block.blocks.size() - 1){
                if (this.block.blocks.get(i).ui_type != null)
                    this.block.blocks.get(i).ui_type.put("in_parent_pos", null);
                i++;
            }
            Block<DisplayItem> last = this.block.blocks.get(this.block.blocks.size() - 1);
            if (last.ui_type != null)
                last.ui_type.put("in_parent_pos", "end");
            if (this.block.blocks.get(0).ui_type != null)
                this.block.blocks.get(0).ui_type.put("in_parent_pos", "begin");
        }

        // Recomputed after this.block has been replaced, so it follows the new root rather than
        // the previous one.
        if(this.block != null && this.block.blocks != null){
            isBlockMode = true;
        } else {
            isBlockMode = false;
        }
    }

    /**
     * Does nothing if the adapter has no root or the argument is null. An adapter in item mode
     * gets an empty child list and switches to block mode, so from then on it shows the appended
     * children.
     */
    public void appendBlock(Block<DisplayItem> block){
        if(this.block == null || block == null)
            return;
        if (this.block.blocks == null) {
            this.block.blocks = new ArrayList<Block<DisplayItem>>();
            isBlockMode = true;
        }

        if(this.block.blocks.size() - 1 > 0)
            this.block.blocks.get(this.block.blocks.size() - 1).ui_type.put("in_parent_pos", "");

        // Children of "block_list" and "single_page" roots get the same filtering and paging as in
        // setBlock, but grid children with no data are not dropped and positions are not set. Page
        // titles are built only for a "single_page" root.
        if(block != null && block.ui_type != null
                && (block.ui_type.name().equals("block_list") || block.ui_type.name().equals("single_page") )
                && block.blocks != null){
            for (int i = 0; i < block.blocks.size(); i++) {
                Block<DisplayItem> b = block.blocks.get(i);
                if(!AppSettings.isPerformanceSupported()
                        || b.ui_type == null
                        || StringUtils.isEmpty(b.ui_type.name())
                        || (allowedUiTypes.get(b.ui_type.name()) != null) ) {
                    if (b.ui_type != null && isGridBlock(b)
                            && b.ui_type.unitary() && b.items != null && b.items.size() > b.ui_type.columns() * 1) {
                        int pageCount = b.items.size() / (b.ui_type.columns() * 1) + 1;
                        if (b.items.size() % (b.ui_type.columns() * 1) == 0) {
                            pageCount -= 1;
                        }
                        int curlShowed = 0;
                        for (int j = 0; j < pageCount; j++) {
                            Block<DisplayItem> b2 = new Block<DisplayItem>();
                            b2.items = new ArrayList<DisplayItem>();
                            b2.ui_type = b.ui_type;
                            b2.meta = b.meta;
                            if (j == 0) {
                                b2.target = b.target;
                                b2.title = b.title;
                            }
                            if(b.items.size() >= b.ui_type.columns() && TextUtils.isEmpty(b2.title)){
                                // 汉堡包样式分页标题
                                if( block.ui_type != null && block.ui_type.name().equals("single_page")){
                                    b2.title = buildPageTitle(b, j);
                                }

                            }
                            for (int k = 0; k < b.ui_type.columns() * 1; k++) {

                                b2.items.add(b.items.get(curlShowed));
                                curlShowed++;
                                if (curlShowed >= b.items.size()) {
                                    break;
                                }
                            }
                            // hasHeads comes from the adapter's own root, not from the appended
                            // block.
                            b2.hasHeads = this.block.hasHeads;
                            this.block.blocks.add(b2);
                        }
                    } else {
                        b = block.blocks.get(i);
                        b.hasHeads = this.block.hasHeads;
                        this.block.blocks.add(b);
                    }
                }
            }
        } else if(block != null && block.blocks != null) {
            // Children of any other root type are appended unfiltered and unpaged.
            for (int i = 0; i < block.blocks.size(); i++) {
                Block<DisplayItem> b = block.blocks.get(i);
                b.hasHeads = this.block.hasHeads;
                this.block.blocks.add(b);
            }
        }

        // The "more" link is replaced by the appended block's, or removed when that has none, so
        // getMore reflects the latest append.
        if(this.block.meta == null){
            this.block.meta = new DisplayItem.Meta();
        }
        if(block.meta != null && !TextUtils.isEmpty(block.meta.more())) {
            this.block.meta.put("more", block.meta.more());
        } else {
            this.block.meta.remove("more");
        }

        // Re-marks the whole list, so a child that was "end" before the append loses that mark
        // unless it is still last.
        if (this.block.blocks.size() > 0) {
            int i = 1;
            while(i < this.block.blocks.size() - 1){
                this.block.blocks.get(i).ui_type.put("in_parent_pos", null);
                i++;
            }
            this.block.blocks.get(this.block.blocks.size() - 1).ui_type.put("in_parent_pos", "end");
            this.block.blocks.get(0).ui_type.put("in_parent_pos", "begin");
        }

    }

    /**
     * Returns null when there is no root or the root has no meta.
     */
    public String getMore(){
        return this.block != null && this.block.meta != null ? this.block.meta.more() : null;
    }

    /**
     * Separate from block.ui_type and set only by the caller; HeaderPresenterSelector reads it to
     * pick the header for "single_page".
     */
    private DisplayItem.UI uiType;
    public void setUiType(DisplayItem.UI uiType) {
        this.uiType = uiType;
    }

    public DisplayItem.UI getUiType() {
        return uiType;
    }

    /**
     * Examples: a unitary "block_grid" is a grid, and so is a unitary name starting with
     * "block_grid" other than "block_grid_search_box". A name ending in "_h" never is. Because &&
     * binds tighter than ||, a name ending in "_same" counts even when it is not unitary.
     */
    private static boolean isGridBlock(Block<DisplayItem> b){
        boolean isBlockGrid = false;
        if(b.ui_type == null)
            return false;

        if(b.ui_type.name().equals("block_grid") && b.ui_type.unitary()){
            isBlockGrid = true;
        } else if(b.ui_type.name().endsWith("_h")){
            isBlockGrid = false;
        } else {
            isBlockGrid = (b.ui_type.name().startsWith("block_grid")
                    && b.ui_type.unitary()
                    && ! b.ui_type.name().equals("block_grid_search_box")
                    || b.ui_type.name().endsWith("_same"));
        }

        return isBlockGrid;
    }
}
