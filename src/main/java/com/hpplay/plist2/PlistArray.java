package com.hpplay.plist2;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public final class PlistArray extends NSObject {

	/**
	 * Insertion order is kept, so items are written in the order added; adding an item equal to
	 * one already present does nothing.
	 */
	private Set items = new LinkedHashSet();

	@Override
	final void collectOffsets(PlistWriter para1) {
		super.collectOffsets(para1);
		Iterator itor = this.items.iterator();

		while (itor.hasNext()) {
			NSObject item = (NSObject) itor.next();
			item.collectOffsets(para1);
		}

	}

	public final void addItem(NSObject para1) {
		this.items.add(para1);
	}

	@Override
	final void appendXml(StringBuilder builder, int indent) {
		indent(builder, indent);
		builder.append("<array>");
		builder.append(NSObject.NEWLINE);
		Iterator iter = this.items.iterator();

		while (iter.hasNext()) {
			NSObject item = (NSObject) iter.next();
			item.appendXml(builder, indent + 1);
			builder.append(NSObject.NEWLINE);
		}

		indent(builder, indent);
		builder.append("</array>");
	}

	@Override
	final void writeBinary(PlistWriter para) throws IOException {
		// The header carries the item count; items are then written as reference ids, not inline.
		para.writeHeader(12, this.items.size());
		Iterator itor = this.items.iterator();

		while (itor.hasNext()) {
			NSObject obj = (NSObject) itor.next();
			para.writeReference(para.getObjectId(obj));
		}

	}

	@Override
	public final boolean equals(Object obj) {
		boolean equals = false;
		if (obj == null || this.getClass() != obj.getClass()) {
			return equals;
		}
		PlistArray plist = (PlistArray) obj;

		if (this.items == plist.items || this.items != null
				&& this.items.equals(plist.items)) {
			equals = true;
		}

		return equals;
	}

	@Override
	public final int hashCode() {
		int hash = 0;
		if (this.items != null) {
			hash = this.items.hashCode();
		}

		// Equal item sets give equal hashes, which keeps this consistent with equals.
		return hash + 203;
	}

}
