package com.elderix.sdk.cache;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.zip.GZIPInputStream;

public class GzipInflaterStream extends GZIPInputStream {
	private boolean eof;

	private GzipInflaterStream next;
	private GzipInflaterStream root;

	private int member = -1;

	public GzipInflaterStream(InputStream in) throws IOException {
		// The pushback buffer of 1024 lets bytes the inflater has read past a member's end be
		// returned to the stream for the next member.
		super(new PushbackInputStream(in, 1024));
	}

	private GzipInflaterStream(GzipInflaterStream parent) throws IOException {
		super(parent.in);
		this.root = (parent.root != null ? parent.root : parent);
		// Only the root keeps a pointer to the active member, so every later read goes straight to
		// the newest stream.
		this.root.next = this;
	}

	private GzipInflaterStream(GzipInflaterStream parent, int size) throws IOException {
		super(parent.in, size);
		this.member = size;
		this.root = (parent.root != null ? parent.root : parent);
		this.root.next = this;
	}

	@Override
	public int read(byte[] buf, int off, int len) throws IOException {
		if(eof) {
			return -1;
		}

		if(this.next != null) {
			// read from next nested gzip stream
			return this.next.read(buf, off, len);
		} else {
			int n = super.read(buf, off, len);

			if(n == -1) {
				// end of stream of this gzip stream

				int remain = this.inf.getRemaining() - 8;

				if(remain > 0) {
					// there is some data remaining in inflater, unread them to stream
					((PushbackInputStream) this.in).unread(this.buf, this.len - remain, remain);
				} else {
					// not sure there is more compressed data in
					byte[] t = new byte[1];
					// Reads one byte ahead to tell a true end of input from a following member,
					// then pushes it back.
					int x = this.in.read(t, 0, 1);
					if(x == -1) {
						// no more compressed data
						this.eof = true;
						return -1;
					}

					((PushbackInputStream) this.in).unread(t, 0, 1);
				}

				// create new gzip stream to read next member
				GzipInflaterStream nextStream = null;

				// A member of -1 means the default buffer size was used, so the next member keeps
				// the same choice.
				if(this.member == -1) {
					nextStream = new GzipInflaterStream(this);
				} else {
					nextStream = new GzipInflaterStream(this, this.member);
				}

				return nextStream.read(buf, off, len);
			}

			return n;
		}
	}

}
