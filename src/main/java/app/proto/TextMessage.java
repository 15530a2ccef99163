/*
 * Wraps one UTF-8 text string, field 1, as a protobuf-lite message and serves as the element type
 * of Measurement's repeated entries. It follows the same scheme as Measurement: dynamicMethod
 * serves the runtime for creation, merging, stream parsing and parser lookup. writeTo and
 * getSerializedSize encode the field only when it is non-empty, so an empty text takes zero bytes.
 */
package app.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class TextMessage extends GeneratedMessageLite<TextMessage, TextMessage.Builder> implements TextMessageOrBuilder {
  public static final TextMessage DEFAULT_INSTANCE;
  public static volatile Parser<TextMessage> PARSER;
  public String text_ = "";

  static {
    TextMessage instance = new TextMessage();
    DEFAULT_INSTANCE = instance;
    instance.makeImmutable();
  }

  public static TextMessage getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Parser taken from the default instance's GET_PARSER case; Measurement uses it to read each
   * nested entry.
   */
  public static Parser<TextMessage> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }

  @Override
  public final Object dynamicMethod(
      GeneratedMessageLite.MethodToInvoke method,
      Object arg1,
      Object arg2) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new TextMessage();
      }
      case IS_INITIALIZED: {
        return DEFAULT_INSTANCE;
      }
      case MAKE_IMMUTABLE: {
        // Nothing to freeze, since the only field is an immutable String.
        return null;
      }
      case NEW_BUILDER: {
        return new TextMessage.Builder();
      }
      case VISIT: {
        GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg1;
        TextMessage other = (TextMessage) arg2;
        // Merging keeps this text unless other's text is non-empty, in which case other's replaces
        // it.
        text_ = visitor.visitString(!text_.isEmpty(), text_, !other.text_.isEmpty(), other.text_);
        if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
          // this message has no presence bits to merge
        }
        return this;
      }
      case MERGE_FROM_STREAM: {
        CodedInputStream input = (CodedInputStream) arg1;
        ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg2;
        boolean done = false;
        while (!done) {
          try {
            // Tag 10 is field 1 with wire type 2 (1<<3|2); 0 ends the input, and any other tag is
            // skipped.
            int tag = input.readTag();
            switch (tag) {
              case 0:
                done = true;
                break;
              case 10:
                text_ = input.readStringRequireUtf8();
                break;
              default:
                if (!input.skipField(tag)) {
                  done = true;
                }
                break;
            }
          } catch (InvalidProtocolBufferException e) {
            // Wraps the error with the partly parsed message attached, as a RuntimeException.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (IOException e) {
            throw new RuntimeException(
                new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
          }
        }
      }
      // fall through
      case GET_DEFAULT_INSTANCE: {
        // Stream merging falls through to here and returns DEFAULT_INSTANCE.
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // Double-checked lock on the volatile PARSER, so at most one parser is ever published.
        Parser<TextMessage> parser = PARSER;
        if (parser == null) {
          synchronized (TextMessage.class) {
            parser = PARSER;
            if (parser == null) {
              PARSER =
                  parser = new GeneratedMessageLite.DefaultInstanceBasedParser<TextMessage>(DEFAULT_INSTANCE);
            }
          }
        }
        return parser;
      }
    }
    throw new UnsupportedOperationException();
  }

  @Override
  public void writeTo(CodedOutputStream output) throws IOException {
    if (!text_.isEmpty()) {
      output.writeString(1, text_);
    }
  }

  @Override
  public int getSerializedSize() {
    int size = memoizedSerializedSize;
    // Returns the cached size when set. Example: text "hi" counts 1 tag byte, 1 length byte and 2
    // data bytes, giving 4.
    if (size != -1) return size;

    size = 0;
    if (!text_.isEmpty()) {
      size += CodedOutputStream.computeStringSize(1, text_);
    }
    memoizedSerializedSize = size;
    return size;
  }

  public static final class Builder extends
      GeneratedMessageLite.Builder<TextMessage, Builder> implements
      TextMessageOrBuilder {
    public Builder() {
      super(DEFAULT_INSTANCE);
    }
  }
}
