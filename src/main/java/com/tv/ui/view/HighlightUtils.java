/*
 * Splits a text into plain and highlighted pieces from a list of byte ranges, then builds a
 * spannable that colours the highlighted pieces. The list of pairs that splitSegments returns is
 * what buildHighlightedText expects as its second argument.
 */
package com.tv.ui.view;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;

import com.youku.util.log.Logger;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class HighlightUtils {
    private static final String TAG = HighlightUtils.class.getSimpleName();
    static final Charset UTF_8 = Charset.forName("UTF-8");

    // Segments are [start, end) byte offsets into the UTF-8 encoded text
    public static ArrayList<Pair<String, Boolean>> splitSegments(String textName, List<List<Integer>> segments) {
        try {
            byte[] bb = null;
            // A null text, null or empty range list leaves bb null, so the method returns null.
            if (textName != null && UTF_8 != null && segments != null && !segments.isEmpty()) {
                bb = textName.getBytes(UTF_8);
            }
            if (bb != null) {
                ArrayList<Pair<String, Boolean>> mSegInfo = new ArrayList<Pair<String, Boolean>>();
                int mPreSegOffset = 0;
                for (List<Integer> seg : segments) {
                    int start = 0, end = 0;
                    // A range with fewer than two entries counts as [0, 0).
                    if (seg.size() >= 2) {
                        start = seg.get(0);
                        end = seg.get(1);
                    }

                    // The gap since the last range end becomes a plain piece; e.g. "abcdef" with
                    // [[1,3]] gives "a" plain, "bc" highlighted, then "def" as the plain tail.
                    if (start > mPreSegOffset) {
                        mSegInfo.add(Pair.create(new String(bb, mPreSegOffset, start - mPreSegOffset, UTF_8), false));
                    }
                    // A range ending past the text stops the loop, so it and any later ranges are
                    // not highlighted.
                    if (end > bb.length) {
                        break;
                    } else {
                        mSegInfo.add(Pair.create(new String(bb, start, end - start, UTF_8), true));
                        mPreSegOffset = end;
                    }
                }
                if (mPreSegOffset < bb.length) {
                    mSegInfo.add(Pair.create(new String(bb, mPreSegOffset, bb.length - mPreSegOffset, UTF_8), false));
                }
                return mSegInfo;
            }
        } catch (Exception e) {
            // Any exception, such as a negative length from unsorted or overlapping ranges, is
            // logged and yields null.
            Logger.log(TAG, "can't generate seg info");
        }
        return null;
    }

    public static CharSequence buildHighlightedText(String text, ArrayList<Pair<String, Boolean>> segments) {
        if (text == null || segments == null) {
            return null;
        }
        SpannableStringBuilder highlightedTitle = new SpannableStringBuilder();
        for (Pair<String, Boolean> seg : segments) {
            int start = highlightedTitle.length();
            highlightedTitle.append(seg.first);
            if (seg.second) {
                // Exclusive on both ends, so text appended next to a highlighted piece is not
                // coloured.
                highlightedTitle.setSpan(
                        new ForegroundColorSpan(0xFF469DFF), start, highlightedTitle.length(), Spanned
                                .SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // Byte ranges that split a multi-byte character decode to replacement characters and can
        // change the length; any length mismatch returns the original text without colouring.
        if (highlightedTitle.length() == text.length()) {
            return highlightedTitle;
        }
        return text;
    }
}
