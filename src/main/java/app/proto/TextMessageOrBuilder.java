/*
 * Interface extending MessageLiteOrBuilder with no methods; its accessors come only from the
 * parent.
 */
package app.proto;

import com.google.protobuf.MessageLiteOrBuilder;

public interface TextMessageOrBuilder extends MessageLiteOrBuilder {
}
