/*
 * Protocol buffer nano message for one gallery image, serialized field by field. writeTo and
 * computeSerializedSize skip the same default values, 0 and the empty string, and mergeFrom reads
 * fields back by tag. A fresh ImageInfoData therefore serializes to zero bytes and parses back to
 * the same defaults. Unknown fields are stepped over, so extra data does not fail the parse.
 */
package com.bravebex.image_gallery.data.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Protocol buffer message for one gallery image: media id, file path, width, height and title
 * (fields 1 to 5).
 */
public interface PhotoGallery {
    final class ImageInfoData extends MessageNano {
        public long rid;
        public String dataPath = "";
        public int width;
        public int height;
        public String title = "";

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Zero is the default and is not written, so an rid of 0 and a missing rid read back
            // the same.
            if (rid != 0L) output.writeInt64(1, rid);
            if (!dataPath.equals("")) output.writeString(2, dataPath);
            // A negative width or height is written as a sign-extended varint of ten bytes, and
            // computeInt32Size counts the same ten.
            if (width != 0) output.writeInt32(3, width);
            if (height != 0) output.writeInt32(4, height);
            if (!title.equals("")) output.writeString(5, title);
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (rid != 0L) size += CodedOutputByteBufferNano.computeInt64Size(1, rid);
            if (!dataPath.equals("")) size += CodedOutputByteBufferNano.computeStringSize(2, dataPath);
            if (width != 0) size += CodedOutputByteBufferNano.computeInt32Size(3, width);
            if (height != 0) size += CodedOutputByteBufferNano.computeInt32Size(4, height);
            if (!title.equals("")) size += CodedOutputByteBufferNano.computeStringSize(5, title);
            return size;
        }

        @Override
        public ImageInfoData mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // The tags here are: 8 is field 1 varint (1 << 3 | 0), 18 is field 2 string (2 <<
                // 3 | 2), 24 and 32 are fields 3 and 4 varints, and 42 is field 5 string (5 << 3 |
                // 2).
                int tag = input.readTag();
                switch (tag) {
                    // A tag of 0 means the input is exhausted, which returns the filled message.
                    case 0: return this;
                    // A field repeated on the wire is overwritten, so its last value wins.
                    case 8: rid = input.readInt64(); break;
                    case 18: dataPath = input.readString(); break;
                    case 24: width = input.readInt32(); break;
                    case 32: height = input.readInt32(); break;
                    case 42: title = input.readString(); break;
                    default:
                        // Unknown fields are skipped. A false return, such as for an end-group
                        // tag, ends the merge early.
                        if (!WireFormatNano.parseUnknownField(input, tag)) return this;
                }
            }
        }

        /**
         * Fills a new message from the whole array. Truncated or malformed input throws
         * InvalidProtocolBufferNanoException.
         */
        public static ImageInfoData parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new ImageInfoData(), data);
        }
    }
}
