/*
 * Holds one measurement as a protobuf-lite message and encodes and decodes it on the wire by hand.
 * The message has eight string fields, three int64 fields and one int32 field, plus a repeated
 * list of TextMessage entries. The GeneratedMessageLite base drives it through dynamicMethod.
 * Parsing takes a fresh instance from NEW_MUTABLE_INSTANCE and fills it in MERGE_FROM_STREAM,
 * merging goes through VISIT, and the Builder is seeded with DEFAULT_INSTANCE. writeTo and
 * getSerializedSize must emit and count exactly the same fields under the same numbers, and both
 * skip any scalar left empty or zero.
 */
package app.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class Measurement extends GeneratedMessageLite<Measurement, Measurement.Builder> implements MeasurementOrBuilder {
  /**
   * Shared empty message that parsers and builders start from; the static block freezes it,
   * including its entries_ list.
   */
  public static final Measurement DEFAULT_INSTANCE;
  /**
   * Built lazily in GET_PARSER; volatile so the double-checked lock there hands other threads a
   * fully built parser.
   */
  public static volatile Parser<Measurement> PARSER;
  /**
   * Here it changes only in the merge branch of VISIT, which ORs in the other message's bits.
   */
  public int bitField0_;
  public String label_ = "";
  public String unit_ = "";
  public long timestamp_;
  public String source_ = "";
  public long duration_;
  public long sequence_;
  public String device_ = "";
  public String location_ = "";
  public String note_ = "";
  public String tag_ = "";
  public String comment_ = "";
  public int count_;
  /**
   * Starts as the shared immutable empty list; MERGE_FROM_STREAM swaps in a mutable copy before
   * its first add.
   */
  public Internal.ProtobufList<TextMessage> entries_ = GeneratedMessageLite.emptyProtobufList();

  static {
    Measurement instance = new Measurement();
    DEFAULT_INSTANCE = instance;
    // makeImmutable runs the MAKE_IMMUTABLE case, which locks entries_ so nothing can add to the
    // default's list.
    instance.makeImmutable();
  }

  /**
   * Fields absent from the bytes keep their empty or zero defaults; malformed input throws
   * InvalidProtocolBufferException.
   */
  public static Measurement parseFrom(byte[] data) throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }

  public static Measurement getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  @Override
  public final Object dynamicMethod(
      GeneratedMessageLite.MethodToInvoke method,
      Object arg1,
      Object arg2) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new Measurement();
      }
      case IS_INITIALIZED: {
        return DEFAULT_INSTANCE;
      }
      case MAKE_IMMUTABLE: {
        // Only the list needs freezing, since Strings and primitives cannot be changed in place.
        entries_.makeImmutable();
        return null;
      }
      case NEW_BUILDER: {
        return new Measurement.Builder();
      }
      case VISIT: {
        GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg1;
        Measurement other = (Measurement) arg2;
        // Presence means non-empty or non-zero. With the merge visitor, other's value wins only if
        // present: "a" merged with "" stays "a", and "a" merged with "b" becomes "b".
        label_ = visitor.visitString(!label_.isEmpty(), label_, !other.label_.isEmpty(), other.label_);
        unit_ = visitor.visitString(!unit_.isEmpty(), unit_, !other.unit_.isEmpty(), other.unit_);
        timestamp_ = visitor.visitLong(timestamp_ != 0L, timestamp_, other.timestamp_ != 0L, other.timestamp_);
        source_ = visitor.visitString(!source_.isEmpty(), source_, !other.source_.isEmpty(), other.source_);
        duration_ = visitor.visitLong(duration_ != 0L, duration_, other.duration_ != 0L, other.duration_);
        sequence_ = visitor.visitLong(sequence_ != 0L, sequence_, other.sequence_ != 0L, other.sequence_);
        device_ = visitor.visitString(!device_.isEmpty(), device_, !other.device_.isEmpty(), other.device_);
        location_ = visitor.visitString(!location_.isEmpty(), location_, !other.location_.isEmpty(), other.location_);
        note_ = visitor.visitString(!note_.isEmpty(), note_, !other.note_.isEmpty(), other.note_);
        tag_ = visitor.visitString(!tag_.isEmpty(), tag_, !other.tag_.isEmpty(), other.tag_);
        comment_ = visitor.visitString(!comment_.isEmpty(), comment_, !other.comment_.isEmpty(), other.comment_);
        count_ = visitor.visitInt(count_ != 0, count_, other.count_ != 0, other.count_);
        // With the merge visitor, other's entries are appended to this list rather than replacing
        // it.
        entries_ = visitor.visitList(entries_, other.entries_);
        if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
          bitField0_ |= other.bitField0_;
        }
        return this;
      }
      case MERGE_FROM_STREAM: {
        CodedInputStream input = (CodedInputStream) arg1;
        ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg2;
        boolean done = false;
        while (!done) {
          try {
            // A tag is the field number shifted left three bits, OR-ed with the wire type. So 10
            // is field 1 length-delimited (1<<3|2), 24 is field 3 varint (3<<3|0) and 106 is field
            // 13 length-delimited (13<<3|2). A tag of 0 means the input is used up.
            int tag = input.readTag();
            switch (tag) {
              case 0:
                done = true;
                break;
              case 10:
                // Bytes that are not valid UTF-8 throw; a field repeated on the wire is
                // overwritten, so the last occurrence wins.
                label_ = input.readStringRequireUtf8();
                break;
              case 18:
                unit_ = input.readStringRequireUtf8();
                break;
              case 24:
                timestamp_ = input.readInt64();
                break;
              case 34:
                source_ = input.readStringRequireUtf8();
                break;
              case 40:
                duration_ = input.readInt64();
                break;
              case 48:
                sequence_ = input.readInt64();
                break;
              case 58:
                device_ = input.readStringRequireUtf8();
                break;
              case 66:
                location_ = input.readStringRequireUtf8();
                break;
              case 74:
                note_ = input.readStringRequireUtf8();
                break;
              case 82:
                tag_ = input.readStringRequireUtf8();
                break;
              case 90:
                comment_ = input.readStringRequireUtf8();
                break;
              case 96:
                count_ = input.readInt32();
                break;
              case 106: {
                if (!entries_.isModifiable()) {
                  entries_ = GeneratedMessageLite.mutableCopy(entries_);
                }
                // Each tag-106 record adds one nested TextMessage, read with that type's own
                // parser, in wire order.
                entries_.add(input.readMessage(TextMessage.parser(), extensionRegistry));
                break;
              }
              default:
                // Unknown fields are skipped and dropped; skipField returns false on an end-group
                // tag, which also ends this message.
                if (!input.skipField(tag)) {
                  done = true;
                }
                break;
            }
          } catch (InvalidProtocolBufferException e) {
            // Parse errors leave dynamicMethod as a RuntimeException that carries the partly
            // filled message.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (IOException e) {
            throw new RuntimeException(
                new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
          }
        }
      }
      // fall through
      case GET_DEFAULT_INSTANCE: {
        // MERGE_FROM_STREAM falls through to here, so it returns DEFAULT_INSTANCE rather than the
        // instance it filled.
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // The unlocked read is the fast path; the second read inside the lock stops two threads
        // from each building a parser.
        Parser<Measurement> parser = PARSER;
        if (parser == null) {
          synchronized (Measurement.class) {
            parser = PARSER;
            if (parser == null) {
              PARSER =
                  parser = new GeneratedMessageLite.DefaultInstanceBasedParser<Measurement>(DEFAULT_INSTANCE);
            }
          }
        }
        return parser;
      }
    }
    throw new UnsupportedOperationException();
  }

  /**
   * Fields go out in ascending field-number order; each list entry becomes its own
   * length-delimited field 13.
   */
  @Override
  public void writeTo(CodedOutputStream output) throws IOException {
    if (!label_.isEmpty()) {
      output.writeString(1, label_);
    }
    if (!unit_.isEmpty()) {
      output.writeString(2, unit_);
    }
    if (timestamp_ != 0L) {
      output.writeInt64(3, timestamp_);
    }
    if (!source_.isEmpty()) {
      output.writeString(4, source_);
    }
    if (duration_ != 0L) {
      output.writeInt64(5, duration_);
    }
    if (sequence_ != 0L) {
      output.writeInt64(6, sequence_);
    }
    if (!device_.isEmpty()) {
      output.writeString(7, device_);
    }
    if (!location_.isEmpty()) {
      output.writeString(8, location_);
    }
    if (!note_.isEmpty()) {
      output.writeString(9, note_);
    }
    if (!tag_.isEmpty()) {
      output.writeString(10, tag_);
    }
    if (!comment_.isEmpty()) {
      output.writeString(11, comment_);
    }
    if (count_ != 0) {
      output.writeInt32(12, count_);
    }
    for (int i = 0; i < entries_.size(); i++) {
      output.writeMessage(13, entries_.get(i));
    }
  }

  @Override
  public int getSerializedSize() {
    // -1 means not yet computed; once stored, later calls return the cached size without looking
    // at the fields again.
    int size = memoizedSerializedSize;
    if (size != -1) return size;

    size = 0;
    if (!label_.isEmpty()) {
      size += CodedOutputStream.computeStringSize(1, label_);
    }
    if (!unit_.isEmpty()) {
      size += CodedOutputStream.computeStringSize(2, unit_);
    }
    if (timestamp_ != 0L) {
      size += CodedOutputStream.computeInt64Size(3, timestamp_);
    }
    if (!source_.isEmpty()) {
      size += CodedOutputStream.computeStringSize(4, source_);
    }
    if (duration_ != 0L) {
      size += CodedOutputStream.computeInt64Size(5, duration_);
    }
    if (sequence_ != 0L) {
      size += CodedOutputStream.computeInt64Size(6, sequence_);
    }
    if (!device_.isEmpty()) {
      size += CodedOutputStream.computeStringSize(7, device_);
    }
    if (!location_.isEmpty()) {
      size += CodedOutputStream.computeStringSize(8, location_);
    }
    if (!note_.isEmpty()) {
      size += CodedOutputStream.computeStringSize(9, note_);
    }
    if (!tag_.isEmpty()) {
      size += CodedOutputStream.computeStringSize(10, tag_);
    }
    if (!comment_.isEmpty()) {
      size += CodedOutputStream.computeStringSize(11, comment_);
    }
    if (count_ != 0) {
      size += CodedOutputStream.computeInt32Size(12, count_);
    }
    for (int i = 0; i < entries_.size(); i++) {
      // Counts the tag, the length varint and the nested message's own size, the same bytes
      // writeMessage produces in writeTo.
      size += CodedOutputStream.computeMessageSize(13, entries_.get(i));
    }
    memoizedSerializedSize = size;
    return size;
  }

  /**
   * An absent field reads as an empty string or 0, never null.
   */
  public String getLabel() {
    return label_;
  }

  public long getTimestamp() {
    return timestamp_;
  }

  public long getSequence() {
    return this.sequence_;
  }

  public String getSource() {
    return this.source_;
  }

  public long getDuration() {
    return duration_;
  }

  public String getUnit() {
    return unit_;
  }

  /**
   * Builder seeded with DEFAULT_INSTANCE; it declares no setters of its own.
   */
  public static final class Builder extends
      GeneratedMessageLite.Builder<Measurement, Measurement.Builder> implements
      MeasurementOrBuilder {
    public Builder() {
      super(DEFAULT_INSTANCE);
    }
  }
}
