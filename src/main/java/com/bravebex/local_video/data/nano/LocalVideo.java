/*
 * Protocol-buffer nano message classes for local video records: per-file metadata, a file entry
 * that nests that metadata, a list of such entries, and a recognizer result holding stereo and
 * spherical modes. Every class follows one cycle: the constructor calls clear to set defaults,
 * computeSerializedSize and writeTo emit only fields that differ from those defaults, and
 * mergeFrom reads tags until the input ends. Each tag value is the field number shifted left by
 * three plus the wire type. The static parseFrom helpers create a fresh instance and merge bytes
 * or a stream into it, so LocalVideoFileDataList decodes into LocalVideoFileData entries, each
 * with one optional LocalVideoFileMetadata.
 */
package com.bravebex.local_video.data.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Declares no members of its own; it only groups the message classes as nested static classes,
 * referenced as LocalVideo.LocalVideoFileData and so on.
 */
public interface LocalVideo {
    public static final class LocalVideoFileMetadata extends MessageNano {
        /**
         * Shared zero-length array, created at most once; volatile so that other threads see the
         * array once it is published by the double-checked lock below.
         */
        private static volatile LocalVideoFileMetadata[] _emptyArray;
        public String title;
        public long duration;
        public String pathToTumbnail;

        /**
         * Double-checked locking on the library's shared lock: after the first call, every call
         * returns the same instance without locking.
         */
        public static LocalVideoFileMetadata[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new LocalVideoFileMetadata[0];
                    }
                }
            }
            return _emptyArray;
        }

        public LocalVideoFileMetadata() {
            clear();
        }

        /**
         * Resets every field to the default that writeTo treats as absent; setting cachedSize to
         * -1 marks any previously computed serialized size as stale.
         */
        public LocalVideoFileMetadata clear() {
            title = "";
            duration = 0L;
            pathToTumbnail = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // An empty title is the default and is skipped, so an unset title and "" serialize
            // identically and both read back as "".
            if (!title.equals("")) {
                output.writeString(1, title);
            }
            // A zero duration is omitted; a negative value written as an int64 varint takes ten
            // bytes.
            if (duration != 0L) {
                output.writeInt64(2, duration);
            }
            if (!pathToTumbnail.equals("")) {
                output.writeString(3, pathToTumbnail);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Must test exactly the same conditions as writeTo, because a parent writing this
            // message as a nested field prefixes it with this size. For example, title "abc" adds
            // one tag byte, one length byte and three data bytes, so five bytes.
            int size = super.computeSerializedSize();
            if (!title.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, title);
            }
            if (duration != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(2, duration);
            }
            if (!pathToTumbnail.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, pathToTumbnail);
            }
            return size;
        }

        @Override
        public LocalVideoFileMetadata mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                // readTag returns 0 at end of input. Fields absent from the input keep their
                // current values, so merging into a populated object overlays rather than
                // replaces.
                if (tag == 0) {
                    return this;
                }
                switch (tag) {
                    // 10 is field 1, length-delimited (1<<3|2); 16 is field 2 as a varint
                    // (2<<3|0); 26 is field 3, length-delimited (3<<3|2).
                    case 10:
                        title = input.readString();
                        break;
                    case 16:
                        duration = input.readInt64();
                        break;
                    case 26:
                        pathToTumbnail = input.readString();
                        break;
                    default:
                        // Unknown fields are skipped; parseUnknownField returns false on an
                        // end-group tag, which ends this message's parsing.
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
        }

        /**
         * Throws InvalidProtocolBufferNanoException when the bytes are not a well-formed message.
         */
        public static LocalVideoFileMetadata parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new LocalVideoFileMetadata(), data);
        }

        /**
         * Reads until the stream's tag reader returns 0, so the input should be bounded to this
         * message's bytes.
         */
        public static LocalVideoFileMetadata parseFrom(CodedInputByteBufferNano input)
                throws IOException {
            return new LocalVideoFileMetadata().mergeFrom(input);
        }
    }

    public static final class LocalVideoFileData extends MessageNano {
        private static volatile LocalVideoFileData[] _emptyArray;
        public String path;
        public String folder;
        public LocalVideoFileMetadata metadata;

        public static LocalVideoFileData[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new LocalVideoFileData[0];
                    }
                }
            }
            return _emptyArray;
        }

        public LocalVideoFileData() {
            clear();
        }

        /**
         * metadata defaults to null rather than an empty message, which is what lets writeTo leave
         * field 3 out entirely.
         */
        public LocalVideoFileData clear() {
            path = "";
            folder = "";
            metadata = null;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!path.equals("")) {
                output.writeString(1, path);
            }
            if (!folder.equals("")) {
                output.writeString(2, folder);
            }
            // A non-null but empty metadata is still written as field 3 with a zero length, so it
            // reads back as a non-null object.
            if (metadata != null) {
                output.writeMessage(3, metadata);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!path.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, path);
            }
            if (!folder.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, folder);
            }
            if (metadata != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(3, metadata);
            }
            return size;
        }

        @Override
        public LocalVideoFileData mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                }
                switch (tag) {
                    case 10:
                        path = input.readString();
                        break;
                    case 18:
                        folder = input.readString();
                        break;
                    case 26:
                        // An existing metadata object is reused, so repeated occurrences of field
                        // 3 merge their contents into one sub-message instead of the last one
                        // replacing the rest.
                        if (metadata == null) {
                            metadata = new LocalVideoFileMetadata();
                        }
                        input.readMessage(metadata);
                        break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
        }

        public static LocalVideoFileData parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new LocalVideoFileData(), data);
        }

        public static LocalVideoFileData parseFrom(CodedInputByteBufferNano input)
                throws IOException {
            return new LocalVideoFileData().mergeFrom(input);
        }
    }

    public static final class LocalVideoFileDataList extends MessageNano {
        private static volatile LocalVideoFileDataList[] _emptyArray;
        public LocalVideoFileData[] list;

        public static LocalVideoFileDataList[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new LocalVideoFileDataList[0];
                    }
                }
            }
            return _emptyArray;
        }

        public LocalVideoFileDataList() {
            clear();
        }

        public LocalVideoFileDataList clear() {
            // Defaults to the shared empty array rather than null, so callers can read list.length
            // without a null check.
            list = LocalVideoFileData.emptyArray();
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Null elements are skipped, so a list containing nulls writes fewer entries, and
            // after a reparse the array holds no nulls.
            if (list != null && list.length > 0) {
                for (int i = 0; i < list.length; i++) {
                    LocalVideoFileData element = list[i];
                    if (element != null) {
                        output.writeMessage(1, element);
                    }
                }
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (list != null && list.length > 0) {
                for (int i = 0; i < list.length; i++) {
                    LocalVideoFileData element = list[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(1, element);
                    }
                }
            }
            return size;
        }

        @Override
        public LocalVideoFileDataList mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                }
                switch (tag) {
                    case 10:
                        // Counts how many consecutive field-1 entries start here, including the
                        // current one, without consuming them, so arrayLength is at least 1. The
                        // new array appends to any elements already present.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                        int i = list == null ? 0 : list.length;
                        LocalVideoFileData[] newArray = new LocalVideoFileData[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(list, 0, newArray, 0, i);
                        }
                        // All entries but the last are read with a following readTag that consumes
                        // the next entry's tag. The last one is read without it, so the outer
                        // loop's readTag picks up whatever follows. Example: two existing elements
                        // and three in a row gives a length of 5; the loop fills indexes 2 and 3,
                        // and index 4 is read below.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new LocalVideoFileData();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new LocalVideoFileData();
                        input.readMessage(newArray[i]);
                        list = newArray;
                        break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
        }

        public static LocalVideoFileDataList parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new LocalVideoFileDataList(), data);
        }

        public static LocalVideoFileDataList parseFrom(CodedInputByteBufferNano input)
                throws IOException {
            return new LocalVideoFileDataList().mergeFrom(input);
        }
    }

    public static final class RecognizerResult extends MessageNano {
        private static volatile RecognizerResult[] _emptyArray;
        /**
         * Stereo mode values; VERTICAL is 1 and HORIZONTAL is 2, whatever their declaration order.
         */
        public static final int MONO = 0;
        public static final int HORIZONTAL = 2;
        public static final int VERTICAL = 1;
        public int stereoMode;
        public boolean isPanoramic;
        /**
         * Spherical mode values; ST360 is 0 and so shares the default that clear sets.
         */
        public static final int ST360 = 0;
        public static final int ST270 = 1;
        public static final int ST180 = 2;
        public int sphericalMode;

        public static RecognizerResult[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new RecognizerResult[0];
                    }
                }
            }
            return _emptyArray;
        }

        public RecognizerResult() {
            clear();
        }

        public RecognizerResult clear() {
            stereoMode = 0;
            isPanoramic = false;
            sphericalMode = 0;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // MONO and ST360 are both 0, so those modes are never written and read back only
            // through the defaults set by clear.
            if (stereoMode != 0) {
                output.writeInt32(1, stereoMode);
            }
            // false is the default and is omitted; only true puts field 2 on the wire.
            if (isPanoramic) {
                output.writeBool(2, isPanoramic);
            }
            if (sphericalMode != 0) {
                output.writeInt32(3, sphericalMode);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (stereoMode != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, stereoMode);
            }
            if (isPanoramic) {
                size += CodedOutputByteBufferNano.computeBoolSize(2, isPanoramic);
            }
            if (sphericalMode != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(3, sphericalMode);
            }
            return size;
        }

        @Override
        public RecognizerResult mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                }
                switch (tag) {
                    case 8:
                        int value = input.readInt32();
                        // A value outside the three known constants is read and dropped, leaving
                        // stereoMode at its previous value; unlike an unknown tag, it is not
                        // reported.
                        switch (value) {
                            case MONO:
                            case HORIZONTAL:
                            case VERTICAL:
                                stereoMode = value;
                                break;
                        }
                        break;
                    case 16:
                        isPanoramic = input.readBool();
                        break;
                    case 24:
                        int value2 = input.readInt32();
                        // Same filtering as stereoMode: an unrecognized spherical value leaves
                        // sphericalMode unchanged.
                        switch (value2) {
                            case ST360:
                            case ST270:
                            case ST180:
                                sphericalMode = value2;
                                break;
                        }
                        break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
        }

        /**
         * Returns a new RecognizerResult with every field absent from the bytes left at the
         * defaults set by clear.
         */
        public static RecognizerResult parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new RecognizerResult(), data);
        }

        public static RecognizerResult parseFrom(CodedInputByteBufferNano input)
                throws IOException {
            return new RecognizerResult().mergeFrom(input);
        }
    }
}
