/*
 * Protocol buffer nano messages for the app lists. Each class writes, sizes and reads its own
 * fields on the wire. A field equal to its default (empty string, false, empty list) is skipped on
 * writing, so the precomputed size matches the bytes and a default reads back as the default.
 * mergeFrom reads tags until the end, fills the known fields and skips the rest.
 */
package com.bravebex.external_applications.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Protocol buffer messages for the external application lists: an AppItem is a package name, an
 * icon path, a title and the added flag (fields 1 to 4); an AppItemList repeats AppItem (field 1).
 */
public interface ExternalApplications {
    final class AppItem extends MessageNano {
        public String packageName = "";
        public String iconPath = "";
        public String title = "";
        public boolean isAdded;

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // writeTo and computeSerializedSize skip exactly the same default fields, so the two
            // must change together or the size will not match the output.
            if (!packageName.equals("")) output.writeString(1, packageName);
            if (!iconPath.equals("")) output.writeString(2, iconPath);
            if (!title.equals("")) output.writeString(3, title);
            if (isAdded) output.writeBool(4, isAdded);
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!packageName.equals("")) size += CodedOutputByteBufferNano.computeStringSize(1, packageName);
            if (!iconPath.equals("")) size += CodedOutputByteBufferNano.computeStringSize(2, iconPath);
            if (!title.equals("")) size += CodedOutputByteBufferNano.computeStringSize(3, title);
            if (isAdded) size += CodedOutputByteBufferNano.computeBoolSize(4, isAdded);
            return size;
        }

        @Override
        public AppItem mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // A tag is (field number << 3) | wire type. 10 is field 1 length-delimited (1 << 3
                // | 2), 18 and 26 are fields 2 and 3 in the same way, and 32 is field 4 as a
                // varint (4 << 3 | 0).
                int tag = input.readTag();
                switch (tag) {
                    // readTag returns 0 at the end of the input, which ends the merge.
                    case 0: return this;
                    // A field seen twice is overwritten, so the last value read wins.
                    case 10: packageName = input.readString(); break;
                    case 18: iconPath = input.readString(); break;
                    case 26: title = input.readString(); break;
                    case 32: isAdded = input.readBool(); break;
                    default:
                        // Unknown fields are skipped, so data with extra fields still parses. A
                        // false return from parseUnknownField, as for an end-group tag, stops the
                        // merge.
                        if (!WireFormatNano.parseUnknownField(input, tag)) return this;
                }
            }
        }
    }

    final class AppItemList extends MessageNano {
        /**
         * Starts as an empty array, never null from this class. Null entries are skipped on
         * writing.
         */
        public AppItem[] list = new AppItem[0];

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            for (AppItem item : list) {
                if (item != null) output.writeMessage(1, item);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            for (AppItem item : list) {
                if (item != null) size += CodedOutputByteBufferNano.computeMessageSize(1, item);
            }
            return size;
        }

        /**
         * Merging into an existing list appends to it rather than replacing it.
         */
        @Override
        public AppItemList mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0: return this;
                    case 10: {
                        // The new AppItem is read from its length-delimited bytes before the grown
                        // array is assigned, so a failed read leaves list unchanged. Items keep
                        // their wire order.
                        AppItem[] grown = java.util.Arrays.copyOf(list, list.length + 1);
                        grown[list.length] = new AppItem();
                        input.readMessage(grown[list.length]);
                        list = grown;
                        break;
                    }
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) return this;
                }
            }
        }

        /**
         * Parses a whole byte array into a new list. Malformed bytes throw
         * InvalidProtocolBufferNanoException.
         */
        public static AppItemList parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new AppItemList(), data);
        }
    }
}
